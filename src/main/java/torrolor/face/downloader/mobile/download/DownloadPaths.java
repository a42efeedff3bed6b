package torrolor.face.downloader.mobile.download;

import android.os.Environment;

/**
 * The folder the single-connection engine downloads into, the same DownloadVMIX folder as
 * mydmbar.downloadDir.
 */
public final class DownloadPaths {

    public static String downloadDir = Environment.getExternalStorageDirectory().getPath() + "/DownloadVMIX";
}
