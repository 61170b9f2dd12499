package it.ralletix.BLA;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tracks whether the screen is locked: SCREEN_OFF locks it, USER_PRESENT unlocks it and lets the
 * game resume its music.
 */
public class ScreenReceiver extends BroadcastReceiver
{
	private static boolean s_bLocked = false;

	public static boolean IsLocked()
	{
		return s_bLocked;
	}

	@Override
	public void onReceive(Context i_poContext, Intent i_oIntent)
	{
		if (Intent.ACTION_SCREEN_OFF.equals(i_oIntent.getAction()))
		{
			s_bLocked = true;
		}
		else if (Intent.ACTION_USER_PRESENT.equals(i_oIntent.getAction()))
		{
			s_bLocked = false;
			if (game.getInstance() != null)
				game.getInstance().onUnlockedScreen();
		}
	}
}
