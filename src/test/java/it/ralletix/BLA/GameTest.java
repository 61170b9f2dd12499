/*
 * Robolectric tests of the game activity as the engine sees it. Launch passes the expansion file
 * to the engine and opens the game layout. Other tests cover the renderer's loading frames and
 * resize; touch, key and tilt input; the exit dialog; lifecycle calls reaching the engine, sensors
 * and analytics; file services; the notification bar; screen lock and music; GL caps; and the
 * movie packet choice. Host.engine() is read as the list of engine calls since its previous read,
 * so several tests call it once just to start empty.
 */
package it.ralletix.BLA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.widget.RelativeLayout;

import com.appsfire.appbooster.jar.af_NotificationsBar;
import com.appsfire.appbooster.jar.af_NotificationsManager;
import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import stubs.GLStandIn;

@RunWith(RobolectricTestRunner.class)
public class GameTest
{
	@Test
	public void processStartInitialisesNotifications()
	{
		// No activity is launched, so the API key is already set when the application starts.
		assertEquals(app.YOUR_API_KEY, af_NotificationsManager.getApiKey());
	}

	@Test
	public void launchGivesEngineTheExpansionFileAndOpensTheGameLayout() throws Exception
	{
		game oGame = Host.launch();
		assertTrue(Host.engine().toString().contains("nativeSetObbFileName(" + Host.expansionFile() + ")"));
		assertTrue(glCaps.IsInit());
		assertEquals(Host.WIDTH, glCaps.getWidth());
		assertSame(oGame.getGameLayout(), Host.content(oGame).getChildAt(0));
		assertTrue(oGame.getGameLayout().getChildAt(0) instanceof gameGLSurfaceView);
		assertTrue(game.getMusicPlayer() != null && game.getVideoPlayer() != null && game.getInAppBillingInterface() != null);
		Host.s_oGame.pause().resume();
		assertNull(shadowOf(Host.app()).getNextStartedActivity()); // the caps screen opens once
	}

	@Test
	public void rendererShowsLoadingFramesAndResizesOnTheThirdInLandscape() throws Exception
	{
		Host.launch();
		Host.engine();
		GL10 oGL = GLStandIn.create();
		gameRenderer oRenderer = Host.surface(oGL, 480, 800);
		// Creating the 480x800 surface records only init and render resume.
		assertEquals(Arrays.asList("nativeInit()", "nativeRenderResume()"), Host.engine());
		oRenderer.onDrawFrame(oGL);
		oRenderer.onDrawFrame(oGL);
		// The first two frames are loading frames and reach the engine with nothing.
		assertEquals(0, Host.engine().size());
		oRenderer.onDrawFrame(oGL);
		oRenderer.onDrawFrame(oGL);
		// On the third frame the 480x800 surface reaches the engine as 800x480, landscape,
		// followed by a normal frame and render.
		assertEquals(Arrays.asList("nativeResize(800, 480)", "nativeFrame()", "nativeRender()"), Host.engine());
		// a size not over half the screen falls back to the caps screen's size
		oRenderer.onSurfaceChanged(oGL, 100, 60);
		for (int i = 0; i < 3; i++)
			oRenderer.onDrawFrame(oGL);
		// 100x60 is not over half of 800x480, so the resize repeats 800x480.
		assertEquals(Arrays.asList("nativeResize(800, 480)"), Host.engine());
		// ShowLoading restarts the loading frames: the next two draws again reach the engine with
		// nothing.
		game.ShowLoading();
		oRenderer.onDrawFrame(oGL);
		oRenderer.onDrawFrame(oGL);
		assertEquals(0, Host.engine().size());
		oRenderer.setPause(true);
		oRenderer.onDrawFrame(oGL);
		oRenderer.setPause(true);
		// Pausing twice with a draw in between records one nativeRenderPause.
		assertEquals(Arrays.asList("nativeRenderPause()"), Host.engine());
	}

