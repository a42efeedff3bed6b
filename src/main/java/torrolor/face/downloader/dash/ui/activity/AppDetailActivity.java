/*
 * Shows the detail screen for one download: it reads the DownloadInfo passed in the launching
 * intent, hosts an AppDetailFragment built from it, and titles the action bar with that entry's
 * file name.
 */
package torrolor.face.downloader.dash.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import torrolor.face.downloader.R;
import torrolor.face.downloader.dash.model.DownloadInfo;
import torrolor.face.downloader.dash.ui.downloads.AppDetailFragment;

public class AppDetailActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView( R.layout.thrd_rad_activity_app_detail);
        DownloadInfo appInfo = (DownloadInfo)this.getIntent().getSerializableExtra("EXTRA_APPINFO");
        // Only on first creation; after recreation the fragment manager restores the fragment, and
        // this transaction would replace it.
        if(savedInstanceState == null) {
            this.getSupportFragmentManager().beginTransaction().replace(R.id.container, AppDetailFragment.newInstance(appInfo)).commit();
        }

        this.getSupportActionBar().setTitle(appInfo.fileName);
    }

}
