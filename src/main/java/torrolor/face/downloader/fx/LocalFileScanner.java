/*
 * Scans DownloadPaths.downloadDir on each call and returns a new list of entries for the regular
 * files whose extension maps to a video MIME type.
 */
package torrolor.face.downloader.fx;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import torrolor.face.downloader.mobile.download.DownloadPaths;

/**
 * Lists the videos saved in the app's download folder.
 */
public final class LocalFileScanner {
    private LocalFileScanner() {
    }

    /** The video files of the download folder, by name. */
    public static ArrayList<LocalFileEntry> listFiles(Context context) {
        ArrayList<LocalFileEntry> entries = new ArrayList<>();
        File[] files = new File(DownloadPaths.downloadDir).listFiles();
        // listFiles gives null when the folder is missing or unreadable, and the result is then an
        // empty list.
        if (files == null) {
            return entries;
        }
        // Sorting by File order makes the entries follow path order, which is case-sensitive on
        // Android.
        Arrays.sort(files);
        for (File file : files) {
            // A name with no dot is looked up whole, and a directory with a video-like name is
            // dropped by the isFile check.
            String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            if (file.isFile() && type != null && type.startsWith("video/")) {
                LocalFileEntry entry = new LocalFileEntry();
                entry.name = file.getName();
                entry.size = String.valueOf(file.length());
                entry.path = file.getPath();
                entries.add(entry);
            }
        }
        return entries;
    }
}
