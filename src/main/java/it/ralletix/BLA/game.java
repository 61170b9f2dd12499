/*
 * Hosts a native game inside one Android activity: the static block loads the native libraries,
 * and the lifecycle callbacks, sensor, key and touch handlers forward their events to native
 * methods. onCreate either passes an existing expansion file name to native code or starts the
 * expansion downloader; onResume then shows the download layout or builds the game view through
 * initGame. The download callbacks update the progress screen and call initGame when the download
 * completes. The static s_poGame singleton lets static helpers (file reading, device id, save
 * path, component getters) reach the running activity. m_bInit gates all input forwarding, and
 * m_eLayoutType records which content view is showing so it is not set twice.
 */
package it.ralletix.BLA;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.flurry.android.FlurryAgent;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import it.ralletix.BLA.gen.LibStrings;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

//-------------------------------------------------------------------------------------------------

public class game extends Activity implements SensorEventListener, SurfaceHolder.Callback, IDownloaderClient
{
	// Load the native libraries
	static
	{
		// If either library fails to load, only the error message is logged and class
		// initialization continues; the later native calls depend on both libraries being present.
		try
		{
			System.loadLibrary(LibStrings.AUDIO_LIB_NAME);
			System.loadLibrary(LibStrings.GAME_LIB_NAME);
		}
		catch(Error e)
		{
			Log.e("Error",e.getMessage());
		}
	}

	//Accessor to retrieve actual Activity
	public static game 					getInstance()
	{
		return s_poGame;
	}
	public static native boolean 		nativeCppTargetIsDebug();
	public static native boolean 		nativeCppTargetIsRelease();
	public static native boolean 		nativeCppTargetIsDistribution();
	public static native String 		nativeGetGameName();
	
	/**
	 * True from the point onResume gets past the graphics-capabilities check until onDestroy;
	 * initGame is called only while this holds.
	 */
	protected boolean					IsAlive()
	{
		return m_bAlive;
	}
	
	//Used by call to inner app like in app billing
	protected void						SetPurchaseFlag(boolean i_bEnable)
	{
		// While set, onStart closes the billing view instead of resuming billing, and onStop
		// leaves billing running; onStart clears it again.
		m_bPurchaseFlag = i_bEnable;
	}
	
	protected EDT_ActivityState			GetActivityState()
	{
		return m_eActivityState;
	}
	
	protected boolean					IsActivityInBackground()
	{
		// Counts both paused and stopped as background, so callers treat either lifecycle state
		// the same way.
		return (m_eActivityState == EDT_ActivityState.DT_PAUSE || m_eActivityState == EDT_ActivityState.DT_STOP);
	}
	
	// Variables
	protected static game				s_poGame = null;	
	/**
	 * Used to register the accelerometer in onResume and unregister it in onPause.
	 */
	private SensorManager				m_poSensorManager;
	private PowerManager.WakeLock		m_poWakeLock;
	/**
	 * Set once game setup starts, either in onResume when no download is running or when the
	 * download completes; with m_bInit it stops onResume from setting up twice.
	 */
	private boolean						m_bAssetsManaged = false;
	/**
	 * Set at the end of initGame; until then every key, touch and sensor handler returns without
	 * calling native code.
	 */
	private boolean 					m_bInit = false;
	private String						m_szDeviceId = null;
	private ScreenReceiver				m_poScreenReceiver = null;
	private MusicPlayer					m_oMusicPlayer = null;
	private VideoPlayer					m_poVideoPlayer = null;
	private TapjoyInterface				m_poTapjoyInterface = null;
	private InAppBillingInterface 		m_poInAppBillingInterface = null;
	private AppBoosterInterface 		m_poAppBoosterInterface = null;
	/**
	 * Enables the exit dialog on the BACK key; it is set from native code through setGameCanExit
	 * and kept across recreation through the saved bundle.
	 */
	private boolean						m_bGameCanExit = false;
	// User-defined attributes.
	private EDT_LayoutType				m_eLayoutType = EDT_LayoutType.DT_NO_LAYOUT;
	
	private RelativeLayout				m_poGameLayout = null;
	private boolean						m_bAlive = false;
	private boolean 					m_bPurchaseFlag = false;
	private EDT_ActivityState			m_eActivityState = EDT_ActivityState.DT_INVALID_STATE;

	// Downloader attributes
	private long						m_lDownloadTimeStart = 0;
	/**
	 * Static, so it lasts across recreation of the activity within the same process; set when a
	 * download starts and cleared in onDownloadStateChanged on completion.
	 */
	private static boolean				s_bDownloadingData = false;
	/**
	 * Created only when a download is required; it stays null otherwise, so onStart and onStop
	 * skip connect and disconnect.
	 */
	private IStub						mDownloaderClientStub;
	private IDownloaderService			mRemoteService;	
	/**
	 * Created lazily in initGame and reused afterwards; pause, resume and visibility calls all
	 * check it for null first.
	 */
	private gameGLSurfaceView			mGLView = null;
	private SurfaceHolder				m_poSurfaceHolder = null;

	/**
	 * Tracks the current content view so that onResume, initGame and surfaceCreated skip
	 * setContentView when the wanted layout is already shown.
	 */
	private enum						EDT_LayoutType
	{
		DT_DOWNLOAD_LAYOUT,
		DT_SPLASH_LAYOUT,
		DT_GAME_LAYOUT,
		DT_NO_LAYOUT
	}

	/**
	 * Written first in each lifecycle callback, before any other work, so code called from that
	 * callback sees the new state.
	 */
	protected enum						EDT_ActivityState
	{
		DT_PAUSE, DT_RESUME, DT_START, DT_STOP, DT_INVALID_STATE
	}

