/*
 * Reports the result of a request shown behind a progress dialog, on the thread whose Looper was
 * current when it was built. Message what 1 shows a connection error, what 2 carries a reply
 * String in obj that either opens the video player or shows a service error, and what 0 does
 * nothing. The dialog is dismissed for 1 and 2.
 */
package torrolor.face.downloader.support.upnp.event;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import torrolor.face.downloader.MainMapApp;
import torrolor.face.downloader.mobile.dot.VideoPlayerActivity;
import torrolor.face.downloader.roundZone;

public final class DialogHandler extends Handler {
    final Dialog dialog;

    public DialogHandler(Dialog d) {
        super();
        dialog = d;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                break;
            case 1: {
                Toast.makeText(MainMapApp.getAppContext(), "Connection Failed -\nCheck Internet Setting", Toast.LENGTH_LONG).show();
                dialog.dismiss();
                break;
            }
            case 2:
                String reply = (String) msg.obj;
                if (reply.startsWith("xplay")) {
                    String videoUrl = reply.replace("xplay://", "");
                    Intent intent = new Intent(roundZone.activity, VideoPlayerActivity.class);
                    intent.putExtra("videourl", videoUrl);
                    intent.putExtra("offline", "false");
                    intent.putExtra("screen", "null");
                    roundZone.activity.startActivity(intent);
                } else {
                    Toast.makeText(MainMapApp.getAppContext(), "Try Again -Service Down", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
                break;
        }
    }
}
