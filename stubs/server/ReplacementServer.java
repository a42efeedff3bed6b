/*
 * Replacement of the app's own server, for local runs and tests only. It binds 127.0.0.1 and
 * builds every reply from the request and from its data file stubs/server/catalog.txt (system
 * property "server.data" overrides the path). Media are generated in code: songs as WAV tones,
 * videos as small motion-JPEG AVI clips, images as PNG. Media answer HTTP Range requests.
 * Run by hand: java -cp target/classes server.ReplacementServer 8089
 */
package server;

import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.*;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.*;

public final class ReplacementServer {
	/** User agent the server hands out for its own pages; id pattern that finds an item in them. */
	public static final String UA = "Mozilla/5.0 (Linux; Android 9) LocalReplacement";
	public static final String ID_PATTERN = "/v/(\\w+)";
	static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8",
			HTML = "text/html; charset=utf-8";

	/** One catalog line. */
	record Item(String id, String kind, String title, String date, String channel, Color color,
				int like, int dlike, Map<String, String> extra, String des) {
		boolean video() { return kind.equals("video"); }
		String ext() { return video() ? "avi" : "wav"; }
		String slug() { return channel.toLowerCase(Locale.ROOT).replaceAll("\\W+", "-"); }
		List<String> tags() { return List.of(extra.getOrDefault("tags", "").split(",")).stream().filter(s -> !s.isEmpty()).toList(); }
		String file() { return title.replaceAll("[^\\w]+", "_") + "." + ext(); }
	}

	/** One request: query and form values, body, and the base URL the client used. */
	static final class Req {
		final HttpExchange ex; final byte[] body; final String base, path;
		final Map<String, List<String>> query, form;
		Req(HttpExchange ex, String fallbackBase) throws IOException {
			this.ex = ex; body = ex.getRequestBody().readAllBytes(); path = ex.getRequestURI().getPath();
			query = parse(ex.getRequestURI().getRawQuery());
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			form = ct.contains("multipart/") ? Map.of() : parse(new String(body, UTF_8));
			String host = ex.getRequestHeaders().getFirst("Host");
			base = host != null && host.matches("(127\\.0\\.0\\.1|localhost)(:\\d+)?") ? "http://" + host : fallbackBase;
		}
		static Map<String, List<String>> parse(String s) {
			Map<String, List<String>> m = new HashMap<>();
			if (s != null) for (String kv : s.split("&")) {
				if (kv.isEmpty()) continue;
				int i = kv.indexOf('=');
				m.computeIfAbsent(dec(i < 0 ? kv : kv.substring(0, i)), k -> new ArrayList<>()).add(i < 0 ? "" : dec(kv.substring(i + 1)));
			}
			return m;
		}
		List<String> all(String k) {
			List<String> l = new ArrayList<>(query.getOrDefault(k, List.of()));
			l.addAll(form.getOrDefault(k, List.of()));
			return l;
		}
		String get(String k, String def) { List<String> l = all(k); return l.isEmpty() ? def : l.get(0); }
		int num(String k, int def) { try { return Integer.parseInt(get(k, "").trim()); } catch (NumberFormatException e) { return def; } }
		/** The form field "data": Base64 of the UTF-8 bytes of the raw value. */
		String data() {
			String d = get("data", "");
			try { return new String(Base64.getDecoder().decode(d.trim().replace(' ', '+')), UTF_8); } catch (IllegalArgumentException e) { return d; }
		}
	}

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Map<String, Item> items = new LinkedHashMap<>();
	private final Map<String, byte[]> cache = new ConcurrentHashMap<>();
	private final Path uploads = Paths.get(System.getProperty("server.uploads", System.getProperty("java.io.tmpdir") + "/replacement-server-uploads"));

