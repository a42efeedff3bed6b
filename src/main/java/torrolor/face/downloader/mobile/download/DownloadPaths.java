/*
 * Copies mydmbar.downloadDir once, when this class is first loaded.
 */
package torrolor.face.downloader.mobile.download;

import torrolor.face.downloader.mydmbar;

/**
 * The folder the single-connection engine downloads into: mydmbar.downloadDir.
 */
public final class DownloadPaths {

    public static String downloadDir = mydmbar.downloadDir;
}
