// Stand-in for the video service's servers (video-info, live and configuration CGIs, media files, statistics): answers them from a folder of local media files and keeps the statistics it is sent.
package videoservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTP server for /getvinfo, /getliveinfo, /getmfomat, /commdatav2, /getad (AdServer) and /media/, whatever the Host header.
 * Media folder: VOD files {@code <vid>.<defn>.<ext>} or {@code <vid>.<ext>} (sd), live files {@code live/<cnlid>.<ext>},
 * optional {@code player_config.json} (/getmfomat) and {@code ad_config.json} (/commdatav2).
 * <p>
 * Statistics, besides the protocol of the CGIs:
 * <ul>
 * <li>Without player_config.json, /getmfomat answers (200) {@code {"player_config":{"is_allow_new_report":true},"host_config":{"mdevstat_address":"stat.video.test",
 * "mdevstat_address_port":STATPORT,"mdevstat_address_bk":"bkstat.video.test","mdevstat_address_port_bk":STATPORT}}},
 * which points the SDK's binary reports at this server.</li>
 * <li>Binary reports: TCP on 127.0.0.1:STATPORT (HTTP port + 1), one packet per connection, nothing answered. Header
 * (22 bytes): packet size int BE (22 + data size), flag int BE (11223344), cmd short BE, seq short LE, version short BE,
 * data size short LE, QQ int BE, field count short LE; then per field tag short LE, length short LE, value bytes.
 * All shorts are read unsigned. A packet that does not check (flag, sizes, count) is dropped.</li>
 * <li>Events: {@code POST /mstat} (any Host) with one JSON event as the body; answered 200 {@code {"ret":0}}.</li>
 * </ul>
 */
public class VideoService {
	public static final int DEFAULT_PORT = 18765;
	/** The stats port of DEFAULT_PORT: the stats listener is always on the HTTP port + 1. */
	public static final int DEFAULT_STAT_PORT = 18766;

	private static final List<String> DEFNS = Arrays.asList("sd", "hd", "shd", "fhd"); // worst to best; id = index + 1
	private static final String PLAYER_CONFIG = "player_config.json";
	private static final String AD_CONFIG = "ad_config.json";
	private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	private static final int REPORT_HEADER_SIZE = 22;
	private static final int REPORT_FLAG = 11223344;
	private static final int REPORT_READ_TIMEOUT_MS = 10000;

	private File folder;
	private HttpServer server;
	private HttpServer port80; // the player UI's servers (PlayerUiServer)
	public DanmakuServer danmaku;
	private ExecutorService executor;
	private final List<String> requests = new ArrayList<String>();
	private ServerSocket statSocket;
	private final List<Report> reports = new ArrayList<Report>();
	private final List<String> events = new ArrayList<String>();
	private volatile boolean printing; // main prints each report and event as it arrives

