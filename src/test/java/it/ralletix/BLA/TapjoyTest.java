/*
 * Checks how TapjoyInterface answers the engine. Each test launches the game through Host, makes
 * the calls the engine would, runs the main looper and queued tasks with Host.idle, and reads the
 * engine's log with Host.engine. Host.engine returns only the lines written since its last call,
 * so a bare call clears older lines before an assertion. putOffer puts a featured app into the
 * TapjoyConnect instance, with its icon written as a small file in the cache folder, so the offer
 * screen has something to show.
 */
package it.ralletix.BLA;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyCustomizedFeaturedAppWebView;
import com.tapjoy.TapjoyFeaturedAppObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TapjoyTest
{
	/**
	 * Takes the next activity start that Robolectric recorded; it is null when none is pending,
	 * and featuredAppRequestRules asserts that case.
	 */
	private static Intent started()
	{
		return shadowOf(Host.app()).getNextStartedActivity();
	}

	private static void putOffer() throws IOException
	{
		TapjoyFeaturedAppObject o = new TapjoyFeaturedAppObject();
		o.description = "Tris";
		o.amount = 10;
		// The icon name contains a space, and so does the redirect URL; the Earn click later
		// expects that space as %20.
		File oIcon = new File(Host.app().getCacheDir(), "icon 1");
		Files.write(oIcon.toPath(), new byte[] {1, 2, 3});
		o.iconURL = "file:" + oIcon.getPath();
		o.redirectURL = "http://offer.invalid/get app";
		TapjoyConnect.getTapjoyConnectInstance().putFeaturedApp(o);
	}

	// Connect, featured app without an offer, banner, tap points, more games, web site.
	@Test
	public void tapjoyServesTheEngine() throws Exception
	{
		// Kept to prove that the launch makes a new TapjoyConnect instead of keeping the instance
		// that existed before it.
		TapjoyConnect oOld = TapjoyConnect.getTapjoyConnectInstance();
		game g = Host.launch();
		TapjoyInterface ti = game.getTapjoyInterface();
		List<String> aEngine = Host.engine();
		assertTrue(aEngine.contains("GetAppId()") && aEngine.contains("GetSecretKey()"));
		assertNotNull(TapjoyConnect.getTapjoyConnectInstance());
		assertNotSame(oOld, TapjoyConnect.getTapjoyConnectInstance());

		ti.ShowFeaturedApp();
		Host.idle();
		// With no offer put, showing the featured app only answers CloseView to the engine.
		assertEquals(List.of("CloseView()"), Host.engine());

		RelativeLayout oLayout = g.getGameLayout();
		int n = oLayout.getChildCount();
		ti.ShowAds(10, 20, 300, 40);
		Host.idle();
		assertEquals(n + 1, oLayout.getChildCount());
		View oBanner = oLayout.getChildAt(n);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) oBanner.getLayoutParams();
		// ShowAds' x and y become the banner's left and top margins, and its width and height
		// become the layout size.
		assertArrayEquals(new int[] {10, 20, 300, 40}, new int[] {p.leftMargin, p.topMargin, p.width, p.height});
		ti.HideAds();
		Host.idle();
		assertNull(oBanner.getParent());
		assertEquals(n, oLayout.getChildCount());

		// The whole balance is spent and reported once; an empty balance reports nothing.
		TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(30);
		ti.UpdateTapPoints();
		Host.idle();
		assertEquals(List.of("NotifyTapPoints(30)"), Host.engine());
		ti.UpdateTapPoints();
		Host.idle();
		assertEquals(List.of(), Host.engine());

		ti.ShowMoreGames();
		// The check is on the TapjoyConnect log tag, not on a started activity.
		assertFalse(ShadowLog.getLogsForTag("TapjoyConnect").isEmpty());

		ti.ShowWebSite("http://site.invalid/");
		Intent i = started();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://site.invalid/", i.getDataString());
	}

	// The offer's screen, Earn, Skip and Back.
	@Test
	public void featuredAppScreen() throws Exception
	{
		Host.launch();
		TapjoyInterface ti = game.getTapjoyInterface();
		putOffer();
		ti.ShowFeaturedApp();
		Host.idle();
		Intent oShow = started();
		assertEquals(TapjoyCustomizedFeaturedAppWebView.class.getName(), oShow.getComponent().getClassName());
		TapjoyCustomizedFeaturedAppWebView a = Robolectric.buildActivity(TapjoyCustomizedFeaturedAppWebView.class, oShow).setup().get();
		ImageView oIcon = a.findViewById(R.id.tapjoyView);
		assertNull(oIcon.getDrawable()); // the icon is fetched off the UI thread
		Host.idle();
		assertNotNull(oIcon.getDrawable());
		// The offer screen opens a Flurry session for itself when it is set up.
		assertTrue(FlurryAgent.isSessionOpen(a));
		Resources r = a.getResources();
		String szText = ((TextView) a.findViewById(R.id.text_description)).getText().toString();
		// The description is the tapjoy_description format filled with the offer's name and
		// amount, here Tris and 10.
		assertEquals(String.format(r.getString(R.string.tapjoy_description), "Tris", 10), szText);
		assertTrue(szText.contains("Tris") && szText.contains("10"));
		TextView oEarn = a.findViewById(R.id.button_download);
		assertEquals(String.format(r.getString(R.string.tapjoy_btn_earn), 10), oEarn.getText().toString());

		oEarn.performClick();
		Intent i = started();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// The space in the redirect URL arrives encoded as %20 in the view intent.
		assertEquals("http://offer.invalid/get%20app", i.getDataString());
		// Earn leaves the screen open; below, only Skip and Back finish it.
		assertFalse(a.isFinishing());

		// Clears the engine log, so the next check sees only the CloseView that Skip sends.
		Host.engine();
		a.findViewById(R.id.button_skip).performClick();
		assertTrue(a.isFinishing());
		assertEquals(List.of("CloseView()"), Host.engine());

		// The fetched offer shows again at once; Back closes it too.
		ti.ShowFeaturedApp();
		// There is no idle here, because the offer fetched before is shown again at once.
		a = Robolectric.buildActivity(TapjoyCustomizedFeaturedAppWebView.class, started()).setup().get();
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(a.isFinishing());
		assertEquals(List.of("CloseView()"), Host.engine());
	}

	// A show during a fetch waits for that fetch and asks no other; after it fails, shows close.
	@Test
	public void featuredAppRequestRules() throws Exception
	{
		Host.launch();
		TapjoyInterface ti = game.getTapjoyInterface();
		Host.engine();
		// Starts a fetch before the offer is put, so the show that follows waits on that fetch
		// instead of asking for another.
		ti.InitAndRegisterCallbacks();
		putOffer();
		ti.ShowFeaturedApp();
		// Nothing reaches the engine until Host.idle runs the pending fetch.
		assertEquals(List.of(), Host.engine());
		Host.idle();
		assertEquals(List.of("CloseView()"), Host.engine());
		// After the failed fetch, a new show closes again, and the offer put earlier never opens a
		// screen.
		ti.ShowFeaturedApp();
		Host.idle();
		assertEquals(List.of("CloseView()"), Host.engine());
		assertNull(started());
	}
}
