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
    // Names are resolved under the "types/" asset folder. The only existence check is opening the
    // file, and the stream is closed at once.
    AssetManager assets = MainMapApp.getAppContext().getAssets();
    try {
      InputStream open = assets.open("types/" + fname);
      open.close();
      return true;
    } catch (FileNotFoundException e) {
      return false;
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Returns the text after the last dot, or "blank" when there is no dot, the name starts with its
   * only dot, or the name is null. "a.tar.gz" gives "gz", ".rc" gives "blank" and "a." gives "".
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

  /**
   * Reads from the same "types/" folder as assetExists.
   */
  public static Bitmap loadBitmap(String fname) {
    AssetManager assets = MainMapApp.getAppContext().getAssets();
    InputStream open = null;
    try {
      open = assets.open("types/" + fname);
    } catch (IOException ignored) {
    }

    Bitmap bitmap = BitmapFactory.decodeStream(open);
    try {
      if (open != null) {
        open.close();
      }
    } catch (IOException ignored) {
    }
    return bitmap;
  }
}
