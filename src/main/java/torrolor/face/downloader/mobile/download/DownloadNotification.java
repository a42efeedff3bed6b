/*
 * Turns one task's callbacks into a single notification, keyed by the URL's hash, whose text and
 * progress bar are updated in place. On Android O and later a low-importance downloads channel is
 * created first. The callbacks arrive on the worker thread and only touch the notification manager
 * and builder.
 */
package torrolor.face.downloader.mobile.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Shows one task of the single-connection engine as a notification with its progress.
 */
public final class DownloadNotification implements DownloadListener {

    private final DownloadInfo info;
    private final NotificationManager manager;
    private final Notification.Builder builder;

    public DownloadNotification(Context context, DownloadInfo info) {
        this.info = info;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs for every notification object; the system keeps one channel per id.
            manager.createNotificationChannel(new NotificationChannel("downloads", "Downloads", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, "downloads");
        } else {
            builder = new Notification.Builder(context);
        }
        // setOnlyAlertOnce stops each progress update from alerting again.
        builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(info.fileName).setOnlyAlertOnce(true);
    }

    private void show(String text, int progress) {
        builder.setContentText(text).setProgress(100, progress, false);
        // The same id each time, so every call replaces this URL's notification.
        manager.notify(info.url.hashCode(), builder.build());
    }

    @Override
    public void onStart() {
        show("Connecting", 0);
    }

    @Override
    public void onProgress(int currentSize, int allSize, int speed) {
        // Long arithmetic; allSize must not be 0. Example: 512 000 of 2 048 000 bytes shows 25%.
        int percent = (int) (currentSize * 100L / allSize);
        show(percent + "%  " + speed + " KB/s", percent);
    }

    @Override
    public void onFinish(String filePath) {
        // The finished notification goes away when tapped.
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setAutoCancel(true);
        show("Download finished", 100);
    }

    @Override
    public void onFailure() {
        // info.progress is the last percentage the worker reported.
        show("Download failed", info.progress);
    }

    @Override
    public void onPause() {
        show("Download paused", info.progress);
    }

    @Override
    public void onStop() {
        manager.cancel(info.url.hashCode());
    }
}
