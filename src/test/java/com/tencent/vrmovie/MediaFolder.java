package com.tencent.vrmovie;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** A folder of media files for the video service: MP4 headers whose 'mvhd' box gives the length. */
final class MediaFolder {
	private MediaFolder() {
	}

	/**
	 * Takes name and length-in-ms pairs, and an odd count fails on the missing length. The "live"
	 * folder is made even with no pairs. Returns folder so calls can be chained.
	 */
	static File create(File folder, String... namesAndLengths) throws IOException {
		new File(folder, "live").mkdirs();
		for (int i = 0; i < namesAndLengths.length; i += 2) {
			write(new File(folder, namesAndLengths[i]), mp4(Integer.parseInt(namesAndLengths[i + 1])));
		}
		return folder;
	}

	static void write(File file, byte[] bytes) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
	}

	/**
	 * A YUV4MPEG2 video, width x height at fps, of frames filled with solid colours: colours[i] as
	 * {Y, U, V} for framesEach[i] frames.
	 */
	static byte[] y4m(int width, int height, int fps, int[][] colours, int... framesEach) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(("YUV4MPEG2 W" + width + " H" + height + " F" + fps + ":1 Ip A1:1 C420jpeg\n").getBytes("ISO-8859-1"));
		// Chroma planes are a quarter of the picture, rounded up: 64x36 gives 32x18 = 576 bytes,
		// and 5x3 gives 3x2.
		int chroma = ((width + 1) / 2) * ((height + 1) / 2);
		for (int i = 0; i < colours.length; i++) {
			for (int frame = 0; frame < framesEach[i]; frame++) {
				out.write("FRAME\n".getBytes("ISO-8859-1"));
				for (int plane = 0; plane < 3; plane++) {
					byte[] bytes = new byte[plane == 0 ? width * height : chroma];
					java.util.Arrays.fill(bytes, (byte) colours[i][plane]);
					out.write(bytes);
				}
			}
		}
		return out.toByteArray();
	}

	private static byte[] mp4(int lengthMs) throws IOException {
		ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(mvhd);
		data.writeInt(0); // version, flags
		data.writeInt(0); // created
		data.writeInt(0); // modified
		// At 1000 units a second, the duration written next is in ms.
		data.writeInt(1000); // time scale
		data.writeInt(lengthMs);
		// Zeros fill the rest of a version-0 mvhd: 20 + 80 = 100 bytes of payload, in a 108-byte
		// box.
		data.write(new byte[80]);
		// The ftyp payload is a major brand, a zero minor version and one compatible brand.
		return concat(box("ftyp", "isom\0\0\0\0isom".getBytes("ISO-8859-1")), box("moov", box("mvhd", mvhd.toByteArray())));
	}

	private static byte[] box(String type, byte[] payload) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(out);
		// The size counts the 8-byte header. writeBytes keeps only the low byte of each char, so
		// box types must be ASCII.
		data.writeInt(8 + payload.length);
		data.writeBytes(type);
		data.write(payload);
		return out.toByteArray();
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] all = new byte[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}
