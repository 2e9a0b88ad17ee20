package com.tencent.vrmovie.example;

import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Native modules for the update CGI of the replacement server: the stand-in libraries the build
 * makes (in java.library.path), zipped into the media folder's modules/ folder as a version.
 */
public final class Modules {
	private Modules() {
	}

	/**
	 * The player core module the update checks on this CPU, as UpdateLibHelper chooses it, followed by
	 * its libraries under the names PlayerNative loads.
	 */
	public static String[] playerCore() {
		int arch = VcSystemInfo.getCpuArchitecture();
		// Architecture 1 gives x86, 2 gives mips, and 6 or more gives neon; 0 and 3 to 5 give c.
		// For example, neon gives libTxCodec_neon.so, and c gives libTxCodec.so with no suffix.
		String cpu = arch == 1 ? "x86" : arch == 2 ? "mips" : arch >= 6 ? "neon" : "c";
		String suffix = cpu.equals("c") ? "" : "_" + cpu;
		return new String[] {"player_core_" + cpu, "libTxCodec" + suffix + ".so", "libPlayerCore" + suffix + ".so"};
	}

	/**
	 * Offers the libraries as module at version: modules/MODULE.zip and modules/MODULE.version; md5
	 * is what the record says, null for the zip's own.
	 */
	public static void offer(File media, String module, String version, String md5, String... libraries) throws Exception {
		File modules = new File(media, "modules");
		modules.mkdirs();
		// An existing zip is overwritten, and entries sit at the zip's root. java.library.path is
		// taken as one folder: a missing library throws NoSuchFileException and leaves a partial
		// zip.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(modules, module + ".zip")))) {
			for (String library : libraries) {
				zip.putNextEntry(new ZipEntry(library));
				zip.write(Files.readAllBytes(new File(System.getProperty("java.library.path"), library).toPath()));
			}
		}
		// The file holds "VERSION" or "VERSION MD5" in UTF-8 and is overwritten each time.
		Files.write(new File(modules, module + ".version").toPath(),
				(version + (md5 != null ? " " + md5 : "")).getBytes(StandardCharsets.UTF_8));
	}
}
