/*
 * Shows a layout and has no other behaviour.
 */
package torrolor.face.downloader.support.upnp.event;

import android.app.Activity;
import android.os.Bundle;

import torrolor.face.downloader.R;

public class Validate extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_app);
    }
}
