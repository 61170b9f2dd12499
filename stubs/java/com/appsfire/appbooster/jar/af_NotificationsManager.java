// Stand-in for the Appsfire notifications SDK: keeps the API key and that it was started; no network.
package com.appsfire.appbooster.jar;

import android.content.Context;

public final class af_NotificationsManager
{
	private static String s_szApiKey;
	private static boolean s_bStarted;

	public static void init(Context i_oContext, String i_szApiKey)
	{
		s_szApiKey = i_szApiKey;
	}

	public static void start(Context i_oContext)
	{
		s_bStarted = true;
	}

	public static String getApiKey()
	{
		return s_szApiKey;
	}

	public static boolean isStarted()
	{
		return s_bStarted;
	}
}
