/*
 * Binds a list of DownloadInfo entries to rows of a ListView-style list, each row showing name,
 * size, percent, status, a progress bar and a file-type icon. Rows are reused through a view
 * holder kept in the row's tag. The row's button forwards its click to itemClickListener. Tapping
 * the row opens a three-item dialog: open the file or show details, delete the task, or delete the
 * task with its file name passed on. After either delete, the entry leaves the list and every row
 * is redrawn. The static DownloadedFilesFragment.showDownloaded flag switches both the button
 * styling and the first dialog item.
 */
package torrolor.face.downloader.dash.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import torrolor.face.downloader.MainMapApp;
import torrolor.face.downloader.R;
import torrolor.face.downloader.dash.util.AppDetailDialog;
import torrolor.face.downloader.dash.util.FileOpener;
import torrolor.face.downloader.dash.asset.AssetUtils;
import torrolor.face.downloader.dash.asset.ResultCallback;
import torrolor.face.downloader.dash.model.DownloadInfo;
import torrolor.face.downloader.dash.service.DownloadService;
import torrolor.face.downloader.dash.ui.activity.adp;
import torrolor.face.downloader.dash.ui.downloads.DownloadedFilesFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppAdapter extends BaseAdapter {
    /**
     * Static, so one map is shared by every adapter instance; it is created in the static block
     * below.
     */
    public static Map<String, List<String>> pathIndex;
    /**
     * Optional; when it is null, button clicks do nothing.
     */
    public ResultCallback itemClickListener;
    /**
     * Owned by the adapter; it is refilled through setItems and shrunk by the delete actions in
     * the row dialog.
     */
    private List<DownloadInfo> items;

    public AppAdapter() {
        items = new ArrayList();
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to entries don't reach it. It
     * does not notify; callers call notifyDataSetChanged to redraw.
     */
    public final void setItems(List<DownloadInfo> entries) {
        items.clear();
        items.addAll(entries);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is just the position, so the ids of later rows shift by one when an entry above
        // them is removed.
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        AppViewHolder holder;
        final Context context = parent.getContext();
        // A null convertView means there is no row to reuse, so a new row is inflated and its
        // holder stored as the tag; otherwise the saved holder is reused and no further
        // findViewById calls are made.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.thrd_rad_item_app, parent, false);
            holder = new AppViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }
        final DownloadInfo info = items.get(position);
        holder.name.setText(info.fileName);
        holder.sizeText.setText(info.sizeProgress);
        // For example, progress 42 shows "42%".
        holder.percentText.setText(info.progress + "%");
        holder.statusText.setText(info.getStatusText());
        // Finished downloads get a highlighted action button
        if (DownloadedFilesFragment.showDownloaded) {
            holder.downloadButton.setBackgroundResource(R.color.green);
            holder.downloadButton.setTextColor(context.getResources().getColor(R.color.IndianRed));
            holder.downloadButton.setTypeface(holder.downloadButton.getTypeface(), Typeface.BOLD);
        }
        holder.progressBar.setProgress(info.progress);
        holder.downloadButton.setText(info.getButtonText());
        try {
            // If the extension comes back as "PDF", the lookup is "pdf.png", falling back to
            // "blank.png" when no such asset exists; any exception leaves the icon as it was.
            String extension = AssetUtils.getFileExtension(info.fileName).toLowerCase();
            String iconName = AssetUtils.assetExists(extension + ".png") ? extension + ".png" : "blank.png";
            holder.icon.setImageBitmap(AssetUtils.loadBitmap(iconName));
        } catch (Exception e) {
        }
        // Listeners are set again on each bind so they capture this row's current position and
        // entry rather than those of an earlier binding.
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                if (AppAdapter.this.itemClickListener != null) {
                    AppAdapter.this.itemClickListener.onItem(position, info);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // Parsed when the row is tapped, before the dialog opens, so a non-numeric id
                // throws here.
                final int downloadId = Integer.parseInt(info.id);
                final String fileName = info.fileName;
                String openOrInfo = DownloadedFilesFragment.showDownloaded ? "Open File" : context.getString(R.string.download_info_task);
                new AlertDialog.Builder(context).setItems(new String[]{openOrInfo, context.getString(R.string.download_delete_task), context.getString(R.string.download_delete_task_file)}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int index) {
                        // Indices follow the array order above: 0 opens the file or details, 1
                        // deletes the task, and 2 deletes it passing the file name.
                        if (index == 0) {
                            if (DownloadedFilesFragment.showDownloaded) {
                                // The path is the download directory and the file name joined by a
                                // slash; a null intent ends with an error toast instead.
                                Intent myIntent = FileOpener.getOpenIntent(adp.downloadDir + "/" + info.fileName);
                                if (myIntent == null) {
                                    Toast.makeText(MainMapApp.getAppContext(), "Error Open File", Toast.LENGTH_LONG).show();
                                    return;
                                } else {
                                    adp.currentActivity.startActivity(myIntent);
                                    return;
                                }
                            }
                            // Reached only when showDownloaded is false.
                            new AppDetailDialog(adp.currentActivity, info).show();
                            return;
                        } else if (index == 1) {
                            Toast.makeText(context, R.string.download_deleted_task_ok, Toast.LENGTH_LONG).show();
                            DownloadService.cancelDownload(context, info.url);
                            // An empty name is passed here, while the third option passes the file
                            // name; otherwise the two branches match.
                            adp.deleteDownload(downloadId, "");
                            // The entry bound to this row is removed, wherever it is now. The
                            // full refresh rebinds every row.
                            AppAdapter.this.items.remove(info);
                            AppAdapter.this.notifyDataSetChanged();
                            return;
                        } else if (index == 2) {
                            Toast.makeText(context, R.string.download_deleted_task_file_ok, Toast.LENGTH_LONG).show();
                            DownloadService.cancelDownload(context, info.url);
                            adp.deleteDownload(downloadId, fileName);
                            AppAdapter.this.items.remove(info);
                            AppAdapter.this.notifyDataSetChanged();
                        }
                    }
                }).create().show();
            }
        });
        return convertView;
    }

    static {
        pathIndex = new HashMap();
    }

    /**
     * Caches the row's child views, looked up once per inflated row, so rebinding only sets
     * values.
     */
    public static final class AppViewHolder {
        public Button downloadButton;
        public ImageView icon;
        public TextView name;
        public TextView percentText;
        public ProgressBar progressBar;
        public TextView sizeText;
        public TextView statusText;

        public AppViewHolder(View convertView) {
            this.icon = convertView.findViewById(R.id.ivIcon);
            this.name = convertView.findViewById(R.id.tvName);
            this.downloadButton = convertView.findViewById(R.id.btnDownload);
            this.sizeText = convertView.findViewById(R.id.tvDownloadPerSize);
            this.percentText = convertView.findViewById(R.id.percent);
            this.statusText = convertView.findViewById(R.id.tvStatus);
            this.progressBar = convertView.findViewById(R.id.progressBar);
        }
    }
}
