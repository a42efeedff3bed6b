/*
 * Lists the stored downloads in a RecyclerView and lets a row click pause, open or start that
 * download through the singleton download manager. onCreate loads the list and shows any row that
 * already has a live task as paused. onActivityCreated binds the adapter and, on a fresh start
 * with a "start_url" argument, starts the last row. Each started download gets a ProgressListener
 * tied to one row position, which writes the new state into that row's DownloadInfo and redraws
 * the row only while it is on screen. onPause pauses every task, and a failed download can restart
 * itself after a delay, at most twice in a row.
 */
package torrolor.face.downloader.dash.ui.downloads;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import torrolor.face.downloader.MainMapApp;
import torrolor.face.downloader.R;
import torrolor.face.downloader.dash.DownloadException;
import torrolor.face.downloader.dash.DownloadListener;
import torrolor.face.downloader.dash.DownloadManager;
import torrolor.face.downloader.dash.DownloadRequest;
import torrolor.face.downloader.dash.DownloadStore;
import torrolor.face.downloader.dash.DownloadTask;
import torrolor.face.downloader.dash.asset.ResultCallback;
import torrolor.face.downloader.dash.model.DownloadInfo;
import torrolor.face.downloader.dash.store.FileActions;
import torrolor.face.downloader.dash.store.SettingsStore;
import torrolor.face.downloader.dash.ui.activity.adp;
import torrolor.face.downloader.dash.ui.adapter.RecyclerAppAdapter;
import torrolor.face.downloader.main.DownloadStarter;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Displays the list of downloads in a RecyclerView and drives the downloads directly
 * through the download manager.
 *
 * Status values: 0 idle, 1 queued, 3 downloading, 4 paused, 5 error, 6 completed, 7 imported.
 */
public final class RecyclerDownloadFragment extends Fragment implements ResultCallback {
  /**
   * Shared by every formatProgress call; keeps two decimals, so 1.5 prints as "1.50".
   */
  private static final DecimalFormat sizeFormat = new DecimalFormat("0.00");

  /**
   * The same DownloadInfo objects are added to adapter.items, so listener changes to a row's info
   * show up whenever the adapter rebinds that row.
   */
  private List<DownloadInfo> items;
  private RecyclerAppAdapter adapter;
  /**
   * Every request built in startDownload saves into this folder under the external storage root.
   */
  private final File downloadDir = new File(Environment.getExternalStorageDirectory(), "DownloadVMIX");

  RecyclerView recyclerView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    adapter = new RecyclerAppAdapter();
    adapter.itemClickListener = this;
    // Loaded once per fragment creation; later status changes are made in place on these objects.
    items = DownloadStore.getInstance().getDownloadList();

    // A row whose URL still has a task in the manager shows that task's progress and is marked 4
    // (paused), whatever state the task is actually in.
    for (DownloadInfo info : items) {
      DownloadTask task = DownloadManager.getInstance().getTask(info.url);
      if (task != null) {
        info.progress = task.progress;
        info.sizeProgress = formatProgress(task.finishedBytes, task.totalBytes);
        info.status = 4;
      }
    }

    // Created here, before any request can point at it.
    if (!downloadDir.exists()) {
      downloadDir.mkdirs();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.thrd_rad_fragment_recycler_view, container, false);
    recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // ProgressListener casts this layout manager to LinearLayoutManager, so it must stay of that
    // type.
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    recyclerView.setAdapter(adapter);
    // Clearing first means a second run of this method does not duplicate rows.
    adapter.items.clear();
    adapter.items.addAll(items);
    // The row adp has just added, the last one, is started on a fresh start, once the
    // transaction that shows this list is done: the list it replaces pauses every task.
    final String startUrl = getArguments() == null ? null : getArguments().getString("start_url");
    if (savedInstanceState == null && startUrl != null && !items.isEmpty()) {
      // The last index, e.g. 4 for a list of five rows.
      final int position = items.size() - 1;
      new Handler().post(new Runnable() {
        @Override
        public void run() {
          startDownload(position, startUrl, items.get(position));
        }
      });
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Whenever the fragment leaves the foreground every task is paused, which is why onCreate
    // shows existing tasks as status 4.
    DownloadManager.getInstance().pauseAll();
  }