	public enum							EDT_AssetsType
	{
		DT_INTERNAL_ASSETS, DT_DOWNLOADED_ASSETS
	}

	public enum							EDT_AssetsGraphicType
	{
		DT_HIGH_RES, DT_LOW_RES
	}

	// Activity lifecycle management.
	@Override
    protected void							onCreate(Bundle i_oSavedInstanceState)
	{
		// Publishes this instance as s_poGame before anything else, because the helpers and
		// interfaces built below read it. The steps that follow register the screen receiver,
		// sensor manager and wake lock, start the advertising interface, send the device id
		// checksum, restore saved state, clear old asset folders and then locate or download the
		// expansion file.
		super.onCreate(i_oSavedInstanceState);
		s_poGame = this;
		s_poGame.nativeCppTargetIsDebug();

		boolean bKindle = false;
		// On devices whose manufacturer string matches this value a blocking dialog is shown whose
		// only button ends the process, and the saved exit flag is restored below regardless of
		// glCaps.
		if("Amazon".equals(android.os.Build.MANUFACTURER))
		{
			ShowKindleAlert();
			bKindle = true;
		}
		
	    // Register an intent to handle screen unlock.
	    IntentFilter oScreenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
	    oScreenFilter.addAction(Intent.ACTION_USER_PRESENT);
	
	    // Create the broadcast receiver - and pass it our handler.
	    if ((null == m_poScreenReceiver))
	    {
	    	m_poScreenReceiver = new ScreenReceiver();
	    	registerReceiver(m_poScreenReceiver, oScreenFilter);
	    }

		// Get an instance of a SensorManager.
		m_poSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        m_poWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DoNotDimScreen");

		// Get Tapjoy Interface
		m_poTapjoyInterface = new TapjoyInterface(s_poGame);

		// Create Device ID
		//--------------------------------------------------------------------------------------------------------------------------------------
		//--------------------------------------------------------------------------------------------------------------------------------------
		final String myDeviceID = android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		// The native side receives the 8-character CRC32 hex of ANDROID_ID, not the raw
		// identifier.
		final String hexDeviceId = getHex(myDeviceID);
		nativeSetDeviceIDCRC(hexDeviceId);
		//--------------------------------------------------------------------------------------------------------------------------------------
		//--------------------------------------------------------------------------------------------------------------------------------------
		
		// New Tapjoy Init
		if( m_poTapjoyInterface != null )
			m_poTapjoyInterface.InitFromJava();
		
		m_poAppBoosterInterface = new AppBoosterInterface(this);
		
		// Activate the Tapjoy Logs
		if (s_poGame.nativeCppTargetIsDebug())
		{
			if( m_poTapjoyInterface != null )
				m_poTapjoyInterface.EnableLog(true);
		}
			
		// The exit flag is restored only when glCaps accepted the bundle or on the manufacturer
		// matched above; the key must match the one written in onSaveInstanceState.
		if(glCaps.restoreFromBundle(i_oSavedInstanceState) || bKindle)
		{
			if (null != i_oSavedInstanceState)
			{
                m_bGameCanExit = i_oSavedInstanceState.getBoolean("game::m_bGameCanExit");
			}
		}

		try 
		{
			// Removes any previously unpacked assets folders, internal and external, before the
			// expansion files are looked up.
			deleteAssets();
			Context context = getApplicationContext();
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int versionCode = pInfo.versionCode;
			// Asks for the main and patch expansion files of the current version code; an empty
			// array means none are on the device yet.
			String[] expansionFileName = APKExpansionSupport.getAPKExpansionFiles(getApplicationContext(), versionCode, versionCode);
			if( expansionFileName.length > 0  )
			{
				Log.i("RALLETIX",expansionFileName[0]);
				nativeSetObbFileName(expansionFileName[0]);
			}
			else
			{
				// Build an Intent to start this activity from the Notification
				Intent notifierIntent = getIntent();
				Intent intentToLaunchThisActivityFromNotification = new Intent(this, getClass());
				// NEW_TASK with CLEAR_TOP lets the notification bring this activity back to the
				// front instead of stacking another copy.
				intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentToLaunchThisActivityFromNotification.setAction(notifierIntent.getAction());
				if (notifierIntent.getCategories() != null) 
				{
					for (String category : notifierIntent.getCategories()) 
					{
						intentToLaunchThisActivityFromNotification.addCategory(category);
					}
				}
				
				// Build PendingIntent used to open this activity from
				// Notification
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);
				// Request to start the download
				int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, DownloaderGoogle.class);
				// When the download service reports that no download is needed, the method ends
				// without a layout; onResume then shows the splash and game layouts.
				if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) 
				{
					// The DownloaderService has started downloading the files,
					// show progress
					mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, DownloaderGoogle.class);
					// Marks the download as running, so onResume keeps the download layout and
					// does not start the game until onDownloadStateChanged reports completion.
					s_bDownloadingData = true;
					setContentView(R.layout.game);
					m_eLayoutType = EDT_LayoutType.DT_DOWNLOAD_LAYOUT;
					// Set Initial Download Progress String
					final String szStatusChar = getString(R.string.downloading0);
					final String szPercentageChar = "0%";
					ProgressBar poProgressBar = (ProgressBar) s_poGame.findViewById(R.id.progressBar);
					if (poProgressBar != null) 
					{
						poProgressBar.setProgress(0);
					}
					TextView poStatusTextView = (TextView) s_poGame.findViewById(R.id.status);
					if (poStatusTextView != null) 
					{
						poStatusTextView.setText(szStatusChar);
					}
					TextView poPercentageTextView = (TextView) s_poGame.findViewById(R.id.percentage);
					if (poPercentageTextView != null) 
					{
						poPercentageTextView.setText(szPercentageChar);
					}
					return;
				}			
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}		
	}

	/**
	 * Resumes the advertising and billing helpers, connects the downloader stub when a download is
	 * running and starts the analytics session, which onStop ends.
	 */
	@Override
    protected void							onStart()
	{
		m_eActivityState = EDT_ActivityState.DT_START;
		// Resume Tapjoy Service if already stated
		if( m_poTapjoyInterface != null )
			m_poTapjoyInterface.Resume();
		// Resume InAppBillingService if already in background
		
		if( m_poInAppBillingInterface != null )
		{
			if(!m_bPurchaseFlag)
				m_poInAppBillingInterface.Resume();
			else
			{
				m_poInAppBillingInterface.CloseView();
				m_bPurchaseFlag = false;
			}
		}
		
		// Connect the client stub to our service on start.
		if (null != mDownloaderClientStub)
       	{
			mDownloaderClientStub.connect(this);
       	}
		
	    super.onStart();
	    FlurryAgent.setReportLocation(false);
	    FlurryAgent.onStartSession(this, FLURRY);
	}

	/**
	 * Unregisters the accelerometer, pauses the GL view and music, skips any playing video and
	 * notifies native code; onResume undoes each of these.
	 */
	@Override
    protected void							onPause()
	{
		m_eActivityState = EDT_ActivityState.DT_PAUSE;
		
		super.onPause();
		m_poSensorManager.unregisterListener(this);

		if(null != mGLView)
			mGLView.onPause();
		// Pause any music.
		if( null != m_oMusicPlayer)
		{
			m_oMusicPlayer.pause();
		}
		
		if( null != m_poVideoPlayer)
		{
			m_poVideoPlayer.skip();
		}
		
		nativeOnPause();
	}

	/**
	 * Pushes the system language to native code on every resume. Until glCaps reports it is
	 * initialized, the glCaps activity is started once and this method returns before m_bAlive is
	 * set, so nothing else starts until a later resume finds glCaps ready.
	 */
	@Override
    protected void							onResume()
	{
		m_eActivityState = EDT_ActivityState.DT_RESUME;
		super.onResume();
		String sysLang = currentLanguage();
		nativeSetCurrentLanguage(sysLang);
		
		boolean bKindle = false;
		if("Amazon".equals(android.os.Build.MANUFACTURER))
		{
			ShowKindleAlert();
			bKindle = true;
		}

		if(!bKindle && !glCaps.IsInit())
		{
			// The already-called flag keeps repeated resumes from launching the capabilities
			// activity more than once.
			if(!glCaps.isAlreadyCalled())
			{
				glCaps.setAlreadyCalled();
				Intent openGLCaps = new Intent(this, glCaps.class);
				startActivity(openGLCaps);	
			}
			return;
		}

		m_bAlive = true;

		if(mGLView != null)
		{
			mGLView.onResume();
		}
	    
	    // Resume any music in background only if the screen is not locked
	    if (null != m_oMusicPlayer && false == ScreenReceiver.IsLocked())
	    {
	    	m_oMusicPlayer.resume();
	    }

		nativeOnResume();
	    
		// First-time setup only: m_bInit and m_bAssetsManaged are both false until the game is
		// created, so later resumes skip this block.
		if (!m_bInit && !m_bAssetsManaged && glCaps.IsInit())
		{
			if(s_bDownloadingData)
			{
				// Set again only if another layout shows, so the progress already shown stays.
				if (EDT_LayoutType.DT_DOWNLOAD_LAYOUT != m_eLayoutType)
				{
					setContentView(R.layout.game);
					m_eLayoutType = EDT_LayoutType.DT_DOWNLOAD_LAYOUT;
				}
			}
			else
			{
				showSplashScreen();			

				m_bAssetsManaged = true;
				if (s_poGame.IsAlive())
				{
					setContentView(R.layout.game);
					m_eLayoutType = EDT_LayoutType.DT_GAME_LAYOUT;
					s_poGame.initGame();
				}
			}
		}
		
		// Registered on every successful resume and removed in onPause, so events arrive only
		// while the activity is in the foreground.
		Sensor poAccelerometer = m_poSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		m_poSensorManager.registerListener(this, poAccelerometer, SensorManager.SENSOR_DELAY_FASTEST);
	}

	/**
	 * Billing is stopped only when no purchase is in progress, so a purchase screen opened from
	 * the game can finish and report back through onActivityResult.
	 */
	@Override
    protected void							onStop()
	{
		m_eActivityState = EDT_ActivityState.DT_STOP;
		
		FlurryAgent.onEndSession(this);
		
		if( m_poInAppBillingInterface != null && !m_bPurchaseFlag)
		{
			m_poInAppBillingInterface.StopInitialization();
			m_poInAppBillingInterface.Stop();
		}
		
		// Disconnect the client stub from our service on stop
		if (null != mDownloaderClientStub)
		{
			mDownloaderClientStub.disconnect(this);
		}
		super.onStop();
	}
	
	/**
	 * Releases the music, billing, screen receiver and surface callback, then clears m_bAlive so a
	 * late download completion does not call initGame.
	 */
	@Override
    protected void							onDestroy()
	{
		super.onDestroy();
		
		// Stop the Tapjoy initialization
		if( m_poTapjoyInterface != null )
			m_poTapjoyInterface.StopInitFromJava();

		// Free any remaining music ressource.
		if( null != m_oMusicPlayer )
		{
			m_oMusicPlayer.release();
		}
		if( null != m_poInAppBillingInterface )
		{
		    m_poInAppBillingInterface.DestroyService();
		}
		if( m_poScreenReceiver != null )
		{
			unregisterReceiver(m_poScreenReceiver);
		}
		if( m_poSurfaceHolder != null )
		{
			m_poSurfaceHolder.removeCallback(this);
			m_poSurfaceHolder = null;
		}
		
		m_bAlive = false;
	}

	/**
	 * Results go to the billing interface first; the base class sees the result only when billing
	 * exists and reports it did not handle it.
	 */
	@Override
	protected void onActivityResult(int i_iRequestCode, int i_iResultCode, Intent i_pData)
	{
		if(null != m_poInAppBillingInterface)
		{
			if(!m_poInAppBillingInterface.HandleActivityResult(i_iRequestCode, i_iResultCode, i_pData))
				super.onActivityResult(i_iRequestCode, i_iResultCode, i_pData);
		}
	}
	
	/**
	 * Stores the glCaps state and the exit flag under the key that onCreate reads back.
	 */
	@Override
    protected void onSaveInstanceState (Bundle i_oOutState)
	{
		super.onSaveInstanceState(i_oOutState);
		glCaps.saveToBundle(i_oOutState);
		i_oOutState.putBoolean("game::m_bGameCanExit", m_bGameCanExit);
	}

	private String							currentLanguage()
	{	
		// Ritorna la lingua impostata correntemente sul dispositivo
	    return Locale.getDefault().getLanguage();
	}
	
	/**
	 * Each component is created only when still null, so calling this again after
	 * onDownloadStateChanged or a later resume reuses what exists. The GL view is created first
	 * because its surface holder gets this activity as callback and the game layout wraps it;
	 * m_bInit is set last, which opens input forwarding only after every component exists.
	 */
	private void							initGame()
	{	
		if (null == mGLView)
		{
			// Create the GLES 2.0 view - and pass it our touch / sensor / render handlers.
			mGLView = new gameGLSurfaceView(s_poGame);
			if (null == m_poSurfaceHolder)
			{
				m_poSurfaceHolder = mGLView.getHolder();
				m_poSurfaceHolder.addCallback(this);
			}
		}
		
		if (null == m_oMusicPlayer)
			m_oMusicPlayer = new MusicPlayer(s_poGame);
		// Resume any music in background only if the screen is unlocked
		if (false == ScreenReceiver.IsLocked())
		{
			m_oMusicPlayer.resume();
		}
		if (null == m_poVideoPlayer)
			m_poVideoPlayer = new VideoPlayer(s_poGame);
		
		// getSize
		
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // The full display size in pixels is handed to the video player so playback can fill the
        // screen.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float fH = displaymetrics.heightPixels;
        float fW = displaymetrics.widthPixels;
        
		m_poVideoPlayer.setDimension( fW, fH);
		
		if (null == m_poInAppBillingInterface)
			m_poInAppBillingInterface = new InAppBillingInterface(s_poGame);
							
		// The layout is built once with the GL view plus the advertising notification; later calls
		// only switch back to it if another layout is showing.
		if ( null == m_poGameLayout ) 
		{
			RelativeLayout.LayoutParams poLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 
					RelativeLayout.LayoutParams.FILL_PARENT);
			m_poGameLayout = new RelativeLayout(getApplicationContext());          
			m_poGameLayout.setLayoutParams(poLayoutParams);
			m_poGameLayout.addView(mGLView);
			m_poAppBoosterInterface.AddNotificationToCurrentLayout(m_poGameLayout);
			// Set the global activity content to game layout
			setContentView(m_poGameLayout);
			m_eLayoutType = EDT_LayoutType.DT_GAME_LAYOUT;
			m_poAppBoosterInterface.Resume();					
		}
		else
		{
			if (EDT_LayoutType.DT_GAME_LAYOUT != m_eLayoutType)
			{
				// Set the global activity content to game layout
				setContentView(m_poGameLayout);
				m_eLayoutType = EDT_LayoutType.DT_GAME_LAYOUT;
			}
		}

		m_bInit = true;			
	}

	/**
	 * Shows the loading layout with the gear image spinning without end; the rotation is dropped
	 * once another content view replaces this one.
	 */
	private void showSplashScreen()
	{
		setContentView(R.layout.load);

	    Animation animation = AnimationUtils.loadAnimation(this,R.anim.rotation);
	    animation.setRepeatCount(Animation.INFINITE); //repeat the animation infinitely
	    ImageView poGear = (ImageView) findViewById(R.id.gear);
        poGear.startAnimation(animation);
        m_eLayoutType = EDT_LayoutType.DT_SPLASH_LAYOUT;
	}

	
	@Override
	public void surfaceChanged(SurfaceHolder i_oHolder, int i_iFormat, int i_iWidth, int i_iHeight)
	{
// do nothing.	
	}
	
	/**
	 * Builds and shows the game layout when the surface appears before initGame created it, and
	 * otherwise switches back to it when another layout is showing. This repeats the layout step
	 * of initGame, except that the layout is given the activity as context.
	 */
	@Override public void surfaceCreated(SurfaceHolder holder)
	{
		if (null == m_poGameLayout)
		{
			RelativeLayout.LayoutParams poLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 
					RelativeLayout.LayoutParams.FILL_PARENT);
			m_poGameLayout = new RelativeLayout(this);          
			m_poGameLayout.setLayoutParams(poLayoutParams);
			m_poGameLayout.addView(mGLView);
			m_poAppBoosterInterface.AddNotificationToCurrentLayout(m_poGameLayout);
			// Set the global activity content to game layout
			setContentView(m_poGameLayout);
			m_eLayoutType = EDT_LayoutType.DT_GAME_LAYOUT;
			m_poAppBoosterInterface.Resume();					
		}
		else if (EDT_LayoutType.DT_GAME_LAYOUT != m_eLayoutType)
		{
			// Set the global activity content to game layout
			setContentView(m_poGameLayout);
			m_eLayoutType = EDT_LayoutType.DT_GAME_LAYOUT;
		}
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder i_oHolder)
	{
	}
	
	/**
	 * Called when the screen is unlocked to restart music held back while the screen was locked.
	 */
	public void 							onUnlockedScreen()
	{
		//resume music player
		if(null != m_oMusicPlayer)
			m_oMusicPlayer.resume();
	}
	
	protected void							resumeGameView()
	{
		if (null != mGLView)
			mGLView.setVisibility(View.VISIBLE);
	}

	protected void							pauseGameView()
	{
		if (null != mGLView)
			mGLView.setVisibility(View.INVISIBLE);
	}

	// SensorEventListener methods
	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1)
	{
	}
	
	/**
	 * Synchronized on the activity so sensor events are forwarded one at a time. Values are
	 * divided by 9.8 to report acceleration in multiples of gravity, and the axes are swapped and
	 * negated according to the display rotation. At ROTATION_0 a reading of (0, 9.8, 0) is sent as
	 * x = 1, y = 0, z = 0; at ROTATION_90 the same reading becomes x = 0, y = -1.
	 */
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		synchronized (this)
		{
			if (m_bInit && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			{
				switch (getWindowManager().getDefaultDisplay().getRotation())
				{
				case Surface.ROTATION_0:
					nativeInputAccelerometers(event.timestamp, event.values[1]/9.8f, event.values[0]/9.8f, event.values[2]/9.8f);
					break;
	
				case Surface.ROTATION_90:
					nativeInputAccelerometers(event.timestamp, -event.values[0]/9.8f, -event.values[1]/9.8f, event.values[2]/9.8f);
					break;
	
				case Surface.ROTATION_180:
					nativeInputAccelerometers(event.timestamp, -event.values[1]/9.8f, -event.values[0]/9.8f, event.values[2]/9.8f);
					break;
	
				case Surface.ROTATION_270:
					nativeInputAccelerometers(event.timestamp, event.values[0]/9.8f, event.values[1]/9.8f, event.values[2]/9.8f);
					break;
	
				default:
					nativeInputAccelerometers(event.timestamp, event.values[0]/9.8f, event.values[1]/9.8f, event.values[2]/9.8f);
					break;
				}
			}
		}
	}

	private static native void				nativeInputAccelerometers(long i_lTimestamp, float i_fX, float i_fY, float i_fZ);

	/**
	 * The exit dialog is shown whenever the game allows exit and BACK is pressed, even before
	 * init, and the key is still passed to native code once the game is initialized.
	 */
	@Override
	public boolean							onKeyDown(int i_iKeyCode, KeyEvent i_oEvent)
	{
		// BACK key.
		if (m_bGameCanExit && i_iKeyCode == KeyEvent.KEYCODE_BACK)
		{
			showExitDialog();
		}

		if (false == m_bInit)
		{
			return false;
		}
        
		return nativeInputKeyDown(i_iKeyCode);
	}

	@Override
	public boolean							onKeyUp(int i_iKeyCode, KeyEvent i_oEvent)
	{
		if(false == m_bInit)
			return false;

		return nativeInputKeyUp(i_iKeyCode);
	}

	/**
	 * nativeInputSystemKeyTest returns true for keys the system should handle, so returning its
	 * negation leaves those keys to the system and consumes the others; the same rule applies to
	 * onKeyMultiple and onKeyShortcut.
	 */
	@Override
	public boolean							onKeyLongPress(int i_iKeyCode, KeyEvent i_oEvent)
	{
		if (false == m_bInit)
		{
			return false;
		}
		return !nativeInputSystemKeyTest(i_iKeyCode);
	}

	@Override
	public boolean						onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
	{
		if (!m_bInit)
			return false;

		return !nativeInputSystemKeyTest(keyCode);
	}

	@Override
	public boolean							onKeyShortcut(int i_iKeyCode, KeyEvent i_oEvent)
	{
		if (false == m_bInit)
		{
			return false;
		}
		
		return !nativeInputSystemKeyTest(i_iKeyCode);
	}

	/**
	 * Any touch first skips a playing video, even before init. The native side receives one frame
	 * per event: start, then every historical sample for every pointer in time order, then the
	 * current sample for every pointer, then end. Each update carries the masked action and the id
	 * of the pointer that caused it, so native code can tell which finger went down or up.
	 */
	@Override
	public boolean							onTouchEvent(MotionEvent i_oEvent)
	{
		if (m_poVideoPlayer != null)
			{
				m_poVideoPlayer.skip();
			}
	    if (!m_bInit)
	    {
	    	return false;
	    }
	    
	    nativeInputStartFrame();

	    final int historySize	= i_oEvent.getHistorySize();
	    final int pointerCount	= i_oEvent.getPointerCount();
	    final int action		= i_oEvent.getActionMasked();
	    final int actionIndex	= i_oEvent.getActionIndex();
	    final int actionPointerId	= i_oEvent.getPointerId(actionIndex);
	    
	    // Handle the history steps
	    for (int h = 0; h < historySize; h++)
	    {
	    	long lTimeStamp = i_oEvent.getHistoricalEventTime(h);
	    	
	    	// Handle historical points every time
	    	for (int p=0; p<pointerCount; ++p)
	    	{
	    		nativeInputUpdate(lTimeStamp,
	    				action,
	    				actionPointerId,
	    				i_oEvent.getPointerId(p),
	    				i_oEvent.getHistoricalX(p,h),
	    				i_oEvent.getHistoricalY(p,h));
    		}
    	}
	    
	    long lTimeStamp = i_oEvent.getEventTime();
	    for (int p=0; p<pointerCount; ++p)
	    {
	    	nativeInputUpdate(lTimeStamp,
	    			action,
	    			actionPointerId,
	    			i_oEvent.getPointerId(p),
	    			i_oEvent.getX(p),
	    			i_oEvent.getY(p));
    	}

	    // Input End
	    nativeInputEndFrame(lTimeStamp, action);

	    return true;
	    
	}
	private static native boolean			nativeInputKeyDown(int i_iKeyCode);
	private static native boolean			nativeInputKeyUp(int i_iKeyCode);
	private static native boolean			nativeInputSystemKeyTest(int i_iKeyCode);
	private static native void				nativeInputStartFrame();
	private static native void				nativeInputUpdate(long i_lTimeStamp, int i_iAction, int i_iActionPointerId, int i_iPointerId, float i_fX, float i_fY);
	private static native void				nativeInputEndFrame(long i_lTimeStamp, int i_iAction);
	private static native void				nativeOnPause();
	private static native void				nativeOnResume();
	private static native void				nativeSetCurrentLanguage(String i_szLanguage);
	private static native boolean			nativeWillBeWideScreen(float i_fWidth, float i_fHeight);
	private static native boolean			nativeWillBeFlashInHiRes(float i_fWidth, float i_fHeight);
	private static native void				nativeSetDeviceIDCRC(String i_szDeviceID);

	/**
	 * Confirming finishes the activity and ends the process with exit code 0; the neutral button
	 * only closes the dialog.
	 */
	private void							showExitDialog()
	{
		AlertDialog.Builder oAlertDialog = new AlertDialog.Builder(this);
		
		oAlertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		oAlertDialog.setTitle(R.string.app_name);
		oAlertDialog.setMessage(R.string.exit_dialog_really_quit);
		
		oAlertDialog.setPositiveButton(R.string.exit_dialog_yes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
				System.exit(0);
			}
		});
		  
		oAlertDialog.setNeutralButton(R.string.exit_dialog_no, null);
		
		oAlertDialog.show();
	}
	
	/**
	 * Not cancelable, so back cannot dismiss it; the only button finishes the activity and ends
	 * the process.
	 */
	private void							ShowKindleAlert()
	{
		AlertDialog.Builder oAlertDialog = new AlertDialog.Builder(this);
		
		oAlertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		oAlertDialog.setTitle(R.string.app_name);
		oAlertDialog.setMessage(R.string.kindle_alert);
		oAlertDialog.setCancelable(false);
		
		oAlertDialog.setPositiveButton(R.string.kindle_alert_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
				System.exit(0);
			}
		});
		
		oAlertDialog.show();
	}

	/**
	 * Static so native code can call it; it does nothing until the GL view exists.
	 */
	public static void						ShowLoading()
	{
		game poInstance = getInstance();
		if (poInstance != null && poInstance.mGLView != null)
		{
			poInstance.mGLView.ShowLoading();
		}
	}

	// Hands the asset's file descriptor, offset and length to the given user
	protected boolean						internalOpenAssetFile(AssetsUser i_poAssetsUser, String i_szFileName)
	{
		// openFd works only on assets stored uncompressed in the package; otherwise it throws an
		// IOException, which is caught and leaves the result false.
		boolean bResult = false;
		AssetManager assets = s_poGame.getAssets();
		try
		{
			AssetFileDescriptor oAssetFile = assets.openFd(i_szFileName);
			if( oAssetFile != null )
			{
				long lOffset = oAssetFile.getStartOffset();
				long lLength = oAssetFile.getLength();
				FileDescriptor oFilePointer = oAssetFile.getFileDescriptor();
				bResult = i_poAssetsUser.setSource(oFilePointer, lOffset, lLength);
				// The player keeps its own copy of the descriptor, so this one is closed now.
				oAssetFile.close();
			}
		}
		catch (IOException e)
		{
		}
		return bResult;
	}

	// Absolute paths are read from the file system, other names from the ".awb" assets.
	public static boolean readFile(String szFilename, int iBufferPtr, int io_pSize, int userId)
	{
		// An absolute path is read from offset 0 for the whole file length; an asset name gets
		// ".awb" appended and is read from its start offset inside the package. True means the
		// file was opened and handed to nativeRead; any IOException makes the method return false.
		if(szFilename.charAt(0) == '/') // absolute path
		{
			try
			{
				File oFile = new File(szFilename);
				long lLength = oFile.length();
				FileInputStream oOpenedFile = new FileInputStream(oFile);
				if( oOpenedFile!= null )
				{	
					FileDescriptor oFilePointer = oOpenedFile.getFD();
					s_poGame.nativeRead(oFilePointer, 0 , lLength , iBufferPtr, io_pSize, userId);
					oOpenedFile.close();
					return true;
				}
			}
			catch(IOException e)
			{
			}			
		}
		else 
// else means that it's an asset file
// each asset file has the awb extension, so change filename here !
		{
			String szStaticFilename = szFilename + ".awb";
			AssetFileDescriptor oOpenedFile = null;			
		    AssetManager assets = getAssetManager();
			try 
			{
			    oOpenedFile = assets.openFd(szStaticFilename);
				if( oOpenedFile!= null )
				{
					long lOffset = oOpenedFile.getStartOffset();
					long lLength = oOpenedFile.getLength();

					FileDescriptor oFilePointer = oOpenedFile.getFileDescriptor();
					s_poGame.nativeRead(oFilePointer, lOffset , lLength , iBufferPtr, io_pSize, userId);
					oOpenedFile.close();
					return true;
			    }
			} 
			catch (IOException e) 
			{
			}
		} // szFilename.charAt(0) == '/'
		return false;
	}
	
    public native boolean					nativeRead(FileDescriptor i_iFd, long iOffset, long iLength, int ppBuffer, int iSize, int iBufferOffset);

    /**
     * Device Unique Identifier
     * @return CRC32 of the device identifier as hex string
     */
    public static String					getDeviceId_2()
	{
	      // The id is computed once and cached in s_szDeviceID. ANDROID_ID is read first, then
	      // replaced by the hardware serial on API 9 and above when non-empty, then by the
	      // telephony device id when non-empty, so the last available one wins. The cached value
	      // is returned as an 8-character CRC32 hex string.
	      if(s_szDeviceID.length() == 0)
	      {  
		      final game instance = getInstance();
              s_szDeviceID = android.provider.Settings.Secure.getString(getInstance().getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

              if(Integer.parseInt(Build.VERSION.SDK) >= 9)
              {
                       String serial = Build.SERIAL;
                       if(serial !=null && serial.length()>0)
                       {
                       		s_szDeviceID= serial;
                       }
              }
              
              TelephonyManager manager = (TelephonyManager) instance.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
              if(manager!=null)
              {
                       String imei = manager.getDeviceId();
                       if(imei!=null && imei.length()>0)
                       {
                               s_szDeviceID= imei;
                       }
              }
	      }
	      
          return getHex(s_szDeviceID);
	}

    private static String 						s_szDeviceID = "";
    
    /**
     * Checksums the string's bytes in the platform default charset with CRC32 and pads the hex
     * form with leading zeros to 8 characters. A checksum of 0x1A2B gives "1a2b", which the loop
     * turns into "00001a2b".
     */
    public static String					getHex(String i_szInputString) 
	{
    	byte[] aBytes = i_szInputString.getBytes();
	  	Checksum oChecksum = new CRC32();
	  	oChecksum.update(aBytes, 0, aBytes.length);
	  	long lChecksum = oChecksum.getValue();

		String szRet = Long.toHexString(lChecksum); 
		while(szRet.length()<8)
			szRet = "0"+szRet; 
		return szRet;  
	}
    
    public static String					getSavePath()
    {
    	return (s_poGame.getFilesDir().getAbsolutePath());
    }
    
    /**
     * mkdirs also creates missing parent folders, so "saves/slot1" creates both levels under the
     * app's files directory; an existing folder is left as is.
     */
    public static void						createSavePathSubfolder(String i_szSubfolder)
    {
        File oDirectory = new File(getSavePath() + "/" + i_szSubfolder);
    	
        // Is directory present?
        if (false == oDirectory.isDirectory())
        	oDirectory.mkdirs(); // If not then only create.
    }


	/**
	 * Ends the process with exit code 1 when called before initGame created the player; the video,
	 * billing and advertising-boost getters below follow the same rule.
	 */
	public static MusicPlayer				getMusicPlayer()
	{
		if( s_poGame.m_oMusicPlayer == null )
		{
			System.err.println("MusicPlayer not initialized!!!");
			System.exit(1);
    	}
		return s_poGame.m_oMusicPlayer;
	}

	public static VideoPlayer				getVideoPlayer()
	{
		if( s_poGame.m_poVideoPlayer == null )
		{
			System.err.println("VideoPlayer not initialized!!!");
			System.exit(1);
    	}
		return s_poGame.m_poVideoPlayer;
	}
	
	/**
	 * Unlike the other getters this one only logs and returns null when the interface is missing.
	 */
	public static TapjoyInterface			getTapjoyInterface()
	{
		if( s_poGame.m_poTapjoyInterface == null )
		{
			System.err.println("TapjoyInterface not initialized!!!");
    	}
		return s_poGame.m_poTapjoyInterface;
	}

	public static InAppBillingInterface		getInAppBillingInterface()
	{
		if( s_poGame.m_poInAppBillingInterface == null )
		{
			System.err.println("InAppBillingInterface not initialized!!!");
			System.exit(1);
    	}
		return s_poGame.m_poInAppBillingInterface;
	}	

	public static AppBoosterInterface		getAppBoosterInterface()
	{
		if( s_poGame.m_poAppBoosterInterface == null )
		{
			System.err.println("AppBoosterInterface not initialized!!!");
			System.exit(1);
    	}
		return s_poGame.m_poAppBoosterInterface;
	}

	
	public static void						setGameCanExit(boolean i_bGameCanExit)
	{
		s_poGame.m_bGameCanExit = i_bGameCanExit;
	}
	
	public RelativeLayout					getGameLayout()
	{
		return (m_poGameLayout);
	}
	
	public static final int SERVER_CONNECTION_TIMEOUT = 10000;
	public static final int SERVER_READ_TIMEOUT = 30000;
	
	public static final String FLURRY = "YOUR_FLURRY_API_KEY";
	
	protected static AssetManager getAssetManager()
	{
	    return s_poGame.getAssets();
	}
	
	protected boolean						IsGameInitialized()
	{
		return (m_bInit);
	}
    
    // IDownloaderClient implementation
	@Override
	public void onServiceConnected(Messenger m) 
	{
		// Registers this client's messenger with the remote downloader service so that progress
		// and state callbacks reach this activity.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	/**
	 * On completion the expansion file name is passed to native code, assets are marked as managed
	 * and the game starts when the activity is alive; any other state only shows the downloader's
	 * status text for that state.
	 */
	@Override
	public void onDownloadStateChanged(int newState) 
	{
		switch(newState)
		{
			case STATE_COMPLETED:
				s_bDownloadingData = false;
				try 
				{
					Context context = getApplicationContext();
					PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					int versionCode = pInfo.versionCode;
				
					String[] expansionFileName = APKExpansionSupport.getAPKExpansionFiles(getApplicationContext(), versionCode, versionCode);
					if( expansionFileName.length > 0  )
					{
						Log.i("RALLETIX",expansionFileName[0]);
						nativeSetObbFileName(expansionFileName[0]);
					}
				}
				catch (PackageManager.NameNotFoundException e)
				{
				}
				
				m_bAssetsManaged = true;
				if (s_poGame.IsAlive()) 
				{
					s_poGame.initGame();
				}
				break;

			default:
				TextView poStatusTextView = (TextView) s_poGame.findViewById(R.id.status);
				if( poStatusTextView != null )
					poStatusTextView.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
		}
	}

	/**
	 * Derives the percentage, the status text and the background image from the overall progress
	 * and the time since the first callback. For 450 of 1000 bytes prc is 45, so the status index
	 * is 4 and downloading4 is shown. After 20000 ms the time index is 20000 / 8000 = 2 and the
	 * progress index is 45 / 25 = 1; the larger value, 2, modulo 4 selects download_c.
	 */
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) 
	{
		Time oTime = new Time();
		oTime.setToNow();
		long systemTime = oTime.toMillis(false);
		// The first progress callback fixes the start time, so the background cycle counts from
		// the first update received.
		if (m_lDownloadTimeStart==0)
		{
			m_lDownloadTimeStart = systemTime;
		}
	
		// al 100%
		long currentVal = progress.mOverallProgress;
		long maxVal = progress.mOverallTotal;
		long prc = 100*currentVal/maxVal;
		
		// da 0 a 3;
		int currentBackgroundImage = (int) Math.max(((systemTime-m_lDownloadTimeStart)/8000),(prc/25))%4;
			
		ProgressBar poProgressBar = (ProgressBar) s_poGame.findViewById(R.id.progressBar);
		if( poProgressBar != null )
			poProgressBar.setProgress((int) prc);
			
		TextView poPercentageTextView = (TextView) s_poGame.findViewById(R.id.percentage);
		if( poPercentageTextView != null )
			poPercentageTextView.setText(String.valueOf(prc) + "%");			
			
		int currentText = (int) prc/10;
		TextView poStatusTextView = (TextView) s_poGame.findViewById(R.id.status);
		if( poStatusTextView != null )
		{
			switch(currentText)
			{
				case 1:
						poStatusTextView.setText(R.string.downloading1);
						break;
				case 2:
						poStatusTextView.setText(R.string.downloading2);
						break;
				case 3:
						poStatusTextView.setText(R.string.downloading3);
						break;
				case 4:
						poStatusTextView.setText(R.string.downloading4);
						break;
				case 5:
						poStatusTextView.setText(R.string.downloading5);
						break;
				case 6:
						poStatusTextView.setText(R.string.downloading6);
						break;
				case 7:
						poStatusTextView.setText(R.string.downloading7);
						break;
				case 8:
						poStatusTextView.setText(R.string.downloading8);
						break;
				case 9:
						poStatusTextView.setText(R.string.downloading9);
						break;
				default:
						poStatusTextView.setText(R.string.downloading0);
			}
		}
				
		View poGameLayout = findViewById(R.id.gamelayout);
		if (null != poGameLayout)
		{
			switch(currentBackgroundImage)
			{
				case 1:	poGameLayout.setBackgroundResource(R.drawable.download_b);
						break;
				case 2: poGameLayout.setBackgroundResource(R.drawable.download_c);
						break;
				case 3: poGameLayout.setBackgroundResource(R.drawable.download_d);
						break;
				default: poGameLayout.setBackgroundResource(R.drawable.download);
			}
		}
	}
	
	
	/**
	 * Removes both the private internal assets folder and the external files assets folder,
	 * checking each exists first.
	 */
	private void							deleteAssets()
	{
		//Delete internal assets dir if any
		File fDir = getDir("assets", Context.MODE_PRIVATE);
		if (fDir != null)
		{
			File f = new File(fDir.getAbsolutePath());

			if (f.exists())
				deleteRecursive(f);
		}
		
		//Delete external assets dir if any
		fDir = s_poGame.getExternalFilesDir(null);
		if (fDir != null)
		{
			File f = new File(fDir.getAbsolutePath() + "/assets");
			
			if (f.exists())
				deleteRecursive(f);
		}
	}
	
    /**
     * Delete file or folders
     * 
     * @param i_poDirOrFile
     */
    private void							deleteRecursive(File i_poDirOrFile)
    {
        // Children are deleted before their parent because File.delete removes a directory only
        // when it is empty.
        if (i_poDirOrFile.isDirectory()) {
            String[] children = i_poDirOrFile.list();
            for (int f = 0; f < children.length; f++) 
            {
                File oFile = new File(i_poDirOrFile, children[f]);
                deleteRecursive(oFile);
            }
        }
        
        i_poDirOrFile.delete();
    }
    /**
     * Receives the full path of the expansion file found in onCreate or after the download
     * completes.
     */
    private static native void nativeSetObbFileName(String i_szObbFilename);

}
