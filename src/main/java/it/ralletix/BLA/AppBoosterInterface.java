/*
 * Manages a notification bar from the appbooster library, pinned to the bottom of a layout the
 * game supplies. The constructor builds the bar and a Handler. ShowNotification and
 * HideNotification only post messages, and the handler adds or removes the bar on its own thread.
 * AddNotificationToCurrentLayout must be called before the first show or hide, since the handler
 * uses that layout. Resume shows the bar again when the native IsNotifying reports true.
 */
package it.ralletix.BLA;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.appsfire.appbooster.jar.af_NotificationsBar;
import com.appsfire.appbooster.jar.af_NotificationsManager;

public class AppBoosterInterface 
{
	private Activity				m_poActivity 			= null;
	private af_NotificationsBar		m_poNotificationBar		= null;
	private RelativeLayout			m_poCurrentLayout		= null;
	
	private Handler                 m_poHandler             = null;
    private final int               SHOW_NOTIFICATION       = 0;
    private final int               HIDE_NOTIFICATION       = 1;
	
	public AppBoosterInterface(Activity i_poMainActivity)
	{
		m_poActivity		= i_poMainActivity;
		
		// The bar spans the full width, is 40 pixels high and is aligned to the parent's bottom
		// edge.
		RelativeLayout.LayoutParams poLayoutParams =
			new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 
					40);   
		poLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		
		m_poNotificationBar = new af_NotificationsBar(m_poActivity);
		m_poNotificationBar.setPadding(2, 2, 2 ,2);
		m_poNotificationBar.setLayoutParams(poLayoutParams);
	     
		af_NotificationsManager.start(m_poActivity);
		
        // A no-argument Handler binds to the looper of the thread that builds this object, so it
        // must be built on the UI thread for the view changes below to be allowed.
        m_poHandler = new Handler() 
        {
            @Override
            public void    handleMessage(Message msg)
            {
                super.handleMessage(msg);
                if(m_poNotificationBar != null)
                {
                    if (msg.what == SHOW_NOTIFICATION)
                    {
                        // The bar fades from transparent to opaque over 2000 ms as it is added.
                        AlphaAnimation  poFadeIn = new AlphaAnimation(0, 1);
                        poFadeIn.setDuration(2000);
                        m_poNotificationBar.startAnimation(poFadeIn);
                        m_poCurrentLayout.addView(m_poNotificationBar);
                    } 
                    else if (msg.what == HIDE_NOTIFICATION)
                    {
                        m_poCurrentLayout.removeView(m_poNotificationBar);                                    
                    }
                }
            }
        };
	}   
	
	/**
	 * Implemented in native code; its result decides whether Resume shows the bar.
	 */
	native private boolean IsNotifying ();
	
	public void Update ()
	{
		af_NotificationsManager.start(m_poActivity);
	}
	protected void    Resume ()
	{
		// A false result leaves the bar as it was.
		if(IsNotifying())
		{
			ShowNotification();
		}
	}
	public void     AddNotificationToCurrentLayout  (RelativeLayout  i_poMainLayout)
	{
		m_poCurrentLayout	= i_poMainLayout;
	}
	public void     ShowNotification  ()
	{
	    m_poHandler.sendEmptyMessage(SHOW_NOTIFICATION);
	}
    public void     HideNotification  ()
    {
        m_poHandler.sendEmptyMessage(HIDE_NOTIFICATION);
    }
}
