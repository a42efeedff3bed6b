/*
 * The home Activity. onCreate wires the search box, the design chooser, the server's feed page and
 * the item list, then sends an empty search. request checks for a network, shows a loading dialog
 * and starts an HttpTask on home.php with the handler it is given. handleReply turns a reply
 * string into list items through showItems, and showItems controls whether rows offer Play. The
 * options menu opens other screens and a bookmark category dialog; its actions end in
 * runCategoryAction, which reads BMCAT in myDB and the MT table through BookmarkManager.
 */
package torrolor.face.downloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import torrolor.face.downloader.dash.ui.activity.adp;
import torrolor.face.downloader.main.bwhandler;
import torrolor.face.downloader.mobile.AppPrefs;
import torrolor.face.downloader.mobile.dot.VideoHostActivity;
import torrolor.face.downloader.mobile.scrnx.OVERLayout;
import torrolor.face.downloader.mobile.net.HttpTask;
import torrolor.face.downloader.support.SUPPORT;
import torrolor.face.downloader.support.upnp.event.INJECSERvice;
import torrolor.face.downloader.zoom.zone.SettingList;
import torrolor.face.downloader.zoom.zone.okbarxd;
import torrolor.face.downloader.zoom.zone.setljxdkc;
import torrolor.face.downloader.support.upnp.event.DialogHandler;
import torrolor.face.downloader.support.upnp.event.UP;
import torrolor.face.downloader.zoom.zone.recyclerview.ApiConfig;
import torrolor.face.downloader.zoom.zone.recyclerview.BookmarkManager;
import torrolor.face.downloader.zoom.zone.recyclerview.DatabaseHelper;
import torrolor.face.downloader.widgetwebcustomadvance.WebActivity;

/**
 * The home screen: a search sent to the app's server whose reply lists videos and songs (an empty
 * search, as at the start, lists them all), the bookmark categories, and the server's page while
 * nothing is listed.
 */
