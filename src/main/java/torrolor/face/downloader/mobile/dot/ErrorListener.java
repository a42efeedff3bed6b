/*
 * Reports a MediaPlayer error to the user with a long toast from the music service's application
 * context, and returns false so the player then calls its completion listener.
 */
package torrolor.face.downloader.mobile.dot;

import android.media.MediaPlayer;
import android.widget.Toast;

final class ErrorListener implements MediaPlayer.OnErrorListener {
	final ldjfdx service;
	ErrorListener(ldjfdx service) { this.service=service; }
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Toast.makeText(service.getApplicationContext(), "Music Play This Songs Error -Try Again Later or "
				+ "\n"
				+ "Contact Us From Main Menu", Toast.LENGTH_LONG).show();
		return false;
	}

}
