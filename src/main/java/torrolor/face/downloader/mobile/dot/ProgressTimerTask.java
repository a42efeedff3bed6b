/*
 * Runs on the Timer's own thread and, only while the shared player is playing and the seek bar is
 * not pressed, posts an empty message so the UI work happens on the handler's thread.
 */
package torrolor.face.downloader.mobile.dot;

import android.os.Handler;

import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask{
	final ldjfdx service; final Handler handler;
	ProgressTimerTask(ldjfdx service, Handler handler) { this.service=service; this.handler=handler; }

	@Override
	public void run() {
		if (ldjfdx.mediaPlayer == null) { 
			return;
		}
		if (ldjfdx.mediaPlayer.isPlaying() && !service.progressBar.isPressed()) {
			handler.sendEmptyMessage(0);
		}
	}
}
