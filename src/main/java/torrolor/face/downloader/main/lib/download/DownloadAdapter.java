/*
 * Shows a list of DownloadItem entries by binding each one to a row layout in getView. Name, type
 * and URL go into three text views, while both icons and the last text are fixed. Android may pass
 * back an old row for reuse, and every field is set again on each call, so no stale values remain.
 */
package torrolor.face.downloader.main.lib.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import torrolor.face.downloader.R;
import torrolor.face.downloader.mobile.desing.titanic.AutofitTextView;

import java.util.ArrayList;

public final class DownloadAdapter  extends ArrayAdapter<DownloadItem> {
    public DownloadAdapter(Context context, ArrayList<DownloadItem> downloadItems) {
        // Resource id 0 is passed because getView inflates its own layout rather than the
        // adapter's default one.
        super(context, 0, downloadItems);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        DownloadItem downloadItem = getItem(position);
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.obx_radlay_webdlinkpop_adapter_item, parent, false);
        }

        ((ImageView)convertView.findViewById(R.id.icon)).setImageResource(R.drawable.download);
        ((TextView)convertView.findViewById(R.id.name)).setText(downloadItem.name);
        ((AutofitTextView)convertView.findViewById(R.id.sizeInfo)).setText(downloadItem.type);
        ((AutofitTextView)convertView.findViewById(R.id.status)).setText(downloadItem.url);
        ((AutofitTextView)convertView.findViewById(R.id.eta)).setText("Content");
        ((ImageView)convertView.findViewById(R.id.action)).setImageResource(R.drawable.download);

        return convertView;
    }
}
