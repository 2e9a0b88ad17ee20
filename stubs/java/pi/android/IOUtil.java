// Stand-in for the closed pi.android library: its IOUtil file helper (creating a file with its parent directories).
package pi.android;

import java.io.File;
import java.io.IOException;

public class IOUtil {

	/**
	 * Creates the file and its missing parent directories; true when the file exists afterwards.
	 */
	public static boolean createFile(File file) {
		if (file == null) {
			return false;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			return false;
		}
		try {
			return file.createNewFile() || file.isFile();
		} catch (IOException e) {
			return false;
		}
	}
}
