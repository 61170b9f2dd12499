/*
 * Connects native game code to the Tapjoy SDK for three features: a featured-app interstitial, a
 * banner ad and tap points. InitFromJava opens the connection on a background task, and
 * InitAndRegisterCallbacks (or the constructor, once the SDK is connected) then requests the
 * featured app, a banner and the point balance; the SDK answers through the notifier callbacks.
 * Banner views are swapped into the game layout by a Handler message, using position and size kept
 * in static fields so a new instance can recreate the banner. Reported points are spent in full,
 * and the spent amount is passed to native code through NotifyTapPoints.
 */
package it.ralletix.BLA;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyDisplayAdSize;
import com.tapjoy.TapjoyFeaturedAppNotifier;
import com.tapjoy.TapjoyFeaturedAppObject;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

public class TapjoyInterface implements	
TapjoyFeaturedAppNotifier,
TapjoyDisplayAdNotifier,
TapjoyNotifier,
TapjoySpendPointsNotifier
{
	private View 							m_poBannerView				= null;
	/**
	 * Banner the next swap should display; null makes the swap remove the current banner.
	 */
	private View 							m_poNextBannerView			= null;
	/**
	 * Set when a show was asked for before a featured-app object was ready; a response callback
	 * then shows the app or closes the view.
	 */
	private boolean 						m_bShowFeaturedAppRQ 		= false;
	/**
	 * Set by a failed featured-app response so that ShowFeaturedApp closes the view instead of
	 * requesting again; a successful response clears it.
	 */
	private boolean 						m_bFeaturedAppExpired		= false;
	/**
	 * True while a getFeaturedApp request is outstanding, so the constructor,
	 * InitAndRegisterCallbacks and ShowFeaturedApp never issue a second one.
	 */
	private boolean 						m_bGetFeaturedAppRQ		= false;
	/**
	 * Static, so banner visibility and geometry outlive this instance and the constructor can
	 * rebuild the banner.
	 */
	private static boolean					s_bShowBanner 				= false;
	private static int[] 					s_aiBannerSize				= new int[2];
	private static int[]					s_aiBannerPosition			= new int[2];

	private Handler 						m_poBannerHandler				= null;
	private TapjoyFeaturedAppObject			m_poFeaturedAppObject		= null;	
	/**
	 * Holds the balance reported by getUpdatePoints until the spend response arrives, then the
	 * balance left after spending.
	 */
	private int								m_iCachedTapjoyValue		= 0;		
	private AsyncTask<Void, Void, Integer>  m_poInitTask 				= null;


	native public void SetConnected                     (boolean i_bConnected);
	native public void Resume                           ();
	native public void CloseView                        ();
	native public void NotifyTapPoints                  (int i_iPoints);
		

	public TapjoyInterface(Context i_poContext)	{		

		// The Handler binds to the constructing thread's looper, so every banner swap runs on that
		// thread.
		m_poBannerHandler = new Handler(){
			
			// swap the displayed banner with the next one on the UI thread
			//			
			@Override
			public void  handleMessage(Message msg)	{
				super.handleMessage(msg);
				
				if(msg.what == 0)
				{
					// A swap to the same view does nothing, so a banner that has not changed is
					// not removed and re-added.
					if(m_poBannerView != m_poNextBannerView)
					{
						//reset old banner view
						//
						if(m_poBannerView != null)
						{							
							game.s_poGame.getGameLayout().removeView(m_poBannerView);
						}					

						if(m_poNextBannerView != null)
						{
							View poCachedBannerView = m_poNextBannerView;

							// Size and margins come from the static fields; for example,
							// ShowAds(10, 20, 320, 50) gives a 320x50 view with its top-left
							// corner 10 px from the left and 20 px from the top.
							RelativeLayout.LayoutParams poLayoutParams = new RelativeLayout.LayoutParams(s_aiBannerSize[0],s_aiBannerSize[1]);					
							poLayoutParams.setMargins(s_aiBannerPosition[0],s_aiBannerPosition[1],0,0);
							Log.v("Banner Layout","left = " + poLayoutParams.leftMargin + "top = "+ poLayoutParams.topMargin + "right = "+ poLayoutParams.rightMargin + "bottom = "+poLayoutParams.bottomMargin);
							poCachedBannerView.setLayoutParams(poLayoutParams);
							game.s_poGame.getGameLayout().addView(poCachedBannerView);

							// Fades in only when no banner was showing, so a refreshed banner
							// replaces the old one without fading.
							if(m_poBannerView == null)
							{
								AlphaAnimation poFadeAnimation =  new AlphaAnimation(0, 1 );
								poFadeAnimation.setDuration(1500);
								poCachedBannerView.startAnimation(poFadeAnimation);
							}

							// m_poNextBannerView is read again here; if HideAds cleared it after
							// the check above, the view just added is removed.
							if(m_poNextBannerView == null)
							{
								game.s_poGame.getGameLayout().removeView(poCachedBannerView);
							}
						}								
						// With a null next view, this leaves no banner recorded as shown.
						m_poBannerView = m_poNextBannerView;
					}
				}
			}
		};
		
		
		
		// Requests are only made once the SDK is connected and the game is initialized; otherwise
		// they wait for InitAndRegisterCallbacks.
		if(TapjoyConnect.getTapjoyConnectInstance() != null && game.s_poGame.IsGameInitialized())
		{				
			if(m_bGetFeaturedAppRQ == false){
				m_bGetFeaturedAppRQ = true;
				TapjoyConnect.getTapjoyConnectInstance().getFeaturedApp(this);
			}
			
			TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(this);	
			TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
			
			//ricrea il banner
			if(s_bShowBanner )
			{
				ShowAds(s_aiBannerPosition[0],s_aiBannerPosition[1],s_aiBannerSize[0],s_aiBannerSize[1]);
			}			
		}
	}

		
	//////////////////////// TAPJOY NOTIFIER
	public synchronized void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredAppObject)
	{	
		// Synchronized with ShowFeaturedApp so the request flags change together; a show left
		// pending is carried out now.
		Log.v("Tapjoy","Featured app successfully connected");
		m_bFeaturedAppExpired 	= false;	
		m_poFeaturedAppObject 	= featuredAppObject;		
		
		if(m_bShowFeaturedAppRQ){
			TapjoyConnect.getTapjoyConnectInstance().showCustomizedFeaturedApp();
			m_bShowFeaturedAppRQ 	= false;	
		}		
		m_bGetFeaturedAppRQ = false;
	}

	public synchronized void getFeaturedAppResponseFailed(String error)
	{
		// A show left pending is answered with the native CloseView, so the game is not left
		// waiting for a view that will not come.
		Log.e("Tapjoy","Error loading featured app : " + error);
		m_bFeaturedAppExpired 	= true;
		m_poFeaturedAppObject  	= null;
				
		if(m_bShowFeaturedAppRQ){
			CloseView();
			m_bShowFeaturedAppRQ = false;
		}
		m_bGetFeaturedAppRQ = false;
	}

	@Override
	public void getDisplayAdResponse(View adView) {	
		// The view is stored either way; it is swapped in only while the banner is meant to be
		// visible, and otherwise waits for ShowAds.
		Log.v("Tapjoy","Banner successfully connected");
		m_poNextBannerView = adView;	
		
		if(true == s_bShowBanner)
		{
			m_poBannerHandler.sendEmptyMessage(0);		
		}
	}

	@Override
	public void getDisplayAdResponseFailed(String error) {
	}
	
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {		
		// A positive balance is cached and spent in full; a zero or negative balance does nothing.
		if (pointTotal > 0) {
			m_iCachedTapjoyValue = pointTotal;
			TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pointTotal, this);	
		} 			
	}
	
	@Override
	public void getUpdatePointsFailed(String error) {		
	}


	@Override
	public void getSpendPointsResponse(String currencyName, int pointTotal) {
		// Passes native code the amount just spent, then caches what remains; for example, 30
		// reported and 30 spent with a remaining total of 0 gives NotifyTapPoints(30) and a cache
		// of 0.
		NotifyTapPoints(m_iCachedTapjoyValue);
		m_iCachedTapjoyValue = pointTotal;		
	}

	@Override
	public void getSpendPointsResponseFailed(String error) {
	}

	public void	InitFromJava(){
		
		m_poInitTask = new AsyncTask<Void, Void, Integer>() 
		{
			
			// These native calls run on the calling thread when the task object is created; only
			// Init runs in the background.
			String szAppId 		 = GetAppId();
			String szSecretKey 	 = GetSecretKey(); 
									
			@Override
			protected Integer doInBackground(Void... params) {				
				
				Init(szAppId,szSecretKey);
				return 1;						 
			}
			@Override 
			protected void onPostExecute(Integer result) {				
				// Cleared so that StopInitFromJava does not try to cancel a task that has already
				// finished.
				m_poInitTask = null;
				Log.i("InitFromJava", "Finished!!");
			}			
		};
		
		m_poInitTask.execute();
	}

	public void	StopInitFromJava(){
		if(m_poInitTask != null){
			m_poInitTask.cancel(true);
			m_poInitTask = null;
		}
	}
	

	
		
	// platform-specific
	public void Init(String i_szAppId,String i_szSecretKey)	{						
	
	    TapjoyConnect.requestTapjoyConnect(game.s_poGame, i_szAppId, i_szSecretKey);		    
		m_bShowFeaturedAppRQ = false;			
	}
	
	protected void EnableLog(boolean i_bEnable)	{	
		TapjoyLog.enableLogging(i_bEnable);
	}		
	
	public void	InitAndRegisterCallbacks()	{		
					
		TapjoyConnect.getTapjoyConnectInstance().setFeaturedAppDisplayCount(-1);
		
		if(m_bGetFeaturedAppRQ == false){
			m_bGetFeaturedAppRQ = true;
			TapjoyConnect.getTapjoyConnectInstance().getFeaturedApp(this);			
		}
		
		TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(this);					
		// The arguments are ignored; the banner size is always set to 320x50.
		setBannerEnumerative(s_aiBannerSize[0],s_aiBannerSize[1]);
					
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);		
	}
	
	public void	RemoveCallbacks(){
		HideAds();
	}		
	
	public synchronized void ShowFeaturedApp()	{		
		
		// Four cases: if a request is in flight, the show is only marked pending; if the last
		// request failed, the view is closed; if an object is ready, it is shown; otherwise a new
		// request is made with the show pending.
		if(m_bGetFeaturedAppRQ == false)
		{						
			if(m_bFeaturedAppExpired == true)
			{
				m_bShowFeaturedAppRQ = false;							
				CloseView();				
			}		
			else if(m_poFeaturedAppObject != null)
			{
				TapjoyConnect.getTapjoyConnectInstance().showCustomizedFeaturedApp();
				m_bShowFeaturedAppRQ = false;
			}
			else
			{
				m_bShowFeaturedAppRQ = true;
				m_bGetFeaturedAppRQ = true;
				TapjoyConnect.getTapjoyConnectInstance().getFeaturedApp(this);	
			}	
		
		}
		else{						
			m_bShowFeaturedAppRQ = true;
		}		
	}	
	
	
	public void ShowAds(int i_iPosX, int i_iPosY, int i_iWidth,int i_iHeight){		
		// The geometry is stored first because the Handler reads it when it builds the layout
		// parameters.
		s_aiBannerPosition[0]	 = i_iPosX;
		s_aiBannerPosition[1]    = i_iPosY;
		s_aiBannerSize[0]		 = i_iWidth;
		s_aiBannerSize[1]		 = i_iHeight;
		
		TapjoyConnect.getTapjoyConnectInstance().enableBannerAdAutoRefresh(true);							
		
		// If a banner has already arrived, it is swapped in at once; otherwise a new one is
		// requested and shown by getDisplayAdResponse.
		if(m_poNextBannerView != null){
			m_poBannerHandler.sendEmptyMessage(0);	
		}
		else{
			TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(this);	
			setBannerEnumerative(s_aiBannerSize[0],s_aiBannerSize[1]);
		}
		
		s_bShowBanner = true;
	}

	public void HideAds(){
		// Clearing the next view and then posting a swap removes the current banner; clearing the
		// flag stops later responses from showing one.
		m_poNextBannerView = null;
		TapjoyConnect.getTapjoyConnectInstance().enableBannerAdAutoRefresh(false);	
		m_poBannerHandler.sendEmptyMessage(0);	
		s_bShowBanner = false;
	}

	public void ShowMoreGames()	{		
		TapjoyConnect.getTapjoyConnectInstance().showOffers();				
	}

	public void	UpdateTapPoints	(){
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
	}    
	

	public void	ShowWebSite	(String i_szWebsiteUrl)	{						
		// Opens the URL in whatever activity handles ACTION_VIEW for it.
		Intent poWebIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(i_szWebsiteUrl));			
		game.s_poGame.startActivity(poWebIntent);
	}
	
	
	/////////////////// PRIVATE METHODS
	native private String GetSecretKey();
	native private String GetAppId();	
			
	private void setBannerEnumerative(float i_iWidth,float i_iHeight ){
		//la dimensione del banner è sempre TJC_AD_BANNERSIZE_320X50, i parametri non sono usati
		TapjoyConnect.getTapjoyConnectInstance().setBannerAdSize(TapjoyDisplayAdSize.TJC_AD_BANNERSIZE_320X50);	
	}	
}
