// Stand-in for the Tapjoy ad SDK's featured-app offer: what its screen shows.
package com.tapjoy;

public class TapjoyFeaturedAppObject
{
	public String	description;
	public String	iconURL;
	public String	redirectURL;
	public int		amount;
}
