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

	private static byte[] mp4(int lengthMs) throws IOException {
		ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(mvhd);
		data.writeInt(0); // version, flags
		data.writeInt(0); // created
		data.writeInt(0); // modified
		data.writeInt(1000); // time scale
		data.writeInt(lengthMs);
		data.write(new byte[80]);
		return concat(box("ftyp", "isom\0\0\0\0isom".getBytes("ISO-8859-1")), box("moov", box("mvhd", mvhd.toByteArray())));
	}

	private static byte[] box(String type, byte[] payload) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(out);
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
