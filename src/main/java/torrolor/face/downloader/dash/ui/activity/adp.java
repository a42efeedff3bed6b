/*
 * Hosts the download manager screen. It opens the task database, shows DownloadListFragment or
 * RecyclerDownloadFragment depending on the EXTRA_TYPE extra, and turns incoming URLs into stored
 * tasks. URLs arrive from the DM_ACTION "url" extra, the intent's data string, the "EXTRA_URL"
 * extra or the action-bar search box, and each valid one goes through startDownload. The fragments
 * reach the current activity, action bar, list type and database through static fields, so
 * onCreate must run before they call updateTitle or deleteDownload. Menu items swap the container
 * between the downloading and downloaded lists and keep DownloadedFilesFragment.showDownloaded in
 * step with it.
 */
package torrolor.face.downloader.dash.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import torrolor.face.downloader.MainMapApp;
import torrolor.face.downloader.R;
import torrolor.face.downloader.dash.Setting;
import torrolor.face.downloader.dash.model.DownloadInfo;
import torrolor.face.downloader.dash.service.DownloadService;
import torrolor.face.downloader.dash.store.DownloadDatabase;
import torrolor.face.downloader.dash.store.SettingsStore;
import torrolor.face.downloader.dash.ui.downloads.DownloadListFragment;
import torrolor.face.downloader.dash.ui.downloads.DownloadedFilesFragment;
import torrolor.face.downloader.dash.ui.downloads.RecyclerDownloadFragment;
import torrolor.face.downloader.main.bwhandler;
import torrolor.face.downloader.mydmbar;

import java.io.File;

public class adp extends AppCompatActivity {

