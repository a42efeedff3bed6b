/*
 * Opens or creates the private database file zone.db and creates three tables if they do not yet
 * exist, then returns the open handle to the caller.
 */
package torrolor.face.downloader.zoom.zone.recyclerview;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the app's database and makes sure its tables exist: bookmark categories (BMCAT, the
 * count kept as text), subscribed channels (Channel) and followed uploaders and music (TikTokC).
 * The bookmarks themselves (MT) live in the same file; see BookmarkManager.
 */
public class DatabaseHelper {

    static final String DATABASE_NAME = "zone.db";

    public SQLiteDatabase openDatabase(Context context) {
        // Each call opens the file again; the IF NOT EXISTS statements make repeated calls leave
        // existing tables and their rows alone.
        SQLiteDatabase database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS BMCAT(cat TEXT, count TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS Channel(name TEXT, url TEXT, pic TEXT, time TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS TikTokC(uid TEXT, name TEXT, type TEXT, channel TEXT, pic TEXT, time TEXT)");
        return database;
    }
}