	private ReplacementServer(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		for (String line : Files.readAllLines(Paths.get(System.getProperty("server.data", "stubs/server/catalog.txt")), UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("\t", 10);
			Map<String, String> ex = new HashMap<>();
			for (String kv : f[8].split(";")) if (kv.contains("=")) ex.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
			items.put(f[0], new Item(f[0], f[1], f[2], f[3], f[4], Color.decode(f[5]), Integer.parseInt(f[6]), Integer.parseInt(f[7]), ex, f[9]));
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	public static ReplacementServer start(int port) throws IOException { return new ReplacementServer(port); }
	public int port() { return http.getAddress().getPort(); }
	public String baseUrl() { return "http://127.0.0.1:" + port(); }
	public void stop() { http.stop(0); pool.shutdownNow(); }

	public static void main(String[] args) throws IOException {
		ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println("Replacement server on " + s.baseUrl() + " (also http://localhost:" + s.port() + "), items " + s.items.keySet());
	}

	// ---- dispatch ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			Req r = new Req(ex, baseUrl());
			String p = r.path;
			if (p.startsWith("/media/")) media(r, p.substring(7));
			else if (p.startsWith("/img/")) image(r, p.substring(5));
			else if (p.startsWith("/v/")) page(r, items.get(p.substring(3)));
			else switch (p) {
				case "/api.php" -> send(r, 200, JSON, json(videoDetails(r)));
				case "/music.php" -> send(r, 200, JSON, json(musicDetails(r)));
				case "/ttk.php" -> send(r, 200, JSON, json(playlistReply(r, r.data())));
				case "/ttk2.php" -> send(r, 200, JSON, json(playlistReply(r, r.data() + " " + r.get("url", ""))));
				case "/feed" -> feedPage(r);
				case "/feed.php" -> send(r, 200, JSON, json(feedDetails(r)));
				case "/upload_files/index.php" -> upload(r);
				case "/home.php" -> send(r, 200, JSON, json(home(r)));
				case "/support.php" -> send(r, 200, JSON, json(support(r)));
				case "/play.php" -> { Item it = find(r.all("id")); send(r, 200, TEXT, it == null ? "null" : "xplay://" + playlist(r.base, it)); }
				default -> send(r, 404, TEXT, "No such path on the replacement server: " + p);
			}
		} catch (Exception e) {
			try { send(ex, 500, TEXT, ("Server error: " + e).getBytes(UTF_8)); } catch (Exception ignored) { }
		} finally {
			ex.close();
		}
	}

	// ---- replies ----

	private Object videoDetails(Req r) {
		Item it = find(r.all("id"));
		if (it == null) return m("status", "error", "error", "Unknown video id: " + r.get("id", ""));
		String b = r.base, open = r.get("open", "null"), datax = r.get("datax", "true");
		Map<String, Object> o = m("like", "" + it.like(), "dlike", "" + it.dlike(), "result", downloads(b, it), "force", true,
				"img", m("img", img(b, it, 0), "img1", img(b, it, 1), "img2", img(b, it, 2), "img3", img(b, it, 3)),
				"des", b64(des(b, it)),
				"subch", b64(it.channel() + "#" + b + "/feed?channel=" + it.slug() + "#" + img(b, it, 1) + "#" + it.date()),
				"des2", b64(requestNote(r, open, datax)),
				"backcolor", hex(it.color().darker().darker()), "toolcolor", hex(it.color()),
				"widget", String.valueOf(it.video()), "native", "false", "banner", "false", "share", b,
				"screen", it.video() ? "l" : "p");
		if (datax.equals("true")) o.put("player", playlist(b, it));
		return o;
	}

	private Object musicDetails(Req r) {
		Item it = find(r.all("id"));
		if (it == null) return m("status", "error", "error", "Unknown song id: " + r.get("id", ""));
		String b = r.base;
		return m("like", "" + it.like(), "dlike", "" + it.dlike(), "url", media(b, it), "play", media(b, it),
				"des", b64(des(b, it)), "des2", b64(requestNote(r, r.get("open", "null"), "-")),
				"native", "false", "banner", "false", "backcolor", hex(it.color().darker().darker()), "toolcolor", hex(it.color()),
				"share", b, "img", m("img1", img(b, it, 0), "img2", img(b, it, 1), "img3", img(b, it, 2), "img4", img(b, it, 3)));
	}

	/** ttk.php / ttk2.php: the first catalog id found in the raw text (id, URL, page body). */
	private Object playlistReply(Req r, String raw) {
		Item it = firstIn(raw);
		if (it == null) return m("status", "error", "error", "No catalog item in: " + cut(raw, 120));
		String b = r.base;
		List<Item> next = following(it);
		List<Object> videos = next.stream().map(n -> (Object) m("nextURL", b + "/v/" + n.id(), "ImageURL", img(b, n, 0),
				"nextPat", ID_PATTERN, "nextAgt", UA, "nextFind", "", "nextPro", "null")).toList();
		// The player takes "videos" and "page" only when its "nextpos" equals "max": so a position at or past
		// the end of the list gets the list again, a position inside it keeps the list it has.
		int nextpos = r.num("nextpos", -1);
		Item n = next.isEmpty() ? null : next.get(0);
		return m("filename", it.file(), "result", downloads(b, it),
				"max", nextpos >= videos.size() ? nextpos : videos.size(), "videos", videos, "page", r.num("page", 0) + 1,
				"nextURL", n == null ? "null" : b + "/v/" + n.id(), "nextPat", ID_PATTERN, "nextAgt", UA, "nextFind", "", "nextPro", "null",
				"player", playlist(b, it));
	}

	/** feed.php: the videos whose ids appear in the fetched feed page (all videos if none), then a "page" item. */
	private Object feedDetails(Req r) {
		String b = r.base, body = r.data();
		List<Item> list = idsIn(body).stream().map(items::get).filter(Item::video).toList();
		if (list.isEmpty()) list = items.values().stream().filter(Item::video).toList();
		if (list.isEmpty()) return m("status", "error", "error", "The catalog has no videos");
		List<Object> out = new ArrayList<>();
		for (Item it : list) {
			Item song = items.get(it.extra().getOrDefault("song", ""));
			List<Object> tags = new ArrayList<>();
			for (String t : it.tags()) tags.add(m("name", t, "link", direct(b, "tag=" + enc(t))));
			tags.add(m("name", it.channel(), "link", direct(b, "channel=" + it.slug())));
			out.add(m("img", img(b, it, 0), "play", playlist(b, it), "act", "video", "title", it.title() + " (" + it.date() + ")",
					"info", b64(json(m("un", it.channel(), "upic", img(b, it, 1), "tkt", "tkt://user/" + it.slug(),
							"mn", song == null ? "No music" : song.title(), "msc", song == null ? "null" : "tkt://music/" + song.id(),
							"mpic", song == null ? "null" : img(b, song, 0), "uid", it.slug(), "mid", song == null ? "null" : song.id(),
							"like", it.like(), "hashtag", tags)))));
		}
		int page = r.num("page", 0);
		out.add(m("img", img(b, list.get(0), 2), "play", b + "/feed?page=" + (page + 1) + "##" + b + "/feed.php##" + UA,
				"act", "page", "title", "More videos (page " + (page + 1) + ")", "info", b64("{}")));
		return m("videos", out, "page", page, "count", list.size());
	}

	private Object home(Req r) {
		String q = r.get("q", "").trim().toLowerCase(Locale.ROOT), b = r.base;
		List<Object> out = new ArrayList<>();
		for (Item it : items.values())
			if (it.title().toLowerCase(Locale.ROOT).contains(q))
				out.add(m("vid", it.id(), "title", it.title(), "date", it.date(), "url", it.video() ? b + "/v/" + it.id() : media(b, it),
						"open", "null", "partial", "false", "type", it.kind(), "img", img(b, it, 0)));
		return m("items", out);
	}

	private Object support(Req r) {
		String msg = r.get("message", "").trim(), uid = r.get("uid", "null");
		List<String> ids = idsIn(msg);
		String reply = msg.isEmpty() ? "Empty message received from " + uid + "; please write your question."
				: "Hello " + uid + ", we received your message (" + msg.length() + " chars): \"" + cut(msg, 200) + "\"."
				+ (ids.isEmpty() ? "" : " About: " + ids.stream().map(i -> items.get(i).title()).collect(Collectors.joining(", ")) + ".");
		return m("status", "success", "reply", reply, "received", msg);
	}

	private void upload(Req r) throws IOException {
		String ct = String.valueOf(r.ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
		String uid = safe(r.get("uid", "null"), "null");
		if (bm.find()) for (String part : new String(r.body, ISO_8859_1).split(Pattern.quote("--" + bm.group(1)))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0 || !part.substring(0, h).matches("(?is).*name=\"file\".*")) continue;
			Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
			String name = safe(fm.find() ? fm.group(1).replaceAll(".*[/\\\\]", "") : "", "upload.bin");
			String content = part.substring(h + 4);
			if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
			byte[] data = content.getBytes(ISO_8859_1);
			Path dir = Files.createDirectories(uploads.resolve(uid));
			Files.write(dir.resolve(name), data);
			send(r, 200, TEXT, "Upload stored: " + name + " (" + data.length + " bytes) for user " + uid);
			return;
		}
		send(r, 400, TEXT, "No multipart part named \"file\" in the request");
	}

	private void page(Req r, Item it) throws IOException {
		if (it == null) { send(r, 404, HTML, "<html><body><p>No such item.</p></body></html>"); return; }
		String b = r.base, tag = it.video() ? "video" : "audio";
		send(r, 200, HTML, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(it.title()) + "</title>"
				+ "</head><body><h1>" + esc(it.title()) + "</h1>"
				+ "<p>" + esc(it.channel()) + " &middot; " + it.date() + "</p><" + tag + " controls src=\"" + media(b, it) + "\"></" + tag + ">"
				+ des(b, it) + "<p><a href=\"/v/" + it.id() + "\">/v/" + it.id() + "</a> &middot; <a href=\"" + media(b, it) + "\">download</a></p></body></html>");
	}

	private void feedPage(Req r) throws IOException {
		String ch = r.get("channel", ""), tag = r.get("tag", ""), b = r.base;
		StringBuilder s = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Feed page " + r.num("page", 0)
				+ "</title></head><body><h1>Feed" + (ch.isEmpty() ? "" : " of " + esc(ch)) + (tag.isEmpty() ? "" : " #" + esc(tag)) + "</h1><ul>");
		for (Item it : items.values())
			if (it.video() && (ch.isEmpty() || it.slug().equals(ch)) && (tag.isEmpty() || it.tags().contains(tag)))
				s.append("<li><a href=\"").append(b).append("/v/").append(it.id()).append("\"><img src=\"").append(img(b, it, 0))
						.append("\"> ").append(esc(it.title())).append("</a></li>");
		send(r, 200, HTML, s.append("</ul></body></html>").toString());
	}

