// Small working replacement for Google's APK expansion downloader library (not served by any registry):
// the client's end of the connection to the download service.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub
{
	void connect(Context c);
	void disconnect(Context c);
	Messenger getMessenger();
}
