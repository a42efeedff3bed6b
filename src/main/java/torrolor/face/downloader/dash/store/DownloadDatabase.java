/*
 * Wraps a SQLite file named DM2 with two tables: MT holds queued tasks and COM holds finished
 * downloads. open() must be called before any other method, because it sets the helper and the
 * writable db that they all use. Callers close the file through the public helper field.
 * insertTask refuses a URL already in MT. lastInsertId must run on the same connection right after
 * an insert.
 */
package torrolor.face.downloader.dash.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import torrolor.face.downloader.MainMapApp;
import torrolor.face.downloader.R;
import torrolor.face.downloader.dash.model.DownloadInfo;

public final class DownloadDatabase {

    private Context context = null;
    public SQLiteDatabase db;
    public DbHelper helper;

    public DownloadDatabase(Context ctx) {
        context = ctx;
    }

    public final DownloadDatabase open() {
        // Each call builds a new helper. DbHelper.onCreate creates both tables the first time the
        // file is opened.
        helper = new DbHelper(context, "DM2");
        db = helper.getWritableDatabase();
        return this;
    }

    /**
     * Returns -2 without inserting when t_url already exists. Otherwise returns the row id from
     * insert, which is -1 if the insert fails. A toast is shown in both cases.
     */
    public final long insertTask(String title, String url, String imgUrl, int type) {

        String query = "SELECT * FROM MT WHERE t_url=?";
        // String.valueOf turns a null url into the text "null" instead of failing.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(url)});
        boolean exists = cursor.moveToFirst();
        cursor.close();
        if (exists) {
            Toast.makeText(MainMapApp.getAppContext(), R.string.exist_url, Toast.LENGTH_LONG).show();
            return -2;
        } else {
            ContentValues initialValues = new ContentValues();
            initialValues.put("title", title);
            initialValues.put("t_url", url);
            initialValues.put("imgurl", imgUrl);
            // The type argument is stored in the hurl column.
            initialValues.put("hurl", type);
            Toast.makeText(MainMapApp.getAppContext(), R.string.status_task, Toast.LENGTH_LONG).show();
            return db.insert("MT", null, initialValues);
        }
    }
    public final int lastInsertId() {
        // SQLite's last_insert_rowid is per connection and returns 0 before any insert on it, so
        // this reads the row just added by insertTask on db.
        Cursor c = db.rawQuery("select last_insert_rowid()", null);
        int id = 0;
        if (c != null)
            try {
                if (c.moveToFirst())
                    id = c.getInt(0);
            } finally {
                c.close();
            }
        return id;
    }

    /** Records a finished download in COM, the downloaded list. */
    public final void insertCompleted(DownloadInfo info) {
        // COM stores the file name twice, as title and as filename, and keeps the formatted size
        // text in info.
        ContentValues values = new ContentValues();
        values.put("title", info.fileName);
        values.put("t_url", info.url);
        values.put("hurl", info.type);
        values.put("filename", info.fileName);
        values.put("info", info.sizeProgress);
        db.insert("COM", null, values);
    }

    public final int count() {
        // Counts every row in MT, which is why DownloadLauncher can use count() - 1 as the index
        // of the row it just inserted.
        String selectQuery = "SELECT  * FROM MT";
        Cursor cursor = db.rawQuery(selectQuery, null);
        int size = cursor.getCount();
        cursor.close();
        return size;
    }


    public final class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context, String name) {
            // Database version 1. onUpgrade is empty, so a higher version would leave the tables
            // as they are.
            super(context, name, null, 1);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            // The not-null columns reject null values. SQLiteDatabase.insert then returns -1
            // instead of a row id.
            db.execSQL("create table MT (_id integer primary key autoincrement, title text not null, t_url text not null,hurl integer,imgurl text not null);");
            db.execSQL("create table COM (_id integer primary key autoincrement, title text not null, t_url text not null,hurl integer,filename text not null,info text not null);");
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
