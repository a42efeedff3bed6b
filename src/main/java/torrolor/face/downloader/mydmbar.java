/*
 * Shows a download manager screen with two lists: tasks in progress, which can include finished
 * ones not yet removed, and finished tasks read from the "download" table. onCreate builds both
 * lists, may start a download from the intent's data URL, then loads pending tasks from
 * DownloadManager and registers a TaskCallback for each unfinished one. The callbacks write into
 * the same DownloadInfo objects the lists show and post adapter refreshes to the UI thread, moving
 * a task to the finished list when it completes. Row taps and long presses open, pause, resume or
 * delete tasks, while swipes, tab buttons and the options menu switch tabs, change the stored user
 * agent or navigate elsewhere. Banner and interstitial ads load only when the "adunit" preference
 * is true.
 */
package torrolor.face.downloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import torrolor.face.downloader.dash.ui.activity.adp;
import torrolor.face.downloader.dash.util.FileOpener;
import torrolor.face.downloader.mobile.AppPrefs;
import torrolor.face.downloader.mobile.download.DatabaseHelper;
import torrolor.face.downloader.mobile.download.DownloadInfo;
import torrolor.face.downloader.mobile.download.DownloadLauncher;
import torrolor.face.downloader.mobile.download.DownloadListener;
import torrolor.face.downloader.mobile.download.DownloadManager;
import torrolor.face.downloader.mobile.download.DownloadState;
import torrolor.face.downloader.mobile.download.DownloadTask;
import torrolor.face.downloader.mobile.download.TaskAdapter;
import torrolor.face.downloader.mobile.scrnx.AdErrorListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class mydmbar extends Activity {
    /**
     * Absolute path of the DownloadVMIX folder on external storage, computed once when the class
     * is first loaded.
     */
    public static final String downloadDir = Environment.getExternalStorageDirectory().getPath() + "/DownloadVMIX";
    SharedPreferences prefs;

    // pendingTasks 保存下载中的任务（包括下载完成未删除的）
    List<DownloadInfo> pendingTasks;

    /**
     * Passed to finishedAdapter; row handlers index it by list position, so it must stay in the
     * same order as the adapter's rows.
     */
    List<DownloadInfo> finishedTasks;

    /**
     * Refreshed from TaskCallback methods through runOnUiThread, and from the row handlers after
     * deletes.
     */
    TaskAdapter downloadingAdapter;

    TaskAdapter finishedAdapter;
    private InterstitialAd interstitialAd;

    private Button downloadingTab;
    private Button downloadedTab;

    // 正在下载的文件
    private ListView downloadingList;

    // 下载完成的文件
    private ListView finishedList;
    /**
     * X position saved on ACTION_DOWN and compared with the ACTION_UP position to pick a tab.
     */
    private float touchStartX;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because the listeners and dialogs created below use it as their Context.
        context = this;
        setContentView(R.layout.x86_dmz_list);
        downloadingTab = (Button) findViewById(R.id.buttonDownloading);
        downloadedTab = (Button) findViewById(R.id.buttonDownloaded);

        // true shows the finished list and false shows the in-progress list; both buttons go
        // through showTab.
        downloadedTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mydmbar.this.showTab(true);
            }
        });
        downloadingTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mydmbar.this.showTab(false);
            }
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        downloadingList = (ListView) findViewById(R.id.downloadingListView);
        finishedList = (ListView) findViewById(R.id.downloadedListView);
        // The "isDownloaded" extra picks the starting tab and defaults to false, the in-progress
        // list; this only changes visibility, so it can run before the adapters exist.
        showTab(getIntent().getBooleanExtra("isDownloaded", false));
        // 从数据库读取已完成的任务
        DatabaseHelper dbHelper = DownloadManager.getInstance(context).dbHelper;
        List<DownloadInfo> finishedInfos = new ArrayList<DownloadInfo>();
        // Columns are read back by index in this exact order, 0 for url through 7 for totalSize;
        // only rows whose stored state name is FINISHED are returned, newest first by _id.
        Cursor cursor = dbHelper.getReadableDatabase().query("download",
                new String[]{"url", "downloadState", "filepath", "filename", "title", "thumbnail", "finishedSize", "totalSize"},
                "downloadState='FINISHED'", null, null, null, "_id desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The constructor takes url, filepath, filename, title and thumbnail, which are
                // cursor columns 0, 2, 3, 4 and 5, skipping the state column at 1.
                DownloadInfo info = new DownloadInfo(cursor.getString(0), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5));
                // The state is stored as the enum constant's name, so "FINISHED" becomes
                // DownloadState.FINISHED through valueOf.
                info.state = DownloadState.valueOf(cursor.getString(1));
                info.finishedSize = cursor.getInt(6);
                info.totalSize = cursor.getInt(7);
                finishedInfos.add(info);
            }
            cursor.close();
        }
        finishedTasks = finishedInfos;
        finishedAdapter = new TaskAdapter(this, finishedTasks);
        // The banner is built in code and pinned to the bottom of the dls layout; its unit id
        // comes from the "bnxer" preference.
        if(AppPrefs.getBoolean(this,"adunit",false)) {
            AdView adView = new AdView(this);
            adView.setAdUnitId(AppPrefs.getString(this,"bnxer"));
            adView.setAdSize(AdSize.SMART_BANNER);
            RelativeLayout layout = (RelativeLayout)findViewById(R.id.dls);
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout.addView(adView, adParams);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        finishedList.setAdapter(finishedAdapter);
        finishedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes finishedTasks directly, which works because it is the list
                // behind finishedAdapter.
                openTask(finishedTasks.get(position));
            }
        });
        // 已下载完成任务的长按监听器
        finishedList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                // Choice 0 removes only the download record; choice 1 also removes the downloaded
                // file.
                String[] items = new String[]{context.getString(R.string.x86_dmz_delete_task), context.getString(R.string.x86_dmz_delete_task_file)};
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 删除任务
                        if (which == 0) {
                            Toast.makeText(context, R.string.x86_dmz_deleted_task_ok, Toast.LENGTH_LONG).show();
                            // 从数据库删除下载记录
                            DownloadManager.getInstance(context).deleteTask(finishedTasks.get(position));
                            // 从列表删除下载记录，并刷新列表
                            finishedTasks.remove(position);
                            finishedAdapter.notifyDataSetChanged();
                            // 删除任务和文件
                        } else if (which == 1) {
                            Toast.makeText(context, R.string.x86_dmz_deleted_task_file_ok, Toast.LENGTH_LONG).show();
                            // The record and the file are both deleted through
                            // finishedTasks.get(position), so the element is removed from the list
                            // only after both calls.
                            DownloadManager.getInstance(context).deleteTask(finishedTasks.get(position));
                            // 删除文件
                            DownloadManager.getInstance(context).deleteTaskFile(finishedTasks.get(position));
                            // 从第二个列表中删除，并更新列表
                            finishedTasks.remove(position);
                            finishedAdapter.notifyDataSetChanged();
                        }

                    }
                });
                builder.create().show();
                // 返回true不触发onItemClick事件，否则松开同时会触发onItemClick
                return true;
            }
        });
        // A VIEW URL's download starts before the tasks are loaded, so it is listed at once. A
        // recreated screen has started it already.
        try {
            // Null when the activity was started without a data URI, for example from the menu
            // reload below.
            String url = getIntent().getDataString();
            if (url != null && savedInstanceState == null) {
                // URLUtil.isValidUrl only checks for a known URL scheme prefix; anything else
                // shows a toast and starts nothing.
                if (URLUtil.isValidUrl(url)) {
                    DownloadLauncher.launch(url,mydmbar.this);
                    Toast.makeText(context, "Download is Started :" + url, Toast.LENGTH_LONG).show();

                } else {
                    showToast("Invalid Content URL Downloading");
                }
            }
        } catch (Exception e) {

        }
        // The same list object is given to downloadingAdapter and to the TaskCallback
        // registrations below, so state changes written by callbacks show up on the next refresh.
        pendingTasks = DownloadManager.getInstance(context).loadTasks();
        downloadingAdapter = new TaskAdapter(this, pendingTasks);
        downloadingList.setAdapter(downloadingAdapter);
        // 正在下载的的列表的单击监听器
        downloadingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tap acts on the task's current state: FINISHED opens it, DOWNLOADING pauses
                // it, FAILED and PAUSE resume it through continueTask, and INITIALIZE or any other
                // state does nothing.
                DownloadInfo task = pendingTasks.get(position);
                switch (task.state) {
                    case FINISHED:
                        // 完成的任务，打开文件
                        openTask(task);
                        break;
                    case DOWNLOADING:
                        // 下载中的任务，暂停下载
                        showToast(getString(R.string.x86_dmz_msg_bt_p) + ":\n"+ task.fileName);
                        DownloadManager manager = DownloadManager.getInstance(context);
                        // Only a task that has an entry in runningTasks can be paused; the flags
                        // are set on its DownloadTask, while the row's state is left as
                        // DOWNLOADING until TaskCallback.onPause or onStop sets PAUSE.
                        if (manager.runningTasks.containsKey(task)) {
                            DownloadTask runningTask = manager.runningTasks.get(task);
                            runningTask.paused = true;
                            runningTask.running = false;
                        }
                        break;
                    case FAILED:
                        showToast(getString(R.string.x86_dmz_msg_bt_c) + ":\n"+ task.fileName);
                        DownloadManager.getInstance(context).continueTask(task);
                        break;
                    case PAUSE:
                        DownloadManager.getInstance(context).continueTask(task);
                        showToast(getString(R.string.x86_dmz_msg_bt_c) + ":\n"+ task.fileName);
                        break;
                    default:
                        break;
                }
            }
        });
        // 正在下载列表的长按监听器
        downloadingList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                // The row's task is taken now: a download that finishes while the dialog is
                // open leaves this list.
                final DownloadInfo task = pendingTasks.get(position);
                String[] items = new String[]{context.getString(R.string.x86_dmz_delete_task), context.getString(R.string.x86_dmz_delete_task_file)};
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 删除任务
                        if (which == 0) {
                            // Deletes here work on the task object captured above and remove it by
                            // equality rather than by index.
                            Toast.makeText(context, R.string.x86_dmz_deleted_task_ok, Toast.LENGTH_LONG).show();
                            // 从数据库删除下载记录
                            DownloadManager.getInstance(context).deleteTask(task);
                            // 从列表删除下载记录，并刷新列表
                            pendingTasks.remove(task);
                            downloadingAdapter.notifyDataSetChanged();
                            // 删除任务和文件
                        } else if (which == 1) {
                            Toast.makeText(context, R.string.x86_dmz_deleted_task_file_ok, Toast.LENGTH_LONG).show();
                            // deleteTask runs before deleteTaskFile, and the task leaves
                            // pendingTasks only after both calls.
                            DownloadManager.getInstance(context).deleteTask(task);
                            // 删除文件
                            DownloadManager.getInstance(context).deleteTaskFile(task);
                            // 从第二个列表中删除，并更新列表
                            pendingTasks.remove(task);
                            downloadingAdapter.notifyDataSetChanged();
                        }

                    }
                });
                builder.create().show();
                // 返回true不触发onItemClick事件，否则松开同时会触发onItemClick
                return true;
            }
        });
        // Finished tasks in pendingTasks get no listener because their rows no longer change;
        // every other task gets its own TaskCallback bound to its DownloadInfo.
        for (DownloadInfo task : pendingTasks) {
            if (!task.state.equals(DownloadState.FINISHED)) {
                DownloadManager.getInstance(context).registerListener(task,new TaskCallback(task));
            }
        }
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // On the first creation ever, "first_time" is missing, so it is stored as true and no
        // interstitial is loaded; every later creation loads one when "adunit" is set. commit()
        // writes the flag synchronously.
        if (!settings.getBoolean("first_time", false)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("first_time", true);
            editor.commit();
        } else {
            if(AppPrefs.getBoolean(context,"adunit",false)) {
                // The interstitial unit id comes from the "fullxer" preference; the ad is shown as
                // soon as it loads, and the show is tracked as an ADS event.
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(AppPrefs.getString(context,"fullxer"));
                interstitialAd.setAdListener(new AdErrorListener(this) {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                            ((MainMapApp)getApplication()).trackEvent(mydmbar.this, "ADS", "INTERSTITIAL", "SUCCESS");
                        }
                    }
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }
                });

                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Receives only touches that no child view consumed. A rightward swipe shows the
        // in-progress tab and anything else shows the finished tab: down at x=100 and up at x=300
        // gives in-progress, while down and up both at x=300 gives finished. Every event is
        // reported as handled.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                float touchEndX = event.getX();
                // Left-to-Right swipe action
                if (touchStartX < touchEndX) {
                    showTab(false);
                } else {
                    showTab(true);
                }
                break;
        }
        return true;
    }

    @Override
    public void onStart() {
        // Paired with reportStop in onStop so the application sees each visible period of this
        // screen.
        super.onStart();
        ((MainMapApp) getApplication()).reportStart(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        ((MainMapApp) getApplication()).reportStop(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {


            case R.id.menu_home:

                // "DMHOME" defaults to true, which opens roundZone; false opens SplashScreen
                // instead.
                if (AppPrefs.getBoolean(context, "DMHOME", true)) {
                    Intent intent = new Intent(mydmbar.this, roundZone.class);
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(mydmbar.this, SplashScreen.class);
                    startActivity(intent);
                }
                return true;
            case R.id.menu_dload:
                Toast.makeText(mydmbar.this, R.string.refresh, Toast.LENGTH_SHORT).show();
                // Reload starts this activity again with isDownloaded false, which selects the
                // in-progress tab.
                Intent reload = new Intent(this, mydmbar.class);
                reload.putExtra("isDownloaded", false);
                startActivity(reload);
                return true;
            case R.id.menu_link:
                Toast.makeText(mydmbar.this, "Save Location Path : SDCARD/DownloadVMIX", Toast.LENGTH_LONG).show();
                return true;

            case R.id.menu_user:
                // agentNames and the useragents array are matched by index, so the array needs at
                // least four entries; the chosen string is stored under the "agent" preference.
                final String[] agentNames = new String[]{"Windows OS", "Android OS", "Iphone OS", "Crome Plus"};
                final String[] userAgents = getResources().getStringArray(R.array.useragents);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("UserAgent For Downloader Mangr.");
                builder.setItems(agentNames, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        AppPrefs.putString(context, "agent", userAgents[item]);
                        Toast.makeText(mydmbar.this, "Succesfully Change Useragent Setting", Toast.LENGTH_SHORT).show();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                return true;
            case R.id.multidm:
                // Opens adp with EXTRA_TYPE set to 0.
                Intent multiThread = new Intent(this, adp.class);
                multiThread.putExtra("EXTRA_TYPE", 0);
                startActivity(multiThread);
                Toast.makeText(context, "Latest MultiThread Download Manager Started", Toast.LENGTH_SHORT).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Short toast built on the saved context; used for the pause and resume messages and the
     * invalid URL message.
     */
    public final void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Swaps only the tab backgrounds and list visibility; the lists and adapters keep their data.
     */
    private void showTab(boolean showDownloaded) {
        if (showDownloaded) {
            downloadedTab.setBackgroundResource(R.drawable.x86_dmz_right_tab_selected);
            downloadingTab.setBackgroundResource(R.drawable.x86_dmz_left_tab);
            finishedList.setVisibility(View.VISIBLE);
            downloadingList.setVisibility(View.GONE);

        } else {

            downloadedTab.setBackgroundResource(R.drawable.x86_dmz_right_tab);
            downloadingTab.setBackgroundResource(R.drawable.x86_dmz_left_tab_selected);
            finishedList.setVisibility(View.GONE);
            downloadingList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the tab is updated from the new intent; getIntent() still returns the original
        // intent because setIntent is not called.
        showTab(intent.getBooleanExtra("isDownloaded", false));
        super.onNewIntent(intent);
    }

    /**
     * Bound to a single DownloadInfo that is also an element of pendingTasks. Each method writes
     * that object's fields on the calling thread, then posts notifyDataSetChanged to the UI
     * thread, since adapters and list views must be changed there.
     */
    final class TaskCallback implements DownloadListener {
        DownloadInfo task;

        public TaskCallback(DownloadInfo task) {
            this.task = task;
        }

        @Override
        public void onStart() {
            task.state = DownloadState.INITIALIZE;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    downloadingAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onProgress(int currentSize, int allSize, int speed) {
            task.state = DownloadState.DOWNLOADING;
            task.finishedSize = currentSize;
            task.totalSize = allSize;
            // The multiply is done in long so large sizes do not overflow int: 30,000,000 bytes of
            // 100,000,000 gives 3,000,000,000 before the divide, which exceeds int range, yet
            // yields 30 here.
            task.progress = (int) (currentSize * 100L / allSize);
            task.speed= speed;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    downloadingAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onFinish(String filepath) {
            task.state = DownloadState.FINISHED;
            // finishedSize is copied from totalSize so the finished row shows a complete size and
            // 100 percent.
            task.finishedSize = task.totalSize;
            task.progress = 100;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    downloadingAdapter.notifyDataSetChanged();
                    // The task is added to the finished list and then removed from the in-progress
                    // one, so the row moves between tabs.
                    finishedAdapter.add(task);
                    downloadingAdapter.remove(task);
                }
            });
        }

        @Override
        public void onFailure() {
            task.state = DownloadState.FAILED;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    downloadingAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onPause() {
            task.state = DownloadState.PAUSE;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    downloadingAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onStop() {
            // A stopped download is shown as PAUSE, the same as onPause, so a later tap resumes it
            // through continueTask.
            task.state = DownloadState.PAUSE;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    downloadingAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 打开下载完成的文件
     *
     * @param task
     */
    public final void openTask(final DownloadInfo task) {
        // The full path joins the stored directory and file name with "/".
        final String	filePath = task.filePath + "/" + task.fileName;
        String[] items = new String[]{getString(R.string.openf), getString(R.string.sharef), "Extra Tool (File Manager)","File Save Location"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Action");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // The dialog is dismissed before acting, so each choice starts from a closed
                // dialog.
                dialog.dismiss();
                switch (which) {
                    case 0:
                        // 打开下载好的文件
                        Intent intent = FileOpener.getOpenIntent(filePath);
                        if (intent == null) {
                            Toast.makeText(context, R.string.filenexi, Toast.LENGTH_LONG).show();
                        } else {
                            context.startActivity(intent);
                        }
                        break;
                    case 1: {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("*/*");
                        // The file is shared as a file URI built from the same joined path used
                        // for opening.
                        final	Uri uri = Uri.fromFile(new File(filePath));

                        // The subject is the "FSS" preference, empty by default, followed by
                        // app_browser; the text is the "FST" preference, which defaults to
                        // app_browser.
                        share.putExtra(Intent.EXTRA_SUBJECT, AppPrefs.getString(context, "FSS", "")+getResources().getString(R.string.app_browser));
                        share.putExtra(Intent.EXTRA_TEXT, AppPrefs.getString(context, "FST",getResources().getString(R.string.app_browser)) +  "\n Watch Unlimited Music On App");
                        share.putExtra(Intent.EXTRA_STREAM, uri);

                        startActivity(Intent.createChooser(share, "Share File!"+task.fileName));
                    }
                    break;
                 case 2: {
                        // Opens myfmbar with no extras, so it does not receive this task's path.
                        Intent fileManager = new Intent(mydmbar.this, myfmbar.class);
                            startActivity(fileManager);
                    }
                    break;
                    case 3: {
                        // Shows the full joined path of the finished file.
                        Toast.makeText(context, "File Save Path is :"+ filePath, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
            }
        });
        builder.show();
    }
}
