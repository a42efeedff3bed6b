/*
 * Binds a list of DownloadInfo entries to RecyclerView rows showing name, size, progress, status
 * and a file-type icon. Each holder gets its row-tap listener once, at creation. A tap finds its
 * entry from the holder's position at that moment, then offers details, delete task, or delete
 * task with the file name. Either delete drops the entry from items and redraws everything. The
 * row's button is rewired on each bind and forwards its position and entry to itemClickListener.
 */
package torrolor.face.downloader.dash.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import torrolor.face.downloader.R;
import torrolor.face.downloader.dash.util.AppDetailDialog;
import torrolor.face.downloader.dash.asset.AssetUtils;
import torrolor.face.downloader.dash.asset.ResultCallback;
import torrolor.face.downloader.dash.model.DownloadInfo;
import torrolor.face.downloader.dash.service.DownloadService;
import torrolor.face.downloader.dash.ui.activity.adp;

import java.util.ArrayList;
import java.util.List;

public final class RecyclerAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set from the tapped view just before the dialog is built, then read by the dialog's listener
     * for toasts and cancelling.
     */
    private Context context;
    public ResultCallback itemClickListener;
    /**
     * Public and mutable; callers that change it directly need to call notifyDataSetChanged
     * themselves.
     */
    public List<DownloadInfo> items;

    public RecyclerAppAdapter() {
        items = new ArrayList();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.thrd_rad_item_app, parent, false);
        final RecyclerAppViewHolder holder = new RecyclerAppViewHolder(view);
        // Set once per holder rather than on each bind, so it reads getLayoutPosition at click
        // time to find the entry the holder currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                context = v.getContext();
                final DownloadInfo info = items.get(holder.getLayoutPosition());
                // A non-numeric id throws here, before any dialog appears.
                final int downloadId = Integer.parseInt(info.id);
                final String fileName = info.fileName;
                (new AlertDialog.Builder(context)).setItems(new String[]{context.getString(R.string.download_info_task), context.getString(R.string.download_delete_task), context.getString(R.string.download_delete_task_file)}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int index) {
                        // Indices match the array order: 0 shows details, 1 deletes the task, and
                        // 2 deletes it passing the file name.
                        if (index == 0) {
                            (new AppDetailDialog(adp.currentActivity, info)).show();
                        } else if (index == 1) {
                            Toast.makeText(context, R.string.download_deleted_task_ok, Toast.LENGTH_LONG).show();
                            DownloadService.cancelDownload(context, info.url);
                            // Unlike the third option, this passes an empty file name.
                            adp.deleteDownload(downloadId, "");
                            // The entry the dialog was opened for is removed, wherever it is now.
                            items.remove(info);
                            notifyDataSetChanged();
                        } else if (index == 2) {
                            Toast.makeText(context, R.string.download_deleted_task_file_ok, Toast.LENGTH_LONG).show();
                            DownloadService.cancelDownload(context, info.url);
                            adp.deleteDownload(downloadId, fileName);
                            items.remove(info);
                            notifyDataSetChanged();
                        }

                    }
                }).create().show();
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final RecyclerAppViewHolder holder = (RecyclerAppViewHolder) viewHolder;
        final DownloadInfo info = items.get(position);
        holder.name.setText(info.fileName);
        holder.sizeText.setText(info.sizeProgress);
        // For example, progress 75 sets the bar to 75 and shows "75%".
        holder.progressBar.setProgress(info.progress);
        holder.percentText.setText(info.progress + "%");
        holder.statusText.setText(info.getStatusText());
        holder.downloadButton.setText(info.getButtonText());

        try {
            // The extension is lowercased, so "ZIP" becomes "zip.png"; "blank.png" stays when no
            // such asset exists, and any exception leaves the holder's previous icon in place.
            String extension = AssetUtils.getFileExtension(info.fileName).toLowerCase();
            String iconName = "blank.png";
            if (AssetUtils.assetExists(extension + ".png")) {
                iconName = extension + ".png";
            }

            holder.icon.setImageBitmap(AssetUtils.loadBitmap(iconName));
        } catch (Exception e) {
        }

        // Replaced on each bind; the position is the one at bind time, unlike the row tap, which
        // reads it at click time.
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItem(position, info);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row's child views, found once when the holder is created.
     */
    public static final class RecyclerAppViewHolder extends RecyclerView.ViewHolder {
        public Button downloadButton;
        public ImageView icon;
        public TextView name;
        public TextView percentText;
        public ProgressBar progressBar;
        public TextView sizeText;
        public TextView statusText;

        public RecyclerAppViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.ivIcon);
            name = (TextView) view.findViewById(R.id.tvName);
            downloadButton = (Button) view.findViewById(R.id.btnDownload);
            sizeText = (TextView) view.findViewById(R.id.tvDownloadPerSize);
            percentText = (TextView) view.findViewById(R.id.percent);
            statusText = (TextView) view.findViewById(R.id.tvStatus);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }
}