public class roundZone extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Assigned in onCreate. Because they are static, they keep the last created screen and its
     * application context until another onCreate replaces them.
     */
    public static Context appContext;
    public static Activity activity;

    /**
     * The loading dialog that request or play showed last; each new request replaces it.
     */
    Dialog progressDialog;
    SQLiteDatabase myDB;
    /**
     * The text of the last request whose reply was "null", set together with making retryView
     * visible.
     */
    String retryInput;
    View retryView;

    private EditText searchInput;
    /** Whether the listed items offer their options (the server's search results do). */
    private boolean itemOptions;
    private Button designButton;
    /**
     * Backs the ListView; its rows read itemOptions and the desing_row preference on every bind.
     */
    private ItemAdapter itemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.round_zone);
        appContext = getApplicationContext();
        activity = this;
        // myDB holds the BMCAT category table used by the category dialog and runCategoryAction.
        myDB = new DatabaseHelper().openDatabase(this);
        startService(new Intent(this, INJECSERvice.class)); // watches the clipboard for video links

        searchInput = (EditText) findViewById(R.id.search_input);
        retryView = findViewById(R.id.retry_view);
        retryView.setOnClickListener(new RetryViewListener(this));
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming means input of only spaces becomes the empty search, which lists
                // everything.
                String text = searchInput.getText().toString().trim();
                // Each search gets a new handler that carries its own text, so the reply is
                // handled with the text that produced it.
                request(text, new SearchReplyHandler(roundZone.this, text));
            }
        });

        LinearLayout designChooser = (LinearLayout) findViewById(R.id.design_chooser);
        designButton = (Button) findViewById(R.id.design_button);
        designButton.setOnClickListener(new DesignButtonListener(this, designChooser, designButton));
        findViewById(R.id.design_list).setOnClickListener(new DesignListListener(this, designChooser, designButton));
        findViewById(R.id.design_cards).setOnClickListener(new DesignCardsListener(this, designChooser, designButton));
        // Registered here and unregistered in onDestroy, so changes to desing_row redraw the rows
        // only while this screen exists.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        WebView page = (WebView) findViewById(R.id.home_page);
        page.setWebViewClient(new HomePageClient(this));
        page.setWebChromeClient(new HomePageChromeClient(this));
        // The feed page loads once at creation and shows only while the list is empty.
        page.loadUrl(ApiConfig.baseUrl + "/feed");

        ListView list = (ListView) findViewById(R.id.home_list);
        itemAdapter = new ItemAdapter();
        list.setAdapter(itemAdapter);
        // setEmptyView shows the page whenever the adapter has no items and hides it otherwise, so
        // an empty result shows the feed page again.
        list.setEmptyView(page);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItem(itemAdapter.getItem(position));
            }
        });

        // The first load is the empty search, which the server answers with every item.
        request("", new SearchReplyHandler(this, ""));
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the base onDestroy, so no preference change reaches this screen
        // after it is destroyed.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.round_zone, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add_category:
                showAddCategoryDialog();
                return true;
            case R.id.menu_categories:
                showCategoryDialog();
                return true;
            case R.id.menu_browser:
                startActivity(new Intent(this, bwhandler.class));
                return true;
            case R.id.menu_webapp:
                startActivity(new Intent(this, WebActivity.class));
                return true;
            case R.id.menu_feed:
                openFeed();
                return true;
            case R.id.menu_support:
                startActivity(new Intent(this, SUPPORT.class));
                return true;
            case R.id.menu_upload:
                startActivity(new Intent(this, UP.class));
                return true;
            case R.id.menu_floating_icon:
                startService(new Intent(this, OVERLayout.class));
                return true;
            case R.id.menu_file_manager:
                startActivity(new Intent(this, myfmbar.class));
                return true;
            case R.id.menu_settings:
                startActivity(new Intent(this, setljxdkc.class));
                return true;
            case R.id.menu_download_manager:
                startActivity(new Intent(this, adp.class).putExtra("EXTRA_TYPE", 1));
                return true;
            case R.id.menu_normal_download_manager:
                startActivity(new Intent(this, mydmbar.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** Opens the feed player on the server's feed: its first entry is a page to fetch. */
    private void openFeed() {
        try {
            // The feed screen gets a one-entry linkArray whose "play" value joins two server URLs
            // and "null" with "##". These puts use non-null keys and String values, so the catch
            // is not reached in practice.
            VideoHostActivity.linkArray = new JSONArray().put(new JSONObject().put("act", "page").put("img", "")
                    .put("play", ApiConfig.baseUrl + "/feed##" + ApiConfig.baseUrl + "/feed.php##null"));
        } catch (JSONException ignored) {
        }
        // linkArray is assigned before this call, so it is already in place when the started
        // screen is created.
        startActivity(new Intent("torrolor.face.downloader.TAKIACT").putExtra("alreadyfetch", "yes"));
    }

    void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** Sends the text to the server's home search; the handler gets the reply. */
    private void request(String text, Handler handler) {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active. In that case only the
        // dialog appears: no loading dialog is shown and no request is sent.
        if (network == null || !network.isConnected()) {
            new AlertDialog.Builder(this)
                    .setTitle("No Internet Connection")
                    .setMessage("Connect to a network and try again.")
                    .setPositiveButton("Wi-Fi", new NoInternetWifiListener(this))
                    .setNegativeButton("Cancel", new NoInternetCancelListener(this))
                    .show();
            return;
        }
        try {
            // For example, "cat videos" gives home.php?q=cat+videos, and an empty text gives
            // home.php?q=.
            String url = ApiConfig.baseUrl + "/home.php?q=" + URLEncoder.encode(text, "UTF-8");
            progressDialog = ProgressDialog.show(this, null, "Loading...", true);
            // The empty agent makes HttpTask keep the platform's default User-Agent.
            new HttpTask(handler).get(url, "");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this catch is not reached in practice.
            showMessage(e.toString());
        }
    }

    /**
     * The reply to the request for text: "null" when it failed, "" (without options) to run it
     * again, else the server's list of items.
     */
    static void handleReply(roundZone zone, String text, boolean showOptions, String result) {
        // Traced: "null" shows the retry view and keeps text. "" without options is sent again.
        // {"items":[{"vid":"a1","title":"T","type":"music"}]} lists one row with a MUSIC badge.
        if (result.equals("null")) {
            zone.retryInput = text;
            zone.retryView.setVisibility(View.VISIBLE);
            return;
        }
        // When showOptions is true, an empty string goes on to JSON parsing instead, fails there
        // and shows "Unreadable reply".
        if (!showOptions && result.isEmpty()) {
            // The repeat uses RetryReplyHandler instead of SearchReplyHandler for the same text.
            zone.request(text, new RetryReplyHandler(zone, text));
            return;
        }
        List<JSONObject> items = new ArrayList<JSONObject>();
        try {
            JSONArray array = new JSONObject(result).getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws for any element that is not an object, which rejects the
                // whole reply; nothing from it is shown.
                items.add(array.getJSONObject(i));
            }
        } catch (JSONException e) {
            zone.showMessage("Unreadable reply for: " + text);
            return;
        }
        // An empty items array still reaches showItems, which clears the list, so the feed page
        // shows again as the empty view.
        if (items.isEmpty()) {
            zone.showMessage("Nothing found for: " + text);
        }
        zone.showItems(items, showOptions);
        // designButton is made visible only after a reply with options; this method does not hide
        // it again.
        if (showOptions) {
            zone.designButton.setVisibility(View.VISIBLE);
        }
    }

    /** A song opens the music detail screen, anything else the video one, with the item's fields as extras. */
    private void openItem(JSONObject item) {
        // Items whose type is "music" open okbarxd and all others open SettingList. optString
        // returns "" for a missing key, so all six extras are always present as Strings.
        Intent intent = new Intent(this, "music".equals(item.optString("type")) ? okbarxd.class : SettingList.class);
        for (String key : new String[]{"vid", "title", "date", "url", "open", "partial"}) {
            intent.putExtra(key, item.optString(key));
        }
        startActivity(intent);
    }

    /** The server's Play link of the item: DialogHandler opens the player with its playlist. */
    private void play(JSONObject item) {
        try {
            // The vid is URL-encoded; an item without a vid requests play.php?id=.
            String url = ApiConfig.baseUrl + "/play.php?id=" + URLEncoder.encode(item.optString("vid"), "UTF-8");
            // The loading dialog shown here goes to DialogHandler; unlike request, play checks no
            // network first.
            new HttpTask(new DialogHandler(ProgressDialog.show(this, null, "Loading...", true))).get(url, "");
        } catch (UnsupportedEncodingException e) {
            showMessage(e.toString());
        }
    }

    private void showItems(List<JSONObject> items, boolean options) {
        // itemOptions is set before the adapter changes, because clear and addAll each trigger a
        // redraw and getView reads the new value.
        itemOptions = options;
        itemAdapter.clear();
        itemAdapter.addAll(items);
    }

    private void showAddCategoryDialog() {
        EditText catInput = new EditText(this);
        catInput.setHint("Category name");
        // The EditText is passed to AddCategoryListener, which reads the name when Add is pressed.
        new AlertDialog.Builder(this)
                .setTitle("Add Bookmark Category")
                .setView(catInput)
                .setPositiveButton("Add", new AddCategoryListener(this, catInput))
                .setNegativeButton("Cancel", new AddCategoryCancelListener(this))
                .show();
    }

    /** Spinner entry 0 is the bookmarks without a category (id 0); the others are BMCAT rows. */
    private void showCategoryDialog() {
        // names and ids are parallel lists: spinner position i shows names[i] and has id ids[i]. A
        // BMCAT row with rowid 5, cat "News" and count "3" becomes "News (3)" at position 1 with
        // id 5.
        final List<String> names = new ArrayList<String>();
        final List<Long> ids = new ArrayList<Long>();
        names.add("Main Category(None)");
        ids.add(0L);
        Cursor cursor = myDB.rawQuery("SELECT rowid, cat, count FROM BMCAT", null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
            names.add(cursor.getString(1) + " (" + cursor.getString(2) + ")");
        }
        cursor.close();

        Dialog dialog = new Dialog(this);
        dialog.setTitle("Bookmark Categories");
        dialog.setContentView(R.layout.category_dialog);
        Spinner spinner = (Spinner) dialog.findViewById(R.id.category_spinner);
        spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names) {
            @Override
            public long getItemId(int position) {
                // Overriding getItemId makes the spinner's selected id the BMCAT rowid instead of
                // the position.
                return ids.get(position);
            }
        });
        ImageButton deleteCategory = (ImageButton) dialog.findViewById(R.id.category_delete);
        ImageButton openCategory = (ImageButton) dialog.findViewById(R.id.category_open);
        ImageButton openNone = (ImageButton) dialog.findViewById(R.id.none_open);
        ImageButton clearNone = (ImageButton) dialog.findViewById(R.id.none_clear);
        spinner.setOnItemSelectedListener(new CategorySelectedListener(this, deleteCategory, openCategory, openNone, clearNone));
        // Each action listener gets the spinner and the dialog, so it can read the selected id and
        // close the dialog.
        deleteCategory.setOnClickListener(new DeleteCategoryListener(this, spinner, dialog));
        openCategory.setOnClickListener(new OpenCategoryListener(this, spinner, dialog));
        openNone.setOnClickListener(new OpenUncategorizedListener(this, spinner, dialog));
        clearNone.setOnClickListener(new ClearUncategorizedListener(this, spinner, dialog));
        dialog.show();
    }

    /** What a button of the category dialog does with the bookmarks of the chosen category. */
    static void runCategoryAction(roundZone zone, int code, int selectedId) {
        // selectedId is a BMCAT rowid. For the "None" entry, id 0, no row matches and category
        // stays null.
        BookmarkManager bookmarks = new BookmarkManager(zone);
        // open has to be called before bookmarks.database is used below.
        bookmarks.open();
        String category = null;
        Cursor cursor = zone.myDB.rawQuery("SELECT cat FROM BMCAT WHERE rowid=?", new String[]{String.valueOf(selectedId)});
        if (cursor.moveToFirst()) {
            category = cursor.getString(0);
        }
        cursor.close();
        // Codes 9 and 1 work on the looked-up category name; codes 3 and 4 ignore it and use the
        // rows whose category is NULL.
        switch (code) {
            case 9:
                // Deletes the category together with its bookmarks.
                bookmarks.database.delete("MT", "category=?", new String[]{category});
                // The category's bookmarks are deleted from MT first, then its BMCAT row by rowid.
                zone.myDB.execSQL("DELETE FROM BMCAT WHERE rowid=?", new Object[]{selectedId});
                zone.showMessage("Deleted Category: " + category);
                break;
            case 1:
                // Lists the category's bookmarks on the home screen.
                zone.showItems(zone.readBookmarks(bookmarks, "category=?", new String[]{category}), false);
                break;
            case 3:
                // Lists the bookmarks that have no category.
                zone.showItems(zone.readBookmarks(bookmarks, "category IS NULL", null), false);
                break;
            case 4:
                // Deletes the bookmarks that have no category.
                bookmarks.database.delete("MT", "category IS NULL", null);
                zone.showMessage("Deleted the bookmarks without category");
                break;
            default:
                break;
        }
    }

    /**
     * Reads the MT rows that match in _id order and gives each one the keys that openItem and
     * ItemAdapter read: vid, title, date, url and type. A bookmark therefore opens like a search
     * result, with "open" and "partial" arriving as "".
     */
    private List<JSONObject> readBookmarks(BookmarkManager bookmarks, String where, String[] args) {
        List<JSONObject> items = new ArrayList<JSONObject>();
        Cursor cursor = bookmarks.database.query("MT", new String[]{"vid", "bmtitle", "bmtime", "bmurl", "type"},
                where, args, null, null, "_id");
        while (cursor.moveToNext()) {
            try {
                items.add(new JSONObject().put("vid", cursor.getString(0)).put("title", cursor.getString(1))
                        .put("date", cursor.getString(2)).put("url", cursor.getString(3))
                        .put("type", cursor.getString(4)));
            } catch (JSONException e) {
                // A JSONException stops the scan, and the bookmarks read so far are still
                // returned.
                break;
            }
        }
        cursor.close();
        if (items.isEmpty()) {
            showMessage("No bookmarks here");
        }
        return items;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // The key is compared exactly as spelled, "desing_row"; redrawing the rows makes the
        // badges follow the new value.
        if ("desing_row".equals(key)) {
            itemAdapter.notifyDataSetChanged();
        }
    }

    /** Rows in the design of pref desing_row: "1" shows each item's kind as a badge. */
    private final class ItemAdapter extends ArrayAdapter<JSONObject> {

        ItemAdapter() {
            // Passing R.id.row_title lets super.getView inflate home_row and fill that view with
            // the item's toString; getView then replaces it with the title.
            super(roundZone.this, R.layout.home_row, R.id.row_title);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base getView reuses convertView when it is offered and inflates home_row
            // otherwise.
            View row = super.getView(position, convertView, parent);
            final JSONObject item = getItem(position);
            boolean music = "music".equals(item.optString("type"));
            ((TextView) row.findViewById(R.id.row_title)).setText(item.optString("title"));
            ((TextView) row.findViewById(R.id.row_date)).setText(item.optString("date"));
            TextView badge = (TextView) row.findViewById(R.id.row_type);
            badge.setText(music ? "MUSIC" : "VIDEO");
            badge.setBackgroundResource(music ? R.color.music_badge : R.color.video_badge);
            // Only the value "1" shows the badge; any other value, including the default "0",
            // hides it.
            badge.setVisibility("1".equals(AppPrefs.getString(roundZone.this, "desing_row", "0")) ? View.VISIBLE : View.GONE);
            View playButton = row.findViewById(R.id.row_play);
            playButton.setVisibility(itemOptions ? View.VISIBLE : View.GONE);
            // The listener is set on every bind because recycled rows are reused for other items;
            // each click must play the item now in that row.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    play(item);
                }
            });
            return row;
        }
    }
}
