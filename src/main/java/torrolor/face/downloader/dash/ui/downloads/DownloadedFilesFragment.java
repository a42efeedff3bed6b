/*
 * Shows one of two lists in a ListView: the active tasks held by DownloadStore, or, when the
 * static showDownloaded flag is set, the completed rows of the COM table. onCreate builds items
 * and merges in any live task state from DownloadManager, and onActivityCreated binds them to the
 * adapter. onResume and onPause bracket a local broadcast receiver that patches items and the
 * visible row views in place. Clicks come back through onItem and go to DownloadService or
 * FileActions. The two tab buttons switch lists by setting the flag and replacing this fragment in
 * R.id.container.
 */
package torrolor.face.downloader.dash.ui.downloads;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import torrolor.face.downloader.MainMapApp;
import torrolor.face.downloader.R;
import torrolor.face.downloader.dash.DownloadManager;
import torrolor.face.downloader.dash.DownloadStore;
import torrolor.face.downloader.dash.DownloadTask;
import torrolor.face.downloader.dash.asset.ResultCallback;
import torrolor.face.downloader.dash.model.DownloadInfo;
import torrolor.face.downloader.dash.service.DownloadService;
import torrolor.face.downloader.dash.store.DownloadDatabase;
import torrolor.face.downloader.dash.store.FileActions;
import torrolor.face.downloader.dash.store.SettingsStore;
import torrolor.face.downloader.dash.ui.activity.adp;
import torrolor.face.downloader.dash.ui.adapter.AppAdapter;
import torrolor.face.downloader.main.DownloadStarter;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the downloading tasks or, when {@link #showDownloaded} is set, the downloaded files
 * read from the database. Download progress arrives from the download service via local broadcasts.
 *
 * Status values: 0 idle, 1 queued, 3 downloading, 4 paused, 5 error, 6 completed, 7 imported.
 */
public final class DownloadedFilesFragment extends Fragment implements ResultCallback {
  /**
   * Static so the choice outlives the instance. The tab buttons set it and then replace this
   * fragment with a new one, whose onCreate reads it to pick the data source.
   */
  public static boolean showDownloaded = false;

  /**
   * Built once in onCreate and never reloaded; the receiver updates its elements in place, indexed
   * by each broadcast's position.
   */
  private List<DownloadInfo> items;
  private AppAdapter adapter;

  private ActionReceiver receiver;

  ListView listView;
  private Button downloadingButton;
  private Button downloadedButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    adapter = new AppAdapter();
    // Row clicks come back to this fragment through ResultCallback.onItem.
    adapter.itemClickListener = this;

    if (showDownloaded) {
      DownloadStore store = DownloadStore.getInstance();

      // Read from Storage
      List<DownloadInfo> result = new ArrayList<DownloadInfo>();

      // Each build of the downloaded list opens a new database on the shared store and replaces
      // the handle it held, which is closed.
      store.database.helper.close();
      store.database = new DownloadDatabase(MainMapApp.getAppContext());
      store.database.open();

      // Each row becomes one DownloadInfo, whose first argument is the row id turned into text.
      String[] columns = new String[] {"_id",
          "title",
          "t_url",
          "filename",
          "info",
          "hurl"};
      // Sorting by _id descending puts the newest rows first.
      Cursor cursor = store.database.db.query("COM", columns, null, null, null, null,
          "_id DESC");

      int id;
      String title, turl, info, filename;
      int hurl;

      // moveToFirst returns false on an empty table, which leaves the list empty.
      if (cursor.moveToFirst()) {
        do {
          // Columns are found by name on every row, so the order of the select list above does not
          // matter.
          id = cursor.getInt(cursor.getColumnIndex("_id"));
          title = cursor.getString(cursor.getColumnIndex("title"));
          turl = cursor.getString(cursor.getColumnIndex("t_url"));
          filename = cursor.getString(cursor.getColumnIndex("filename"));
          info = cursor.getString(cursor.getColumnIndex("info"));
          hurl = cursor.getInt(cursor.getColumnIndex("hurl"));

          result.add(new DownloadInfo(String.valueOf(id), title, filename, turl, hurl));

        } while (cursor.moveToNext());
      }
      // The cursor is closed before the list is used; the database itself stays open on the store.
      cursor.close();

      // In this branch items is a new list of its own, so the downloaded view shares no list
      // object with the store.
      items = result;

    } else {
      items = DownloadStore.getInstance().getDownloadList();
    }

    // Downloaded rows are forced to completed at 100% after the task check, so a task left in the
    // manager cannot show them as paused.
    for (DownloadInfo info : items) {
      // Live tasks are keyed by url, the same value onItem passes on as the task id.
      DownloadTask task = DownloadManager.getInstance().getTask(info.url);
      if (task != null) {
        info.progress = task.progress;
        // A task still in the manager overrides the item's state with its own progress and byte
        // counts, and the item is shown as paused (4).
        info.sizeProgress = FileActions.formatSizes(task.finishedBytes, task.totalBytes);
        info.status = 4;
      }

      if (showDownloaded) {
        info.status = 6;
        info.progress = 100;
      }
    }

    // The host's title names the list that is showing.
    if (showDownloaded) {
      adp.updateTitle("Downloaded Files");
    } else {
      adp.updateTitle("Downloading Tasks");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.thrd_rad_fragment_list_view, container, false);
    listView = (ListView) view.findViewById(R.id.listView);

    downloadingButton = (Button)view.findViewById(R.id.buttonDownloading);
    downloadedButton = (Button)view.findViewById(R.id.buttonDownloaded);

    downloadedButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        downloadedButton.setBackgroundResource(R.drawable.x86_dmz_right_tab_selected);
        downloadingButton.setBackgroundResource(R.drawable.x86_dmz_left_tab);

        // The flag must be set before commit, because the new instance reads it in onCreate.
        showDownloaded = true;
        Fragment fragment = new DownloadedFilesFragment();
        // Replacing creates a fresh instance rather than reloading this one, so items are rebuilt
        // under the new flag.
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        // The up arrow shows only on the downloaded list; the other tab turns it off.
        adp.actionBar.setDisplayHomeAsUpEnabled(true);
      }
    });

    downloadingButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        downloadedButton.setBackgroundResource(R.drawable.x86_dmz_right_tab);
        downloadingButton.setBackgroundResource(R.drawable.x86_dmz_left_tab_selected);

        showDownloaded = false;
        Fragment fragment;
        // downloadType 0 selects the ListView fragment. Any other value selects the RecyclerView
        // one.
        if(adp.downloadType == 0){
          fragment = new DownloadListFragment();
        }else{
          fragment = new RecyclerDownloadFragment();
        }
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        adp.actionBar.setDisplayHomeAsUpEnabled(false);
      }
    });

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // onCreateView has set listView by now, and items were built in onCreate, so both are ready
    // when the adapter is attached.
    listView.setAdapter(adapter);
    adapter.setItems(items);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Register receiver for download actions
    receiver = new ActionReceiver();
    // Registered in onResume and removed in onPause, so broadcasts only update the list while it
    // is in the foreground. Broadcasts sent in between are not received.
    IntentFilter filter = new IntentFilter();
    filter.addAction("thrddm.main.activity:action_download_broad_cast");
    // It is registered on the app context's manager, and onPause must unregister this same
    // instance through that manager.
    LocalBroadcastManager.getInstance(MainMapApp.getAppContext()).registerReceiver(receiver, filter);
  }

  @Override
  public void onPause() {
    super.onPause();

    // Unregister Receiver
    if (receiver != null) {
      // The instance stays in the field after unregistering, until the next resume replaces it.
      LocalBroadcastManager.getInstance(MainMapApp.getAppContext()).unregisterReceiver(receiver);
    }
  }

  @Override
  public void onItem(int position, Object object) {
    // User happened to click on some item.
    final DownloadInfo info = (DownloadInfo) object;
    // Statuses 3 and 1 pause, 6 and 7 open the file, and every other value, such as 0 idle, 4
    // paused or 5 error, starts the download.
    if (info.status == 3 || info.status == 1) {
      // Already downloading or queued. So pause
      String taskId = info.url;
      // Unlike the RecyclerView fragment, pause and start go through the download service, which
      // reports state back by broadcast.
      DownloadService.pauseDownload(getActivity(), taskId);
    } else if (info.status == 6) {
      // Already downloaded. So open it
      openFile(info);
    } else if (info.status == 7) {
      openFile(info);
    } else {
      // The list position goes with the start request; the receiver later finds the row from the
      // extra_position of incoming broadcasts.
      startDownload(position, info.url, info);
    }
  }

  /** Through the app's context: a delayed retry may come after this list has left its screen. */
  private void startDownload(int position, String taskId, DownloadInfo info) {
    DownloadService.startDownload(MainMapApp.getAppContext(), position, taskId, info);
  }

  private void openFile(DownloadInfo info) {
    // The file is chosen by the stored file name, not by the task url.
    FileActions.showFileActions(info.fileName);
  }

  final class ActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // The action is checked again even though the filter already limits it.
      if (action == null || !action.equals("thrddm.main.activity:action_download_broad_cast")) {
        return;
      }

      // -1 stands for a missing position and is checked below.
      int position = intent.getIntExtra("extra_position", -1);
      // The payload is a whole DownloadInfo sent as a Serializable; its status picks the case
      // below.
      final DownloadInfo info = (DownloadInfo) intent.getSerializableExtra("extra_app_info");

      // A missing position (-1) or missing info means the broadcast is ignored, as does the
      // downloaded list showing: the position counts the tasks, not its rows.
      if (info == null || position == -1 || showDownloaded) {
        return;
      }

      // State from the broadcast is copied onto this list's own item, which is the object the
      // adapter displays.
      DownloadInfo item = items.get(position);
      // A status with no case, such as 7, leaves the item and its row unchanged.
      switch (info.status) {
      case 3: // downloading
        item.status = 3;
        item.progress = info.progress;
        item.sizeProgress = info.sizeProgress;
        // getChildAt only holds views for rows on screen, so an off-screen row has only its item
        // changed here and its view is left alone.
        if (listView.getFirstVisiblePosition() <= position && position <= listView.getLastVisiblePosition()) {
          // ListView children are counted from the first visible row. For example, position 12
          // with first visible 10 is child 2, and its tag holds the view holder.
          AppAdapter.AppViewHolder holder = (AppAdapter.AppViewHolder) listView.getChildAt(position - listView.getFirstVisiblePosition()).getTag();
          // Downloading refreshes the status, button text, progress bar and size, but not the
          // percent label.
          holder.statusText.setText(item.getStatusText());
          holder.downloadButton.setText(item.getButtonText());
          holder.progressBar.setProgress(item.progress);
          holder.sizeText.setText(item.sizeProgress);
        }

        break;

      case 6: // completed
        item.status = 6;
        item.progress = info.progress;
        item.sizeProgress = info.sizeProgress;

        // Every few completed downloads the starter is triggered and the counter reset
        int count = SettingsStore.getInt(MainMapApp.getAppContext(), "count_as");
        if(count > 3) {
          new DownloadStarter(adp.currentActivity).start();
          SettingsStore.putInt(MainMapApp.getAppContext(), "count_as", 0);
        }else{
          SettingsStore.putInt(MainMapApp.getAppContext(), "count_as", (count+1));
        }
        if (listView.getFirstVisiblePosition() <= position && position <= listView.getLastVisiblePosition()) {
          AppAdapter.AppViewHolder holder = (AppAdapter.AppViewHolder) listView.getChildAt(position - listView.getFirstVisiblePosition()).getTag();
          // A completed row is restyled with a green button background and bold IndianRed text.
          holder.downloadButton.setBackgroundResource(R.color.green);
          holder.downloadButton.setTextColor(getResources().getColor(R.color.IndianRed));
          holder.downloadButton.setTypeface(holder.downloadButton.getTypeface(), Typeface.BOLD);
          holder.statusText.setText(item.getStatusText());
          holder.downloadButton.setText(item.getButtonText());
          holder.sizeText.setText(item.sizeProgress);
          holder.progressBar.setProgress(item.progress);
        }

        break;

      case 0: // idle
        item.status = 0;
        // Idle takes both progress and size text from the broadcast, so the row shows whatever the
        // service reports.
        item.progress = info.progress;
        item.sizeProgress = info.sizeProgress;

        if (listView.getFirstVisiblePosition() <= position && position <= listView.getLastVisiblePosition()) {
          AppAdapter.AppViewHolder holder = (AppAdapter.AppViewHolder) listView.getChildAt(position - listView.getFirstVisiblePosition()).getTag();
          holder.statusText.setText(item.getStatusText());
          holder.downloadButton.setText(item.getButtonText());
          holder.progressBar.setProgress(item.progress);
          // Of all the cases, only idle also writes the percent label.
          holder.percentText.setText(item.progress + "%");
          holder.sizeText.setText(item.sizeProgress);
        }
        break;

      case 1: // queued
        // Queued only changes status. Progress and size keep their previous values.
        item.status = 1;

        if (listView.getFirstVisiblePosition() <= position && position <= listView.getLastVisiblePosition()) {
          AppAdapter.AppViewHolder holder = (AppAdapter.AppViewHolder) listView.getChildAt(position - listView.getFirstVisiblePosition()).getTag();
          holder.statusText.setText(item.getStatusText());
          holder.downloadButton.setText(item.getButtonText());
        }
        break;

      case 4: // paused
        // Paused, like queued, leaves progress and size as they were.
        item.status = 4;
        if (listView.getFirstVisiblePosition() <= position && position <= listView.getLastVisiblePosition()) {
          AppAdapter.AppViewHolder holder = (AppAdapter.AppViewHolder) listView.getChildAt(position - listView.getFirstVisiblePosition()).getTag();
          holder.statusText.setText(item.getStatusText());
          holder.downloadButton.setText(item.getButtonText());
        }
        break;

      case 5: // error
        item.status = 5;
        // An error clears the size text but keeps the last progress.
        item.sizeProgress = "";
        if (listView.getFirstVisiblePosition() <= position && position <= listView.getLastVisiblePosition()) {
          AppAdapter.AppViewHolder holder = (AppAdapter.AppViewHolder) listView.getChildAt(position - listView.getFirstVisiblePosition()).getTag();
          holder.statusText.setText(item.getStatusText());
          holder.sizeText.setText("");
          holder.downloadButton.setText(item.getButtonText());
        }

        // Each error broadcast schedules one new start while dm_retry is set, after dm_time
        // seconds (the default "60" is 60000 ms).
        if(SettingsStore.getBoolean(MainMapApp.getAppContext(), "dm_retry")) {
          // Retry after the configured delay in seconds
          String time = SettingsStore.getString(MainMapApp.getAppContext(), "dm_time", "60");
          // Handler() binds to the looper of the thread running onReceive, which for
          // LocalBroadcastManager is the main thread, so the retry runs there. dm_time must hold
          // decimal integer text, since parseInt reads it as whole seconds. The runnable keeps
          // position and item, so it restarts that same entry.
          new Handler().postDelayed(
              new Runnable() {
                public void run() {
                  // The item's url serves as the task id, as in onItem.
                  startDownload(position, item.url, item);
                }
              },
              1000 * Integer.parseInt(time));
        }
        break;
      }
    }
  }
}
