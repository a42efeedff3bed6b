/*
 * Runs downloads in the background. The static helpers send the service intents that carry an
 * action, a tag, and for downloads a list position and a DownloadInfo. onStartCommand maps each
 * action to a DownloadManager call on the process-wide manager. Files go to a DownloadVMIX folder
 * on external storage. Each download gets its own NotificationProgressListener, which updates that
 * task's notification, changes the status fields of its DownloadInfo, and sends a local broadcast
 * with a copy. onCreate must run before any command because it sets the manager and the folder,
 * and onDestroy pauses every download.
 */
package torrolor.face.downloader.dash.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import torrolor.face.downloader.MainMapApp;
import torrolor.face.downloader.R;
import torrolor.face.downloader.dash.DownloadException;
import torrolor.face.downloader.dash.DownloadListener;
import torrolor.face.downloader.dash.DownloadManager;
import torrolor.face.downloader.dash.DownloadRequest;
import torrolor.face.downloader.dash.DownloadStore;
import torrolor.face.downloader.dash.architecture.DownloadWorker;
import torrolor.face.downloader.dash.model.DownloadInfo;
import torrolor.face.downloader.dash.store.FileActions;
import torrolor.face.downloader.dash.ui.activity.adp;

import java.io.File;

/**
 * Turns action intents into DownloadManager calls keyed by tag. The tag must match between
 * download, pause and cancel.
 */
public class DownloadService extends Service {

  private static final String TAG = "DownloadService";

  /**
   * Process-wide instance from getInstance, shared with any other users of DownloadManager and set
   * in onCreate.
   */
  private DownloadManager manager;
  private File storageDir;

  /**
   * The position is not used for the download itself. It is handed to the listener and echoed in
   * every broadcast it sends.
   */
  public static void startDownload(Context ctx, int position, String tag, DownloadInfo info) {
    Intent intent = new Intent(ctx, DownloadService.class);
    intent.setAction("thrddm.main.activity:action_download");
    intent.putExtra("extra_position", position);
    intent.putExtra("extra_tag", tag);
    intent.putExtra("extra_app_info", info);
    ctx.startService(intent);
  }

  public static void pauseDownload(Context ctx, String tag) {
    Intent intent = new Intent(ctx, DownloadService.class);
    intent.setAction("thrddm.main.activity:action_pause");
    intent.putExtra("extra_tag", tag);
    ctx.startService(intent);
  }

