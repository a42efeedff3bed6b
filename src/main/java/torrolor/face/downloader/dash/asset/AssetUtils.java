/*
 * Reads files from the app's "types/" asset folder and splits extensions from file names.
 * assetExists only tests whether the file can be opened, and loadBitmap decodes the same path into
 * a Bitmap. Both fetch the AssetManager from the application context on every call, so they work
 * from any caller without a Context argument.
 */
package torrolor.face.downloader.dash.asset;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import torrolor.face.downloader.MainMapApp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class AssetUtils {

  /**
   * 判断Assets文件是否存在
   *
   * @param fname 文件名
   */
  public static boolean assetExists(String fname) {
    AssetManager assets = MainMapApp.getAppContext().getAssets();
    try {
      InputStream stream = assets.open("types/" + fname);
      stream.close();
      return true;
    } catch (FileNotFoundException e) {
      // Any open failure counts as absent, not only a missing file.
      return false;
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Returns the text after the last dot, so "a.tar.gz" gives "gz" and "file." gives "". A name
   * with no dot, or whose only dot comes first such as ".hidden", gives "blank". A null name also
   * gives "blank", because the NullPointerException is caught.
   */
  public static String getFileExtension(String filename) {

    String fileExtension = "";
    try {
      if (filename.lastIndexOf(".") != -1 && filename.lastIndexOf(".")
          != 0) {
        fileExtension = filename.substring(filename.lastIndexOf(".") + 1);

      } else {
        fileExtension = "blank";
      }
    } catch (Exception e) {
      fileExtension = "blank";
    }
    return fileExtension;
  }

  public static Bitmap loadBitmap(String fname) {
    AssetManager assets = MainMapApp.getAppContext().getAssets();
    InputStream stream = null;
    try {
      stream = assets.open("types/" + fname);
    } catch (IOException ignored) {
    }

    // When the asset could not be opened, stream is still null here, and that null goes straight
    // to decodeStream.
    Bitmap bitmap = BitmapFactory.decodeStream(stream);
    try {
      if (stream != null) {
        stream.close();
      }
    } catch (IOException ignored) {
    }
    return bitmap;
  }
}
