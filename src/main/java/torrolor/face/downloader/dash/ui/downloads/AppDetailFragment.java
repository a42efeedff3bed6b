/*
 * Shows one download's file name in a detail layout. newInstance stores the DownloadInfo in the
 * arguments bundle, onCreate reads it back, and onCreateView binds the views. onActivityCreated
 * runs after both, fills in the name and hides the progress bar.
 */
package torrolor.face.downloader.dash.ui.downloads;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import torrolor.face.downloader.R;
import torrolor.face.downloader.dash.model.DownloadInfo;

public final class AppDetailFragment extends Fragment {
    private DownloadInfo appInfo;

    ImageView iconView;
    TextView nameView;
    Button downloadButton;
    ProgressBar progressBar;

    public static AppDetailFragment newInstance(DownloadInfo appInfo) {
        AppDetailFragment f = new AppDetailFragment();
        Bundle args = new Bundle();
        // Arguments are kept when the system recreates the fragment, so the info survives where a
        // constructor parameter would not.
        args.putSerializable("EXTRA_APPINFO", appInfo);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appInfo = (DownloadInfo)getArguments().getSerializable("EXTRA_APPINFO");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.thrd_rad_fragment_app_detail, container, false);
        iconView = (ImageView)view.findViewById(R.id.ivIcon);
        nameView = (TextView)view.findViewById(R.id.tvName);
        downloadButton = (Button)view.findViewById(R.id.btnDownload);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        nameView.setText(appInfo.fileName);
        // Only the name and the progress bar are set here; the icon and the button keep their
        // layout state.
        progressBar.setVisibility(View.GONE);

    }
}