	// ---- media ----

	private void media(Req r, String name) throws IOException {
		int dot = name.lastIndexOf('.');
		Item it = dot < 0 ? null : items.get(name.substring(0, dot));
		if (it == null || !name.substring(dot + 1).equals(it.ext())) { send(r, 404, TEXT, "No such media: " + name); return; }
		byte[] d = cache.computeIfAbsent(name, k -> it.video() ? avi(it.color(), 8) : wav(Integer.parseInt(it.extra().getOrDefault("hz", "440"))));
		r.ex.getResponseHeaders().set("Content-Disposition", "inline; filename=\"" + it.file() + "\"");
		sendRange(r, d, it.video() ? "video/x-msvideo" : "audio/wav");
	}

	private void image(Req r, String name) throws IOException {
		Matcher m = Pattern.compile("(\\w+?)(?:-(\\d))?\\.png").matcher(name);
		Item it = m.matches() ? items.get(m.group(1)) : null;
		if (it == null) { send(r, 404, TEXT, "No such image: " + name); return; }
		int v = m.group(2) == null ? 0 : m.group(2).charAt(0) - '0';
		sendRange(r, cache.computeIfAbsent(name, k -> png(it.color(), v)), "image/png");
	}

	/** Answers Range requests (single range) with 206 and Content-Range; no Range gives the whole body. */
	private void sendRange(Req r, byte[] d, String type) throws IOException {
		Headers h = r.ex.getResponseHeaders();
		h.set("Accept-Ranges", "bytes");
		String range = r.ex.getRequestHeaders().getFirst("Range");
		int n = d.length, from = 0, to = n - 1, code = 200;
		if (range != null) {
			Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
			try {
				if (!m.matches() || m.group(1).isEmpty() && m.group(2).isEmpty()) throw new NumberFormatException();
				if (m.group(1).isEmpty()) from = (int) Math.max(0, n - Long.parseLong(m.group(2)));
				else { from = (int) Math.min(Long.parseLong(m.group(1)), n); if (!m.group(2).isEmpty()) to = (int) Math.min(to, Long.parseLong(m.group(2))); }
				if (from >= n || from > to) throw new NumberFormatException();
			} catch (NumberFormatException e) {
				h.set("Content-Range", "bytes */" + n);
				send(r, 416, TEXT, "Range not satisfiable: " + range + " (size " + n + ")");
				return;
			}
			code = 206;
			h.set("Content-Range", "bytes " + from + "-" + to + "/" + n);
		}
		send(r.ex, code, type, Arrays.copyOfRange(d, from, to + 1));
	}

