// Stand-in for the maker's library class, written from its callers here.
package palio.application;

import java.io.File;

public final class Home {
	private static String title = "";
	private static File home;

	public static void setApplicationTitle(String t) { title = t; }
	public static String getApplicationTitle() { return title; }
	public static void setHomeDirectory(File dir) { home = dir; }

	// The palio side keeps no state of its own: only make sure the home directory exists
	public static void saveAll() {
		if (home != null) home.mkdirs();
	}
}
