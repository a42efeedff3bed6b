/*
 * Html.fromHtml calls getDrawable once for each image. getDrawable returns a zero-size
 * LevelListDrawable at once and starts an ImageTask, which loads the bitmap with
 * ImageLoadTask.load off the main thread. Back on the main thread, the bitmap becomes level 1 of
 * that same holder, the holder's bounds take the bitmap's pixel size, and the TextView gets its
 * text again so it lays out with the image in place.
 */
package torrolor.face.downloader.mobile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import torrolor.face.downloader.zoom.zone.recyclerview.ImageLoadTask;

/**
 * Images of an HTML text shown in a TextView: each &lt;img&gt; first takes an empty place, its
 * source is downloaded, and the text is laid out again with the image in it.
 */
public class HtmlImageGetter implements Html.ImageGetter {

    private final TextView textView;
    private final Context context;

    public HtmlImageGetter(TextView textView, Context context) {
        this.textView = textView;
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        LevelListDrawable holder = new LevelListDrawable();
        // Zero bounds make the image take no space until its bitmap arrives.
        holder.setBounds(0, 0, 0, 0);
        // Each image gets its own task; AsyncTask.execute runs them one after another on the
        // default serial executor.
        new ImageTask(holder).execute(source);
        return holder;
    }

    private final class ImageTask extends AsyncTask<String, Void, Bitmap> {

        private final LevelListDrawable holder;

        ImageTask(LevelListDrawable holder) {
            this.holder = holder;
        }

        @Override
        protected Bitmap doInBackground(String... sources) {
            return ImageLoadTask.load(sources[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A failed load leaves the placeholder at zero size and does not touch the text.
            if (bitmap == null) {
                return;
            }
            // The bitmap is added for levels 1 to 1, and setLevel(1) selects it; the holder had no
            // drawable for its starting level 0, which is why it showed nothing until now.
            holder.addLevel(1, 1, new BitmapDrawable(context.getResources(), bitmap));
            // The bounds are the bitmap's own pixel size with no scaling, so a 300x200 bitmap
            // takes 300x200 px in the text.
            holder.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            holder.setLevel(1);
            // Setting the same text again makes the TextView measure the image's new size.
            textView.setText(textView.getText());
        }
    }
}
