/*
 * Settings screen built entirely from the dm_setting preference XML; the preference framework
 * saves each change, and no code here reads or writes the values.
 */
package torrolor.face.downloader.dash;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import torrolor.face.downloader.R;

/**
 * The download manager's settings: retry after a failure and its delay (dm_retry, dm_time), the
 * user agent (agent) and the browser's start page (fb).
 */
@SuppressWarnings("deprecation")
public class Setting extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.dm_setting);
    }
}
