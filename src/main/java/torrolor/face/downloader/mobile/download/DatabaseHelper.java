/*
 * Opens download.db at schema version 1 and creates the download table on first open.
 * DownloadManager matches rows by url rather than by _id.
 */
package torrolor.face.downloader.mobile.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The task table of the single-connection engine: one row per URL in table download.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id only orders rows in loadTasks; states are stored as enum names, sizes in bytes.
        db.execSQL("create table download (_id integer primary key autoincrement, url text not null, downloadState text,"
                + " filepath text, filename text, title text, thumbnail text, finishedSize integer, totalSize integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
