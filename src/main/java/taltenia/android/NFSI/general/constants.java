package taltenia.android.NFSI.general;

/**
 *  Class contains all the constants that are used throughout the application
 */

public class constants {
	/**
	 * Server endpoints. They all share one host, the setting nfsi.server (a system property), so
	 * moving the server means changing that setting only.
	 */
	public static final String server = System.getProperty("nfsi.server", "https://www.treedata.example");
	public static final String updateURL = server + "/savetreesig/update";
	public static final String downloadURL = server + "/android/FieldApp.apk";
	public static final String saveURL = server + "/savetreesig/save";
	public static final String treeURL = server + "/savetreesig/gettreedata";
	public static final String plotURL = server + "/savetreesig/getplotdata";
	public static final String loginURL = server + "/savetreesig/login";
	public static final String mapURL = server + "/mobile/map";
	/**
	 * Elevation service asked for the altitude of a GPS fix, the setting nfsi.elevation.
	 */
	public static final String elevationURL = System.getProperty("nfsi.elevation",
			"http://maps.googleapis.com/maps/api/elevation/xml?");
}
