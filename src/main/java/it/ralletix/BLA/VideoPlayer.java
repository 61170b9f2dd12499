/*
 * Plays a movie from the game's assets over the game view. play creates a MediaPlayer and opens
 * the file through AssetsUser.openFile, with setSource passing the player a descriptor, offset and
 * length; a SHOW_VIDEO message then adds a SurfaceView. surfaceCreated attaches and prepares the
 * player, and onPrepared starts playback at the size set by setDimension. Completion, skip and
 * errors all go through stop, whose HIDE_VIDEO message removes the surface, resumes the game view,
 * releases the player and calls NotifyEnd.
 */
package it.ralletix.BLA;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.io.FileDescriptor;
import java.io.IOException;

public class VideoPlayer extends AssetsUser implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
MediaPlayer.OnPreparedListener, SurfaceHolder.Callback   
 {  
	 private MediaPlayer 				m_oMediaPlayer 		 = null;	
	 private SurfaceView 				m_poSurfaceView 	 = null;
	 private SurfaceHolder  			m_poSurfaceHolder 	 = null;
	 private Handler					m_poHandler				= null;
	 /**
	  * True from onPrepared until release; skip acts only while it is set.
	  */
	 private boolean					m_bPlaying			= false;

	 
	 private float 						m_fWidth; 
	 private float 						m_fHeight; 
	 
	 private final int 					SHOW_VIDEO 			 = 0;
	 private final int 					HIDE_VIDEO 			 = 1;
	 
	 private native void NotifyEnd(); 	 
		
	 public VideoPlayer(game i_oMainActivity) {
		 super(i_oMainActivity);
		 // Adding and removing views and releasing the player all happen on this Handler's thread.
		 m_poHandler 	= new Handler(){
			
				@Override
				public void  handleMessage(Message msg)	{
					super.handleMessage(msg);
					
					if(msg.what == SHOW_VIDEO)
					{									
						// The game view is paused before the video surface covers it.
						game.s_poGame.pauseGameView();

						RelativeLayout.LayoutParams   poLayoutParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						m_poSurfaceView 	= new SurfaceView(game.s_poGame);
						m_poSurfaceView.setLayoutParams(poLayoutParams);
						
						m_poSurfaceHolder = m_poSurfaceView.getHolder();							
						m_poSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
						// msg.obj carries this player, which registers as the surface callback so
						// that surfaceCreated continues the setup.
						m_poSurfaceHolder.addCallback((VideoPlayer)msg.obj);			
																											
						RelativeLayout poGameLayout =  game.s_poGame.getGameLayout();
						poGameLayout.addView(m_poSurfaceView);						
					}
					else if(msg.what == HIDE_VIDEO)	{
						RelativeLayout poGameLayout =  game.s_poGame.getGameLayout();						
						poGameLayout.removeView(m_poSurfaceView);
						m_poSurfaceView = null;
						game.s_poGame.resumeGameView();
						// Release comes after the surface is removed and also sends NotifyEnd to
						// native code.
						releaseAll();
					}
				}
		};		 
	 } 
	 
	 
	 public void play(String i_szFileName) {		 
		// A call while a player exists is ignored, so play during playback does nothing.
		if (m_oMediaPlayer == null ){
			m_oMediaPlayer = new MediaPlayer();
			m_oMediaPlayer.setScreenOnWhilePlaying(true);

			try {				
				if(super.openFile(i_szFileName) == true)
				{																						
					m_poHandler.sendMessage(Message.obtain(m_poHandler, SHOW_VIDEO, this));
				}
				else{
					// If the file cannot be opened, releaseAll runs at once, so native code still
					// receives NotifyEnd.
					releaseAll();
				}
			} catch (Exception e) {
				Log.e("ralletix", "Error: " + e.getMessage() + " " + e.getCause());
				releaseAll();
			}
		}
	}
     
	public void stop()	{			
		if (m_oMediaPlayer != null)
		{
			// Teardown is posted rather than done here, so it runs on the handler's thread; a hide
			// already waiting is replaced, so the player is torn down once.
			m_poHandler.removeMessages(HIDE_VIDEO);
			m_poHandler.sendEmptyMessage(HIDE_VIDEO);										
		}
	}
	 

	/**
	 * Returns false, after logging, on any of the three exceptions the data source can throw.
	 */
	protected boolean setSource(FileDescriptor i_pFileDescriptor,long i_lOffset,long i_lLength){
		try {
			m_oMediaPlayer.setDataSource(i_pFileDescriptor,  i_lOffset, i_lLength);
			return true;
		} catch (IllegalArgumentException e) {
			Log.e("ralletix", "Error: " + e.getMessage() + " " + e.getCause());
		} catch (IllegalStateException e) {
			Log.e("ralletix", "Error: " + e.getMessage() + " " + e.getCause());
		} catch (IOException e) {
			Log.e("ralletix", "Error: " + e.getMessage() + " " + e.getCause());
		}
		
		return false;
	}
	 
	 
	 public void onBufferingUpdate(MediaPlayer arg0, int percent) {

	 }
	 
	 public void onCompletion(MediaPlayer arg0) {
		 stop();		 
	 }
	 
	 public void onPrepared(MediaPlayer mediaplayer) {
		 startVideoPlayback();
		 m_bPlaying = true;
	 }
 
	 public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		 
	 }
	 
	 public void surfaceCreated(SurfaceHolder surfaceholder) {
		 try {
			 // The display must be attached before preparing; any failure goes through stop, so
			 // the surface and player are still torn down.
			 m_oMediaPlayer.setDisplay(m_poSurfaceHolder);
			 m_oMediaPlayer.prepare();
			 m_oMediaPlayer.setOnBufferingUpdateListener(this);
			 m_oMediaPlayer.setOnCompletionListener		(this);
			 m_oMediaPlayer.setOnPreparedListener		(this);
		 }
		 catch (Exception e) {
			 Log.e("ralletix", "Error: " + e.getMessage() + " " + e.getCause());
			 stop();
		 }
	 }
	 
	 public void surfaceDestroyed(SurfaceHolder surfaceholder) {				
		 try
		 {
			 // Detaches the display and listeners from the player when its surface goes away.
			 m_oMediaPlayer.setDisplay(null);
		     m_oMediaPlayer.setOnBufferingUpdateListener(null);
			 m_oMediaPlayer.setOnCompletionListener	(null);
			 m_oMediaPlayer.setOnPreparedListener	(null);
			 m_poSurfaceHolder	 = null;
		 }
		 catch (Exception e) {
			 Log.e("ralletix", "Error: " + e.getMessage() + " " + e.getCause());			 
		 }		 
	 }
	 
	 
	protected void setDimension(float i_fWidth , float i_fHeight){
		m_fWidth  = i_fWidth;
		m_fHeight = i_fHeight;
	}
	
	protected void skip() {							
		// Acts only while playback is running, so a second skip or a skip before onPrepared does
		// nothing.
		if(m_oMediaPlayer != null && true == m_bPlaying)
		{
			stop();
			m_bPlaying = false;
		}
	}
 
	private void startVideoPlayback() {		
		Log.v("VideoPlayer", "startVideoPlayback");				
		// The float size is truncated to whole pixels; for example, 800.7 becomes 800.
		m_poSurfaceHolder.setFixedSize((int)m_fWidth, (int)m_fHeight);		
		m_oMediaPlayer.start();
	}
	 
	private void releaseAll()	{
		// Expects a live player; it runs at most once per play because stop replaces a pending
		// HIDE_VIDEO.
		m_oMediaPlayer.release();	
		m_oMediaPlayer		= null;
		m_poSurfaceHolder	= null;		
		m_bPlaying			= false;
		NotifyEnd();
	}
	
	
 }
