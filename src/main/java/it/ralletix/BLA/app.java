/*
 * Starts the af_NotificationsManager with the API key when the application process is created.
 */
package it.ralletix.BLA;

import android.app.Application;

import com.appsfire.appbooster.jar.af_NotificationsManager;

public class app extends Application{

	static String YOUR_API_KEY = "APPSFIRE_API_KEY_PLACEHOLDER";

	@Override
	public void onCreate() {
		super.onCreate();		
		af_NotificationsManager.init(this, YOUR_API_KEY);
	}
}
