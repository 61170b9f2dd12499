// Stand-in for the Tapjoy ad SDK's service: holds one featured app (none until a test puts one
// in), a plain banner and a points balance; answers the named notifier on the main looper.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

public class TapjoyConnect
{
	private static final String		CURRENCY			= "Tap Points";
	private static TapjoyConnect	s_poInstance		= null;
	private final Context			m_poContext;
	private final Handler			m_poHandler			= new Handler(Looper.getMainLooper());
	private TapjoyFeaturedAppObject	m_poFeaturedApp		= null;
	private int						m_iPoints			= 0;

	private TapjoyConnect(Context i_poContext)
	{
		m_poContext = i_poContext;
	}

	public static void requestTapjoyConnect(Context i_poContext, String i_szAppId, String i_szSecretKey)
	{
		s_poInstance = new TapjoyConnect(i_poContext);
	}

	public static TapjoyConnect getTapjoyConnectInstance()
	{
		return s_poInstance;
	}

	// Test's door: the offer the service holds (null for none).
	public void putFeaturedApp(TapjoyFeaturedAppObject i_poApp)
	{
		m_poFeaturedApp = i_poApp;
	}

	// Test's door: points earned by the player.
	public void awardTapPoints(int i_iAmount)
	{
		m_iPoints += i_iAmount;
	}

	public void getFeaturedApp(TapjoyFeaturedAppNotifier i_poNotifier)
	{
		TapjoyFeaturedAppObject poApp = m_poFeaturedApp;
		m_poHandler.post(() -> {
			if (poApp != null)
				i_poNotifier.getFeaturedAppResponse(poApp);
			else
				i_poNotifier.getFeaturedAppResponseFailed("No featured app");
		});
	}

	public void showCustomizedFeaturedApp()
	{
		TapjoyFeaturedAppObject poApp = m_poFeaturedApp;
		if (poApp == null)
			return;
		Intent poIntent = new Intent(m_poContext, TapjoyCustomizedFeaturedAppWebView.class)
			.putExtra("EXTRA_DESCRIPTION", poApp.description)
			.putExtra("EXTRA_MDEIUM_ICON_URL", poApp.iconURL)
			.putExtra("EXTRA_REDIRECT_URL", poApp.redirectURL)
			.putExtra("EXTRA_AMOUNT", poApp.amount);
		if (!(m_poContext instanceof Activity))
			poIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		m_poContext.startActivity(poIntent);
	}

	// The held offer has no display limit.
	public void setFeaturedAppDisplayCount(int i_iCount)
	{
	}

	public void getDisplayAd(TapjoyDisplayAdNotifier i_poNotifier)
	{
		m_poHandler.post(() -> {
			TextView poBanner = new TextView(m_poContext);
			poBanner.setText("Ad");
			poBanner.setBackgroundColor(Color.YELLOW);
			i_poNotifier.getDisplayAdResponse(poBanner);
		});
	}

	// The banner never changes and has one size: nothing to refresh or resize.
	public void enableBannerAdAutoRefresh(boolean i_bEnable)
	{
	}

	public void setBannerAdSize(String i_szSize)
	{
	}

	public void getTapPoints(TapjoyNotifier i_poNotifier)
	{
		int iPoints = m_iPoints;
		m_poHandler.post(() -> i_poNotifier.getUpdatePoints(CURRENCY, iPoints));
	}

	public void spendTapPoints(int i_iAmount, TapjoySpendPointsNotifier i_poNotifier)
	{
		if (i_iAmount > m_iPoints)
		{
			m_poHandler.post(() -> i_poNotifier.getSpendPointsResponseFailed("Balance too low"));
			return;
		}
		int iPoints = m_iPoints -= i_iAmount;
		m_poHandler.post(() -> i_poNotifier.getSpendPointsResponse(CURRENCY, iPoints));
	}

	// The offer wall is the service's own screen: only noted.
	public void showOffers()
	{
		Log.i("TapjoyConnect", "showOffers");
	}
}
