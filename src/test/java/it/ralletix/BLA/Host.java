package it.ralletix.BLA;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import com.android.vending.billing.InAppBillingStandIn;

import stubs.GLStandIn;

/** The host's part, for the tests and the start: what Android, the device and its GL thread do. */
final class Host
{
	static final int WIDTH = 800, HEIGHT = 480;
	static ActivityController<game> s_oGame;
	static InAppBillingStandIn s_oPlay;
	private static ServiceController<DownloaderGoogle> s_oDownloader;
	private static PausedExecutorService s_oTasks;
	private static long s_lEngineRead;

	static game launch() throws IOException
	{
		layExpansionFile();
		return start();
	}

	static File layExpansionFile() throws IOException
	{
		File oObb = expansionFile();
		oObb.getParentFile().mkdirs();
		oObb.createNewFile();
		return oObb;
	}

	/** A first launch; the download service it starts gets its start command from runDownloadService. */
	static game launchWithoutExpansionFile()
	{
		expansionFile().delete();
		// Robolectric creates no service: the download service is made and its binder handed over
		// before the game's onStart binds
		Intent oIntent = new Intent(app(), DownloaderGoogle.class);
		s_oDownloader = Robolectric.buildService(DownloaderGoogle.class, oIntent).create();
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(oIntent, oIntent.getComponent(), s_oDownloader.get().onBind(oIntent));
		return start();
	}

	static void runDownloadService()
	{
		s_oDownloader.withIntent(shadowOf(app()).peekNextStartedService()).startCommand(0, 1);
		idle();
	}

	static File expansionFile()
	{
		String szPackage = app().getPackageName();
		return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + szPackage + "/main.1." + szPackage + ".obb");
	}

	static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/** A new process: static state as at class loading, then the launcher starts the game. */
	private static game start()
	{
		ReflectionHelpers.setStaticField(glCaps.class, "s_szCaps", "");
		ReflectionHelpers.setStaticField(glCaps.class, "s_bCalled", false);
		ReflectionHelpers.setStaticField(glCaps.class, "s_iScreenWidth", -1);
		ReflectionHelpers.setStaticField(glCaps.class, "s_iScreenHeight", -1);
		ReflectionHelpers.setStaticField(game.class, "s_bDownloadingData", false);
		ReflectionHelpers.setStaticField(game.class, "s_szDeviceID", "");
		ReflectionHelpers.setStaticField(MusicPlayer.class, "s_szFileName", null);
		ReflectionHelpers.setStaticField(TapjoyInterface.class, "s_bShowBanner", false);
		ReflectionHelpers.setStaticField(ScreenReceiver.class, "s_bLocked", false);
		s_oTasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(s_oTasks);
		engine();
		// the device: an id, an accelerometer, the permissions the manifest asks for
		shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		s_oPlay = new InAppBillingStandIn(app());
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), s_oPlay);
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		s_oGame = Robolectric.buildActivity(game.class).setup();
		idle();
		Intent oCaps = shadowOf(app()).getNextStartedActivity();
		if (oCaps != null)
			runCaps(oCaps, GLStandIn.create());
		return s_oGame.get();
	}

	/** The caps screen covers the game, its surface comes up, it finishes and the game is back. */
	static void runCaps(Intent i_oCaps, GL10 i_oGL)
	{
		s_oGame.pause();
		ActivityController<glCaps> oCaps = Robolectric.buildActivity(glCaps.class, i_oCaps).setup();
		s_oGame.stop();
		glCaps.CapsRenderer oRenderer = ((glCaps.CapsGLSurfaceView) content(oCaps.get()).getChildAt(0)).mRenderer;
		oRenderer.onSurfaceCreated(i_oGL, null);
		oRenderer.onSurfaceChanged(i_oGL, WIDTH, HEIGHT);
		oCaps.pause();
		s_oGame.restart().resume();
		oCaps.stop().destroy();
		idle();
	}

	/** The buy screen the billing helper started covers the game and answers; Android hands its result to the game. */
	static void buyScreen()
	{
		ShadowActivity oGame = shadowOf(s_oGame.get());
		Intent oData = new Intent();
		int iResult = s_oPlay.answerBuy(oData);
		s_oGame.pause();
		oGame.callOnActivityResult(oGame.getLastIntentSenderRequest().requestCode, iResult, oData);
		s_oGame.resume();
		idle();
	}

	/** The game view's surface comes up: created and sized, as the GL thread does. */
	static gameRenderer surface(GL10 i_oGL, int i_iW, int i_iH)
	{
		gameRenderer oRenderer = ((gameGLSurfaceView) game.getInstance().getGameLayout().getChildAt(0)).mRenderer;
		oRenderer.onSurfaceCreated(i_oGL, null);
		oRenderer.onSurfaceChanged(i_oGL, i_iW, i_iH);
		return oRenderer;
	}

	/** Runs the background tasks and the main looper until both are done. */
	static void idle()
	{
		do
		{
			shadowOf(Looper.getMainLooper()).idle();
		}
		while (s_oTasks.runAll() > 0);
	}

	static ViewGroup content(android.app.Activity i_poActivity)
	{
		return (ViewGroup) i_poActivity.findViewById(android.R.id.content);
	}

	/** The engine stand-in's lines since the last call. */
	static List<String> engine()
	{
		List<String> aLines = new ArrayList<>();
		try (RandomAccessFile oLog = new RandomAccessFile(System.getenv("ENGINE_LOG"), "rw"))
		{
			oLog.seek(Math.min(s_lEngineRead, oLog.length()));
			for (String szLine; (szLine = oLog.readLine()) != null; )
				aLines.add(szLine);
			s_lEngineRead = oLog.getFilePointer();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		return aLines;
	}

	/** What the screen shows, one view a line. */
	static String screen(View i_poView, String i_szIndent)
	{
		String szId = i_poView.getId() > 0 ? " #" + i_poView.getResources().getResourceEntryName(i_poView.getId()) : "";
		String szText = i_poView instanceof TextView ? " \"" + ((TextView) i_poView).getText() + "\"" : "";
		if (i_poView instanceof ProgressBar)
			szText = " " + ((ProgressBar) i_poView).getProgress() + "/" + ((ProgressBar) i_poView).getMax();
		StringBuilder oOut = new StringBuilder(i_szIndent + i_poView.getClass().getSimpleName() + szId + szText
				+ (i_poView.getVisibility() == View.VISIBLE ? "" : " (hidden)") + "\n");
		if (i_poView instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) i_poView).getChildCount(); i++)
				oOut.append(screen(((ViewGroup) i_poView).getChildAt(i), i_szIndent + "  "));
		return oOut.toString();
	}
}
