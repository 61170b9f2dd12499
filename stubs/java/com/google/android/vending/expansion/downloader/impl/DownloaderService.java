// Small working replacement for Google's APK expansion downloader library (not served by any registry):
// the download service. It asks the licence server for the expansion file's URL and reports each state
// to its client; refused, it downloads nothing.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.server.LicenseServer;

public abstract class DownloaderService extends Service
{
	private int m_iState = 0;
	private Messenger m_oClient = null;
	private final Messenger m_oMessenger = new Messenger(new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message i_oMsg)
		{
			// a new client is told the current state at once
			if (i_oMsg.what == DownloaderServiceMarshaller.MSG_CLIENT_UPDATED)
			{
				m_oClient = i_oMsg.replyTo;
				if (m_iState != 0)
					report(m_iState);
			}
		}
	});

	public abstract String getPublicKey();
	public abstract byte[] getSALT();
	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent i_oIntent)
	{
		return m_oMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent i_oIntent, int i_iFlags, int i_iStartId)
	{
		report(IDownloaderClient.STATE_FETCHING_URL);
		if (null == LicenseServer.getExpansionFileUrl(getPackageName(), getPublicKey(), getSALT()))
			report(IDownloaderClient.STATE_FAILED_UNLICENSED);
		return START_NOT_STICKY;
	}

	private void report(int i_iState)
	{
		m_iState = i_iState;
		if (null != m_oClient)
		{
			try
			{
				m_oClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_STATE, i_iState, 0));
			}
			catch (RemoteException e)
			{
				m_oClient = null;
			}
		}
	}
}
