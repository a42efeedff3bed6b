/*
 * Browses external storage one folder at a time in a ListView, starting at its root. show loads
 * the current folder into files and the adapter in the same sorted order, so click positions index
 * files directly. A click enters a folder or opens a file, and back climbs to the parent until it
 * reaches the root. A long press records the file in selected and starts an action mode whose item
 * deletes it.
 */
package torrolor.face.downloader.fx.filemanager;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Environment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import torrolor.face.downloader.R;
import torrolor.face.downloader.myfmbar;

/**
 * The SD Card tab: browses the folders of external storage; a file opens with its type, and a
 * long press starts the host's action mode to delete it.
 */
public class SdCardFragment extends Fragment implements myfmbar.BackPressHandler,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ActionMode.Callback {

    private final File root = Environment.getExternalStorageDirectory();
    private File folder = root;
    /**
     * Snapshot of the folder on screen, reloaded by every show call; list positions index into it.
     */
    private File[] files;
    /**
     * Set by a long press before the action mode starts, because onCreateActionMode reads its
     * name.
     */
    private File selected;
    private TextView pathView;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_list, container, false);
        pathView = (TextView) view.findViewById(R.id.fm_path);
        listView = (ListView) view.findViewById(R.id.fm_list);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        show();
        return view;
    }

    private void show() {
        files = folder.listFiles();
        if (files == null) {
            // An unreadable folder is listed as empty.
            files = new File[0];
        }
        Arrays.sort(files);
        List<String> names = new ArrayList<String>();
        for (File file : files) {
            // Folders get a trailing slash. Sorting is by path, so folders and files are mixed
            // together.
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        pathView.setText(folder.getPath());
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (files[position].isDirectory()) {
            folder = files[position];
            show();
        } else {
            FileManagerTabs.open(getActivity(), files[position]);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        selected = files[position];
        myfmbar host = (myfmbar) getActivity();
        // The host keeps the mode it started, and onDestroyActionMode clears it again. Returning
        // true consumes the press, so no click follows.
        host.actionMode = host.startActionMode(this);
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.setTitle(selected.getName());
        mode.getMenuInflater().inflate(R.menu.fm_file_action, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Every menu item deletes. File.delete returns false for a non-empty folder, and the toast
        // then shows.
        if (selected.delete()) {
            show();
        } else {
            Toast.makeText(getActivity(), R.string.fm_not_deleted, Toast.LENGTH_SHORT).show();
        }
        // The mode ends whether or not the delete worked.
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        ((myfmbar) getActivity()).actionMode = null;
    }

    /** Back goes up one folder until the storage root. */
    @Override
    public boolean consumeBackPress() {
        // equals compares paths, so climbing up from any subfolder stops at the root.
        if (folder.equals(root)) {
            return false;
        }
        folder = folder.getParentFile();
        show();
        return true;
    }
}