	static byte[] wav(int hz) {
		int rate = 8000, n = rate * 2;
		ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
		fcc(b, "RIFF").putInt(36 + n * 2); fcc(b, "WAVE"); fcc(b, "fmt ").putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16); fcc(b, "data").putInt(n * 2);
		for (int i = 0; i < n; i++) b.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 9000 * Math.min(1, (n - i) / 800.0)));
		return b.array();
	}

	/** A motion-JPEG AVI: frames of the item colour fading darker, with a white bar moving along the bottom. */
	static byte[] avi(Color c, int frames) {
		int w = 160, h = 120, fps = 4, movi = 4, max = 0;
		List<byte[]> jpg = new ArrayList<>();
		for (int f = 0; f < frames; f++) {
			BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = im.createGraphics();
			float k = 1f - 0.6f * f / frames;
			g.setColor(new Color((int) (c.getRed() * k), (int) (c.getGreen() * k), (int) (c.getBlue() * k)));
			g.fillRect(0, 0, w, h);
			g.setColor(Color.WHITE);
			g.fillRect(f * w / frames, h - 12, w / frames, 12);
			g.dispose();
			byte[] j = encode(im, "jpg");
			jpg.add(j); movi += 8 + j.length + (j.length & 1); max = Math.max(max, j.length);
		}
		int hdrl = 4 + 64 + 8 + 4 + 64 + 48, total = 4 + 8 + hdrl + 8 + movi + 8 + 16 * frames;
		ByteBuffer b = ByteBuffer.allocate(8 + total).order(ByteOrder.LITTLE_ENDIAN);
		fcc(b, "RIFF").putInt(total); fcc(b, "AVI "); fcc(b, "LIST").putInt(hdrl); fcc(b, "hdrl");
		fcc(b, "avih").putInt(56).putInt(1000000 / fps).putInt(max * fps).putInt(0).putInt(0x10).putInt(frames).putInt(0).putInt(1)
				.putInt(max).putInt(w).putInt(h).putInt(0).putInt(0).putInt(0).putInt(0);
		fcc(b, "LIST").putInt(4 + 64 + 48); fcc(b, "strl");
		fcc(b, "strh").putInt(56); fcc(b, "vids"); fcc(b, "MJPG").putInt(0).putShort((short) 0).putShort((short) 0).putInt(0)
				.putInt(1).putInt(fps).putInt(0).putInt(frames).putInt(max).putInt(-1).putInt(0)
				.putShort((short) 0).putShort((short) 0).putShort((short) w).putShort((short) h);
		fcc(b, "strf").putInt(40).putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24); fcc(b, "MJPG")
				.putInt(w * h * 3).putInt(0).putInt(0).putInt(0).putInt(0);
		fcc(b, "LIST").putInt(movi); fcc(b, "movi");
		for (byte[] j : jpg) { fcc(b, "00dc").putInt(j.length).put(j); if ((j.length & 1) == 1) b.put((byte) 0); }
		fcc(b, "idx1").putInt(16 * frames);
		int off = 4;
		for (byte[] j : jpg) { fcc(b, "00dc").putInt(0x10).putInt(off).putInt(j.length); off += 8 + j.length + (j.length & 1); }
		return b.array();
	}

	/** A 120x90 PNG in the item colour; variant v shifts the shade and the diagonal band. */
	static byte[] png(Color c, int v) {
		BufferedImage im = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		Color base = c;
		for (int i = 0; i < v; i++) base = base.brighter();
		g.setColor(base); g.fillRect(0, 0, 120, 90);
		g.setColor(c.darker()); g.fillPolygon(new int[]{20 * v, 40 + 20 * v, 120, 120}, new int[]{90, 90, 20, 0}, 4);
		g.dispose();
		return encode(im, "png");
	}

	static byte[] encode(BufferedImage im, String fmt) {
		try { ByteArrayOutputStream o = new ByteArrayOutputStream(); ImageIO.write(im, fmt, o); return o.toByteArray(); }
		catch (IOException e) { throw new IllegalStateException(e); }
	}

	static ByteBuffer fcc(ByteBuffer b, String s) { return b.put(s.getBytes(ISO_8859_1)); }

	// ---- helpers ----

	private Item find(List<String> ids) {
		for (String id : ids) if (items.containsKey(id.trim())) return items.get(id.trim());
		return null;
	}

	private List<String> idsIn(String raw) {
		Set<String> out = new LinkedHashSet<>();
		Matcher m = Pattern.compile("\\w+").matcher(raw);
		while (m.find()) if (items.containsKey(m.group())) out.add(m.group());
		return new ArrayList<>(out);
	}

	private Item firstIn(String raw) { List<String> l = idsIn(raw); return l.isEmpty() ? null : items.get(l.get(0)); }

	/** The videos after it in catalog order, wrapping round. */
	private List<Item> following(Item it) {
		List<Item> v = items.values().stream().filter(Item::video).toList();
		int i = v.indexOf(it);
		List<Item> out = new ArrayList<>();
		for (int k = 1; k < v.size() + (i < 0 ? 1 : 0); k++) out.add(v.get(Math.floorMod(i + k, v.size())));
		return out;
	}

	String media(String b, Item it) { return b + "/media/" + it.id() + "." + it.ext(); }
	String img(String b, Item it, int v) { return b + "/img/" + it.id() + (v == 0 ? "" : "-" + v) + ".png"; }
	String des(String b, Item it) { return it.des().replace("{base}", b); }
	String direct(String b, String q) { return "DIRECT-" + b + "/feed?" + q + "##" + b + "/feed.php##" + UA; }

	List<Object> downloads(String b, Item it) {
		return List.of(m("name", (it.video() ? "AVI 160x120 " : "WAV 8 kHz ") + it.title(), "link", media(b, it)));
	}

	/** Base64 playlist: {"result":[{"name","filename","player":[{"name","link"}]}]}. */
	String playlist(String b, Item it) {
		return b64(json(m("result", List.of(m("name", it.video() ? "Video" : "Music", "filename", it.file(),
				"player", List.of(m("name", it.video() ? "AVI 160x120" : "WAV 8 kHz", "link", media(b, it))))))));
	}

	static String requestNote(Req r, String open, String datax) {
		String data = r.data();
		return "<p><small>Answered for try=" + esc(r.get("try", "-")) + ", open=" + esc(open.equals("null") || open.equals("error") ? open : open.length() + " chars")
				+ ", datax=" + esc(datax) + ", data=" + esc(cut(data.isEmpty() ? "-" : data, 60)) + "</small></p>";
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String json(Object o) {
		if (o instanceof Map<?, ?> mp) {
			StringJoiner j = new StringJoiner(",", "{", "}");
			mp.forEach((k, v) -> j.add(quote(k.toString()) + ":" + json(v)));
			return j.toString();
		}
		if (o instanceof List<?> l) return l.stream().map(ReplacementServer::json).collect(Collectors.joining(",", "[", "]"));
		if (o instanceof Number || o instanceof Boolean || o == null) return String.valueOf(o);
		return quote(o.toString());
	}

	static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray())
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		return b.append('"').toString();
	}

	/** A file name safe to use inside the upload dir (no separators, not "." or ".."). */
	static String safe(String s, String def) { s = s.replaceAll("[^\\w.-]", "_"); return s.matches("\\.*") ? def : s; }
	static String b64(String s) { return Base64.getEncoder().encodeToString(s.getBytes(UTF_8)); }
	static String hex(Color c) { return String.format("#%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue()); }
	static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
	static String cut(String s, int n) { return s.length() <= n ? s : s.substring(0, n) + "…"; }
	static String enc(String s) { return URLEncoder.encode(s, UTF_8); }
	static String dec(String s) { try { return URLDecoder.decode(s, UTF_8); } catch (IllegalArgumentException e) { return s; } }

	static void send(Req r, int code, String type, String body) throws IOException { send(r.ex, code, type, body.getBytes(UTF_8)); }

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", "" + body.length);
			ex.sendResponseHeaders(code, -1);
		} else {
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
		}
	}
}
