// Stand-in for the Tapjoy ad SDK's banner callbacks.
package com.tapjoy;

import android.view.View;

public interface TapjoyDisplayAdNotifier
{
	void getDisplayAdResponse(View adView);
	void getDisplayAdResponseFailed(String error);
}
