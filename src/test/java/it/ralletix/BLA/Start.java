/*
 * Drives one launch through Host and prints the view tree at each stage instead of asserting
 * anything. If the start property is download, it takes the path with no expansion file. Otherwise
 * it brings the game surface up at 800 by 480 and draws five frames.
 */
package it.ralletix.BLA;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.microedition.khronos.opengles.GL10;

import stubs.GLStandIn;

/**
 * Starts the game under Robolectric as a player would (README): mvn -B test -Dtest=Start, and
 * -Dstart=download for a first launch without the expansion file.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		if ("download".equals(System.getProperty("start")))
		{
			game oGame = Host.launchWithoutExpansionFile();
			show("First launch: the download screen", oGame);
			((TextView) oGame.findViewById(R.id.status)).addTextChangedListener(new TextWatcher()
			{
				public void beforeTextChanged(CharSequence s, int i, int j, int k) { }
				public void onTextChanged(CharSequence s, int i, int j, int k) { }
				// Prints each status text the download service sets, so its states appear in order
				// between the two screen dumps.
				public void afterTextChanged(Editable i_oText)
				{
					System.out.println("status: " + i_oText);
				}
			});
			Host.runDownloadService();
			show("After the download service's states", oGame);
			// Returning here keeps the download run from also launching the game with an expansion
			// file in place.
			return;
		}
		game oGame = Host.launch();
		show("After the caps screen", oGame);
		GL10 oGL = GLStandIn.create();
		gameRenderer oRenderer = Host.surface(oGL, Host.WIDTH, Host.HEIGHT);
		for (int i = 0; i < 5; i++)
			oRenderer.onDrawFrame(oGL);
		Host.idle();
		show("After 5 frames", oGame);
	}

	private static void show(String i_szTitle, game i_oGame)
	{
		System.out.println("== " + i_szTitle + " ==\n" + Host.screen(Host.content(i_oGame), ""));
	}
}
