// Stand-in for the Appsfire notifications bar: a plain view, white "News" on blue.
package com.appsfire.appbooster.jar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class af_NotificationsBar extends TextView
{
	public af_NotificationsBar(Context i_oContext)
	{
		super(i_oContext);
		setBackgroundColor(0xFF1A4F8B);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setText("News");
	}
}