	@Test
	public void touchKeysAndTiltReachTheEngine() throws Exception
	{
		game oGame = Host.launch();
		Host.engine();
		long lNow = SystemClock.uptimeMillis();
		MotionEvent oTouch = MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_MOVE, 10, 20, 0);
		// A batched sample gives a second nativeInputUpdate with its own time and position; the 2
		// is ACTION_MOVE's value.
		oTouch.addBatch(lNow + 5, 30, 40, 1, 1, 0);
		assertTrue(oGame.onTouchEvent(oTouch));
		assertEquals(Arrays.asList("nativeInputStartFrame()", "nativeInputUpdate(" + lNow + ", 2, 0, 0, 10, 20)",
				"nativeInputUpdate(" + (lNow + 5) + ", 2, 0, 0, 30, 40)", "nativeInputEndFrame(" + (lNow + 5) + ", 2)"), Host.engine());

		KeyEvent oKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
		// Down and up reach the engine but return false, so Android still handles them; long
		// press, multiple and shortcut are claimed after a system-key test, with 29 being
		// KEYCODE_A.
		assertFalse(oGame.onKeyDown(KeyEvent.KEYCODE_A, oKey));
		assertFalse(oGame.onKeyUp(KeyEvent.KEYCODE_A, oKey));
		assertTrue(oGame.onKeyLongPress(KeyEvent.KEYCODE_A, oKey));
		assertTrue(oGame.onKeyMultiple(KeyEvent.KEYCODE_A, 2, oKey));
		assertTrue(oGame.onKeyShortcut(KeyEvent.KEYCODE_A, oKey));
		assertEquals(Arrays.asList("nativeInputKeyDown(29)", "nativeInputKeyUp(29)", "nativeInputSystemKeyTest(29)",
				"nativeInputSystemKeyTest(29)", "nativeInputSystemKeyTest(29)"), Host.engine());

