/*
 * A Handler that, on message 2, Base64-encodes the String in obj and writes it to the "apx"
 * preference through the application context. Case 0 and the default return without touching
 * preferences.
 */
package torrolor.face.downloader.mobile.scrnx;

import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import torrolor.face.downloader.MainMapApp;
import torrolor.face.downloader.mobile.AppPrefs;

/**
 * Only message 2 has an effect; every other code is ignored.
 */
public final class ApxSaveHandler extends Handler
{
	public final void handleMessage(Message message)
	{
		switch(message.what)
		{
		default:
			return;

		case 0:
			return;

		case 2:
			// obj has to be a non-null String here; the cast or getBytes throws otherwise.
			String value = (String)message.obj;
			// Stores the default-charset bytes as Base64 without line breaks under "apx".
			String encoded = Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);
			// Writes through the application context, so the handler needs no Activity reference.
			AppPrefs.putString(MainMapApp.getAppContext(), "apx", encoded);
			return;
		}
	}
}
