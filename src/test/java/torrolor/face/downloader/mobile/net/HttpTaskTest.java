/*
 * Checks how HttpTask reports through an Android Handler. Each request must first post a message
 * with what 0, then either what 2 carrying the body as a String or what 1 carrying an Exception.
 * Messages are copied as they arrive on the main looper, so awaitEnd can inspect the first two
 * after polling. The POST case sends a form to ttk.php and decodes the Base64 playlist JSON in its
 * reply.
 */
package torrolor.face.downloader.mobile.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import torrolor.face.downloader.TestServer;
import torrolor.face.downloader.zoom.zone.recyclerview.ApiConfig;
import torrolor.face.downloader.zoom.zone.recyclerview.Base64Encoder;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) keeps a copy, because the Handler recycles the original once
            // handleMessage returns.
            messages.add(Message.obtain(msg));
        }
    };

    private Message awaitEnd() {
        // Only the first two messages are checked; any later one is ignored.
        assertTrue(TestServer.idleUntil(() -> messages.size() >= 2));
        assertEquals(0, messages.get(0).what);
        return messages.get(1);
    }

    @Test
    public void getReportsStartThenBody() {
        new HttpTask(handler).get(TestServer.baseUrl() + "/v/v1001", "");
        Message done = awaitEnd();
        assertEquals(2, done.what);
        assertTrue(((String) done.obj).contains("/v/v1001"));
    }

    @Test
    public void getOnClosedPortReportsFailure() throws Exception {
        // Binding port 0 gets a free port, and closing it at once leaves a port with no listener,
        // so the connection is refused.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        new HttpTask(handler).get("http://127.0.0.1:" + port + "/", "");
        Message failed = awaitEnd();
        assertEquals(1, failed.what);
        assertTrue(failed.obj instanceof Exception);
    }

    private JSONObject postPageId(String id) throws Exception {
        // Called only for its effect; its URL is unused because the post goes to
        // ApiConfig.baseUrl.
        TestServer.baseUrl();
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("pk", "torrolor.face.downloader"));
        form.add(new BasicNameValuePair("data",
                Base64.encodeToString(Base64Encoder.toBytes(id), Base64.NO_WRAP)));
        new HttpTask(handler).post(ApiConfig.baseUrl + "/ttk.php", form, "");
        Message done = awaitEnd();
        assertEquals(2, done.what);
        return new JSONObject((String) done.obj);
    }

    @Test
    public void ttkGivesThePlaylistOfAKnownPageIdAndNoneForAnUnknownOne() throws Exception {
        JSONObject reply = postPageId("v1001");
        // getInt throws JSONException if max is missing or not a number, so this line is itself a
        // check.
        reply.getInt("max");
        JSONObject playlist = new JSONObject(new String(Base64.decode(reply.getString("player"), Base64.DEFAULT)));
        String link = playlist.getJSONArray("result").getJSONObject(0)
                .getJSONArray("player").getJSONObject(0).getString("link");
        assertTrue(link.contains("v1001"));

        // Cleared so awaitEnd reads the second request's messages rather than the first's.
        messages.clear();
        JSONObject unknown = postPageId("nosuchpage");
        try {
            // A reply for an unknown id must have no player key, so getString throws.
            unknown.getString("player");
            fail("an unknown page has no playlist");
        } catch (JSONException expected) {
        }
    }
}
