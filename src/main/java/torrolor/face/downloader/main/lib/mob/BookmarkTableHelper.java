/*
 * Reads every row of the "MT" bookmark table and renders them as HTML, or deletes all rows. Each
 * method opens its own database through BookmarkManager and closes it before returning.
 */
package torrolor.face.downloader.main.lib.mob;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextUtils;

import torrolor.face.downloader.zoom.zone.recyclerview.BookmarkManager;

public final class BookmarkTableHelper {
    // Builds an HTML list of the stored bookmarks, each with its favicon.
    public static StringBuilder buildHtml(Activity activity) {
        BookmarkManager manager = new BookmarkManager(activity);
        manager.open();
        StringBuilder html = new StringBuilder();
        String[] columns = new String[]{"_id", "bmtitle", "bmurl", "bmtime"};
        // There is no selection or ordering, so every row is returned in the order the query
        // yields.
        Cursor cursor = manager.database.query("MT", columns, null, null, null, null, null);
        // An empty table skips the loop and returns an empty builder.
        if(cursor.moveToFirst()) {
            do {
                String title = cursor.getString(cursor.getColumnIndex("bmtitle"));
                String url = cursor.getString(cursor.getColumnIndex("bmurl"));
                html.append("<div class=\"clickable\"><div class=\"shadow\"><p class=\"font\"><a href=\"");
                // Escaping stops quotes and angle brackets in stored values from breaking the
                // markup. The favicon is fetched from Google's public favicon service, keyed by
                // the bookmark URL.
                html.append(escapeHtml(url) + "\"></a><img height=\"15px\" width=\"15px\" src=\'https://www.google.com/s2/favicons?domain_url=");
                html.append(escapeHtml(url) + "\'/>");
                html.append(escapeHtml(title));
                html.append("</p></div></div>");
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        manager.database.close();

        return html;
    }

    private static String escapeHtml(String text) {
        // A null value passes through, and concatenation or append then writes the text "null".
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    public static void clearAll(Activity activity) {
        BookmarkManager manager = new BookmarkManager(activity);
        manager.open();
        manager.database.delete("MT", null, null);
        manager.database.close();
    }
}
