// Small working replacement for Google's APK expansion downloader library (not served by any registry):
// the download service's client.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient
{
	// A state is the index of its text in Helpers.
	int STATE_FETCHING_URL = 2;
	int STATE_COMPLETED = 5;
	int STATE_FAILED_UNLICENSED = 13;

	void onServiceConnected(Messenger m);
	void onDownloadStateChanged(int newState);
	void onDownloadProgress(DownloadProgressInfo progress);
}
