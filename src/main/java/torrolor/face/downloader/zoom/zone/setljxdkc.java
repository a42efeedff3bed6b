/*
 * Shows the settings from my_radix_setting_pref and watches the default shared preferences, so
 * that switching the "shortcut" key on broadcasts launcher shortcut requests for three screens.
 * The listener is registered in onCreate and removed in onDestroy. Both the "Save Setting" menu
 * item and the back key start roundZone with FLAG_ACTIVITY_CLEAR_TOP instead of only finishing.
 */
package torrolor.face.downloader.zoom.zone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import torrolor.face.downloader.R;
import torrolor.face.downloader.SplashScreen;
import torrolor.face.downloader.main.bwhandler;
import torrolor.face.downloader.myfmbar;
import torrolor.face.downloader.roundZone;

/**
 * Settings screen. Switching the "shortcut" preference on adds three launcher shortcuts.
 */
@SuppressWarnings("deprecation")
public class setljxdkc extends PreferenceActivity {
	
	private SharedPreferences.OnSharedPreferenceChangeListener listener;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   addPreferencesFromResource(R.xml.my_radix_setting_pref);
	   SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
	   // This fires for any preference change, but only the "shortcut" key acts. Each time that
	   // key is switched on, all three shortcut broadcasts are sent again.
	   listener = new SharedPreferences.OnSharedPreferenceChangeListener() {

	       @Override
	       public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

	           if (key.equals("shortcut") && sharedPreferences.getBoolean(key, false)){
				   createShortcut(getResources().getString(R.string.app_browser), R.drawable.ic_launcher,SplashScreen.class);
				   createShortcut(getResources().getString(R.string.filemanager), R.mipmap.filemanagericon,myfmbar.class);
				   createShortcut(getResources().getString(R.string.webbrowser), R.mipmap.browsericon,bwhandler.class);

	               Toast.makeText(setljxdkc.this, "ShortCut Create Succefully On Android Launcher  Main Screen", Toast.LENGTH_LONG).show();

	               }
	           }
	   };
	   // The listener is kept in a field because SharedPreferences holds listeners weakly. A
	   // listener held only by a local could be collected and stop firing. onDestroy removes it.
	   sp.registerOnSharedPreferenceChangeListener(listener);
	} 

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(listener);
		super.onDestroy();
	}
	
	 /**
	  * Sends the launcher INSTALL_SHORTCUT broadcast: its extras give the label, an icon resource
	  * resolved against the application package and an explicit intent for gotoClass. Whether a
	  * shortcut appears is up to the launcher that receives it; nothing here checks the result.
	  */
	 public final void createShortcut(String title,int iconRes, Class gotoClass){
		 Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
			 
			Intent target = new Intent( setljxdkc.this, gotoClass );

			Parcelable iconResource = Intent.ShortcutIconResource.fromContext( getApplicationContext(), iconRes );
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
			sendBroadcast(shortcut);
	}
	
	 
	 
	 @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 // The item uses id 0, which onOptionsItemSelected matches; the preference framework
		 // stores values as they change, so this item only navigates.
		 menu.add(0, 0, 0, "Save Setting");
		 return super.onCreateOptionsMenu(menu);
	}

	 
	 @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 switch (item.getItemId()) {
		 case 0:
			 Intent intent = new Intent(setljxdkc.this, roundZone.class);
			 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 startActivity(intent);
			 return true;
		 }
		// Ids other than 0 return false, so the click is not consumed here.
		return false;
	}

	@Override
	public void onBackPressed(){
		Intent intent = new Intent(setljxdkc.this, roundZone.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
