/*
 * Queues one download. When the icon URL or the name is empty, it fills in a default icon or a
 * name taken from the URL. It then stores the task in the local database and starts
 * DownloadService for it, unless that URL is already stored. The database helper is closed on both
 * the success and the error path, and a toast reports the outcome either way.
 */
package torrolor.face.downloader.dash.launch;

import android.content.Context;
import android.widget.Toast;

import torrolor.face.downloader.MainMapApp;
import torrolor.face.downloader.dash.model.DownloadInfo;
import torrolor.face.downloader.dash.service.DownloadService;
import torrolor.face.downloader.dash.store.DownloadDatabase;

public final class DownloadLauncher {

  public static void start(String url, Context context, String imgurl, String name) {
    DownloadDatabase database = new DownloadDatabase(context);
    try {
      database.open();
      if (imgurl.isEmpty()) {
        imgurl = "http://icons.iconarchive.com/icons/hopstarter/sleek-xp-basic/64/Download-icon.png";
      }

      if (name.isEmpty()) {
        try {
          // Keeps the last path segment and cuts it at the first '?', '#' or '&'. For example
          // "dir/video.mp4?x=1#y" gives "video.mp4".
          name = url.substring(url.lastIndexOf('/') + 1).split("\\?")[0].split("#")[0].split("&")[0];
        } catch (Exception e) {
          name = "Unknown";
        }
      }

      // insertTask returns -2 when the URL is already stored, so no download is started then.
      if (database.insertTask(name, url, imgurl, 1) != -2) {
        final int id = database.lastInsertId();
        // The URL doubles as the service tag. After the insert, count() includes the new row, so
        // count() - 1 is its zero-based index: with 3 rows the position is 2.
        DownloadService.startDownload(context, database.count() - 1, url,
            new DownloadInfo(String.valueOf(id), name, imgurl, url,
                1));
      }
      database.helper.close();

      Toast.makeText(
          MainMapApp.getAppContext(),
          "Download Is Stated With MultiThread Download Manager",
          Toast.LENGTH_LONG
      ).show();
    } catch (Exception e) {
      if (database.helper != null) {
        database.helper.close();
      }
      Toast.makeText(
          MainMapApp.getAppContext(),
          "Internal Error Download Manager Try Again",
          Toast.LENGTH_LONG
      ).show();
    }
  }
}