	/** Starts the HTTP server on the port and the stats listener on port + 1 (both on any free port when port is 0). */
	public static VideoService start(File mediaFolder, int port) throws IOException {
		VideoService service = new VideoService();
		service.folder = mediaFolder.getCanonicalFile();
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		service.server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
		try {
			service.statSocket = new ServerSocket(port == 0 ? 0 : port + 1, 50, loopback);
		} catch (IOException e) {
			service.server.stop(0);
			throw e;
		}
		service.executor = Executors.newCachedThreadPool();
		service.server.createContext("/", service::handle);
		service.server.setExecutor(service.executor);
		service.server.start();
		service.port80 = port == 80 ? null : PlayerUiServer.listenOn80(service::handle, service.executor);
		service.danmaku = DanmakuServer.start(service.folder, service::handle); // the danmaku server
		Thread acceptor = new Thread(service::acceptReports, "VideoService-stats");
		acceptor.setDaemon(true);
		acceptor.start();
		return service;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public int getStatPort() {
		return statSocket.getLocalPort();
	}

	public void stop() {
		server.stop(0);
		if (port80 != null) {
			port80.stop(0);
		}
		danmaku.stop();
		try {
			statSocket.close();
		} catch (IOException e) {
			// already closed
		}
		executor.shutdownNow();
	}

	/** The binary reports received, decoded, in arrival order. */
	public synchronized List<Report> getReports() {
		return new ArrayList<Report>(reports);
	}

	/** The JSON text of each event POSTed to /mstat, in arrival order. */
	public synchronized List<String> getEvents() {
		return new ArrayList<String>(events);
	}

	/** Each request as "HOST PATH?QUERY" (Host header as sent), in order. */
	public synchronized List<String> getRequests() {
		return new ArrayList<String>(requests);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null || host.isEmpty() ? "127.0.0.1:" + getPort() : host;
			synchronized (this) {
				requests.add(host + " " + uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : ""));
			}
			String path = uri.getPath();
			Map<String, String> query = parseQuery(uri.getRawQuery());
			if (PlayerUiServer.handle(folder, ex, path, query)) {
				return;
			}
			if (path.equals("/getvinfo")) {
				send(ex, 200, "text/xml; charset=utf-8", vinfo(host, query.get("vid"), query.get("defn")));
			} else if (path.equals("/getliveinfo")) {
				send(ex, 200, "application/json; charset=utf-8", liveInfo(host, query.get("cnlid")));
			} else if (path.equals("/getmfomat") && !new File(folder, PLAYER_CONFIG).isFile()) {
				send(ex, 200, "application/json; charset=utf-8", "{\"player_config\":{\"is_allow_new_report\":true},"
						+ "\"host_config\":{\"mdevstat_address\":\"stat.video.test\",\"mdevstat_address_port\":"
						+ getStatPort() + ",\"mdevstat_address_bk\":\"bkstat.video.test\",\"mdevstat_address_port_bk\":" + getStatPort() + "}}");
			} else if (ModuleUpdateCgi.handles(path, query)) {
				send(ex, 200, "application/json; charset=utf-8", ModuleUpdateCgi.answer(folder, host, query));
			} else if (path.equals("/getmfomat") || path.equals("/commdatav2")) {
				sendFile(ex, new File(folder, path.equals("/getmfomat") ? PLAYER_CONFIG : AD_CONFIG), "application/json; charset=utf-8");
			} else if (path.equals("/mstat")) {
				if (!"POST".equals(ex.getRequestMethod())) {
					send(ex, 405, "text/plain", "POST only");
					return;
				}
				String event;
				try (InputStream in = ex.getRequestBody()) {
					event = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
				synchronized (this) {
					events.add(event);
				}
				if (printing) {
					System.out.println("event: " + event);
				}
				send(ex, 200, "application/json; charset=utf-8", "{\"ret\":0}");
			} else if (path.equals("/getad")) {
				send(ex, 200, "application/json; charset=utf-8", AdServer.answer(folder, host, query));
			} else if (path.startsWith("/media/")) {
				File file = resolve(folder, path.substring("/media/".length()));
				sendFile(ex, file, file != null && file.getName().toLowerCase(Locale.US).endsWith(".mp4") ? "video/mp4" : "application/octet-stream");
			} else {
				send(ex, 404, "text/plain", "not found");
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	/** Accepts report connections until the listener is closed; each one is read on the executor. */
	private void acceptReports() {
		while (!statSocket.isClosed()) {
			Socket socket = null;
			try {
				socket = statSocket.accept();
				final Socket accepted = socket;
				executor.execute(() -> readReport(accepted));
			} catch (IOException | RuntimeException e) { // closed by stop(), or the executor is shut down
				try {
					if (socket != null) {
						socket.close();
					}
				} catch (IOException ignored) {
					// nothing left to do
				}
			}
		}
	}

	/** Reads the one packet a connection carries (the senders read no answer) and keeps it when it decodes. */
	private void readReport(Socket socket) {
		String from = String.valueOf(socket.getRemoteSocketAddress());
		try (Socket s = socket) {
			s.setSoTimeout(REPORT_READ_TIMEOUT_MS);
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] header = new byte[REPORT_HEADER_SIZE];
			in.readFully(header);
			int size = bigInt(header, 0);
			if (size < REPORT_HEADER_SIZE || size > REPORT_HEADER_SIZE + 0xFFFF) {
				throw new IOException("bad packet size " + size);
			}
			byte[] packet = Arrays.copyOf(header, size);
			in.readFully(packet, REPORT_HEADER_SIZE, size - REPORT_HEADER_SIZE);
			Report report = Report.decode(packet);
			synchronized (this) {
				reports.add(report);
			}
			if (printing) {
				System.out.println("report: " + report);
			}
		} catch (IOException e) {
			System.err.println("VideoService: report from " + from + " dropped: " + e);
		}
	}

	private static int bigInt(byte[] b, int pos) {
		return (b[pos] & 0xFF) << 24 | (b[pos + 1] & 0xFF) << 16 | (b[pos + 2] & 0xFF) << 8 | (b[pos + 3] & 0xFF);
	}

	private static int littleInt(byte[] b, int pos) {
		return (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8 | (b[pos + 2] & 0xFF) << 16 | (b[pos + 3] & 0xFF) << 24;
	}

	private static int bigShort(byte[] b, int pos) {
		return (b[pos] & 0xFF) << 8 | (b[pos + 1] & 0xFF);
	}

	private static int littleShort(byte[] b, int pos) {
		return (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8;
	}

	/**
	 * One binary report: cmd, QQ and the fields (tag to value bytes, in packet order).
	 * The packet does not say a field's type, and the senders do not agree on one per tag (tag 7 is a string in
	 * ReportInfo and an int in Statistic), so the raw bytes are kept and the reader picks text() or intValue();
	 * toString guesses: printable UTF-8 as text, other 4-byte values as a little-endian int, the rest as hex.
	 */
	public static class Report {
		public final int cmd;
		/** Unsigned 32-bit. */
		public final long qq;
		public final Map<Integer, byte[]> fields;

		private Report(int cmd, long qq, Map<Integer, byte[]> fields) {
			this.cmd = cmd;
			this.qq = qq;
			this.fields = Collections.unmodifiableMap(fields);
		}

		/** The packet checked against the header: flag, data size = packet size - 22, field count and lengths. */
		static Report decode(byte[] p) throws IOException {
			if (bigInt(p, 4) != REPORT_FLAG) {
				throw new IOException("bad flag " + bigInt(p, 4));
			}
			int dataSize = littleShort(p, 14);
			if (dataSize != p.length - REPORT_HEADER_SIZE) {
				throw new IOException("data size " + dataSize + " but packet size " + p.length);
			}
			int count = littleShort(p, 20);
			Map<Integer, byte[]> fields = new LinkedHashMap<Integer, byte[]>();
			int pos = REPORT_HEADER_SIZE;
			for (int i = 0; i < count; i++) {
				if (pos + 4 > p.length || pos + 4 + littleShort(p, pos + 2) > p.length) {
					throw new IOException("field " + i + " of " + count + " runs past the packet");
				}
				int length = littleShort(p, pos + 2);
				fields.put(littleShort(p, pos), Arrays.copyOfRange(p, pos + 4, pos + 4 + length));
				pos += 4 + length;
			}
			if (pos != p.length) {
				throw new IOException((p.length - pos) + " bytes after the " + count + " fields");
			}
			return new Report(bigShort(p, 8), bigInt(p, 16) & 0xFFFFFFFFL, fields);
		}

		/** The field as UTF-8 text, null when absent. */
		public String text(int tag) {
			byte[] value = fields.get(tag);
			return value == null ? null : new String(value, StandardCharsets.UTF_8);
		}

		/** The field as a 4-byte little-endian int; IllegalArgumentException when absent or not 4 bytes. */
		public int intValue(int tag) {
			byte[] value = fields.get(tag);
			if (value == null || value.length != 4) {
				throw new IllegalArgumentException("field " + tag + (value == null ? " absent" : " has " + value.length + " bytes"));
			}
			return littleInt(value, 0);
		}

		@Override
		public String toString() {
			StringBuilder b = new StringBuilder("cmd=" + cmd + " qq=" + qq + " {");
			String sep = "";
			for (Map.Entry<Integer, byte[]> e : fields.entrySet()) {
				byte[] v = e.getValue();
				String text = new String(v, StandardCharsets.UTF_8);
				boolean printable = !text.contains("\uFFFD") && !text.matches("(?s).*\\p{Cntrl}.*");
				b.append(sep).append(e.getKey()).append('=');
				if (printable) {
					b.append(json(text));
				} else if (v.length == 4) {
					b.append(littleInt(v, 0));
				} else {
					b.append("0x");
					for (byte x : v) {
						b.append(String.format("%02x", x & 0xFF));
					}
				}
				sep = ", ";
			}
			return b.append('}').toString();
		}
	}

	private String vinfo(String host, String vid, String defn) {
		if (vid == null || vid.isEmpty()) {
			return XML_HEAD + "<root><em>400</em><msg>no vid</msg></root>\n";
		}
		// the files of the vid by definition; an explicit <vid>.sd.<ext> wins over <vid>.<ext>
		Map<String, File> files = new LinkedHashMap<String, File>();
		for (File f : list(folder)) {
			String name = f.getName();
			if (name.startsWith(vid + ".") && !name.equals(PLAYER_CONFIG) && !name.equals(AD_CONFIG)) {
				String[] rest = name.substring(vid.length() + 1).split("\\.", -1);
				if (rest.length == 2 && DEFNS.contains(rest[0]) && !rest[1].isEmpty()) {
					files.put(rest[0], f);
				} else if (rest.length == 1 && !rest[0].isEmpty() && !files.containsKey("sd")) {
					files.put("sd", f);
				}
			}
		}
		if (files.isEmpty() || vid.indexOf('.') >= 0) { // a vid has no dots: "a.hd.mp4" is never vid "a.hd"
			return XML_HEAD + "<root><em>404</em><msg>no such video</msg></root>\n";
		}
		String chosen = defn;
		StringBuilder formats = new StringBuilder();
		for (String d : DEFNS) {
			if (files.containsKey(d)) {
				chosen = defn != null && files.containsKey(defn) ? defn : d;
				formats.append("    <format id=\"" + (DEFNS.indexOf(d) + 1) + "\" name=\"" + d + "\" cname=\"" + d.toUpperCase(Locale.US) + "\"/>\n");
			}
		}
		File file = files.get(chosen);
		long ms = durationMs(file);
		String path = "/media/" + encode(file.getName());
		return XML_HEAD + "<root>\n"
				+ "  <em>0</em>\n"
				+ "  <vid>" + xml(vid) + "</vid>\n"
				+ "  <title>" + xml(vid.replace('_', ' ')) + "</title>\n"
				+ "  <duration>" + (ms > 0 ? String.format(Locale.US, "%.3f", ms / 1000.0) : "0") + "</duration>\n"
				+ PlayerUiServer.tryPlay(folder, vid)
				+ "  <filesize>" + file.length() + "</filesize>\n"
				+ "  <dltype>1</dltype>\n"
				+ "  <defn>" + chosen + "</defn>\n"
				+ "  <formats>\n" + formats + "  </formats>\n"
				+ "  <urls>\n"
				+ "    <url>" + xml("http://" + host + path) + "</url>\n"
				+ "    <url>" + xml("http://" + backupHost(host, "bk") + path) + "</url>\n"
				+ "  </urls>\n</root>\n";
	}

	private String liveInfo(String host, String cnlid) {
		if (cnlid == null || cnlid.isEmpty()) {
			return "{\"ret\":400,\"msg\":\"no cnlid\"}";
		}
		for (File f : list(new File(folder, "live"))) {
			String name = f.getName();
			if (cnlid.indexOf('.') < 0 && name.startsWith(cnlid + ".") && name.indexOf('.', cnlid.length() + 1) < 0) {
				String path = "/media/live/" + encode(name);
				return "{\"ret\":0,\"cnlid\":" + json(cnlid) + ",\"title\":" + json(cnlid)
						+ ",\"playurl\":" + json("http://" + host + path)
						+ ",\"backurls\":[" + json("http://" + backupHost(host, "bk.") + path) + "],\"playtime\":0}";
			}
		}
		return "{\"ret\":404,\"msg\":\"no such channel\"}";
	}

	/**
	 * The backup of a host: prefix + host ("bk" for vv.video.test, "bk." for info.zb.test); a host already starting with
	 * the prefix backs up to the one without it; an address or localhost backs up to itself.
	 */
	private static String backupHost(String host, String prefix) {
		String name = host.replaceAll(":\\d+$", "");
		if (name.startsWith(prefix) && name.length() > prefix.length()) {
			return host.substring(prefix.length());
		}
		return name.equals("localhost") || name.startsWith("[") || name.matches("[\\d.]+") ? host : prefix + host;
	}

	/** The plain files of a folder, sorted by name. */
	private static List<File> list(File dir) {
		File[] all = dir.listFiles(File::isFile);
		all = all != null ? all : new File[0];
		Arrays.sort(all);
		return Arrays.asList(all);
	}

	static void sendFile(HttpExchange ex, File file, String type) throws IOException {
		if (file == null || !file.isFile()) {
			send(ex, 404, "text/plain", "not found");
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, file.length());
		try (OutputStream out = ex.getResponseBody()) {
			Files.copy(file.toPath(), out);
		}
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The file under the folder a relative (decoded) path names, or null when missing or outside the folder ("../"). */
	private static File resolve(File folder, String relative) {
		try {
			Path root = folder.getAbsoluteFile().toPath().normalize();
			Path file = root.resolve(relative).normalize();
			return file.startsWith(root) && Files.isRegularFile(file) ? file.toFile() : null;
		} catch (InvalidPathException e) {
			return null;
		}
	}

	/** The served file a /media/ URL (or path) points at, null if none. */
	public static File fileFor(File mediaFolder, String url) {
		try {
			String path = new URI(url).getPath();
			return path != null && path.startsWith("/media/") ? resolve(mediaFolder, path.substring("/media/".length())) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** Duration in ms from the MP4 moov/mvhd box (version 0 or 1), or of a .y4m file; 0 when neither or unreadable. */
	public static long durationMs(File mp4) {
		if (mp4 == null) {
			return 0;
		}
		if (Y4m.is(mp4)) {
			return Y4m.durationMs(mp4);
		}
		try (RandomAccessFile in = new RandomAccessFile(mp4, "r")) {
			long[] moov = findBox(in, 0, in.length(), "moov");
			long[] mvhd = moov == null ? null : findBox(in, moov[0], moov[1], "mvhd");
			if (mvhd == null || mvhd[1] - mvhd[0] < 20) {
				return 0;
			}
			in.seek(mvhd[0]);
			int version = in.readUnsignedByte();
			in.skipBytes(3 + (version == 1 ? 16 : 8)); // flags, creation and modification times
			long timescale = in.readInt() & 0xFFFFFFFFL;
			long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
			boolean unknown = timescale == 0 || duration < 0 || (version != 1 && duration == 0xFFFFFFFFL);
			return unknown ? 0 : duration * 1000 / timescale;
		} catch (IOException e) {
			return 0;
		}
	}

	/** The {start, end} of the payload of the first box of the type between start and end, or null. */
	private static long[] findBox(RandomAccessFile in, long start, long end, String type) throws IOException {
		for (long pos = start; pos + 8 <= end; ) {
			in.seek(pos);
			long size = in.readInt() & 0xFFFFFFFFL;
			byte[] name = new byte[4];
			in.readFully(name);
			long header = 8;
			if (size == 1) {
				size = in.readLong();
				header = 16;
			} else if (size == 0) {
				size = end - pos; // to the end
			}
			if (size < header || pos + size > end) {
				return null;
			}
			if (type.equals(new String(name, StandardCharsets.ISO_8859_1))) {
				return new long[] {pos + header, pos + size};
			}
			pos += size;
		}
		return null;
	}

	static Map<String, String> parseQuery(String raw) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = decode(eq < 0 ? pair : pair.substring(0, eq));
			if (!key.isEmpty() && !map.containsKey(key)) {
				map.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		return map;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String json(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return b.append('"').toString();
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		if (args.length < 1 || args.length > 2) {
			System.err.println("usage: VideoService FOLDER [PORT]");
			System.exit(2);
		}
		VideoService service = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT);
		service.printing = true;
		System.out.println("VideoService on 127.0.0.1:" + service.getPort() + " (stats on " + service.getStatPort() + "), serving " + service.folder + ":");
		for (String dir : new String[] {"", "live/"}) {
			for (File f : list(new File(service.folder, dir))) {
				System.out.println("  /media/" + dir + f.getName() + " (" + f.length() + " bytes, " + durationMs(f) + " ms)");
			}
		}
		Thread.currentThread().join(); // until killed
	}
}
