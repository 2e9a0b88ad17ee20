// Stand-in for the servers the player's own screens call (episode CGI, recommendation CGI, cover images, host-app APK download): answers them from the media folder.
package videoservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * The player UI's servers, whatever the Host header, from the media folder:
 * <ul>
 * <li>{@code GET /getfullscreen?vid=V}: the episode CGI, {@code episodes/V.json} (404 without).</li>
 * <li>{@code POST /fcgi-bin/like} (form, {@code id=V}): the recommendation CGI, {@code recommend/V.json} (404 without).</li>
 * <li>{@code GET /covers/NAME}: cover images, {@code covers/NAME}.</li>
 * <li>{@code GET /commdatav2?cmd=4}: the host app's APK, the first {@code apk/*.apk}; other /commdatav2 requests are
 * left to VideoService.</li>
 * </ul>
 * These URLs name no port, so the service also listens on port 80. The video-info answer (/getvinfo) carries the
 * try-play limit of a video V whose {@code tryplay/V.txt} holds the seconds that may be watched.
 */
final class PlayerUiServer {
	private PlayerUiServer() {
	}

	/** true when the request was one of these and has been answered. */
	static boolean handle(File folder, HttpExchange ex, String path, Map<String, String> query) throws IOException {
		if (path.equals("/getfullscreen")) {
			VideoService.sendFile(ex, new File(folder, "episodes/" + name(query.get("vid")) + ".json"), "application/json; charset=utf-8");
		} else if (path.equals("/fcgi-bin/like")) {
			String id;
			try (InputStream in = ex.getRequestBody()) {
				id = VideoService.parseQuery(new String(in.readAllBytes(), StandardCharsets.UTF_8)).get("id");
			}
			VideoService.sendFile(ex, new File(folder, "recommend/" + name(id) + ".json"), "application/json; charset=utf-8");
		} else if (path.startsWith("/covers/")) {
			VideoService.sendFile(ex, new File(folder, "covers/" + name(path.substring("/covers/".length()))), "image/png");
		} else if (path.equals("/commdatav2") && "4".equals(query.get("cmd"))) {
			File[] apks = new File(folder, "apk").listFiles((dir, n) -> n.endsWith(".apk"));
			VideoService.sendFile(ex, apks == null || apks.length == 0 ? null : apks[0], "application/vnd.android.package-archive");
		} else {
			return false;
		}
		return true;
	}

	/** The try-play elements of the video-info answer for vid: exem 1 and the seconds of tryplay/VID.txt; "" without. */
	static String tryPlay(File folder, String vid) {
		File seconds = new File(folder, "tryplay/" + name(vid) + ".txt");
		try {
			return seconds.isFile() ? "  <exem>1</exem>\n  <playtime>" + Files.readString(seconds.toPath()).trim() + "</playtime>\n" : "";
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The same service on port 80, for the URLs without a port; null (and a note) when the port cannot be had. */
	static HttpServer listenOn80(HttpHandler handler, Executor executor) {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
			server.createContext("/", handler);
			server.setExecutor(executor);
			server.start();
			return server;
		} catch (IOException e) {
			System.err.println("VideoService: no port 80 for the player UI's servers: " + e);
			return null;
		}
	}

	/** A plain file name: no path may leave its folder. */
	private static String name(String s) {
		return s == null || s.isEmpty() || s.contains("/") || s.contains("\\") || s.startsWith(".") ? "-" : s;
	}
}
