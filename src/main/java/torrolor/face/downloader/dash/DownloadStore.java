/*
 * Lazily opens the engine's database once and reads the download list from it on demand; no method
 * here writes rows.
 */
package torrolor.face.downloader.dash;

import android.database.Cursor;

import torrolor.face.downloader.MainMapApp;
import torrolor.face.downloader.dash.model.DownloadInfo;
import torrolor.face.downloader.dash.store.DownloadDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The multi-thread engine's task list: the rows of table MT of database DM2.
 */
public final class DownloadStore {

    private static DownloadStore instance;

    public DownloadDatabase database;

    public static synchronized DownloadStore getInstance() {
        if (instance == null) {
            instance = new DownloadStore();
            // Needs MainMapApp.onCreate to have run, since the database is built on its stored
            // context.
            instance.database = new DownloadDatabase(MainMapApp.getAppContext());
            instance.database.open();
        }
        return instance;
    }

    /** The MT rows, read anew on every call, in _id order (the order of the list positions). */
    public List<DownloadInfo> getDownloadList() {
        List<DownloadInfo> list = new ArrayList<>();
        Cursor cursor = database.db.query("MT", new String[]{"_id", "title", "imgurl", "t_url", "hurl"},
                null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            // The integer _id becomes the text id and hurl is read as an int into type; status and
            // progress stay 0, so each row reads as Not Started.
            list.add(new DownloadInfo(String.valueOf(cursor.getInt(0)), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getInt(4)));
        }
        cursor.close();
        return list;
    }
}
