/*
 * Stores and lists bookmark rows in table MT. open gets the database from DatabaseHelper and
 * creates MT if it is absent; after that, addBookmark inserts one row per call and queryAll reads
 * the rows back. open must run first, because the other two methods use the database field it sets
 * and that field is null until then.
 */
package torrolor.face.downloader.zoom.zone.recyclerview;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The bookmarked videos and songs, in table MT of the app's database. A bookmark without a
 * category has a null category.
 */
public class BookmarkManager {

    private final Context context;
    public SQLiteDatabase database;

    public BookmarkManager(Context context) {
        this.context = context;
    }

    public void open() {
        database = new DatabaseHelper().openDatabase(context);
        database.execSQL("CREATE TABLE IF NOT EXISTS MT(_id INTEGER PRIMARY KEY AUTOINCREMENT, bmtitle TEXT, "
                + "vid TEXT, bmtime TEXT, bmurl TEXT, type TEXT, category TEXT)");
    }

    public void addBookmark(String title, String id, String date, String url, String type, String category) {
        ContentValues values = new ContentValues();
        values.put("bmtitle", title);
        values.put("vid", id);
        values.put("bmtime", date);
        values.put("bmurl", url);
        values.put("type", type);
        values.put("category", category);
        // Duplicates are allowed: nothing in MT is unique but _id, so adding the same video twice
        // gives two rows.
        database.insert("MT", null, values);
    }

    public Cursor queryAll() {
        // Sorting by _id returns the rows in the order they were inserted.
        return database.query("MT", null, null, null, null, null, "_id");
    }
}
