package com.quaterix.saver;

import java.io.File;

public class DirectoryHelper {

	/** Deletes directory and everything in it; false when something stays. */
	public static boolean deleteDirectory(File directory) {
		File[] children = directory.listFiles();
		// listFiles gives null for a plain file or an unreadable directory, so files skip the
		// loop.
		if (children != null) {
			for (File child : children) {
				deleteDirectory(child);
			}
		}
		// The children's results are ignored; anything left inside makes this delete fail and
		// return false.
		return directory.delete();
	}
}
