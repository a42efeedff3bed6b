/*
 * When the player has prepared its source, the shared status label shows a play sign and the song
 * title in green, and then playback starts.
 */
package torrolor.face.downloader.mobile.dot;

import android.graphics.Color;
import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
	final ldjfdx service;
	PreparedListener(ldjfdx service) { this.service=service;}
	@Override
	public void onPrepared(MediaPlayer mp) {
		service.new ResumePreparedListener();
        ldjfdx.statusText.setText("\u25ba "+ldjfdx.songTitle);
        ldjfdx.statusText.setTextColor(Color.parseColor("#66ff66"));
		mp.start();
	}
}
