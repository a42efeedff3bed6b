/*
 * Runs as a sticky background service that watches the clipboard while it is alive. The listener
 * is registered in onCreate and removed in onDestroy. Each plain-text clip is stripped down to URL
 * characters, and a TikTok link then posts a notification. Tapping it opens an activity through a
 * custom action with the link and player extras. Binding is not supported.
 */
package torrolor.face.downloader.support.upnp.event;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import torrolor.face.downloader.R;

public class INJECSERvice extends Service {
    private final String tag = INJECSERvice.class.getSimpleName();

    /**
     * Runs on each primary clip change. The clipboard is fetched again on every call rather than
     * kept in a field.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public final void onPrimaryClipChanged() {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.
                    CLIPBOARD_SERVICE);
            final String link;
            // Only plain-text clips are examined; a cleared clipboard or any other clip type is
            // ignored and no notification is posted.
            if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.
                    MIMETYPE_TEXT_PLAIN)) {

                // Keep only characters that may appear in a URL
                link = clipboard.getPrimaryClip()
                        .getItemAt(0)
                        .getText()
                        .toString()
                        .replaceAll("[^a-zA-Z0-9&/+?=:._#-]", "");
                if (link.startsWith("http") && link.contains("tiktok.com/")) {

                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // The intent is resolved by its action string alone, so it reaches whatever
                    // activity declares that action. The extras use the same "videourl" and
                    // "offline" keys as the player launch in DialogHandler.
                    Intent intent = new Intent();
                    intent.setAction("torrolor.face.downloader.TAKIACT");
                    intent.putExtra("videourl", link);
                    intent.putExtra("offline", "false");
                    intent.putExtra("screen", "p");
                    intent.putExtra("id", 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each
                    // new link replaces the extras of the previous one.
                    PendingIntent pendingIntent = PendingIntent
                      .getActivity(INJECSERvice.this, 1, intent, PendingIntent.
                        FLAG_UPDATE_CURRENT);
                    Uri sound = RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION);
                    // Both the content tap and the "View Now" action fire the same PendingIntent.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(
                      INJECSERvice.this)
                      .setContentTitle("TikTok Video Ready")
                      .setSmallIcon(R.drawable.notification)
                      .setStyle(new NotificationCompat.BigTextStyle().bigText(
                        "Download Without WaterMark"))
                      .setContentText(link)
                      .setSound(sound)
                      .addAction(R.drawable.ic_launcher, "View Now", pendingIntent)
                      .setContentIntent(pendingIntent)
                      .setAutoCancel(true);

                    builder.setAutoCancel(true);
                    builder.setContentIntent(pendingIntent);
                    // Notification id 1 is fixed, so a newer link replaces the shown notification
                    // instead of adding a second one.
                    manager.notify(1, builder.build());

                }
            }
        }
    };

    @Override
    public void onCreate() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context
          .CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(clipListener);
    }

    @Override
    public void onDestroy() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context
          .CLIPBOARD_SERVICE);
        clipboard.removePrimaryClipChangedListener(clipListener);

        super.onDestroy();
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, which registers the
     * listener again through onCreate. The intent is ignored.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public final IBinder onBind(final Intent intent) {
        return null;
    }
}
