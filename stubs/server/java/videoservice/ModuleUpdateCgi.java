// Stand-in for the video service's module-update CGI (/commdatav2?cmd=51): offers the native modules of the media folder's modules/ folder.
package videoservice;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * The update CGI asks for one module ({@code so_name}) at the version the app has ({@code so_ver}). The media folder's
 * {@code modules/} folder holds {@code <module>.zip} and {@code <module>.version}: the version the zip is, and, as a
 * second word, the MD5 the record gives (else the zip's own). When there is a zip of another version, the answer is
 * {@code {"ret":0,"c_so_url":"http://HOST/media/modules/<module>.zip","c_so_name":module,"c_so_update_ver":version,
 * "c_so_md5":md5}} (the zip is served as a media file), else {@code {"ret":0,"error_msg":"no record"}}.
 */
final class ModuleUpdateCgi {
	private static final String NO_RECORD = "{\"ret\":0,\"error_msg\":\"no record\"}";

	private ModuleUpdateCgi() {
	}

	static boolean handles(String path, Map<String, String> query) {
		return path.equals("/commdatav2") && "51".equals(query.get("cmd"));
	}

	static String answer(File folder, String host, Map<String, String> query) throws IOException {
		String module = query.get("so_name");
		if (module == null || !module.matches("\\w+")) {
			return NO_RECORD;
		}
		File zip = new File(folder, "modules/" + module + ".zip");
		File version = new File(folder, "modules/" + module + ".version");
		if (!zip.isFile() || !version.isFile()) {
			return NO_RECORD;
		}
		String[] record = new String(Files.readAllBytes(version.toPath()), "UTF-8").trim().split("\\s+");
		if (record[0].isEmpty() || record[0].equals(query.get("so_ver"))) {
			return NO_RECORD;
		}
		String md5 = record.length > 1 ? record[1] : md5(zip);
		return "{\"ret\":0,\"c_so_url\":\"http://" + host + "/media/modules/" + module + ".zip\",\"c_so_name\":\"" + module
				+ "\",\"c_so_update_ver\":\"" + record[0].replaceAll("[\"\\\\]", "") + "\",\"c_so_md5\":\"" + md5.replaceAll("[\"\\\\]", "") + "\"}";
	}

	private static String md5(File file) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
