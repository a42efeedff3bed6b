/*
 * Posts the user's text, the stored user id and the package name as a form to support.php through
 * HttpTask, whose handler runs on the main looper. onReply parses the JSON body, and only a
 * "success" status changes anything. It then marks the ChatMessage and its row, stores and appends
 * any non-empty reply as a support message, and refreshes the adapter.
 */
package torrolor.face.downloader.support.model;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import torrolor.face.downloader.MainMapApp;
import torrolor.face.downloader.mobile.AppPrefs;
import torrolor.face.downloader.mobile.net.HttpTask;
import torrolor.face.downloader.support.MessageAdapter;
import torrolor.face.downloader.zoom.zone.recyclerview.ApiConfig;

/**
 * Posts a chat message to the app's server. On success the message is marked "success" in the
 * list and in the table; the server's answer, when it has one, is added as a "support" message.
 * A failed message stays "pending", and its retry button sends it again.
 */
public class MessageSender {

    public void send(String text, final ChatMessage message, final MessageAdapter adapter) {
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("message", text));
        // A missing userid preference is sent as the text "null".
        form.add(new BasicNameValuePair("uid", AppPrefs.getString(MainMapApp.getAppContext(), "userid", "null")));
        form.add(new BasicNameValuePair("pk", MainMapApp.getAppContext().getPackageName()));
        new HttpTask(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages with any other what value are ignored, so the ChatMessage keeps its
                // status.
                if (msg.what == 2) {
                    onReply((String) msg.obj, message, adapter);
                }
            }
        }).post(ApiConfig.baseUrl + "/support.php", form, "");
    }

    private void onReply(String body, ChatMessage message, MessageAdapter adapter) {
        String answer;
        try {
            JSONObject reply = new JSONObject(body);
            // A non-success status, or a body that is not JSON with a status string, returns
            // before anything is changed.
            if (!"success".equals(reply.getString("status"))) {
                return;
            }
            answer = reply.optString("reply");
        } catch (JSONException e) {
            return;
        }
        SQLiteDatabase database = new DatabaseHelper().getDatabase(MainMapApp.getAppContext());
        message.status = "success";
        // The table has no key, so the row is found by text and date. Every user row matching both
        // is marked.
        database.execSQL("UPDATE support SET status='success' WHERE text=? AND date=? AND sender='user'",
                new Object[]{message.text, message.date});
        if (answer.length() > 0) {
            // The pattern gives the day, short month name and 12-hour time in brackets in the
            // default locale. The same string goes into both the list and the table.
            String date = new SimpleDateFormat("dd/MMM[h:mm a]").format(new Date());
            MessageAdapter.messages.add(new ChatMessage(answer, "support", "success", date));
            database.execSQL("INSERT INTO support VALUES(?,'support','success',?)", new Object[]{answer, date});
        }
        // The refresh also runs when there is no answer, so the new success status shows.
        adapter.notifyDataSetChanged();
    }
}
