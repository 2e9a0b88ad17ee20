package videoservice;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * YUV4MPEG2 files (.y4m) among the media: their length, as the MP4 header gives it for .mp4 files.
 * A file is a header line "YUV4MPEG2 W.. H.. F.. [C420..]", then frames of "FRAME...\n" and 4:2:0
 * planes.
 */
final class Y4m {
	private Y4m() {
	}

	static boolean is(File file) {
		return file.getName().toLowerCase(java.util.Locale.US).endsWith(".y4m");
	}

	/** Frame count over the frame rate, in ms; 0 when not a 4:2:0 YUV4MPEG2 file. */
	static long durationMs(File file) {
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			String header = line(in);
			if (header == null || !header.startsWith("YUV4MPEG2 ")) {
				return 0;
			}
			int width = 0, height = 0;
			long num = 25, den = 1;
			for (String token : header.substring(10).split(" ")) {
				if (token.startsWith("W")) {
					width = Integer.parseInt(token.substring(1));
				} else if (token.startsWith("H")) {
					height = Integer.parseInt(token.substring(1));
				} else if (token.startsWith("F")) {
					String[] rate = token.substring(1).split(":");
					num = Long.parseLong(rate[0]);
					den = Long.parseLong(rate[1]);
				} else if (token.startsWith("C") && !token.startsWith("C420")) {
					return 0;
				}
			}
			long frameBytes = (long) width * height + 2L * ((width + 1) / 2) * ((height + 1) / 2);
			long frames = 0;
			for (String frame = line(in); frame != null && frame.startsWith("FRAME"); frame = line(in)) {
				if (in.getFilePointer() + frameBytes > in.length()) {
					break;
				}
				frames++;
				in.seek(in.getFilePointer() + frameBytes);
			}
			return width > 0 && height > 0 && num > 0 && den > 0 ? frames * 1000 * den / num : 0;
		} catch (IOException | RuntimeException e) {
			return 0;
		}
	}

	/** The bytes up to the next '\n' (at most 512), or null at the end. */
	private static String line(RandomAccessFile in) throws IOException {
		StringBuilder text = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0 || text.length() > 512) {
				return null;
			}
			text.append((char) c);
		}
		return text.toString();
	}
}
