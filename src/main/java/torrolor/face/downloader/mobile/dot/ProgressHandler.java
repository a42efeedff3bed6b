/*
 * Refreshes the elapsed and total time labels and the seek bar from the shared player each time
 * the timer task posts a message. The duration it stores in the service is the value the seek
 * bar's touch handler uses to turn a percentage back into milliseconds.
 */
package torrolor.face.downloader.mobile.dot;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

final class ProgressHandler extends Handler{
	final ldjfdx service; final TextView totaltime; final TextView starttime;
	ProgressHandler(ldjfdx service, TextView totaltime, TextView starttime) { this.service=service; this.totaltime=totaltime; this.starttime=starttime;}
	@Override
	public void handleMessage(Message msg){
			 int mediaPlayerCurrentPositionInMillisecconds = ldjfdx.mediaPlayer.getCurrentPosition();
			 service.duration = ldjfdx.mediaPlayer.getDuration();
			 totaltime.setText(""+ldjfdx.formatTime(service.duration));
			 starttime.setText(""+ldjfdx.formatTime(mediaPlayerCurrentPositionInMillisecconds));
			 // Until the length is known the duration is not positive, so the bar keeps its last
			 // value.
			 if (service.duration> 0) {
				int percent = ldjfdx.percentPlayed(mediaPlayerCurrentPositionInMillisecconds, service.duration);
				service.progressBar.setProgress(percent);
			 }
	}
}
