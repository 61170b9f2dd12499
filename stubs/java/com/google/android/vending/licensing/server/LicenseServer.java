// Stand-in for Google Play's licensing server, which gives the expansion file's URL to licensed copies
// of an app: no copy here is licensed, so it refuses every request.
package com.google.android.vending.licensing.server;

public class LicenseServer
{
	// null: refused
	public static String getExpansionFileUrl(String i_szPackage, String i_szPublicKey, byte[] i_abySalt)
	{
		return null;
	}
}
