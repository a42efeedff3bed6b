/*
 * Opens the database through openDatabase of the recyclerview package's DatabaseHelper and creates
 * the support table if it is absent, so every caller can query it without a separate setup step.
 */
package torrolor.face.downloader.support.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The support chat's table in the app's database: support(text, sender, status, date).
 */
public class DatabaseHelper {

    public SQLiteDatabase getDatabase(Context context) {
        SQLiteDatabase database = new torrolor.face.downloader.zoom.zone.recyclerview.DatabaseHelper().openDatabase(context);
        database.execSQL("CREATE TABLE IF NOT EXISTS support(text TEXT, sender TEXT, status TEXT, date TEXT)");
        return database;
    }
}
