package it.ralletix.BLA.services.util;

import java.util.HashMap;

// Owned purchases and item details (JSON) by sku, as an inventory query found them
public class Inventory
{
	final HashMap<String, Purchase>	m_oPurchases	= new HashMap<String, Purchase>();
	final HashMap<String, String>	m_oDetails		= new HashMap<String, String>();

	public Purchase getPurchase(final String i_szSku)
	{
		return m_oPurchases.get(i_szSku);
	}
}
