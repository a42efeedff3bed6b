package torrolor.face.downloader.fx.filemanager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

import torrolor.face.downloader.R;

/** The file manager's first tab and what both tabs do with a file. */
public final class FileManagerTabs {

    /** The Category tab, which myfmbar casts to FileListFragment. */
    public static final int DEFAULT_TAB = 0;

    private FileManagerTabs() {
    }

    /** The MIME type of the file's extension, or null when the extension is unknown. */
    static String typeOf(File file) {
        String name = file.getName();
        // Locale.ROOT keeps the lowercasing independent of the device language; a name with no dot
        // is looked up whole.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /** Opens the file with the view intent of its type; a file of unknown type goes to any app. */
    static void open(Context context, File file) {
        String type = typeOf(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        // With no app for the type, a short toast appears instead of the uncaught
        // ActivityNotFoundException.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.fm_no_app, Toast.LENGTH_SHORT).show();
        }
    }
}
