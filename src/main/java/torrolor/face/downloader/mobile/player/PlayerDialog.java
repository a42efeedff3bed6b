/*
 * A title-less dialog whose only content is a VideoView playing the given string, parsed as a URI,
 * with a MediaController attached. Playback starts in onStart, when the dialog is shown, and
 * stopPlayback runs in onStop, when it closes.
 */
package torrolor.face.downloader.mobile.player;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the media link of a playerx:// reply (the link after the scheme) in a dialog over the
 * screen, with the platform's play, pause and seek controls. Closing the dialog stops playback.
 */
public class PlayerDialog extends Dialog {

    private final VideoView videoView;

    public PlayerDialog(Activity activity, String payload) {
        super(activity);
        // requestWindowFeature has to come before setContentView; the platform throws if content
        // was already added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        videoView = new VideoView(activity);
        videoView.setMediaController(new MediaController(activity));
        videoView.setVideoURI(Uri.parse(payload));
        setContentView(videoView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        videoView.start();
    }

    @Override
    protected void onStop() {
        // stopPlayback releases the media player, so closing the dialog ends the stream rather
        // than pausing it.
        videoView.stopPlayback();
        super.onStop();
    }
}
