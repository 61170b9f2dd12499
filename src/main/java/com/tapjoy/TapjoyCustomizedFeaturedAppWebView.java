/*
 * Shows a full-screen offer screen built from intent extras: a description, an icon fetched from a
 * URL, a reward amount and a redirect URL. onCreate fills the layout and starts a background load
 * of the icon. The earn button opens the redirect URL in another app, while the skip button and
 * the back key both finish the screen and tell the game's tapjoy interface to close its view. An
 * analytics session is opened in onStart and closed in onStop.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import it.ralletix.BLA.R;
import it.ralletix.BLA.game;

import java.io.InputStream;
import java.net.URL;

public class TapjoyCustomizedFeaturedAppWebView extends Activity implements View.OnClickListener
{
    private String  m_szDescription         = "";
    private String  m_szIconURL             = "";
    private String  m_szRedirectURL         = "";
    private int     m_iAmount               = 0;

    final String    TAPJOY_FEATURED_APP     = "Full Screen Ad";
    private Button  m_poEarnButton          = null;
    private Button  m_poSkipButton          = null; 

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The extras are read before super.onCreate, and both URL extras must be present, since
        // replaceAll is called on them straight away.
        Bundle poExtras = getIntent().getExtras();
        m_szDescription = poExtras.getString("EXTRA_DESCRIPTION");
        m_szIconURL     = poExtras.getString("EXTRA_MDEIUM_ICON_URL");
        // Spaces are escaped so the string parses as a URL, e.g. "a b.png" becomes "a%20b.png";
        // the redirect URL gets the same treatment below.
        m_szIconURL     = m_szIconURL.replaceAll(" ", "%20");
        m_szRedirectURL = poExtras.getString("EXTRA_REDIRECT_URL");
        m_szRedirectURL = m_szRedirectURL.replaceAll(" ", "%20");        
        // getInt gives 0 when the amount extra is absent.
        m_iAmount       = poExtras.getInt("EXTRA_AMOUNT");
        
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        setContentView(R.layout.tapjoy_featured_app);

            // Setting the icon image
            final ImageView   poTapjoyView    = (ImageView) findViewById(R.id.tapjoyView);
            // The icon is fetched off the UI thread, which may not use the network, and shown once
            // loaded. If loading fails, the drawable is null and the view shows no image.
            new AsyncTask<Void, Void, Drawable>()
            {
                @Override
                protected Drawable doInBackground(Void... aNone)
                {
                    return LoadImageFromWebOperations (m_szIconURL);
                }
                @Override
                protected void onPostExecute(Drawable poDrawable)
                {
                    poTapjoyView.setImageDrawable( poDrawable );
                }
            }.execute();
            
            // Setting the Description Text ( like "You have won 10 tapjoy points to play tris" )
            Resources poRes                 = getResources(); 
            // The resource format is filled with the description and then the amount, in that
            // order, so its placeholders must take a string and then an integer.
            String    szDescription         = String.format(poRes.getString(R.string.tapjoy_description), m_szDescription, m_iAmount);
            TextView  poViewDescription     = (TextView) findViewById(R.id.text_description);
            poViewDescription.setText(szDescription);
            
            // Setting the Download Button Text ( like "Earn 10 tapjoy points" )
            String    szEarn        = String.format(poRes.getString(R.string.tapjoy_btn_earn), m_iAmount);
            m_poEarnButton          = (Button) findViewById(R.id.button_download);
            m_poEarnButton.setText(szEarn);
            m_poEarnButton.setOnClickListener(this);
            
            m_poSkipButton = (Button) findViewById(R.id.button_skip);
            m_poSkipButton.setOnClickListener(this);
            
        TapjoyLog.i( TAPJOY_FEATURED_APP, "Opening Icon URL = [" + m_szIconURL + "]" );
    }
    @Override
    protected void onStart()
    {
        super.onStart();
        // Location reporting is turned off before the session starts.
        FlurryAgent.setReportLocation(false);
        FlurryAgent.onStartSession(this, game.FLURRY);           
    }
    @Override
    protected void onStop()
    {
        // Ends the session begun in onStart, before the superclass stop runs.
        FlurryAgent.onEndSession(this);
        super.onStop();
    }
    private void    goToOffer ()
    {
        // The space-escaped redirect URL goes to whatever app handles ACTION_VIEW for it; this
        // screen is not finished here, so it is still there when the user returns.
        Intent poOfferIntent = new Intent( Intent.ACTION_VIEW, Uri.parse(m_szRedirectURL) );
        startActivity(poOfferIntent);       
    }
    private void    finishActivity  ()
    {
        // Both ways of leaving the screen (skip button and back key) come through here, so the
        // game's interface is always told after finish.
        finish();
        game.getTapjoyInterface().CloseView();
    }
    @Override
    public void onClick(View poView)
    {
        // Buttons are matched by identity against the stored references; clicks from any other
        // view do nothing.
        if(poView == m_poSkipButton)
        {
            finishActivity ();
        }
        else if ( poView == m_poEarnButton )
        {
            goToOffer();
        }
    }
    @Override
      public boolean onKeyDown(int iKey, KeyEvent event) 
    {
        boolean bHandled = false;
        // Only the back key is consumed; for any other key false is returned without calling the
        // superclass handler.
        if (iKey == KeyEvent.KEYCODE_BACK) 
        {
            finishActivity ();
            bHandled = true;
        }
        return bHandled;
    }
    /**
     * Returns the drawable decoded from the URL's content, or null on any failure; the caller
     * passes that result to the image view as it is.
     */
    private Drawable LoadImageFromWebOperations(String szURL)
    {
        Drawable    poDrawable = null;
        
        try 
        {
            // If the content object is not an InputStream the cast fails, and that also ends in
            // the catch below.
            InputStream poIStream = (InputStream)new URL(szURL).getContent();
            poDrawable = Drawable.createFromStream(poIStream, "src name");
            poIStream.close();
        } catch (Exception e) 
        {
              // Any exception, such as a malformed URL or a network error, leaves the result null.
              System.out.println("Exc="+e);
        }
        return poDrawable;
    }
}
