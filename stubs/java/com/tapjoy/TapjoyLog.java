// Stand-in for the Tapjoy ad SDK's log: writes only once enabled.
package com.tapjoy;

import android.util.Log;

public class TapjoyLog
{
	private static boolean s_bEnabled = false;

	public static void enableLogging(boolean i_bEnable)
	{
		s_bEnabled = i_bEnable;
	}

	public static void i(String i_szTag, String i_szMessage)
	{
		if (s_bEnabled)
			Log.i(i_szTag, i_szMessage);
	}
}
