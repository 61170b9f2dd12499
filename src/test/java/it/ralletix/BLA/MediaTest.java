package it.ralletix.BLA;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaTest
{
	private final List<MediaPlayer> m_aPlayers = new ArrayList<>();

	/** The device's media framework: any asset plays for one second; a call in a wrong state errs as on a device. */
	@Before
	public void codecs()
	{
		ShadowMediaPlayer.setMediaInfoProvider(s -> new MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((p, s) -> {
			m_aPlayers.add(p);
			s.setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
		});
	}

	private State state()
	{
		return shadowOf(m_aPlayers.get(m_aPlayers.size() - 1)).getState();
	}

	/** The movie's surface comes up: Android tells its holder's callbacks. */
	private static void surfaceUp(SurfaceView i_oView)
	{
		ShadowSurfaceView.FakeSurfaceHolder oHolder = ((ShadowSurfaceView) shadowOf(i_oView)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : new ArrayList<>(oHolder.getCallbacks()))
			c.surfaceCreated(oHolder);
		Host.idle();
	}

	private static int ends()
	{
		return Collections.frequency(Host.engine(), "NotifyEnd()");
	}

	// Music from an asset; a track asked for in the background starts when the game is back.
	@Test
	public void musicPlaysAnAsset() throws Exception
	{
		Host.launch();
		MusicPlayer m = game.getMusicPlayer();
		Host.s_oGame.pause();
		m.play("Music/x.ogg");
		assertFalse(m.isPlaying());
		Host.s_oGame.resume();
		assertTrue(m.isPlaying());
		m.setGain(0.25f);
		m.setLoop(true);
		MediaPlayer p = m_aPlayers.get(0);
		assertEquals(0.25f, shadowOf(p).getLeftVolume(), 0);
		assertEquals(0.25f, shadowOf(p).getRightVolume(), 0);
		assertTrue(p.isLooping());
		m.pause();
		assertEquals(State.PAUSED, state());
		m.resume();
		assertEquals(State.STARTED, state());
		m.stop();
		Host.s_oGame.pause().resume();
		assertEquals(State.IDLE, state()); // a stopped track stays stopped
		m.play("Music/x.ogg");
		assertTrue(m.isPlaying());
		// A paused track that is stopped makes way for the next, and the play gives its descriptor back.
		int iOpen = ShadowCloseGuard.getErrors().size();
		m.pause();
		m.stop();
		m.play("Music/x.ogg");
		assertTrue(m.isPlaying());
		assertEquals(iOpen, ShadowCloseGuard.getErrors().size());
	}

	// A movie over the game view; its end tells the engine and brings the game view back.
	@Test
	public void videoPlaysOverTheGame() throws Exception
	{
		game g = Host.launch();
		RelativeLayout oLayout = g.getGameLayout();
		View oGL = oLayout.getChildAt(0);
		int n = oLayout.getChildCount();
		Host.engine();
		game.getVideoPlayer().play("Movies/x.mp4");
		Host.idle();
		SurfaceView oMovie = (SurfaceView) oLayout.getChildAt(n);
		assertEquals(View.INVISIBLE, oGL.getVisibility());
		surfaceUp(oMovie);
		assertEquals(State.STARTED, state());
		assertEquals(0, ends());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Host.idle();
		assertEquals(1, ends());
		assertEquals(State.END, state());
		assertNull(oMovie.getParent());
		assertEquals(n, oLayout.getChildCount());
		assertEquals(View.VISIBLE, oGL.getVisibility());

		// A movie that doesn't open ends at once.
		game.getVideoPlayer().play("Movies/none.mp4");
		Host.idle();
		assertEquals(1, ends());
		assertEquals(n, oLayout.getChildCount());
		assertEquals(View.VISIBLE, oGL.getVisibility());

		// After a movie that ended by itself, a touch doesn't skip the next one still waiting for its surface.
		game.getVideoPlayer().play("Movies/x.mp4");
		Host.idle();
		g.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Host.idle();
		assertEquals(0, ends());
		assertEquals(n + 1, oLayout.getChildCount());
	}

	// A touch skips a started movie (not one still waiting for its surface), also one that has just ended; so does leaving the game.
	@Test
	public void touchOrPauseSkipsTheVideo() throws Exception
	{
		game g = Host.launch();
		RelativeLayout oLayout = g.getGameLayout();
		int n = oLayout.getChildCount();
		Host.engine();
		for (int i = 0; i < 3; i++)
		{
			game.getVideoPlayer().play("Movies/x.mp4");
			Host.idle();
			MotionEvent oTouch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
			g.onTouchEvent(oTouch);
			Host.idle();
			assertEquals(0, ends());
			surfaceUp((SurfaceView) oLayout.getChildAt(n));
			if (i == 2)
				Host.s_oGame.pause();
			else
			{
				if (i == 1) // the movie ends, and a touch comes before its end is handled
					game.getVideoPlayer().onCompletion(null);
				g.onTouchEvent(oTouch);
			}
			Host.idle();
			assertEquals(1, ends());
			assertEquals(State.END, state());
			assertEquals(n, oLayout.getChildCount());
			assertEquals(View.VISIBLE, oLayout.getChildAt(0).getVisibility());
		}
	}
}
