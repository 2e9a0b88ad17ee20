// Stand-in for the closed pi.android library: its IOUtil helper, of which only file creation (with missing parent directories) is used.
package pi.android;

import java.io.File;

public class IOUtil {

	/**
	 * Makes sure file exists as a regular file, creating missing parent directories first.
	 * True when the file exists afterwards (also when it existed before); false for null, a
	 * directory in its place, or an I/O failure.
	 */
	public static boolean createFile(File file) {
		if (file == null) {
			return false;
		}
		if (file.isFile()) {
			return true;
		}
		if (file.exists()) {
			return false;
		}
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.isDirectory() && !parent.mkdirs() && !parent.isDirectory()) {
				return false;
			}
			return file.createNewFile() || file.isFile();
		} catch (Throwable t) {
			return false;
		}
	}
}
