/*
 * Stand-in for a TV (a UPnP media renderer), for local runs and tests only. It binds 127.0.0.1:
 * it answers SSDP M-SEARCH requests sent to its UDP port by unicast, serves its device description
 * over HTTP, and accepts the AVTransport actions SetAVTransportURI, Play and Stop on its control
 * URL, keeping the last URL and the transport state so a run can read them. Told to refuse, it
 * answers every action with a SOAP fault (HTTP 500). Plays nothing.
 * Run by hand: java -cp target/classes renderer.RendererStandIn 1901 "Living Room TV"
 * and start the app with the setting dlna.ssdp=127.0.0.1:1901.
 */
package renderer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class RendererStandIn {
	static final String DEVICE = "urn:schemas-upnp-org:device:MediaRenderer:1";
	static final String AVT = "urn:schemas-upnp-org:service:AVTransport:1";

	private final String name;
	private final String udn = "uuid:" + java.util.UUID.randomUUID();
	private DatagramSocket ssdp;
	private HttpServer http;
	private volatile String uri = "", state = "NO_MEDIA_PRESENT";
	private volatile boolean refuse;

	public RendererStandIn(String name) {
		this.name = name;
	}

	/** Starts both listeners; ssdpPort 0 takes a free port. */
	public RendererStandIn start(int ssdpPort) throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
		// Only the description and control paths exist, so the advertised SCPD and event URLs get
		// a 404. A real renderer serves its SCPD and accepts event subscriptions there.
		http.createContext("/description.xml", ex -> reply(ex, 200, description()));
		http.createContext("/AVTransport/control", this::control);
		http.start();
		ssdp = new DatagramSocket(new InetSocketAddress(lo, ssdpPort));
		Thread t = new Thread(this::answerSearches, "renderer-ssdp");
		t.setDaemon(true);
		t.start();
		return this;
	}

	public int ssdpPort() { return ssdp.getLocalPort(); }
	public String location() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/description.xml"; }
	/** Last URL set with SetAVTransportURI. */
	public String lastUri() { return uri; }
	/** NO_MEDIA_PRESENT, STOPPED or PLAYING. */
	public String state() { return state; }
	/** When true, every action is answered with a SOAP fault. */
	public void setRefuse(boolean refuse) { this.refuse = refuse; }

	public void stop() {
		ssdp.close();
		http.stop(0);
	}

	private void answerSearches() {
		byte[] buf = new byte[4096];
		while (!ssdp.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				ssdp.receive(p);
				String req = new String(buf, 0, p.getLength(), ISO_8859_1);
				Matcher st = Pattern.compile("(?im)^ST:\\s*(\\S+)").matcher(req);
				if (!req.startsWith("M-SEARCH") || !st.find()) continue;
				String target = st.group(1);
				// This answers only ssdp:all, the renderer type and AVTransport, with one
				// immediate reply to the sender. Real devices also answer upnp:rootdevice and
				// their uuid, send one reply per target for ssdp:all, and wait a random delay of
				// up to MX seconds.
				if (!target.equals("ssdp:all") && !target.equals(DEVICE) && !target.equals(AVT)) continue;
				byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + location()
						+ "\r\nSERVER: StandIn/1.0 UPnP/1.0 Renderer/1.0\r\nST: " + target
						+ "\r\nUSN: " + udn + "::" + target + "\r\n\r\n").getBytes(ISO_8859_1);
				ssdp.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
			} catch (IOException e) {
				// closed by stop(), or one bad packet
			}
		}
	}

	private String description() {
		return "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
				+ "<deviceType>" + DEVICE + "</deviceType><friendlyName>" + esc(name) + "</friendlyName>"
				+ "<manufacturer>Stand-in</manufacturer><modelName>Renderer</modelName><UDN>" + udn + "</UDN>"
				+ "<serviceList><service><serviceType>" + AVT + "</serviceType>"
				+ "<serviceId>urn:upnp-org:serviceId:AVTransport</serviceId><SCPDURL>/AVTransport/scpd.xml</SCPDURL>"
				+ "<controlURL>/AVTransport/control</controlURL><eventSubURL>/AVTransport/event</eventSubURL>"
				+ "</service></serviceList></device></root>";
	}

	private void control(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
		String soapAction = String.valueOf(ex.getRequestHeaders().getFirst("SOAPACTION"));
		String action = soapAction.replace("\"", "").replaceFirst(".*#", "");
		// Only these three AVTransport actions exist, and any other gets error 401. A real
		// renderer also answers required actions such as GetTransportInfo and GetPositionInfo.
		boolean known = action.equals("SetAVTransportURI") || action.equals("Play") || action.equals("Stop");
		if (refuse || !known || !ex.getRequestMethod().equals("POST")) {
			reply(ex, 500, envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring>"
					+ "<detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>"
					+ (known ? 501 : 401) + "</errorCode><errorDescription>"
					+ (known ? "Action Failed" : "Invalid Action") + "</errorDescription></UPnPError></detail></s:Fault>"));
			return;
		}
		if (action.equals("SetAVTransportURI")) {
			Matcher m = Pattern.compile("<CurrentURI>(.*?)</CurrentURI>", Pattern.DOTALL).matcher(body);
			uri = m.find() ? unesc(m.group(1).trim()) : "";
			state = "STOPPED";
		} else {
			state = action.equals("Play") ? "PLAYING" : "STOPPED";
		}
		reply(ex, 200, envelope("<u:" + action + "Response xmlns:u=\"" + AVT + "\"></u:" + action + "Response>"));
	}

	private static String envelope(String inner) {
		return "<?xml version=\"1.0\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + inner + "</s:Body></s:Envelope>";
	}

	private static void reply(HttpExchange ex, int code, String xml) throws IOException {
		byte[] b = xml.getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream out = ex.getResponseBody()) { out.write(b); }
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String unesc(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	public static void main(String[] args) throws IOException {
		RendererStandIn tv = new RendererStandIn(args.length > 1 ? args[1] : "Living Room TV")
				.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("SSDP on 127.0.0.1:" + tv.ssdpPort() + ", description at " + tv.location());
	}
}
