/*
 * Takes a URL from either a custom action's "url" extra or the intent data, and stores it in
 * AppPrefs with the web_custom flag. It then opens bwhandler and closes itself.
 */
package torrolor.face.downloader.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import torrolor.face.downloader.R;
import torrolor.face.downloader.mobile.AppPrefs;

public class opentit extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blank_app);

		try {

			Intent intent = getIntent();
			if (intent != null) {
				String action = intent.getAction();
				if (action.equals("torrolor.face.downloader.WEBBR")) {
					Bundle extras;

					extras = intent.getExtras();
					String url = extras.getString("url");

					AppPrefs.putBoolean(this, "web_custom", true);
					AppPrefs.putString(this, "web_u", url);
					Intent browser = new Intent(opentit.this,
							bwhandler.class);

					startActivity(browser);
				}

			}
		} catch (Exception e) {

		}

		// The data string is checked on its own, so an intent carrying both can start bwhandler
		// twice.
		try {
			String url = getIntent().getDataString();
			if (url != null) {
				AppPrefs.putBoolean(this, "web_custom", true);
				AppPrefs.putString(this, "web_u", url);
				Intent browser = new Intent(opentit.this,
						bwhandler.class);

				startActivity(browser);
			}
		} catch (Exception e) {

		}
		// The activity always closes after handing off.
		finish();
	}

}
