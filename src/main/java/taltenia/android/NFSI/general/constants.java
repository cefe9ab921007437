package taltenia.android.NFSI.general;

/**
 *  Class contains all the constants that are used throughout the application
 */

public class constants {
	/**
	 * Server endpoints. They all share one host, so moving the server means changing every entry
	 * here.
	 */
	public static final String updateURL = "https://www.treedata.example/savetreesig/update";
	public static final String downloadURL = "https://www.treedata.example/android/FieldApp.apk";
	public static final String saveURL = "https://www.treedata.example/savetreesig/save";
	public static final String treeURL = "https://www.treedata.example/savetreesig/gettreedata";
	public static final String plotURL = "https://www.treedata.example/savetreesig/getplotdata";
	public static final String loginURL = "https://www.treedata.example/savetreesig/login";
	public static final String mapURL = "https://www.treedata.example/mobile/map";
}
