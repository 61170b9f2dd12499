package it.ralletix.BLA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest
{
	/**
	 * Android's part in a first launch, which Robolectric leaves to the host: it creates the service the
	 * game starts, hands its binder to the game's binding (before onStart binds) and delivers the start command.
	 */
	static game launchDownloading()
	{
		Intent oIntent = new Intent(Host.app(), DownloaderGoogle.class);
		ServiceController<DownloaderGoogle> oService = Robolectric.buildService(DownloaderGoogle.class, oIntent).create();
		shadowOf(Host.app()).setComponentNameAndServiceForBindServiceForIntent(oIntent, oIntent.getComponent(), oService.get().onBind(oIntent));
		game oGame = Host.launchWithoutExpansionFile();
		oService.withIntent(shadowOf(Host.app()).getNextStartedService()).startCommand(0, 1);
		Host.idle();
		return oGame;
	}

	@Test
	public void firstLaunchShowsTheDownloadScreenThenTheServiceStates()
	{
		// as onCreate leaves it: the service asked for, bar and percentage at 0, downloading0
		Host.expansionFile().delete();
		Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		game oGame = Robolectric.buildActivity(game.class).create().get();
		assertEquals(DownloaderGoogle.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
		assertScreen(oGame, 0, "0%", R.string.downloading0);

		oGame = launchDownloading();
		assertEquals(Host.screen(Host.content(oGame), ""), oGame.getString(R.string.state_failed_unlicensed), text(oGame, R.id.status));
		assertEquals(0, ((ProgressBar) oGame.findViewById(R.id.progressBar)).getProgress());
		System.err.println(Host.engine());
	}

	@Test
	public void progressAndCompletionAsTheLibraryReportsThem() throws Exception
	{
		game oGame = launchDownloading();
		// {done, total, seconds waited before, status, background}; Robolectric's clock starts at 0, which
		// the game takes for "no first report yet"
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		int[][] aCases = {
			{0, 200, 0, R.string.downloading0, R.drawable.download},
			{50, 200, 0, R.string.downloading2, R.drawable.download_b},
			{114, 200, 0, R.string.downloading5, R.drawable.download_c},
			{199, 200, 0, R.string.downloading9, R.drawable.download_d},
			{200, 200, 0, R.string.downloading0, R.drawable.download},
			{20, 200, 8, R.string.downloading1, R.drawable.download_b},
			{20, 200, 8, R.string.downloading1, R.drawable.download_c}};
		for (int[] aCase : aCases)
		{
			DownloadProgressInfo oInfo = new DownloadProgressInfo();
			oInfo.mOverallProgress = aCase[0];
			oInfo.mOverallTotal = aCase[1];
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(aCase[2]));
			oGame.onDownloadProgress(oInfo);
			int iPercent = 100 * aCase[0] / aCase[1];
			assertScreen(oGame, iPercent, iPercent + "%", aCase[3]);
			assertEquals(aCase[4], shadowOf(oGame.findViewById(R.id.gamelayout).getBackground()).getCreatedFromResId());
		}

		File oObb = Host.expansionFile();
		oObb.getParentFile().mkdirs();
		oObb.createNewFile();
		Host.engine();
		oGame.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		Host.idle();
		System.err.println(Host.engine());
		System.err.println(Host.screen(Host.content(oGame), ""));
	}

	@Test
	public void alarmStartsTheDownloaderOnlyWhileTheFileIsMissing() throws Exception
	{
		Host.expansionFile().delete();
		Host.app().sendBroadcast(new Intent(Host.app(), GoogleAlarmReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DownloaderGoogle.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());

		File oObb = Host.expansionFile();
		oObb.getParentFile().mkdirs();
		oObb.createNewFile();
		Host.app().sendBroadcast(new Intent(Host.app(), GoogleAlarmReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(Host.app()).getNextStartedService());
	}

	private static String text(game i_oGame, int i_iId)
	{
		return ((TextView) i_oGame.findViewById(i_iId)).getText().toString();
	}

	private static void assertScreen(game i_oGame, int i_iBar, String i_szPercent, int i_iStatus)
	{
		assertEquals(Arrays.asList(i_iBar, i_szPercent, i_oGame.getString(i_iStatus)), Arrays.asList(
				((ProgressBar) i_oGame.findViewById(R.id.progressBar)).getProgress(), text(i_oGame, R.id.percentage), text(i_oGame, R.id.status)));
	}
}
