// Small working replacement for Google's APK expansion downloader library (not served by any registry):
// starts the download service when needed and connects a client to it.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.android.vending.expansion.zipfile.APKExpansionSupport;

public class DownloaderClientMarshaller
{
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;
	// messages to the client: a state in arg1, a DownloadProgressInfo in obj
	public static final int MSG_STATE = 1;
	public static final int MSG_PROGRESS = 2;
	private static final String EXTRA_PENDING_INTENT = "EPI";

	// While the package's expansion file is missing, starts the service, handing it the pending intent
	// for a notification (this service posts none).
	public static int startDownloadServiceIfRequired(Context i_oContext, PendingIntent i_oNotifier, Class<?> i_oService) throws NameNotFoundException
	{
		int iVersion = i_oContext.getPackageManager().getPackageInfo(i_oContext.getPackageName(), 0).versionCode;
		if (APKExpansionSupport.getAPKExpansionFiles(i_oContext, iVersion, iVersion).length > 0)
			return NO_DOWNLOAD_REQUIRED;
		i_oContext.startService(new Intent(i_oContext, i_oService).putExtra(EXTRA_PENDING_INTENT, i_oNotifier));
		return LVL_CHECK_REQUIRED;
	}

	// An alarm's intent carries the pending intent it was set with.
	public static int startDownloadServiceIfRequired(Context i_oContext, Intent i_oAlarm, Class<?> i_oService) throws NameNotFoundException
	{
		return startDownloadServiceIfRequired(i_oContext, (PendingIntent) i_oAlarm.getParcelableExtra(EXTRA_PENDING_INTENT), i_oService);
	}

	public static IStub CreateStub(final IDownloaderClient i_oClient, final Class<?> i_oService)
	{
		final Messenger oMessenger = new Messenger(new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message i_oMsg)
			{
				if (i_oMsg.what == MSG_STATE)
					i_oClient.onDownloadStateChanged(i_oMsg.arg1);
				else if (i_oMsg.what == MSG_PROGRESS)
					i_oClient.onDownloadProgress((DownloadProgressInfo) i_oMsg.obj);
			}
		});
		final ServiceConnection oConnection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName i_oName, IBinder i_oBinder)
			{
				i_oClient.onServiceConnected(new Messenger(i_oBinder));
			}

			@Override
			public void onServiceDisconnected(ComponentName i_oName)
			{
			}
		};
		return new IStub()
		{
			// binds only to a running service: the one startDownloadServiceIfRequired started
			@Override
			public void connect(Context i_oContext)
			{
				i_oContext.bindService(new Intent(i_oContext, i_oService), oConnection, 0);
			}

			@Override
			public void disconnect(Context i_oContext)
			{
				i_oContext.unbindService(oConnection);
			}

			@Override
			public Messenger getMessenger()
			{
				return oMessenger;
			}
		};
	}
}
