/*
 * Fetches a bitmap from a URL on AsyncTask's background thread and hands it to the ImageView on
 * the main thread. load can also be called on its own from any background thread.
 */
package torrolor.face.downloader.zoom.zone.recyclerview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at the URL given to execute and shows it in the ImageView. A URL that fails
 * to load leaves the view as it was.
 */
public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

    private final ImageView imageView;

    public ImageLoadTask(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first argument is read, so execute needs at least one URL.
        return load(urls[0]);
    }

    /** The image at the URL, or null when it does not load. Call it off the main thread. */
    public static Bitmap load(String url) {
        try {
            InputStream in = new URL(url).openStream();
            try {
                // A stream that is not an image decodes to null, which then reaches onPostExecute
                // just like a failed fetch.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
