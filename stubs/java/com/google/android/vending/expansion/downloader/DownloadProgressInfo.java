// Small working replacement for Google's APK expansion downloader library (not served by any registry):
// a download's progress, in bytes.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo
{
	public long mOverallTotal;
	public long mOverallProgress;
}