  public static void cancelDownload(Context ctx, String tag) {
    Intent intent = new Intent(ctx, DownloadService.class);
    intent.setAction("thrddm.main.activity:action_cancel");
    intent.putExtra("extra_tag", tag);
    ctx.startService(intent);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String action = intent.getAction();
      // Pause and cancel intents carry no position or info, so position falls back to 0 and info
      // is null. Only the download branch reads info.
      int position = intent.getIntExtra("extra_position", 0);
      DownloadInfo info = (DownloadInfo) intent.getSerializableExtra("extra_app_info");
      String tag = intent.getStringExtra("extra_tag");

      int actionCode = -1;
      // Each intent must carry an action, because a switch on a null String throws
      // NullPointerException. An unknown action leaves actionCode at -1, so nothing happens.
      switch (action) {
        case "thrddm.main.activity:action_download":
          actionCode = 0;
          break;
        case "thrddm.main.activity:action_pause":
          actionCode = 1;
          break;
        case "thrddm.main.activity:action_cancel":
          actionCode = 2;
          break;
        case "thrddm.main.activity:action_pause_all":
          actionCode = 3;
          break;
        case "thrddm.main.activity:action_cancel_all":
          actionCode = 4;
          break;
      }

      switch (actionCode) {
        case 0:
          // The request takes its title from the file name, its source from the URL and its folder
          // from storageDir. A new listener is built for every download command.
          DownloadRequest.Builder builder = new DownloadRequest.Builder();
          builder.title = info.fileName;
          builder.uri = info.url;
          builder.folder = storageDir;
          DownloadRequest request = builder.build();
          manager.download(request, tag,
              new NotificationProgressListener(position, info, getApplicationContext()));
          break;
        case 1:
          manager.pause(tag);
          break;
        case 2: {
          // Cancel works on the manager's worker map directly. It looks up the worker under
          // createKey(tag), cancels it if present, and removes the entry. A tag with no entry is
          // ignored.
          String key = DownloadManager.createKey(tag);
          if (manager.workers.containsKey(key)) {
            DownloadWorker worker = manager.workers.get(key);
            if (worker != null) {
              worker.cancel();
            }
            manager.workers.remove(key);
          }
          break;
        }
        case 3:
          manager.pauseAll();
          break;
        case 4:
          // cancel all downloads on the manager's handler
          manager.handler.post(manager::cancelAll);
          break;
      }
    }
    // A restarted service may be handed a null intent, which the check above skips.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Returning null refuses binding, so the service is driven only by startService intents.
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    manager = DownloadManager.getInstance();
    // Every download request built here targets this folder under the external storage root.
    storageDir = new File(Environment.getExternalStorageDirectory(), "DownloadVMIX");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    manager.pauseAll();//暂停所有下载
  }

  /**
   * Turns the download callbacks for one task into notification updates and broadcasts. It also
   * writes status codes into the shared DownloadInfo: 1 connecting, 3 downloading, 4 paused, 5
   * failed, 6 finished, 0 stopped.
   */
  public static final class NotificationProgressListener implements DownloadListener {

    private Context context;
    private int notifyId;
    NotificationManager notificationManager;
    private Notification notification;
    /**
     * Throttle state for onProgress. startTime times the broadcasts, lastPercent gates
     * notification redraws, and lastBytes and lastRefresh give the speed.
     */
    private long startTime;
    private int lastPercent = 0;
    private long lastBytes;
    private long lastRefresh;
    private DownloadInfo info;
    int position;
    private LocalBroadcastManager broadcaster;

    public NotificationProgressListener(final int position, DownloadInfo info, Context context) {
      this.position = position;
      this.info = info;
      broadcaster = LocalBroadcastManager.getInstance(context);
      this.context = context;
      // The id is the URL's hashCode, so two tasks with the same URL share one notification. The
      // id is also the PendingIntent request code.
      notifyId = info.url.hashCode();
      notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

      //init notification
      String title = this.info.fileName;
      notification = new Notification(android.R.drawable.stat_sys_download, this.context.getString(R.string.downloading_msg)
          + title, System.currentTimeMillis());
      // The custom layout's progress bar runs from 0 to 100 and starts at 0.
      notification.contentView = new RemoteViews(this.context.getPackageName(), R.layout.thrd_rad_download_notify);
      notification.contentView.setProgressBar(R.id.notify_processbar, 100, 0, false);
      notification.contentView.setTextViewText(R.id.notify_state, this.context.getString(R.string.downloading_msg));
      notification.contentView.setTextViewText(R.id.notify_text, title);
      // The request code is the notification id, so each task has its own intent, and
      // FLAG_UPDATE_CURRENT lets the task's latest intent's extras replace older ones.
      notification.contentIntent = PendingIntent.getActivity(this.context, notifyId, new Intent(adp.DM_ACTION), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }


    @Override
    public final void refreshNotification() {
      // Re-posts the notification as it currently stands.
      notificationManager.notify(notifyId, notification);
    }

    @Override
    public final void onConnecting() {
      notification.contentView.setTextViewText(R.id.notify_state, context.getString(R.string.download_conecting));
      notificationManager.notify(notifyId, notification);
      info.status = 1;
      broadcastState(info);
    }

    @Override
    public final void onConnected() {
      notification.contentView.setTextViewText(R.id.notify_state, context.getString(R.string.download_connected));
      notificationManager.notify(notifyId, notification);
    }

    @Override
    public final void onProgress(long finished, long total, int progress) {
      // startTime is 0 until the first progress call. That call seeds both timers and the byte
      // baseline, so the first speed reading counts only bytes received after it.
      if (startTime == 0) {
        startTime = lastRefresh = System.currentTimeMillis();
        lastBytes = finished;
      }
      info.status = 3;
      info.progress = progress;
      info.sizeProgress = FileActions.formatSizes(finished, total);
      long now = System.currentTimeMillis();
      // Broadcasts at most once per 500 ms. The first call never broadcasts, because startTime was
      // just set to now. After that, calls 300 and 600 ms after the last broadcast send only at
      // 600.
      if (now - startTime > 500) {
        broadcastState(info);
        startTime = now;
      }
      // total must be positive, because a zero total throws ArithmeticException in this division.
      int percent = (int) (finished * 100 / total);
      // Redraws only when percent has risen by 2 or more since the last redraw, so 10 to 12
      // redraws but 10 to 11 does not. That keeps a download to about 50 redraws.
      if (percent - lastPercent > 1) {
        lastPercent = percent;
        // This is bytes per millisecond since the last refresh, with 1 added to avoid a zero
        // divisor. For example, 50000 bytes over 99 ms gives 500.
        int speed = (int) ((finished - lastBytes) / (int) (now + 1 - lastRefresh));
        lastBytes = finished;
        lastRefresh = now;
        // The speed reaches receivers only with the next throttled broadcast.
        info.speed = speed;
        notification.contentView.setTextViewText(R.id.notify_state,
                String.format(context.getString(R.string.download_speed),lastPercent,speed));
        notification.contentView.setProgressBar(R.id.notify_processbar, 100, percent, false);
        notificationManager.notify(notifyId, notification);
      }
    }

    @Override
    public final void onFinished() {
      // Completion swaps in the done icon and a full bar, enables auto-cancel, sound and lights,
      // and replaces the content intent with one flagged isDownloaded.
      notification.icon = android.R.drawable.stat_sys_download_done;
      notification.contentView.setTextViewText(R.id.notify_state, context.getString(R.string.download_finished));
      notification.contentView.setProgressBar(R.id.notify_processbar, 100, 100, false);
      notification.flags |= Notification.FLAG_AUTO_CANCEL;
      notification.defaults |= Notification.DEFAULT_SOUND;
      notification.defaults |= Notification.DEFAULT_LIGHTS;
      final Intent intent = new Intent(adp.DM_ACTION);
      intent.putExtra("isDownloaded", true);
      notification.contentIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      notificationManager.notify(notifyId, notification);
      info.status = 6;
      info.progress = 100;
      // Records the task in the COM table through DownloadStore's database before broadcasting
      // status 6. The size text saved there is the last one set in onProgress.
      DownloadStore.getInstance().database.insertCompleted(info);
      broadcastState(info);
    }

    @Override
    public final void onPaused() {
      notification.contentView.setTextViewText(R.id.notify_state, context.getString(R.string.download_paused));
      // The indeterminate bar shows that the download is paused.
      notification.contentView.setProgressBar(R.id.notify_processbar, 100, 0, true);
      notificationManager.notify(notifyId, notification);
      info.status = 4;
      broadcastState(info);
    }

    @Override
    public final void onStopped() {
      notification.contentView.setTextViewText(R.id.notify_state, context.getString(R.string.download_stopped));
      notificationManager.notify(notifyId, notification);
      notificationManager.cancel(notifyId);//移除通知
      //延迟1s移除自定义通知
      final Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override
        public final void run() {
          // Cancels the id position + 1000, which is separate from notifyId.
          notificationManager.cancel(position + 1000);
        }
      }, 1000);
      // Status 0, progress 0 and empty size text present the task as not started.
      info.status = 0;
      info.progress = 0;
      info.sizeProgress = "";
      broadcastState(info);
    }

    @Override
    public final void onFailed(DownloadException error) {
      notification.contentView.setTextViewText(R.id.notify_state, context.getString(R.string.download_failed));
      notification.contentView.setProgressBar(R.id.notify_processbar, 100, 0, true);
      notificationManager.notify(notifyId, notification);
      // The failure text is posted and then cancelled at once, so the error reaches the user
      // mainly through the toast and the status 5 broadcast.
      notificationManager.cancel(notifyId);
      Toast.makeText(MainMapApp.getAppContext(), error.toString(), Toast.LENGTH_LONG).show();
      info.status = 5;
      broadcastState(info);
    }

    private void broadcastState(DownloadInfo app) {
      // A copy: the receiver reads it later, on the main thread, while this listener goes on
      // changing app.
      DownloadInfo state = new DownloadInfo(app.id, app.fileName, app.image, app.url, app.type);
      state.status = app.status;
      state.progress = app.progress;
      state.speed = app.speed;
      state.sizeProgress = app.sizeProgress;
      Intent intent = new Intent();
      // Local broadcasts reach only receivers registered in this app's process. Each one carries
      // the position given at construction.
      intent.setAction("thrddm.main.activity:action_download_broad_cast");
      intent.putExtra("extra_position", position);
      intent.putExtra("extra_app_info", state);
      broadcaster.sendBroadcast(intent);
    }
  }
}
