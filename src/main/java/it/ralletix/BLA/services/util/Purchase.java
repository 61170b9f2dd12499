package it.ralletix.BLA.services.util;

import org.json.JSONException;
import org.json.JSONObject;

// A verified in-app purchase, read from Play's purchase data
public class Purchase
{
	private final String	m_szSku;
	final String			m_szToken;

	Purchase(final String i_szJson) throws JSONException
	{
		final JSONObject oJson = new JSONObject(i_szJson);
		m_szSku		= oJson.getString("productId");
		m_szToken	= oJson.optString("purchaseToken");
	}

	public String getSku() { return m_szSku; }
}
