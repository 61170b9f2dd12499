// Small working replacement for Google's APK expansion downloader library (not served by any registry):
// the client's messages to the download service.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller
{
	// replyTo: the client's messenger
	public static final int MSG_CLIENT_UPDATED = 1;

	public static IDownloaderService CreateProxy(final Messenger i_oService)
	{
		return i_oClient ->
		{
			Message oMsg = Message.obtain(null, MSG_CLIENT_UPDATED);
			oMsg.replyTo = i_oClient;
			try
			{
				i_oService.send(oMsg);
			}
			catch (RemoteException e)
			{
				// the service is gone: it has no client to tell
			}
		};
	}
}