  @Override
  public void onItem(int position, Object object) {
    // User happened to click on some item.
    DownloadInfo info = (DownloadInfo) object;
    // Statuses 0, 4 and 5 fall through to the last branch and start a new download with a new
    // listener.
    if (info.status == 3 || info.status == 1) {
      // Already downloading or queued. So pause
      String taskId = info.url;
      DownloadManager.getInstance().pause(taskId);
    } else if (info.status == 6) {
      // Already downloaded. So open it
      openFile(info);
    } else if (info.status == 7) {
      openFile(info);
    } else {
      startDownload(position, info.url, info);
    }
  }

  /**
   * The URL is the task id, the same key getTask looks up in onCreate. Each call binds a new
   * listener to this row position, and returns it.
   */
  private ProgressListener startDownload(int position, String taskId, DownloadInfo info) {
    DownloadRequest.Builder builder = new DownloadRequest.Builder();
    builder.title = info.fileName;
    builder.uri = info.url;
    builder.folder = downloadDir;
    DownloadRequest request = builder.build();
    ProgressListener listener = new ProgressListener(position, info);
    // The URL is used twice: as the request's uri and as the task id.
    DownloadManager.getInstance().download(request, taskId, listener);
    return listener;
  }

  private void openFile(DownloadInfo info) {
    // Only the file name is passed, not downloadDir.
    FileActions.showFileActions(info.fileName);
  }

  /**
   * Formats loaded and total bytes as megabytes, e.g. "1.50M/10.00M".
   */
  private static String formatProgress(long loadedBytes, long totalBytes) {
    // Dividing by a float keeps the fraction, e.g. 3145728 bytes / 1048576 = 3.0, printed "3.00".
    float mbWidth = 1024 * 1024f;
    return sizeFormat.format(loadedBytes / mbWidth) + "M/" + sizeFormat.format(totalBytes / mbWidth) + "M";
  }

  /**
   * An inner class, so it reaches the fragment's recyclerView and startDownload. Every callback
   * first sets info.status, then touches the view only if the row is visible.
   */
  final class ProgressListener implements DownloadListener {
    DownloadInfo info;
    /**
     * Fixed when the listener is made; it is the row index used for the visibility check and
     * holder lookup.
     */
    int position;
    /**
     * Read in onFailed, where a retry is scheduled only while this is below 2. A retry's listener
     * carries it on, one higher.
     */
    int retryCount = 0;

    public ProgressListener(int position, DownloadInfo info) {
      this.info = info;
      this.position = position;
    }

    @Override
    public void refreshNotification() {

    }

