/*
 * When its broadcast arrives, asks the expansion downloader library to start the DownloaderGoogle
 * service if a download is still needed; a NameNotFoundException from that check is printed and
 * otherwise ignored.
 */
package it.ralletix.BLA;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class GoogleAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        try
        {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, DownloaderGoogle.class);
        }
        catch (final PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }
}
