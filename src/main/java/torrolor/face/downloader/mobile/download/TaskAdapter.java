/*
 * Binds each DownloadInfo of the list passed to the constructor to a list row, reusing a recycled
 * row when there is one, and writes the task's name, progress, speed, finished and total size in
 * megabytes, and state name.
 */
package torrolor.face.downloader.mobile.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import torrolor.face.downloader.R;

import java.util.List;

/**
 * The rows of the single-connection download list: name, progress, speed, sizes and state.
 * add and remove change the list it was given.
 */
public final class TaskAdapter extends ArrayAdapter<DownloadInfo> {

    public TaskAdapter(Context context, List<DownloadInfo> tasks) {
        super(context, R.layout.x86_dmz_task_item, tasks);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; a new row is inflated without attaching it, because the
        // ListView attaches the returned row itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.x86_dmz_task_item, parent, false);
        DownloadInfo task = getItem(position);
        ((TextView) row.findViewById(R.id.taskName)).setText(task.fileName);
        ((ProgressBar) row.findViewById(R.id.taskProgress)).setProgress(task.progress);
        ((TextView) row.findViewById(R.id.taskSpeed)).setText(task.speed + " KB/s");
        ((TextView) row.findViewById(R.id.taskSize)).setText(String.format("%.2fM/%.2fM",
                task.finishedSize / 1048576f, Math.max(task.totalSize, 0) / 1048576f));
        ((TextView) row.findViewById(R.id.taskState)).setText(task.state.name());
        return row;
    }
}