    @Override
    public void onConnecting() {
      // Status 1 (queued), which makes a click pause the task.
      info.status = 1;
      LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

      // Rows outside the visible range only get their model updated; they show the new state when
      // the adapter next binds them.
      if (position < layoutManager.findFirstVisibleItemPosition() ||
          position > layoutManager.findLastVisibleItemPosition()) {
        // Invisible view. Don't really care what update is done!
        return;
      }

      // The cast requires the adapter to create RecyclerAppViewHolder instances.
      RecyclerAppAdapter.RecyclerAppViewHolder holder = (RecyclerAppAdapter.RecyclerAppViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
      holder.statusText.setText(info.getStatusText());
      holder.downloadButton.setText(info.getButtonText());
    }

    @Override
    public void onConnected() {
      info.status = 3;
      LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

      if (position < layoutManager.findFirstVisibleItemPosition() ||
          position > layoutManager.findLastVisibleItemPosition()) {
        // Invisible view. Don't really care what update is done!
        return;
      }

      RecyclerAppAdapter.RecyclerAppViewHolder holder = (RecyclerAppAdapter.RecyclerAppViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
      holder.statusText.setText(info.getStatusText());
      holder.downloadButton.setText(info.getButtonText());
    }

    @Override
    public void onProgress(long loadedBytes, long totalBytes, int progress) {
      // Computed once and used for both the stored text and the size label.
      String sizes = formatProgress(loadedBytes, totalBytes);

      info.progress = progress;
      info.sizeProgress = sizes;
      info.status = 3;

      LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

      if (position < layoutManager.findFirstVisibleItemPosition() ||
          position > layoutManager.findLastVisibleItemPosition()) {
        // Invisible view. Don't really care what update is done!
        return;
      }

      RecyclerAppAdapter.RecyclerAppViewHolder holder = (RecyclerAppAdapter.RecyclerAppViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
      holder.sizeText.setText(sizes);
      holder.progressBar.setProgress(progress);
      // For example 42 shows as "42%".
      holder.percentText.setText(progress + "%");

      holder.statusText.setText(info.getStatusText());
      holder.downloadButton.setText(info.getButtonText());
    }

    @Override
    public void onFinished() {
      info.status = 6;
      // The info passed here already has status 6.
      DownloadStore.getInstance().database.insertCompleted(info);

      // Every few completed downloads the starter is triggered and the counter reset
      int count = SettingsStore.getInt(MainMapApp.getAppContext(), "count_as");
      // Only a value of 4 or more triggers the starter: from a stored 0, four finishes raise it to
      // 4, and the fifth runs the starter and resets it to 0.
      if(count > 3) {
        new DownloadStarter(adp.currentActivity).start();
        SettingsStore.putInt(MainMapApp.getAppContext(), "count_as", 0);
      }else{
        SettingsStore.putInt(MainMapApp.getAppContext(), "count_as", (count+1));
      }

      LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

      if (position < layoutManager.findFirstVisibleItemPosition() ||
          position > layoutManager.findLastVisibleItemPosition()) {
        // Invisible view. Don't really care what update is done!
        return;
      }

      RecyclerAppAdapter.RecyclerAppViewHolder holder = (RecyclerAppAdapter.RecyclerAppViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
      // Only finished rows get this green button with bold IndianRed text.
      holder.downloadButton.setBackgroundResource(R.color.green);
      holder.downloadButton.setTextColor(getResources().getColor(R.color.IndianRed));
      holder.downloadButton.setTypeface(holder.downloadButton.getTypeface(), Typeface.BOLD);

      holder.statusText.setText(info.getStatusText());
      holder.downloadButton.setText(info.getButtonText());
    }

    @Override
    public void onPaused() {
      // Status 4 (paused), which makes a click start the download again.
      info.status = 4;
      LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

      if (position < layoutManager.findFirstVisibleItemPosition() ||
          position > layoutManager.findLastVisibleItemPosition()) {
        // Invisible view. Don't really care what update is done!
        return;
      }

      RecyclerAppAdapter.RecyclerAppViewHolder holder = (RecyclerAppAdapter.RecyclerAppViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
      holder.statusText.setText(info.getStatusText());
      holder.downloadButton.setText(info.getButtonText());
    }

    @Override
    public void onStopped() {
      // A stop resets the row to 0 (idle) and clears its size text; info.progress is left as it
      // was.
      info.status = 0;
      info.sizeProgress = "";
      LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

      if (position < layoutManager.findFirstVisibleItemPosition() ||
          position > layoutManager.findLastVisibleItemPosition()) {
        // Invisible view. Don't really care what update is done!
        return;
      }

      RecyclerAppAdapter.RecyclerAppViewHolder holder = (RecyclerAppAdapter.RecyclerAppViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
      holder.statusText.setText(info.getStatusText());
      holder.sizeText.setText("");
      holder.downloadButton.setText(info.getButtonText());
    }

    @Override
    public void onFailed(DownloadException error) {
      // Status 5 (error); a click on the row starts a fresh download with a retry count of 0.
      info.status = 5;
      info.sizeProgress = "";
      LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

      // Unlike the other callbacks this does not return for hidden rows, so the toast and retry
      // below run whether or not the row is visible.
      if (position >= layoutManager.findFirstVisibleItemPosition() &&
          position <= layoutManager.findLastVisibleItemPosition()) {
        RecyclerAppAdapter.RecyclerAppViewHolder holder = (RecyclerAppAdapter.RecyclerAppViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
        holder.statusText.setText(info.getStatusText());
        holder.sizeText.setText("");
        holder.downloadButton.setText(info.getButtonText());
      }
      // Shows the exception's toString text in adp.currentActivity.
      String errorText = error.toString();
      Toast.makeText(adp.currentActivity, errorText, Toast.LENGTH_SHORT).show();
      // Retries happen only while the "dm_retry" setting is on.
      if(SettingsStore.getBoolean(MainMapApp.getAppContext(), "dm_retry")) {
        if (retryCount < 2) {
          // Retry after the configured delay in seconds
          String time = SettingsStore.getString(MainMapApp.getAppContext(), "dm_time", "60");
          // With the default "60" the delay is 60 * 1000 = 60000 ms.
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              // Trace: first failure at 0 retries with 1, a second at 1 retries with 2, and a
              // third at 2 stops, so one chain makes at most three attempts.
              startDownload(position, info.url, info).retryCount = retryCount + 1;
            }
          }, 1000 * Integer.parseInt(time));
        }
      }
    }
  }
}
