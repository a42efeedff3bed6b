/*
 * Wraps one HTTP request. get and post both end in request, which sends STARTED on the calling
 * thread and queues fetch on a thread pool shared by all instances. fetch returns the body or
 * throws, and the result comes back to the same Handler as DONE or FAILED, so it is received on
 * that Handler's Looper thread. post encodes its form first; if encoding throws, it reports FAILED
 * without ever sending STARTED.
 */
package torrolor.face.downloader.mobile.net;

import android.os.Handler;
import android.os.Message;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs one GET or form POST off the main thread and reports to the Handler: what 0 when it starts,
 * 1 with the Exception in obj when it fails, 2 with the body String in obj when it is done.
 * An empty user agent means the default one.
 */
public class HttpTask {

    public static final int STARTED = 0;
    public static final int FAILED = 1;
    public static final int DONE = 2;

    /**
     * A cached pool reuses idle threads and starts new ones when all are busy, so concurrent
     * requests do not queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Handler handler;

    public HttpTask(Handler handler) {
        this.handler = handler;
    }

    public void get(String url, String userAgent) {
        // A null form makes fetch send a plain GET with no body.
        request(url, null, userAgent);
    }

    public void post(String url, List<NameValuePair> form, String userAgent) {
        // Builds "name=value" pairs joined by '&', each side URL-encoded as UTF-8. For example,
        // ("q","a b") and ("n",null) give "q=a+b&n=", because a null value becomes empty.
        StringBuilder body = new StringBuilder();
        try {
            for (NameValuePair pair : form) {
                // The '&' goes only between pairs. An empty form list gives an empty body, but it
                // still goes out as a POST because the form string is not null.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // On an encoding failure only FAILED is sent and no request is made.
            handler.sendMessage(Message.obtain(handler, FAILED, e));
            return;
        }
        request(url, body.toString(), userAgent);
    }

    private void request(final String url, final String form, final String userAgent) {
        // STARTED is queued before the work is handed to the pool, so on the Handler's queue it
        // always comes before that request's DONE or FAILED.
        handler.sendMessage(Message.obtain(handler, STARTED));
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.sendMessage(Message.obtain(handler, DONE, fetch(url, form, userAgent)));
                } catch (Exception e) {
                    // Any Exception from fetch, such as a timeout, a malformed URL or an error
                    // status, arrives as FAILED with the exception in obj.
                    handler.sendMessage(Message.obtain(handler, FAILED, e));
                }
            }
        });
    }

    private static String fetch(String url, String form, String userAgent) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Waits at most 15 seconds to connect and 30 seconds for each read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // A null or empty agent leaves the platform's default User-Agent in place.
            if (userAgent != null && userAgent.length() > 0) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (form != null) {
                // setDoOutput must come before getOutputStream; it turns the request into a POST
                // whose body is the encoded form.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // Any status from 400 up fails, with the status and URL in the message instead of a
            // body.
            if (status >= 400) {
                throw new IOException("HTTP status " + status + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads 8 KB chunks until read returns -1, then decodes the whole buffer as UTF-8 at
            // once, so multibyte characters split across chunks stay whole.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // disconnect runs in finally, so the connection is released whether the read succeeded
            // or threw.
            connection.disconnect();
        }
    }
}
