// Stand-in for the Flurry analytics SDK: keeps which sessions are open (one per Context), sends nothing.
package com.flurry.android;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class FlurryAgent
{
	private static final Set<Context> s_aoSessions = new HashSet<>();

	public static void setReportLocation(boolean i_bReport)
	{
		// nothing is reported, so there is no location to leave out
	}

	public static void onStartSession(Context i_oContext, String i_szApiKey)
	{
		s_aoSessions.add(i_oContext);
	}

	public static void onEndSession(Context i_oContext)
	{
		s_aoSessions.remove(i_oContext);
	}

	public static boolean isSessionOpen(Context i_oContext)
	{
		return s_aoSessions.contains(i_oContext);
	}
}
