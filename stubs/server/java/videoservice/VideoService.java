// Stand-in for the video service's servers (video-info, live and configuration CGIs, media files): answers them from a folder of local media files.
package videoservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTP server for /getvinfo, /getliveinfo, /getmfomat, /commdatav2 and /media/, whatever the Host header.
 * Media folder: VOD files {@code <vid>.<defn>.<ext>} or {@code <vid>.<ext>} (sd), live files {@code live/<cnlid>.<ext>},
 * optional {@code player_config.json} (/getmfomat) and {@code ad_config.json} (/commdatav2).
 */
public class VideoService {
	public static final int DEFAULT_PORT = 18765;

	private static final List<String> DEFNS = Arrays.asList("sd", "hd", "shd", "fhd"); // worst to best; id = index + 1
	private static final String PLAYER_CONFIG = "player_config.json";
	private static final String AD_CONFIG = "ad_config.json";
	private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

	private File folder;
	private HttpServer server;
	private ExecutorService executor;
	private final List<String> requests = new ArrayList<String>();

	public static VideoService start(File mediaFolder, int port) throws IOException {
		VideoService service = new VideoService();
		service.folder = mediaFolder.getCanonicalFile();
		service.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		service.executor = Executors.newCachedThreadPool();
		service.server.createContext("/", service::handle);
		service.server.setExecutor(service.executor);
		service.server.start();
		return service;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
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
			if (path.equals("/getvinfo")) {
				send(ex, 200, "text/xml; charset=utf-8", vinfo(host, query.get("vid"), query.get("defn")));
			} else if (path.equals("/getliveinfo")) {
				send(ex, 200, "application/json; charset=utf-8", liveInfo(host, query.get("cnlid")));
			} else if (path.equals("/getmfomat") || path.equals("/commdatav2")) {
				sendFile(ex, new File(folder, path.equals("/getmfomat") ? PLAYER_CONFIG : AD_CONFIG), "application/json; charset=utf-8");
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

	private static void sendFile(HttpExchange ex, File file, String type) throws IOException {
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

	/** Duration in ms from the MP4 moov/mvhd box (version 0 or 1); 0 when not an MP4 or unreadable. */
	public static long durationMs(File mp4) {
		if (mp4 == null) {
			return 0;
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

	private static Map<String, String> parseQuery(String raw) {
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
		System.out.println("VideoService on 127.0.0.1:" + service.getPort() + ", serving " + service.folder + ":");
		for (String dir : new String[] {"", "live/"}) {
			for (File f : list(new File(service.folder, dir))) {
				System.out.println("  /media/" + dir + f.getName() + " (" + f.length() + " bytes, " + durationMs(f) + " ms)");
			}
		}
		Thread.currentThread().join(); // until killed
	}
}