		SensorManager oSensors = (SensorManager) oGame.getSystemService(Context.SENSOR_SERVICE);
		Sensor oAccelerometer = oSensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Dividing the input by 9.8 gives 1, 2, 0.5; at ROTATION_0 x and y are swapped to 2, 1,
		// and each quarter turn changes their order or sign, so ROTATION_180 gives -2, -1 while z
		// stays 0.5.
		String[] aszExpected = {"2, 1, 0.5", "-1, -2, 0.5", "-2, -1, 0.5", "1, 2, 0.5"};
		for (int iRotation = Surface.ROTATION_0; iRotation <= Surface.ROTATION_270; iRotation++)
		{
			shadowOf(oGame.getWindowManager().getDefaultDisplay()).setRotation(iRotation);
			shadowOf(oSensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(oAccelerometer)
					.setValues(new float[] {9.8f, 19.6f, 4.9f}).setTimestamp(7).build());
			assertEquals(Arrays.asList("nativeInputAccelerometers(7, " + aszExpected[iRotation] + ")"), Host.engine());
		}
	}

	@Test
	public void inputBeforeTheGameIsInitialisedStaysWithAndroid()
	{
		game oGame = Host.launchWithoutExpansionFile();
		Host.engine();
		assertFalse(oGame.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertFalse(oGame.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
		// Without the expansion file the game is not initialised: input returns false and nothing
		// reaches the engine.
		assertEquals(0, Host.engine().size());
	}

	@Test
	public void backOpensTheExitDialogOnceTheEngineAllowsIt() throws Exception
	{
		game oGame = Host.launch();
		oGame.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back shows no dialog until the engine allows exiting.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		game.setGameCanExit(true);
		Host.s_oGame.recreate();
		oGame = Host.s_oGame.get();
		oGame.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog oDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(oGame.getString(R.string.exit_dialog_really_quit), shadowOf(oDialog).getMessage());
		oDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Host.idle();
		// The neutral button closes the dialog without finishing the game.
		assertFalse(oDialog.isShowing() || oGame.isFinishing());
		oGame.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertQuits(oGame, ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void amazonDevicesGetAnAlertThatOnlyQuits() throws Exception
	{
		// With this manufacturer set, launch shows a non-cancelable alert whose only button quits.
		ShadowBuild.setManufacturer("Amazon");
		game oGame = Host.launch();
		AlertDialog oDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(oGame.getString(R.string.kindle_alert), shadowOf(oDialog).getMessage());
		assertFalse(shadowOf(oDialog).isCancelable());
		assertQuits(oGame, oDialog, DialogInterface.BUTTON_POSITIVE);
	}

	/** The button finishes the game and ends the process. */
	@SuppressWarnings("removal")
	private static void assertQuits(game i_oGame, AlertDialog i_oDialog, int i_iButton)
	{
		// Allows every permission but turns System.exit into a SecurityException that carries the
		// status, so the test survives the exit and can read it.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(java.security.Permission i_oPermission)
			{
			}

			@Override
			public void checkExit(int i_iStatus)
			{
				throw new SecurityException("exit " + i_iStatus);
			}
		});
		try
		{
			i_oDialog.getButton(i_iButton).performClick();
			Host.idle();
			// Reached only if no exit happened.
			throw new AssertionError("the process did not end");
		}
		catch (SecurityException e)
		{
			assertEquals("exit 0", e.getMessage());
		}
		finally
		{
			// Removed in finally, so later tests run without it.
			System.setSecurityManager(null);
		}
		assertTrue(i_oGame.isFinishing());
	}

	@Test
	public void lifecycleReachesEngineSensorsAndAnalytics() throws Exception
	{
		game oGame = Host.launch();
		SensorManager oSensors = (SensorManager) oGame.getSystemService(Context.SENSOR_SERVICE);
		// The activity itself is the sensor listener, and it opens an analytics session on launch.
		assertTrue(shadowOf(oSensors).hasListener(oGame) && FlurryAgent.isSessionOpen(oGame));
		Host.engine();
		Host.s_oGame.pause();
		assertFalse(shadowOf(oSensors).hasListener(oGame));
		assertEquals(Arrays.asList("nativeRenderPause()", "nativeOnPause()"), Host.engine());
		Host.s_oGame.resume();
		assertTrue(shadowOf(oSensors).hasListener(oGame));
		assertTrue(Host.engine().containsAll(Arrays.asList("nativeRenderResume()", "nativeOnResume()")));
		Host.s_oGame.pause().stop();
		assertFalse(FlurryAgent.isSessionOpen(oGame));
		// Stop closes the analytics session and records Stop() in the engine.
		assertTrue(Host.engine().contains("Stop()"));
		Host.s_oGame.destroy();
		// After destroy, no receiver for SCREEN_OFF is left registered.
		assertFalse(shadowOf(Host.app()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));

		// The caps activity opens and closes its own session the same way.
		ActivityController<glCaps> oCaps = Robolectric.buildActivity(glCaps.class).setup();
		assertTrue(FlurryAgent.isSessionOpen(oCaps.get()));
		oCaps.pause().stop();
		assertFalse(FlurryAgent.isSessionOpen(oCaps.get()));
	}

	@Test
	public void engineFileServices() throws Exception
	{
		Host.launch();
		Host.engine();
		File oFile = new File(game.getSavePath(), "save.bin");
		try (FileOutputStream oOut = new FileOutputStream(oFile))
		{
			oOut.write(new byte[12]);
		}
		assertTrue(game.readFile(oFile.getPath(), 100, 12, 3));
		assertTrue(game.readFile("Data/purchase/ANDROID/market", 100, 12, 3));
		assertFalse(game.readFile("/no/such/file", 100, 12, 3));
		// A save-path file and an asset are read; a missing file or asset returns false and
		// records nothing.
		assertFalse(game.readFile("no_such_asset", 100, 12, 3));
		List<String> aszLines = Host.engine();
		assertEquals(2, aszLines.size());
		// The plain file goes as a descriptor at offset 0 with its 12 bytes; the asset gets a
		// nonzero offset and length, and the last three arguments pass through unchanged.
		assertEquals("nativeRead(fd, 0, 12, 100, 12, 3)", aszLines.get(0));
		assertTrue(aszLines.get(1).matches("nativeRead\\(fd, [1-9]\\d*, [1-9]\\d*, 100, 12, 3\\)"));
		int iOpen = ShadowCloseGuard.getErrors().size();
		game.readFile("Data/purchase/ANDROID/market", 100, 12, 3);
		assertEquals(iOpen, ShadowCloseGuard.getErrors().size()); // the read gives its descriptor back

		game.createSavePathSubfolder("a/b");
		assertTrue(new File(game.getSavePath(), "a/b").isDirectory());
		// getHex gives eight hex digits, "00000000" for the empty string.
		assertEquals("00000000", game.getHex(""));
		assertEquals("cbf43926", game.getHex("123456789"));
		shadowOf(Host.app().getSystemService(android.telephony.TelephonyManager.class)).setDeviceId("123456789");
		assertEquals("cbf43926", game.getDeviceId_2()); // the IMEI wins
	}

	@Test
	public void notificationBarOnTheGameLayout() throws Exception
	{
		// Launch reads the property, so it is cleared right afterwards.
		System.setProperty("engine.IsNotifying", "true");
		try
		{
			Host.launch();
		}
		finally
		{
			System.clearProperty("engine.IsNotifying");
		}
		RelativeLayout oLayout = game.getInstance().getGameLayout();
		assertTrue(oLayout.getChildAt(1) instanceof af_NotificationsBar); // shown on resume while notifying
		game.getAppBoosterInterface().HideNotification();
		Host.idle();
		// Hiding removes the bar and leaves the GL view as the only child.
		assertEquals(1, oLayout.getChildCount());
		game.getAppBoosterInterface().ShowNotification();
		Host.idle();
		assertTrue(oLayout.getChildAt(1) instanceof af_NotificationsBar);
		// Resetting the manager's started flag shows that Update starts it again.
		ReflectionHelpers.setStaticField(af_NotificationsManager.class, "s_bStarted", false);
		game.getAppBoosterInterface().Update();
		assertTrue(af_NotificationsManager.isStarted());
	}

	@Test
	public void screenLockKeepsMusicStillUntilUnlocked() throws Exception
	{
		ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // the device's codecs
		Host.launch();
		game.getMusicPlayer().play("Music/x.ogg");
		Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.idle();
		Host.s_oGame.pause().resume();
		// After SCREEN_OFF, the music stays stopped across pause and resume while ScreenReceiver
		// reports the screen locked.
		assertFalse(game.getMusicPlayer().isPlaying());
		Host.app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		Host.idle();
		// USER_PRESENT unlocks, and the game's unlock callback restarts the music.
		assertTrue(game.getMusicPlayer().isPlaying());
	}

	@Test
	public void capsQueriesAfterTheCapsScreen() throws Exception
	{
		Host.launch();
		assertTrue(glCaps.IsETCSupported() && glCaps.IsIndex8Supported() && !glCaps.IsPVRTCSupported());
		assertTrue(glCaps.isValidSize(401, 241));
		// A valid size must be over half of the 800x480 screen: 401x241 passes, 400x240 does not.
		assertFalse(glCaps.isValidSize(400, 240));
		// Running the caps screen with a GL that reports only the PVRTC extension reverses all
		// three texture format answers.
		Host.runCaps(new Intent(Host.app(), glCaps.class), GLStandIn.create("GL_IMG_TEXTURE_COMPRESSION_PVRTC"));
		assertTrue(glCaps.IsPVRTCSupported() && !glCaps.IsETCSupported() && !glCaps.IsIndex8Supported());
	}

	@Test
	public void moviePacketForTheScreenSize()
	{
		VideoSizeSelector oSelector = new VideoSizeSelector();
		// Each screen size picks its own packet, from low resolution at 320x240 to extra-high at
		// 1280x800.
		assertEquals("Movies_LowRes.zip", oSelector.getVideoPacket(320, 240));
		assertEquals("Movies_MediumRes.zip", oSelector.getVideoPacket(480, 320));
		assertEquals("Movies_HighRes.zip", oSelector.getVideoPacket(800, 480));
		assertEquals("Movies_XHighRes.zip", oSelector.getVideoPacket(1280, 800));
	}
}
