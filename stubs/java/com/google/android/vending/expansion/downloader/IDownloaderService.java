// Small working replacement for Google's APK expansion downloader library (not served by any registry):
// the client's handle on the download service.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService
{
	void onClientUpdated(Messenger clientMessenger);
}
