// Stand-in for the closed pi.android library: its FileSystem helper, which hands out the app's private storage directories (internal files dir, cache dir, external files dir, and sub-directories below them).
package pi.android;

import android.content.Context;

import java.io.File;

/**
 * App-private directories. Directories are created on demand; null when the context is null or
 * the directory cannot be created.
 */
public class FileSystem {

	/**
	 * Like Context.getFilesDir(), so its parent is the app's data directory (callers look for
	 * "lib" beside it).
	 */
	public static File getInternalDirectory(Context context) {
		if (context == null) {
			return null;
		}
		return ensureDir(context.getFilesDir());
	}

	/**
	 * The sub-directory name of getInternalDirectory(context).
	 */
	public static File getInternalDirectory(Context context, String name) {
		File root = getInternalDirectory(context);
		if (root == null) {
			return null;
		}
		return ensureDir(name == null || name.length() == 0 ? root : new File(root, name));
	}

	/**
	 * The sub-directory name of the app's cache directory (Context.getCacheDir()), whose contents
	 * the system may delete when space runs low.
	 */
	public static File getProperCacheDirectory(Context context, String name) {
		if (context == null) {
			return null;
		}
		File root = ensureDir(context.getCacheDir());
		if (root == null) {
			return null;
		}
		return ensureDir(name == null || name.length() == 0 ? root : new File(root, name));
	}

	/**
	 * The file name in the sub-directory dir of the app's external files directory (internal when
	 * there is no external storage), which is where the download manager puts the app's downloads.
	 */
	public static File getProperFile(Context context, String dir, String name) {
		if (context == null) {
			return null;
		}
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		File parent = ensureDir(new File(root, dir));
		return new File(parent != null ? parent : root, name);
	}

	private static File ensureDir(File dir) {
		if (dir == null) {
			return null;
		}
		if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
			return null;
		}
		return dir;
	}
}
