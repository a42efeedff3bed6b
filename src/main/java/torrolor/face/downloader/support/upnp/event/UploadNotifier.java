/*
 * Shows upload progress as an ongoing notification with a fixed id 111. The constructor sets the
 * static manager and builder, and the static update and cancel use them. A constructor call must
 * therefore come before them.
 */
package torrolor.face.downloader.support.upnp.event;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

public final class UploadNotifier {
    static NotificationCompat.Builder builder;
    static int notificationId = 111;
    public static NotificationManager manager;

    public UploadNotifier(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        builder = new NotificationCompat.Builder(context);

        builder.setContentTitle("Start UPLOADING...")

          .setContentText("file name")

          .setSmallIcon(android.R.drawable.stat_sys_upload)

          .setProgress(100, 0, false)

          .setAutoCancel(false);

    }

    /**
     * value must parse as an int percentage. A non-numeric value, or a call after cancel has
     * cleared the builder, throws inside the try and is swallowed, so nothing is shown.
     */
    public static void update(String value, String title, String text) {

        try {

            builder.setContentText(text)

              .setContentTitle(title)

              .setOngoing(true)

              .setContentInfo(value + "%")

              .setProgress(100, Integer.parseInt(value), false);

            manager.notify(notificationId, builder.build());

            // Reaching 100 removes the notification at once and clears the builder, so later
            // updates do nothing until a new UploadNotifier is built.
            if (Integer.parseInt(value) == 100)

                cancel();

        } catch (Exception e) {

            new StringBuilder().append(e.getMessage()).append(".....");

        }

    }

    public static void cancel() {

        manager.cancel(notificationId);

        builder = null;

    }

}
