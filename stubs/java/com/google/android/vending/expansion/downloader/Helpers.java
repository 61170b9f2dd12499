// Small working replacement for Google's APK expansion downloader library (not served by any registry):
// the text of each download state.
package com.google.android.vending.expansion.downloader;

public class Helpers
{
	// indexed by IDownloaderClient.STATE_* value
	private static final int[] s_aiStateTexts =
	{
		R.string.state_unknown, R.string.state_idle, R.string.state_fetching_url, R.string.state_connecting,
		R.string.state_downloading, R.string.state_completed, R.string.state_paused_network_unavailable,
		R.string.state_paused_network_setup_failure, R.string.state_paused_by_request,
		R.string.state_paused_wifi_unavailable, R.string.state_paused_wifi_disabled, R.string.state_paused_roaming,
		R.string.state_paused_sdcard_unavailable, R.string.state_failed_unlicensed, R.string.state_failed_fetching_url,
		R.string.state_failed_sdcard_full, R.string.state_failed_cancelled, R.string.state_failed
	};

	public static int getDownloaderStringResourceIDFromState(int i_iState)
	{
		return i_iState > 0 && i_iState < s_aiStateTexts.length ? s_aiStateTexts[i_iState] : R.string.state_unknown;
	}
}
