/*
 * Robolectric tests of the expansion-file download path. They cover the download screen shown when
 * the file is missing and how progress reports from the downloader library change its bar, text
 * and background. They also cover the alarm receiver that starts DownloaderGoogle, and asset
 * installer failures that end as results. Host helpers launch the game with or without the
 * expansion file, lay the file down and run the download service.
 */
package it.ralletix.BLA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest
{
	@Test
	public void firstLaunchShowsTheDownloadScreenThenTheServiceStates()
	{
		game oGame = Host.launchWithoutExpansionFile();
		// Before any report, the screen shows 0, "0%" and the first downloading text.
		assertScreen(oGame, 0, "0%", R.string.downloading0);
		Host.runDownloadService();
		assertEquals(DownloaderGoogle.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
		// Here the service ends in the unlicensed failure state, and the engine never gets an
		// expansion file name.
		assertEquals(oGame.getString(R.string.state_failed_unlicensed), text(oGame, R.id.status));
		assertFalse(Host.engine().toString().contains("nativeSetObbFileName"));
	}

	@Test
	public void progressAndCompletionAsTheLibraryReportsThem() throws IOException
	{
		game oGame = Host.launchWithoutExpansionFile();
		Host.runDownloadService();
		// Robolectric's clock starts at 0, which the game takes for "no report yet"
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// {done, total, seconds waited before, status, background}: background by quarter or by 8 s
		int[][] aCases = {
			{0, 200, 0, R.string.downloading0, R.drawable.download},
			{50, 200, 0, R.string.downloading2, R.drawable.download_b},
			{114, 200, 0, R.string.downloading5, R.drawable.download_c},
			{199, 200, 0, R.string.downloading9, R.drawable.download_d},
			{200, 200, 0, R.string.downloading0, R.drawable.download},
			{20, 200, 8, R.string.downloading1, R.drawable.download_b},
			{20, 200, 8, R.string.downloading1, R.drawable.download_c}};
		// Integer division sets bar and text: 114 of 200 gives 100 * 114 / 200 = 57. The last two
		// cases report the same 20 of 200 after waiting 8 seconds each, so the background advances
		// from b to c by time alone.
		for (int[] aCase : aCases)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(aCase[2]));
			DownloadProgressInfo oInfo = new DownloadProgressInfo();
			oInfo.mOverallProgress = aCase[0];
			oInfo.mOverallTotal = aCase[1];
			oGame.onDownloadProgress(oInfo);
			assertScreen(oGame, 100 * aCase[0] / aCase[1], 100 * aCase[0] / aCase[1] + "%", aCase[3]);
			assertEquals(aCase[4], shadowOf(oGame.findViewById(R.id.gamelayout).getBackground()).getCreatedFromResId());
		}

		// The file is laid down before STATE_COMPLETED, so the game can pass its path to the
		// engine and switch back to the game layout.
		File oObb = Host.layExpansionFile();
		oGame.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		Host.idle();
		assertTrue(Host.engine().contains("nativeSetObbFileName(" + oObb.getPath() + ")"));
		assertSame(oGame.getGameLayout(), Host.content(oGame).getChildAt(0));
	}

	@Test
	public void alarmStartsTheDownloaderOnlyWhileTheFileIsMissing() throws IOException
	{
		Host.expansionFile().delete();
		// An explicit broadcast to GoogleAlarmReceiver; the main looper must be idled before it is
		// delivered.
		Host.app().sendBroadcast(new Intent(Host.app(), GoogleAlarmReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DownloaderGoogle.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());

		Host.layExpansionFile();
		Host.app().sendBroadcast(new Intent(Host.app(), GoogleAlarmReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		// With the file present, the receiver starts no service.
		assertNull(shadowOf(Host.app()).getNextStartedService());
	}

	// Another version's asset installer: a failed unzip or download ends as its result.
	@Test
	public void assetInstallerFailuresEndAsResults() throws Exception
	{
		Host.launch();
		// An owner with an empty updateDownloadStatus, so status updates have no effect.
		DownloadTask oTask = new DownloadTask() { public void updateDownloadStatus() { } };
		File oDir = new File(game.getSavePath(), "install");
		// A leftover folder, so the test can show that the failure empties the whole directory.
		new File(oDir, "old").mkdirs();
		// DataFiles.mp3 holds a file whose folder has no entry: writing it fails, and the folder is emptied.
		AssetsDownloader oInstaller = new AssetsDownloader(oDir.getPath());
		oInstaller.SetOwner(oTask);
		oInstaller.OverwriteDataFiles(oTask);
		assertEquals(AssetsDownloader.EDT_Result.DT_STORAGE_ERROR, oInstaller.GetResult());
		assertEquals(0, oDir.list().length);

		// A server that sends an empty timestamp, or an archive without its length
		HttpServer oServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		oServer.createContext("/", x -> {
			// Length 0 means a chunked body of any length; only /zip writes 200 zero bytes, so
			// every other path, /stamp included, answers with an empty body.
			x.sendResponseHeaders(200, 0);
			if (x.getRequestURI().getPath().equals("/zip"))
				x.getResponseBody().write(new byte[200]);
			x.close();
		});
		oServer.start();
		try
		{
			String szServer = "http://127.0.0.1:" + oServer.getAddress().getPort();
			// The installer is tried with timestamp 0 and with 1, and each try must end as
			// DT_NETWORK_ERROR.
			for (long lTimeStamp : new long[] {0, 1})
			{
				oInstaller = new AssetsDownloader(oDir.getPath(), "a.zip", szServer + "/zip", lTimeStamp, szServer + "/stamp", game.EDT_AssetsGraphicType.DT_HIGH_RES);
				oInstaller.SetOwner(oTask);
				oInstaller.DownloadAndUnzipAssets(oTask);
				assertEquals(AssetsDownloader.EDT_Result.DT_NETWORK_ERROR, oInstaller.GetResult());
			}
		}
		finally
		{
			// Stopped with no delay, even when an assertion has failed.
			oServer.stop(0);
		}
	}

	private static String text(game i_oGame, int i_iId)
	{
		return ((TextView) i_oGame.findViewById(i_iId)).getText().toString();
	}

	private static void assertScreen(game i_oGame, int i_iBar, String i_szPercent, int i_iStatus)
	{
		// Comparing one list gives a failure message that shows bar, percentage and status
		// together.
		assertEquals(Arrays.asList(i_iBar, i_szPercent, i_oGame.getString(i_iStatus)), Arrays.asList(
				((ProgressBar) i_oGame.findViewById(R.id.progressBar)).getProgress(), text(i_oGame, R.id.percentage), text(i_oGame, R.id.status)));
	}
}