    /**
     * Folder under the external storage root where files are saved, set once when the class loads.
     */
    public static File downloadDir;
    /**
     * Taken from the "agent" setting, falling back to the system http.agent property when that
     * setting is absent.
     */
    public static String userAgent;
    /**
     * Shared by every adp instance and by the static deleteDownload, and replaced on each
     * onCreate.
     */
    private static DownloadDatabase database;
    /**
     * The latest adp to run onCreate; showToast and DownloadListFragment's receiver use it as
     * their activity.
     */
    public static Activity currentActivity;
    /**
     * Set in onCreate; updateTitle and the fragments' tab buttons call it, so an adp must have
     * been created first.
     */
    public static ActionBar actionBar;
    public static String DM_ACTION="torrolor.face.downloader.DM";
    /**
     * 0 selects DownloadListFragment plus DownloadService, and any other value selects
     * RecyclerDownloadFragment; it is read from EXTRA_TYPE with a default of 0.
     */
    public static int downloadType;
    static {
        // Runs once at class load, so the application context from MainMapApp must already exist
        // by then.
        downloadDir = new File(Environment.getExternalStorageDirectory(), "DownloadVMIX");
        userAgent = SettingsStore.getString(MainMapApp.getAppContext(), "agent", System.getProperty("http.agent"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById looks up the ad container below.
        setContentView(R.layout.thrd_rad_activity_app_list);

        currentActivity = this;

        actionBar = getSupportActionBar();
        final Intent intent = getIntent();
        // Each new screen starts on the downloading list, so deleteDownload targets the "MT" table
        // until the downloaded list is opened.
        DownloadedFilesFragment.showDownloaded = false;
        downloadType = intent.getIntExtra("EXTRA_TYPE", 0);

        // On recreation the fragment manager restores the previous fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            Fragment appListFragment;
            if (downloadType == 0) {
                appListFragment = new DownloadListFragment();
            } else {
                appListFragment = new RecyclerDownloadFragment();
            }
            getFragmentManager().beginTransaction().replace(R.id.container, appListFragment).commit();
        }

        // The banner is shown only when the "adunit" setting is true; its unit id comes from the
        // "bnxer" preference, and it is pinned to the bottom of the R.id.getit layout.
        if (SettingsStore.getBoolean(this, "adunit")) {

            AdView adView = new AdView(this);
            adView.setAdUnitId(PreferenceManager.getDefaultSharedPreferences(this).getString("bnxer", null));
            adView.setAdSize(AdSize.BANNER);

            RelativeLayout layout = (RelativeLayout) findViewById(R.id.getit);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout.addView(adView, params);

            AdRequest adRequest =
                    new AdRequest.Builder()
                            .build();

            adView.loadAd(adRequest);
        }


        // The database must be opened before the intent handling below, because startDownload
        // inserts into it. It is kept in a static field so that deleteDownload uses the latest
        // instance; the one it replaces is closed.
        if (database != null) {
            database.helper.close();
        }
        database = new DownloadDatabase(this);
        database.open();
        getSupportActionBar().setTitle("MulTiThread DM");
        // A recreated screen has handled its intent already.
        if (savedInstanceState != null) {
            return;
        }
        try {
            // An intent without an action throws at equals, and the empty catch drops that, so
            // handling goes on to the data string.
            if (intent != null && intent.getAction().equals(DM_ACTION)) {
                String url= intent.getExtras().getString("url");
                startDownload(url);
                Toast.makeText(this, "MulTiThread\n:Download is Started :\n"+url, Toast.LENGTH_LONG)
                        .show();
            }
        } catch (Exception e) {
        }
        try {
        String downloadURL=getIntent().getDataString();
        if (downloadURL!=null)
        {
            // Only a URL that URLUtil accepts starts a task; any other data string just shows a
            // toast, and EXTRA_URL is then not read.
            if (URLUtil.isValidUrl(downloadURL)) {
                startDownload(downloadURL);
                Toast.makeText(this, "Download is Started :"+downloadURL, Toast.LENGTH_LONG)
                        .show();

            }
            else
                showToast("Invalid Content URL Downloading");

        }
        else
            throw new IllegalStateException("no data string");
            }
        catch (Exception e)
        {
            // EXTRA_URL is read when there is no data string or the data-URI block above throws.
            // A null "EXTRA_URL" throws here and is ignored.
            try {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    String url = extras.getString("EXTRA_URL");
                    if (!url.isEmpty()) {
                        if (URLUtil.isValidUrl(url)) {
                            startDownload(url);
                        }
                    }
                }
            }
            catch (Exception ignored)
            {

            }


        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.thrd_rad_menu_app_list, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setQueryHint("Enter URL For Download URL File");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // A valid submit starts the task and collapses the search field, while an invalid
                // one leaves the text in place; returning true marks the submit as handled.
                if(URLUtil.isValidUrl(s)) {
                    startDownload(s);
                searchView.clearFocus();
                searchView.onActionViewCollapsed();
                }
                else
                {
                    showToast("Error :Invalid URL");
                }

                return true;
            }
            @Override
            public boolean onQueryTextChange(String s) {

                return true;
            }
        });
        return true;
    }
    private static void showToast(String message)
    {
        // Uses the static currentActivity rather than an instance, so the toast shows on the
        // latest adp to run onCreate.
        Toast.makeText(currentActivity, message, Toast.LENGTH_SHORT).show();
    }

    private void startDownload(final String downloadPath) {
        // file name: last path segment without query, fragment or extra parameters
        String lastSegmentUrl=downloadPath.substring(downloadPath.lastIndexOf('/') + 1);
        String[] queryParts=lastSegmentUrl.split("\\?");
        String[] fragmentParts=queryParts[0].split("#");
        String[] paramParts=fragmentParts[0].split("&");
        String filename = paramParts[0];
        String appIcon = "http://icons.iconarchive.com/icons/hopstarter/sleek-xp-basic/64/Download-icon.png";
        // Inserts the row with the fixed icon URL and a last argument of 0; the returned id
        // decides whether anything else happens.
        long id=database.insertTask(filename, downloadPath,appIcon,0);

        // A return of -2 (URL already stored) skips the list refresh and does not start the service.
        if (id!=-2L) {
            // Read right after the insert so the id belongs to the new row; it becomes the
            // DownloadInfo id string.
            int insertedId = database.lastInsertId();
            Fragment appListFragment;
            if (downloadType == 0) {
                appListFragment = new DownloadListFragment();
            } else {
                // RecyclerDownloadFragment drives its downloads itself: it starts the new row.
                appListFragment = new RecyclerDownloadFragment();
                Bundle args = new Bundle();
                args.putString("start_url", downloadPath);
                appListFragment.setArguments(args);
            }
            // The list is rebuilt so that it shows the new row.
            getFragmentManager().beginTransaction().replace(R.id.container, appListFragment).commit();
            if (downloadType == 0) {
                // The position passed is database.count() - 1, the last index among the stored
                // rows; for example, 5 rows give position 4.
                DownloadService.startDownload(this, database.count() - 1, downloadPath,new DownloadInfo(String.valueOf(insertedId), filename, appIcon, downloadPath,0));
            }
        }
    }

    /**
     * Deletes a task row and its saved file. The row is in "COM" while the downloaded list is
     * showing, else in "MT". An empty path skips the file. Any exception,
     * including one from a null path, is swallowed after any deletes that already ran.
     */
    public static void deleteDownload(final int id, String fileName) {
        try {
            if (DownloadedFilesFragment.showDownloaded)
            {
                database.db.delete("COM", "_id" + "=" + id, null);
            }
            else
            {
                database.db.delete("MT", "_id" + "=" + id, null);
            }
            if (!fileName.isEmpty()) {
                // The path is built from the static downloadDir, the same folder files are saved
                // to.
                File downloadedFile = new File(adp.downloadDir + "/" + fileName);
                if (downloadedFile.exists()) {
                    downloadedFile.delete();
                }
             }
        }
        catch (Exception e)
        {
        }
    }

    public static void updateTitle(final String title) {
       // Appends a fixed suffix, so "Downloading Tasks" becomes "Downloading Tasks MultiThread DM
       // : "; actionBar must already be set by an adp's onCreate.
       actionBar.setTitle(title + " MultiThread DM : ");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle presses on the action bar items
        int id = item.getItemId();
        // Home and action_d both go back to the downloading list and reset showDownloaded; home
        // returns true at once, while action_d falls through to super.
        if (id == android.R.id.home) {
            DownloadedFilesFragment.showDownloaded = false;
            Fragment appListFragment;
            if (downloadType == 0) {
                appListFragment = new DownloadListFragment();
            } else {
                appListFragment = new RecyclerDownloadFragment();
            }
            getFragmentManager().beginTransaction().replace(R.id.container, appListFragment).commit();
            actionBar.setDisplayHomeAsUpEnabled(false);
            return true;
        }
        else if(id ==R.id.browser)
        {   PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("web_custom",true).commit();
            String startPage = SettingsStore.getString(this, "fb", "https://touch.facebook.com");

            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("web_u", startPage).commit();
            Intent browser = new Intent(this, bwhandler.class);
            startActivity(browser);

            return true;
        }
        else if (id == R.id.action_set)
            {

                Intent setting=new Intent(this, Setting.class);
                startActivity(setting);

        }
        else if(id==R.id.action_d)
        {
            DownloadedFilesFragment.showDownloaded = false;
            Fragment appListFragment;
            if (downloadType == 0) {
                appListFragment = new DownloadListFragment();
            } else {
                appListFragment = new RecyclerDownloadFragment();
            }
            getFragmentManager().beginTransaction().replace(R.id.container, appListFragment).commit();
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        else if(id==R.id.action_ded)
        {
            // Set before the fragment is shown so that deleteDownload removes rows from "COM"; the
            // up arrow is enabled so that home can return to the downloading list.
            DownloadedFilesFragment.showDownloaded = true;
            Fragment appListFragment = new DownloadedFilesFragment();
            getFragmentManager().beginTransaction().replace(R.id.container, appListFragment).commit();
            actionBar.setDisplayHomeAsUpEnabled(true);

        }
        else if(id==R.id.action_path)
        {
            showToast("Downloaded Files Save At SDCARD/DownloadVMIX");
        }
        else if(id==R.id.olddm)
        {

            showToast("OLD (NORMAL)Download Manager..Start");
            Intent mydm=new Intent(this, mydmbar.class);
            startActivity(mydm);

        }

        // Every item except home and browser ends here, including those already handled above.
        return super.onOptionsItemSelected(item);
    }

}
