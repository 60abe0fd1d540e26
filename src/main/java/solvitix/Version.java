/*
 * Reads version.properties once, when the class loads, into four static fields. Each getter
 * returns its field as it is, or null if the resource or the key is missing.
 */
package solvitix;

import java.net.URL;
import java.util.Properties;

import solvitix.util.Utils;

public class Version{
	private static String appVersion;
	private static String appReleaseDate;
	private static String appBuildNumber;
	private static String appCopyright;

	// ==========================================================
	// Initialization
	// ==========================================================

	static{
		URL appInfoFile = Version.class.getResource("/solvitix/version.properties");
		// If the resource is absent, all four fields stay null. createVersionInfo and
		// createProgramInfo in the about box check for that.
		if(appInfoFile!=null){
			Properties appInfo = Utils.getFileContentAsProperties(appInfoFile);
			appVersion   = (String)appInfo.get("version");
			appReleaseDate   = (String)appInfo.get("date");
			appCopyright = (String)appInfo.get("copyright");
			appBuildNumber = (String)appInfo.get("build");
		}
	}

	// ==========================================================
	// getAppVersion
	// ==========================================================

	public static String getAppVersion(){
		return appVersion;
	}

	public static String getAppReleaseDate(){
		return appReleaseDate;
	}

	public static String getAppCopyright(){
		return appCopyright;
	}

	public static String getBuildNumber() {
		return appBuildNumber;
	}
}
