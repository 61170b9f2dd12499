// Stand-in for Google Play's in-app billing service: supports API 3 "inapp", owns nothing, and its
// buy screen answers unpaid (the user cancels). Only a test's own(sku) or setPaid(true) changes that;
// its purchases carry a signature that verifies against no key. The sku is the purchase token.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class InAppBillingStandIn extends IInAppBillingService.Stub
{
	private static final String		SIGNATURE	= "c3RhbmQtaW4=";
	private final Context			m_oContext;
	private final LinkedHashSet<String>	m_oOwned	= new LinkedHashSet<String>();
	private boolean					m_bPaid;
	private String					m_szBuying;

	public InAppBillingStandIn(final Context i_oContext) { m_oContext = i_oContext; }

	public synchronized void own(final String i_szSku) { m_oOwned.add(i_szSku); }

	public synchronized void setPaid(final boolean i_bPaid) { m_bPaid = i_bPaid; }

	// The buy screen's answer to the last buy intent: fills o_oData, returns the activity result code
	public synchronized int answerBuy(final Intent o_oData)
	{
		if (!m_bPaid)
		{
			o_oData.putExtra("RESPONSE_CODE", 1);	// USER_CANCELED
			return Activity.RESULT_CANCELED;
		}
		m_oOwned.add(m_szBuying);
		o_oData.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data(m_szBuying)).putExtra("INAPP_DATA_SIGNATURE", SIGNATURE);
		return Activity.RESULT_OK;
	}

	private static String data(final String i_szSku)
	{
		return "{\"productId\":" + JSONObject.quote(i_szSku) + ",\"purchaseToken\":" + JSONObject.quote(i_szSku) + ",\"purchaseState\":0}";
	}

	public int isBillingSupported(final int i_iApi, final String i_szPackage, final String i_szType)
	{
		return i_iApi == 3 && "inapp".equals(i_szType) ? 0 : 3;
	}

	public Bundle getSkuDetails(final int i_iApi, final String i_szPackage, final String i_szType, final Bundle i_oSkus)
	{
		final ArrayList<String> oDetails = new ArrayList<String>();
		// Each detail holds only productId and type, unlike Play, which also gives price, title
		// and description.
		for (final String szSku : i_oSkus.getStringArrayList("ITEM_ID_LIST"))
			oDetails.add("{\"productId\":" + JSONObject.quote(szSku) + ",\"type\":\"inapp\"}");
		final Bundle oBundle = new Bundle();
		oBundle.putStringArrayList("DETAILS_LIST", oDetails);
		return oBundle;
	}

	public synchronized Bundle getBuyIntent(final int i_iApi, final String i_szPackage, final String i_szSku, final String i_szType, final String i_szPayload)
	{
		final Bundle oBundle = new Bundle();
		if (m_oOwned.contains(i_szSku))
		{
			oBundle.putInt("RESPONSE_CODE", 7);	// ITEM_ALREADY_OWNED
			return oBundle;
		}
		// The success bundle carries no RESPONSE_CODE, unlike Play, which puts 0 beside
		// BUY_INTENT.
		m_szBuying = i_szSku;
		oBundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_oContext, 0,
				new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", i_szSku), PendingIntent.FLAG_IMMUTABLE));
		return oBundle;
	}

	public synchronized Bundle getPurchases(final int i_iApi, final String i_szPackage, final String i_szType, final String i_szContinuation)
	{
		// The type and the continuation token are ignored, and there is no
		// INAPP_PURCHASE_ITEM_LIST or RESPONSE_CODE, unlike Play, which gives both.
		final ArrayList<String> oData = new ArrayList<String>(), oSignatures = new ArrayList<String>();
		for (final String szSku : m_oOwned)
		{
			oData.add(data(szSku));
			oSignatures.add(SIGNATURE);
		}
		final Bundle oBundle = new Bundle();
		oBundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", oData);
		oBundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", oSignatures);
		return oBundle;
	}

	public synchronized int consumePurchase(final int i_iApi, final String i_szPackage, final String i_szToken)
	{
		return m_oOwned.remove(i_szToken) ? 0 : 8;	// ITEM_NOT_OWNED
	}
}
