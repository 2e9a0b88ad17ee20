// Stand-in for the ad SDK's ad server: answers ad requests (/getad) from the ads/ folder of the media folder.
package videoservice;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * {@code GET /getad?vid=&type=&playmode=} answers {@code {"ret":0,"items":[{"url","duration","vid","definition"}],"ivbbreaks":[]}}:
 * the clip {@code ads/<type>.mp4} of the folder (type 1 pre-roll, 2 pause, 3 post-roll, 5 in-video; duration in whole
 * seconds, rounded up), none when there is no such clip or the request's play mode is 3 (ads switched off). A pre-roll
 * answer also gives the in-video ad's break, when there is an in-video clip: the middle of the video, in seconds.
 * A request without a vid is answered {@code {"ret":400}}.
 */
final class AdServer {
	private static final String PRE_ROLL = "1", IN_VIDEO = "5", ADS_OFF = "3";

	private AdServer() {
	}

	static String answer(File folder, String host, Map<String, String> query) {
		String vid = query.get("vid"), type = query.get("type");
		if (vid == null || vid.isEmpty()) {
			return "{\"ret\":400,\"msg\":\"no vid\"}";
		}
		File clip = new File(folder, "ads/" + type + ".mp4");
		String items = "";
		if (clip.isFile() && !ADS_OFF.equals(query.get("playmode"))) {
			items = "{\"url\":\"http://" + host + "/media/ads/" + URLEncoder.encode(clip.getName(), StandardCharsets.UTF_8)
					+ "\",\"duration\":" + (VideoService.durationMs(clip) + 999) / 1000 + ",\"vid\":\"ad" + type
					+ "\",\"definition\":\"sd\"}";
		}
		String breaks = "";
		long videoMs = videoMs(folder, vid);
		if (PRE_ROLL.equals(type) && new File(folder, "ads/" + IN_VIDEO + ".mp4").isFile() && videoMs > 0) {
			breaks = String.valueOf(videoMs / 2000);
		}
		return "{\"ret\":0,\"items\":[" + items + "],\"ivbbreaks\":[" + breaks + "]}";
	}

	/** The length of the video the id names, on demand ({@code <vid>.*}) or live ({@code live/<vid>.*}); 0 if none. */
	private static long videoMs(File folder, String vid) {
		for (File dir : new File[] {folder, new File(folder, "live")}) {
			File[] files = dir.listFiles((d, name) -> name.startsWith(vid + "."));
			if (files != null && files.length > 0) {
				return VideoService.durationMs(files[0]);
			}
		}
		return 0;
	}
}
