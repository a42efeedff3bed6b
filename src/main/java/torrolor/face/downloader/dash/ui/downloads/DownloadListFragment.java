/*
 * Lists download tasks from DownloadStore and keeps each row in step with DownloadService. On
 * creation it merges live DownloadManager tasks into the stored list, and a click on a row pauses,
 * opens or resumes that task according to its status. While resumed, a local broadcast receiver
 * takes status updates keyed by list position, copies them into the DownloadInfo items and patches
 * the on-screen row's views directly. Two tab buttons swap the container between this list and the
 * downloaded-files list, keeping DownloadedFilesFragment.showDownloaded in step.
 */
package torrolor.face.downloader.dash.ui.downloads;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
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
import torrolor.face.downloader.dash.store.FileActions;
import torrolor.face.downloader.dash.store.SettingsStore;
import torrolor.face.downloader.dash.ui.activity.adp;
import torrolor.face.downloader.dash.ui.adapter.AppAdapter;
import torrolor.face.downloader.main.DownloadStarter;

import java.io.File;
import java.util.List;

public final class DownloadListFragment extends Fragment implements ResultCallback {
    private AppAdapter adapter;
    private ListView listView;
    private List<DownloadInfo> downloadList;
    private DownloadReceiver receiver;
    private Button downloadedButton;
    private Button downloadingButton;
    /**
     * Same folder as adp.downloadDir; it is created on each onCreate if absent.
     */
    public static File downloadDir;

