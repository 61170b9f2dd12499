package it.ralletix.BLA;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;

public class MusicPlayer extends AssetsUser 
{
	private String m_szFileName = null;
	private MediaPlayer m_oMediaPlayer;
	private static String s_szFileName = null;
	
	public MusicPlayer(game i_oMainActivity) 
	{
		super(i_oMainActivity);
		
		m_oMediaPlayer = new MediaPlayer();
	}

	public void play(String i_szFileName)
	{
		// The name is kept in a static even while the activity is in the background, so resume can
		// start it later.
		s_szFileName = i_szFileName;
		if(game.s_poGame.IsActivityInBackground() == false)
		{
			try 
			{
				if(super.openFile(i_szFileName) == true)
				{
					m_oMediaPlayer.prepare();
					m_oMediaPlayer.start();
					// The name is recorded only after prepare and start succeed. resume restarts
					// the current track when it is the one last asked for, and replays the static
					// name otherwise.
					m_szFileName = i_szFileName;
				}
			} 
			catch (IOException e) 
			{
				Log.e("ralletix", "Error: " + e.getMessage() + " " + e.getCause());
			}
		}
	}
	
	public void stop()
	{
		if(m_oMediaPlayer.isPlaying())
		{
			m_oMediaPlayer.stop();
		}
		// reset returns the player to idle from any state, so a new data source can be set, and
		// the stopped track is forgotten so resume does not start it again.
		m_oMediaPlayer.reset();
		m_szFileName = null;
		s_szFileName = null;
	}
	
	public void pause()
	{
		if(m_oMediaPlayer.isPlaying() == true) m_oMediaPlayer.pause();
	}
	
	public void resume()
	{
		// Nothing resumes while the activity is in the background.
		if(game.s_poGame.IsActivityInBackground() == false && !m_oMediaPlayer.isPlaying())
		{
			if(m_szFileName != null && m_szFileName.equals(s_szFileName))
			{
				m_oMediaPlayer.start();	
			}
			else if(s_szFileName != null)
			{
				// A track asked for in the background replaces the one the player holds.
				m_oMediaPlayer.reset();
				play(s_szFileName);
			}
		}
	}
	
	public void setGain(float i_fVolume)
	{
		m_oMediaPlayer.setVolume(i_fVolume, i_fVolume);
	}
	
	public void setLoop(boolean i_bLoop)
	{
		m_oMediaPlayer.setLooping(i_bLoop);
	}
	
	public boolean isPlaying()
	{
		return m_oMediaPlayer.isPlaying();
	}

	@Override
	protected boolean setSource(FileDescriptor i_pFileDescriptor, long i_lOffset, long i_lLength) 
	{
		try 
		{
			// Any of the three failures below is logged and reported as false.
			m_oMediaPlayer.setDataSource(i_pFileDescriptor, i_lOffset, i_lLength);			
			return true;
		}
		catch (IllegalArgumentException e) 
		{
			Log.e("ralletix", "Error: " + e.getMessage() + " " + e.getCause());
		} 
		catch (IllegalStateException e) 
		{
			Log.e("ralletix", "Error: " + e.getMessage() + " " + e.getCause());
		} 
		catch (IOException e) 
		{
			Log.e("ralletix", "Error: " + e.getMessage() + " " + e.getCause());
		}
		
		return false;
	}
	
	public void release()
	{
		m_oMediaPlayer.release();
	}
}
