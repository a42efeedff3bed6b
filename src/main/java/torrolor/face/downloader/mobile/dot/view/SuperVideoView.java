/*
 * A VideoView with nothing added but the two constructors used by code and layout inflation, so
 * the player finds it by id under its own type.
 */
package torrolor.face.downloader.mobile.dot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The players' video surface: a VideoView, whose setVideoURI(Uri, Map) sends request headers.
 */
public class SuperVideoView extends VideoView {

    public SuperVideoView(Context context) {
        super(context);
    }

    public SuperVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