    @Override
    public void onItem(int position, Object item) {
        // Status 3 or 1 pauses the task by URL, 6 or 7 opens the file, and every other status
        // restarts the task at this position.
        DownloadInfo info = (DownloadInfo)item;
        if (info.status == 3 ||
                info.status == 1) {
            // Tasks are keyed by URL, both for pausing and for the DownloadManager lookup.
            DownloadService.pauseDownload(getActivity(), info.url);
        } else if (info.status == 6) {
            openFile(info);
        } else if (info.status == 7) {
            openFile(info);
        } else {
            resumeDownload(position, info.url, info);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mkdirs also creates any missing parent folders.
        downloadDir = new File(Environment.getExternalStorageDirectory(), "DownloadVMIX");
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }

        adapter = new AppAdapter();
        adapter.itemClickListener = this;

        // The list object from DownloadStore is kept, and the receiver later updates its items by
        // position, so broadcast positions must index this list.
        downloadList = DownloadStore.getInstance().getDownloadList();
        for (DownloadInfo info : downloadList) {
            // A URL with a live task in DownloadManager gets that task's progress, byte counts and
            // status 4, so the row reflects work that is already running.
            DownloadTask task = DownloadManager.getInstance().getTask(info.url);
            if (task != null) {
                info.progress = task.progress;
                info.sizeProgress = FileActions.formatSizes(task.finishedBytes, task.totalBytes);
                info.status = 4;
            }
        }

        // Needs adp.actionBar, which adp's onCreate sets.
        adp.updateTitle("Downloading Tasks");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.thrd_rad_fragment_list_view, container, false);
        listView = (ListView) fragmentView.findViewById(R.id.listView);
        downloadingButton = (Button) fragmentView.findViewById(R.id.buttonDownloading);
        downloadedButton = (Button) fragmentView.findViewById(R.id.buttonDownloaded);
        downloadedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the tab backgrounds and sets showDownloaded before showing the downloaded
                // list, so deletes there use the "COM" table; the up arrow lets home come back.
                downloadedButton.setBackgroundResource(R.drawable.x86_dmz_right_tab_selected);
                downloadingButton.setBackgroundResource(R.drawable.x86_dmz_left_tab);
                DownloadedFilesFragment.showDownloaded = true;
                Fragment appListFragment = new DownloadedFilesFragment();
                getFragmentManager().beginTransaction().replace(R.id.container, appListFragment).commit();
                adp.actionBar.setDisplayHomeAsUpEnabled(true);
            }
        });
        downloadingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces this list with a fresh one of the type adp.downloadType selects,
                // rebuilding it from the store.
                downloadedButton.setBackgroundResource(R.drawable.x86_dmz_right_tab);
                downloadingButton.setBackgroundResource(R.drawable.x86_dmz_left_tab_selected);
                DownloadedFilesFragment.showDownloaded = false;
                Fragment appListFragment;
                if (adp.downloadType == 0) {
                    appListFragment = new DownloadListFragment();
                } else {
                    appListFragment = new RecyclerDownloadFragment();
                }
                getFragmentManager().beginTransaction().replace(R.id.container, appListFragment).commit();
                adp.actionBar.setDisplayHomeAsUpEnabled(false);
            }
        });
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so listView exists; the items are the ones prepared in
        // onCreate.
        listView.setAdapter(adapter);
        adapter.setItems(this.downloadList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is registered on each resume and removed in onPause, so updates arrive
        // only while the list is on screen; broadcasts sent in between are not replayed.
        receiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("thrddm.main.activity:action_download_broad_cast");
        LocalBroadcastManager.getInstance(MainMapApp.getAppContext()).registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(MainMapApp.getAppContext()).unregisterReceiver(this.receiver);
        }
    }

    /** Through the app's context: a delayed retry may come after this list has left its screen. */
    private void resumeDownload(int position, String url, DownloadInfo item) {
        DownloadService.startDownload(MainMapApp.getAppContext(), position, url, item);
    }

    private void openFile(final DownloadInfo item) {
        // Hands only the file name to FileActions; the folder is not passed.
        FileActions.showFileActions(item.fileName);
    }



    /**
     * Receives status broadcasts for one task at a time; extra_position must index downloadList,
     * so for example 2 updates the third row.
     */
    final class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null || !action.equals("thrddm.main.activity:action_download_broad_cast")) {
                return;
            }
                int position = intent.getIntExtra("extra_position", -1);
                DownloadInfo downloadInfo = (DownloadInfo) intent.getSerializableExtra("extra_app_info");
                // A missing info or a missing position (default -1) drops the broadcast.
                if (downloadInfo == null || position == -1) {
                    return;
                }
                final DownloadInfo item = DownloadListFragment.this.downloadList.get(position);
                // Each case copies a different subset of fields: statuses 0, 3 and 6 take progress
                // and size, 1 and 4 take only the status, and 5 clears the size; any other status
                // is ignored.
                switch (downloadInfo.status) {
                    case 0:
                        item.status = 0;
                        item.progress = downloadInfo.progress;
                        item.sizeProgress = downloadInfo.sizeProgress;

                        // Child views exist only for visible rows: with the first visible row at
                        // 10 and position 12, child 2 is updated. Rows off screen keep only the
                        // new item fields.
                        if (listView.getFirstVisiblePosition() <= position && position <= listView.getLastVisiblePosition()) {
                            View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
                            AppAdapter.AppViewHolder holder = (AppAdapter.AppViewHolder) view.getTag();
                            holder.statusText.setText(item.getStatusText());
                            holder.downloadButton.setText(item.getButtonText());
                            holder.progressBar.setProgress(item.progress);
                            // Only status 0 also updates the percent text, so for example progress
                            // 42 shows "42%".
                            holder.percentText.setText(item.progress + "%");
                            holder.sizeText.setText(item.sizeProgress);
                        }
                        break;
                    case 3:
                        item.status = 3;
                        item.progress = downloadInfo.progress;
                        item.sizeProgress = downloadInfo.sizeProgress;

                        if (listView.getFirstVisiblePosition() <= position && position <= listView.getLastVisiblePosition()) {
                            View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
                            AppAdapter.AppViewHolder holder = (AppAdapter.AppViewHolder) view.getTag();
                            holder.sizeText.setText(item.sizeProgress);
                            holder.progressBar.setProgress(item.progress);
                            holder.statusText.setText(item.getStatusText());
                            holder.downloadButton.setText(item.getButtonText());
                        }
                        break;
                    case 1:
                        item.status = 1;
                        if (listView.getFirstVisiblePosition() <= position && position <= listView.getLastVisiblePosition()) {
                            View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
                            AppAdapter.AppViewHolder holder = (AppAdapter.AppViewHolder) view.getTag();
                            holder.statusText.setText(item.getStatusText());
                            holder.downloadButton.setText(item.getButtonText());
                        }
                        break;
                    case 4:
                        item.status = 4;
                        if (listView.getFirstVisiblePosition() <= position && position <= listView.getLastVisiblePosition()) {
                            View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
                            AppAdapter.AppViewHolder holder = (AppAdapter.AppViewHolder) view.getTag();
                            holder.statusText.setText(item.getStatusText());
                            holder.downloadButton.setText(item.getButtonText());
                        }
                        break;
                    case 5:
                        item.status = 5;
                        item.sizeProgress = "";
                        if (listView.getFirstVisiblePosition() <= position && position <= listView.getLastVisiblePosition()) {
                            View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
                            AppAdapter.AppViewHolder holder = (AppAdapter.AppViewHolder) view.getTag();
                            holder.statusText.setText(item.getStatusText());
                            holder.sizeText.setText("");
                            holder.downloadButton.setText(item.getButtonText());
                        }
                        // With "dm_retry" on, the task restarts after "dm_time" seconds; the
                        // default "60" gives 1000 * 60 = 60000 ms. A non-numeric setting makes
                        // parseInt throw, and each status-5 broadcast schedules its own retry.
                        if (SettingsStore.getBoolean(MainMapApp.getAppContext(), "dm_retry")) {

                            String secs = SettingsStore.getString(MainMapApp.getAppContext(), "dm_time", "60");
                            // Handler() binds to the current thread's looper; local broadcasts are
                            // delivered on the main thread, so the retry runs there.
                            Handler handler = new Handler();
                            int seconds = Integer.parseInt(secs);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    resumeDownload(position, item.url, item);
                                }
                            }, 1000 * seconds);

                        }
                        break;
                    case 6:

                        item.status = 6;
                        item.progress = downloadInfo.progress;
                        item.sizeProgress = downloadInfo.sizeProgress;

                        // A counter kept in settings runs 0, 1, 2, 3, 4; when it reads above 3,
                        // DownloadStarter starts and the counter goes back to 0, so starting from
                        // 0 the fifth status-6 broadcast triggers it.
                        int count=SettingsStore.getInt(context,"count_as");
                        if (count> 3) {
                            new DownloadStarter(adp.currentActivity).start();
                            SettingsStore.putInt(context, "count_as", 0);
                        }
                        else
                        {
                            SettingsStore.putInt(context, "count_as", count+1);
                        }

                        if (listView.getFirstVisiblePosition() <= position && position <= listView.getLastVisiblePosition()) {
                            View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
                            AppAdapter.AppViewHolder holder = (AppAdapter.AppViewHolder) view.getTag();
                            holder.downloadButton.setBackgroundResource(R.color.green);
                            // getResources needs the fragment to be attached, which holds while
                            // the receiver is registered between onResume and onPause.
                            holder.downloadButton.setTextColor(getResources().getColor(R.color.IndianRed));
                            holder.downloadButton.setTypeface(holder.downloadButton.getTypeface(), Typeface.BOLD);
                            holder.statusText.setText(item.getStatusText());
                            holder.downloadButton.setText(item.getButtonText());
                            holder.sizeText.setText(item.sizeProgress);
                            holder.progressBar.setProgress(item.progress);
                        }

                        break;
                }


            }

        }
}
