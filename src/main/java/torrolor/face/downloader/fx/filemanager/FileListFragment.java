/*
 * Groups the regular files of the DownloadVMIX folder under external storage into five kinds by
 * MIME type. It shows either a count for each kind or the files of one opened kind. scan fills
 * kinds, show turns kinds and openKind into list rows, and clicks and back presses move openKind
 * between -1 and a kind index. The folder is scanned again when a new view is built after
 * needsRefresh is set, or when the tab becomes visible while it has a view.
 */
package torrolor.face.downloader.fx.filemanager;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import torrolor.face.downloader.R;
import torrolor.face.downloader.myfmbar;

/**
 * The Category tab: the files of the download folder grouped by kind (the rows of
 * R.array.fm_kinds); a kind lists its files, and a file opens with its type.
 */
public class FileListFragment extends Fragment
        implements myfmbar.BackPressHandler, AdapterView.OnItemClickListener {

    private static final String FOLDER = "DownloadVMIX";

    /** Set when the tab had no view to rebuild: the next view scans the folder again. */
    public boolean needsRefresh;
    /**
     * One list per row of R.array.fm_kinds, indexed as kindOf numbers them; it is kept across view
     * rebuilds.
     */
    private List<List<File>> kinds;
    /**
     * -1 shows the kinds; any other value is the index of the kind whose files are listed. It is
     * kept across scans.
     */
    private int openKind = -1;
    private TextView pathView;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_list, container, false);
        pathView = (TextView) view.findViewById(R.id.fm_path);
        listView = (ListView) view.findViewById(R.id.fm_list);
        listView.setOnItemClickListener(this);
        // kinds lives as long as the fragment instance, so a rebuilt view reuses the last scan
        // unless needsRefresh asks for a new one.
        if (kinds == null || needsRefresh) {
            scan();
        }
        needsRefresh = false;
        show();
        return view;
    }

    public boolean isReady() {
        // show writes to the views made in onCreateView, so a visibility change that comes before
        // them is left to the next onCreateView.
        return getView() != null;
    }

    /** Coming into view, the tab scans again, so files downloaded or deleted meanwhile show. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isReady()) {
            scan();
            show();
        }
    }

    private void scan() {
        kinds = new ArrayList<List<File>>();
        // fm_kinds must have at least five rows, because kindOf returns indexes up to 4.
        int count = getResources().getStringArray(R.array.fm_kinds).length;
        for (int i = 0; i < count; i++) {
            kinds.add(new ArrayList<File>());
        }
        File[] files = new File(Environment.getExternalStorageDirectory(), FOLDER).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    // Directories are skipped, so only files are counted.
                    kinds.get(kindOf(file)).add(file);
                }
            }
        }
    }

    /** The row of R.array.fm_kinds: video, music, pictures, documents, other. */
    private static int kindOf(File file) {
        String type = FileManagerTabs.typeOf(file);
        if (type == null) {
            return 4;
        } else if (type.startsWith("video/")) {
            return 0;
        } else if (type.startsWith("audio/")) {
            return 1;
        } else if (type.startsWith("image/")) {
            return 2;
        } else if (type.startsWith("text/")
                || type.matches("application/(pdf|msword|vnd\\.ms-.*|.*document.*)")) {
            return 3;
        }
        return 4;
    }

    private void show() {
        String[] names = getResources().getStringArray(R.array.fm_kinds);
        List<String> rows = new ArrayList<String>();
        if (openKind < 0) {
            pathView.setText(FOLDER);
            for (int i = 0; i < names.length; i++) {
                // Each kind row is the kind's name followed by its file count in parentheses.
                rows.add(names[i] + " (" + kinds.get(i).size() + ")");
            }
        } else {
            pathView.setText(FOLDER + " / " + names[openKind]);
            for (File file : kinds.get(openKind)) {
                rows.add(file.getName());
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (openKind < 0) {
            // The clicked position is the kind index, because kind rows are listed in fm_kinds
            // order.
            openKind = position;
            show();
        } else {
            // Here position indexes the opened kind's files, in the same sorted order that show
            // listed them.
            FileManagerTabs.open(getActivity(), kinds.get(openKind).get(position));
        }
    }

    /** Back leaves an open kind first. */
    @Override
    public boolean consumeBackPress() {
        if (openKind < 0) {
            // false lets the host handle back itself.
            return false;
        }
        openKind = -1;
        show();
        return true;
    }
}
