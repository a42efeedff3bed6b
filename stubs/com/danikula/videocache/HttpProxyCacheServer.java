// Small working replacement of the video cache library for this project, written from the app's callers.
// A loopback HTTP proxy: http://127.0.0.1:PORT/<encoded url> streams the origin while caching it to a file.
package com.danikula.videocache;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;

public class HttpProxyCacheServer {
    private final File dir;
    private final Executor events; // where listeners are called (main thread on Android)
    private final ServerSocket server;
    private final Map<String, Set<CacheListener>> listeners = new ConcurrentHashMap<>();
    private final Set<String> active = ConcurrentHashMap.newKeySet();
    private volatile boolean stopped;

    /** Cache files under context.getCacheDir()/video-cache; listeners run on the main thread. */
    public HttpProxyCacheServer(android.content.Context context) {
        this(new File(context.getCacheDir(), "video-cache"), mainThread());
    }

    /** Cache files under cacheDir; listeners run on the proxy's own threads. */
    public HttpProxyCacheServer(File cacheDir) { this(cacheDir, Runnable::run); }

    private HttpProxyCacheServer(File cacheDir, Executor events) {
        dir = cacheDir;
        dir.mkdirs();
        this.events = events;
        try {
            server = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) { throw new IllegalStateException("proxy start failed", e); }
        daemon(() -> {
            while (!stopped) try { Socket s = server.accept(); daemon(() -> serve(s)); } catch (IOException e) { /* closed */ }
        });
    }

    private static Executor mainThread() {
        android.os.Handler h = new android.os.Handler(android.os.Looper.getMainLooper());
        return h::post;
    }

    private static void daemon(Runnable r) { Thread t = new Thread(r, "video-cache"); t.setDaemon(true); t.start(); }

    /**
     * This always returns the proxy address. The library instead returns a file URI once the url
     * is fully cached, and returns the original url when its proxy does not answer its ping.
     */
    public String getProxyUrl(String url) {
        try {
            return "http://127.0.0.1:" + server.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) { return url; }
    }

    public void registerCacheListener(CacheListener l, String url) {
        listeners.computeIfAbsent(url, k -> new CopyOnWriteArraySet<>()).add(l);
        File f = file(url, false);
        if (f.exists()) events.execute(() -> l.onCacheAvailable(f, url, 100));
    }

    public void unregisterCacheListener(CacheListener l) { for (Set<CacheListener> s : listeners.values()) s.remove(l); }

    public void shutdown() { stopped = true; try { server.close(); } catch (IOException ignored) { } }

    private void notify(String url, File f, int pct) {
        Set<CacheListener> s = listeners.get(url);
        if (s != null) for (CacheListener l : s) events.execute(() -> l.onCacheAvailable(f, url, pct));
    }

    /**
     * Names here are the MD5 hex of the url with no extension, whereas the library's default name
     * generator keeps the url's file extension. Files here are never evicted, while the library
     * trims its folder to a size limit by default.
     */
    private File file(String url, boolean temp) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return new File(dir, sb + (temp ? ".download" : ""));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private void serve(Socket s) {
        try (Socket sock = s; InputStream in = sock.getInputStream(); OutputStream out = new BufferedOutputStream(sock.getOutputStream())) {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
            String[] req = String.valueOf(r.readLine()).split(" ");
            if (req.length < 2 || req[1].length() < 2) return;
            String url = URLDecoder.decode(req[1].substring(1), "UTF-8"), range = null, agent = null;
            for (String h; (h = r.readLine()) != null && !h.isEmpty(); ) {
                String k = h.toLowerCase(Locale.ROOT);
                if (k.startsWith("range:")) range = h.substring(6).trim();
                else if (k.startsWith("user-agent:")) agent = h.substring(11).trim();
            }
            long from = 0;
            if (range != null && range.startsWith("bytes=") && range.endsWith("-")) try { from = Long.parseLong(range.substring(6, range.length() - 1)); } catch (NumberFormatException ignored) { }
            File done = file(url, false);
            if (done.exists()) { fromCache(done, url, from, range != null, out); return; }
            if (from > 0 || !active.add(url)) { pass(url, agent, range, out); return; }
            try { download(url, agent, out); } finally { active.remove(url); }
        } catch (IOException ignored) { }
    }

    private void fromCache(File f, String url, long from, boolean ranged, OutputStream out) throws IOException {
        long len = f.length();
        from = Math.min(from, len);
        String head = ranged ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + (len - 1) + "/" + len + "\r\n" : "HTTP/1.1 200 OK\r\n";
        out.write((head + "Accept-Ranges: bytes\r\nContent-Length: " + (len - from) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        notify(url, f, 100);
        try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
            raf.seek(from);
            byte[] b = new byte[32768];
            for (int n; (n = raf.read(b)) > 0; ) out.write(b, 0, n);
        }
        out.flush();
    }

    private HttpURLConnection open(String url, String agent, String range) throws IOException {
        for (int i = 0; i < 6; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            c.setConnectTimeout(15000); c.setReadTimeout(30000);
            if (agent != null) c.setRequestProperty("User-Agent", agent);
            if (range != null) c.setRequestProperty("Range", range);
            int code = c.getResponseCode();
            String loc = c.getHeaderField("Location");
            if (code / 100 != 3 || loc == null) return c;
            url = new URL(new URL(url), loc).toString();
            c.disconnect();
        }
        throw new IOException("too many redirects");
    }

    private static void head(OutputStream out, int code, HttpURLConnection c) throws IOException {
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(code).append(code == 206 ? " Partial Content" : code < 300 ? " OK" : " Error").append("\r\n");
        for (String k : new String[]{"Content-Type", "Content-Length", "Content-Range", "Accept-Ranges"}) {
            String v = c.getHeaderField(k);
            if (v != null) sb.append(k).append(": ").append(v).append("\r\n");
        }
        out.write(sb.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Plain pass-through, no caching (range requests before the file is complete, or a second reader). */
    private void pass(String url, String agent, String range, OutputStream out) throws IOException {
        HttpURLConnection c = open(url, agent, range);
        try {
            int code = c.getResponseCode();
            head(out, code, c);
            try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                byte[] b = new byte[32768];
                if (in != null) for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            }
            out.flush();
        } finally { c.disconnect(); }
    }

    /** Streams the origin to the player and to the cache; if the player leaves, keeps filling the cache when the length is known. */
    private void download(String url, String agent, OutputStream out) throws IOException {
        HttpURLConnection c = open(url, agent, null);
        File tmp = file(url, true), done = file(url, false);
        boolean ok = false;
        try {
            int code = c.getResponseCode();
            if (code != 200) { head(out, code, c); out.flush(); return; }
            long len = c.getContentLengthLong(), got = 0;
            int last = -1;
            head(out, 200, c);
            try (InputStream in = c.getInputStream(); OutputStream fo = new FileOutputStream(tmp)) {
                byte[] b = new byte[32768];
                for (int n; !stopped && (n = in.read(b)) > 0; ) {
                    fo.write(b, 0, n);
                    got += n;
                    if (out != null) try { out.write(b, 0, n); } catch (IOException e) { if (len < 0) return; out = null; }
                    int pct = len > 0 ? (int) Math.min(99, got * 100 / len) : -1;
                    if (pct > last) notify(url, tmp, last = pct);
                }
                if (out != null) out.flush();
                ok = !stopped && (len < 0 || got == len);
            }
            if (ok && tmp.renameTo(done)) notify(url, done, 100);
        } finally {
            c.disconnect();
            if (!ok) tmp.delete();
        }
    }
}
