/*
 * Robolectric tests that drive the app's screens against a PlotService HTTP stub. The tests seed
 * plots into the stub's plots map and read back what the app posted. Each test gets a new stub and
 * the default SharedPreferences in setUp. logIn writes the credentials the screens read.
 * storedPlot seeds server plots, and openServerPlots opens the server screen in upload or download
 * mode and waits for its list. Most outcomes are checked through the text of the latest dialog,
 * and background requests are awaited with waitFor.
 */
package taltenia.android.NFSI.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static taltenia.android.NFSI.Stub.answer;
import static taltenia.android.NFSI.Stub.dialogMessage;
import static taltenia.android.NFSI.Stub.text;
import static taltenia.android.NFSI.Stub.type;
import static taltenia.android.NFSI.Stub.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.PlotService;
import taltenia.android.NFSI.Stub;
import taltenia.android.NFSI.database.createDB;
import taltenia.android.NFSI.database.saveGUIDatatoPhone;
import taltenia.android.NFSI.general.constants;
import taltenia.android.NFSI.general.guiData;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	/**
	 * The plot service the app talks to: tests put plots into stub.plots before a screen starts
	 * and inspect it after a save or upload.
	 */
	private PlotService stub;
	private SharedPreferences preferences;

	@Before
	public void setUp() throws Exception {
		// Replaced before every test; save tests rely on its plots map being empty at the start,
		// as checked before the first save.
		stub = Stub.fresh();
		// The login screen writes username and password into these preferences, as the logIn test
		// checks, so the other tests can log in by writing them directly.
		preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private void logIn(String username, String password) {
		// Puts the user in the state a successful login leaves, without going through the login
		// screen or the service.
		preferences.edit().putString("username", username).putString("password", password).commit();
	}

	/** A plot of the stub's store, as the plot web service keeps one. */
	private PlotService.Plot storedPlot(int id, String username, String block, String... treeDiameters) {
		// Every seeded plot has cluster 7 and the same coordinates; only id, owner, block and tree
		// diameters differ, so a plot saved on the phone reads, for example, 3_11_7 for id 3 and
		// block 11.
		PlotService.Plot plot = new PlotService.Plot();
		plot.username = username;
		plot.fields.put("block_number", block);
		plot.fields.put("cluster_number", "7");
		plot.fields.put("gps_e", "21.01");
		plot.fields.put("gps_n", "52.22");
		// Each diameter adds one tree of species 101, so two diameters give two trees and none
		// gives a plot without trees.
		for (String d : treeDiameters) {
			Map<String, String> tree = new HashMap<String, String>();
			tree.put("speciesCode", "101");
			tree.put("speciesName", "Scots pine");
			tree.put("d", d);
			plot.trees.add(tree);
		}
		// The id is the key the stub's list request answers, which the download screen shows as
		// Plot_ followed by that id.
		stub.plots.put(id, plot);
		return plot;
	}

	@Test
	public void logIn() throws Exception {
		loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
		// The empty-field checks come in order: both fields empty first, then the password alone.
		login.findViewById(R.id.cmdLogin).performClick();
		assertEquals("User Name and Password is empty.", dialogMessage());
		type(login, R.id.txtUserName, "ranger");
		login.findViewById(R.id.cmdLogin).performClick();
		assertEquals("Password is empty.", dialogMessage());

		type(login, R.id.txtPassword, "wrong");
		login.findViewById(R.id.cmdLogin).performClick();
		// A wrong password makes the stub answer not found; the result arrives in the background,
		// hence the wait, and no username is saved.
		waitFor(() -> text(R.string.incorrectCredentials).equals(dialogMessage()));
		assertEquals("", preferences.getString("username", ""));

		type(login, R.id.txtPassword, "secret");
		login.findViewById(R.id.cmdLogin).performClick();
		waitFor(() -> text(R.string.userLoggedIn).equals(dialogMessage()));
		assertEquals("ranger", preferences.getString("username", ""));
		assertEquals("secret", preferences.getString("password", ""));
	}

	@Test
	public void updateCheckOffersNewerVersionOnly() throws Exception {
		// With autoUpdate set, the cluster screen asks the service for the latest version when it
		// starts.
		preferences.edit().putBoolean("autoUpdate", true).commit();
		// The stub reads this property on every update request, so it can change between activity
		// starts; it is a JVM-wide property and stays set after the test.
		System.setProperty("stub.latestVersion", "1.1");
		clusterActivity cluster = Robolectric.buildActivity(clusterActivity.class).setup().get();
		waitFor(() -> text(R.string.newVersionAvailable).equals(dialogMessage()));
		// Accepting the offer opens constants.downloadURL through an ACTION_VIEW intent.
		answer(AlertDialog.BUTTON_POSITIVE);
		Intent browser = shadowOf(cluster).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(constants.downloadURL, browser.getDataString());

		// Clears the recorded dialogs, so the null checks below see only dialogs from the
		// activities started after this line.
		ShadowAlertDialog.reset();
		// No dialog for 1.0 while 1.1 gave one, so by the stub's number-by-number comparison the
		// version the app sends is at least 1.0 and below 1.1.
		System.setProperty("stub.latestVersion", "1.0");
		Robolectric.buildActivity(clusterActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A phone with no mobile radio, out of Wi-Fi range, asking for updates over 3G only.
		ConnectivityManager connectivity = (ConnectivityManager) cluster.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		preferences.edit().putBoolean("autoUpdate3G", true).commit();
		Robolectric.buildActivity(clusterActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void speciesAreFetchedOnceThenReadFromThePhone() {
		// The first start fills species_data on the phone from the service, six rows from the
		// stub's species data.
		Robolectric.buildActivity(charactersticsActivity.class).setup();
		SQLiteDatabase db = new createDB(RuntimeEnvironment.getApplication()).openDataBase();
		assertEquals(6, new saveGUIDatatoPhone(db).num_rows("species_data"));
		assertEquals("Black alder", new saveGUIDatatoPhone(db).getTreeName(301));

		// A row added only on the phone appears on the next start, showing that the list is then
		// read from the phone instead of fetched again.
		db.execSQL("insert into species_data (form_sc_value, form_com_value, database_value) "
				+ "values ('Tilia cordata', 'Small-leaved lime', '401')");
		Robolectric.buildActivity(charactersticsActivity.class).setup();
		// treeData is a static array; each entry joins code, common name and scientific name with
		// newlines, so the added species is the seventh entry, index 6.
		assertEquals(7, charactersticsActivity.treeData.length);
		assertEquals("401\nSmall-leaved lime\nTilia cordata", charactersticsActivity.treeData[6]);
	}

	@Test
	public void saveToServerPostsThePlotWithTreesAndPhoto() throws Exception {
		File photo = new File(Environment.getExternalStorageDirectory(), "ArboWebForest/photo1.jpg");
		photo.getParentFile().mkdirs();
		// Five bytes beginning with the JPEG start marker FF D8; the server must receive all five,
		// as the last assert checks.
		Files.write(photo.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2, 3});
		clusterActivity cluster = Robolectric.buildActivity(clusterActivity.class).setup().get();
		type(cluster, R.id.txtNumber, "12");
		type(cluster, R.id.txtClusterNumber, "34");
		type(cluster, R.id.txtPlotRemarks, "Bór świeży");
		// The save reads the photo path from the shared guiData list at index 45, under the name
		// photoPath1, so setting it here stands in for taking a picture.
		guiData.getInstance().getData().set(45,
				new org.apache.http.message.BasicNameValuePair("photoPath1", photo.getPath()));
		charactersticsActivity tally = Robolectric.buildActivity(charactersticsActivity.class).setup().get();
		enterTree(tally, "101", "30");
		// cmdRight moves to the next tree, so the two entries become trees 1 and 2 of the plot.
		tally.findViewById(R.id.cmdRight).performClick();
		enterTree(tally, "102", "40");

		// With no username saved, the save stops with the noUser message and the stub stores
		// nothing.
		tally.findViewById(R.id.cmdSaveToServer).performClick();
		assertEquals(text(R.string.noUser), dialogMessage());
		assertTrue(stub.plots.isEmpty());

		logIn("ghost", "x");
		tally.findViewById(R.id.cmdSaveToServer).performClick();
		// The stub rejects the unknown user with "Error: unknown user ghost"; the app shows that
		// reply followed by a newline.
		waitFor(() -> "Error: unknown user ghost\n".equals(dialogMessage()));

		logIn("ranger", "secret");
		tally.findViewById(R.id.cmdSaveToServer).performClick();
		waitFor(() -> text(R.string.plotSavedRemotely).equals(dialogMessage()));
		PlotService.Plot plot = stub.plots.firstEntry().getValue();
		assertEquals("ranger", plot.username);
		assertEquals("12", plot.fields.get("block_number"));
		assertEquals("34", plot.fields.get("cluster_number"));
		// The Polish remark arrives unchanged because the stub decodes text parts as UTF-8.
		assertEquals("Bór świeży", plot.fields.get("plot_remarks"));
		assertEquals(2, plot.trees.size());
		assertEquals("102", plot.trees.get(1).get("speciesCode"));
		assertEquals("40", plot.trees.get(1).get("d"));
		assertEquals(5, plot.photos.get("attachment1").length);
	}

	/**
	 * Fills the six tree fields; height, crown and base values are fixed, and diameter and species
	 * come from the caller.
	 */
	static void enterTree(Activity tally, String code, String d) {
		type(tally, R.id.txtSpeciesCode, code);
		type(tally, R.id.txtD, d);
		type(tally, R.id.txtH, "20");
		type(tally, R.id.txtHCrown, "5");
		type(tally, R.id.txtBase, "1");
		type(tally, R.id.txtBaseCrown, "2");
	}

	private serverManagementActivity openServerPlots(boolean upload) throws Exception {
		// Stored as the string "true" or "false": true lists phone plots to upload, false lists
		// the server's plots to download.
		preferences.edit().putString("isPlotUpload", String.valueOf(upload)).commit();
		serverManagementActivity screen = Robolectric.buildActivity(serverManagementActivity.class).setup().get();
		// The list loads in the background; the wait ends when the adapter is set or, if there is
		// nothing to list, when the noPlotsAvailable dialog shows.
		waitFor(() -> screen.getListView().getAdapter() != null
				|| text(R.string.noPlotsAvailable).equals(dialogMessage()));
		return screen;
	}

	@Test
	public void downloadSavesTheChosenPlotsOnThePhone() throws Exception {
		// Plots 3 and 5 belong to ranger and 4 to surveyor; the list is filtered by the logged-in
		// user, so two rows show, Plot_3 first.
		storedPlot(3, "ranger", "11", "25", "35");
		storedPlot(4, "surveyor", "22");
		storedPlot(5, "ranger", "33");
		logIn("ranger", "secret");
		serverManagementActivity screen = openServerPlots(false);
		ListView list = screen.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Plot_3", list.getAdapter().getItem(0));
		// cmdSelect toggles: the first click checks every row, the second clears them all.
		screen.findViewById(R.id.cmdSelect).performClick();
		assertTrue(list.isItemChecked(0) && list.isItemChecked(1));
		screen.findViewById(R.id.cmdSelect).performClick();
		assertFalse(list.isItemChecked(0) || list.isItemChecked(1));

		shadowOf((android.widget.AbsListView) list).performItemClick(0);
		shadowOf((android.widget.AbsListView) list).performItemClick(1);
		// Plot 5 is removed after it was listed; the stub answers an empty string for an unknown
		// id, and only plot 3 ends up on the phone.
		stub.plots.remove(5);
		screen.findViewById(R.id.cmdDownloadSelected).performClick();
		// The screen finishes itself once the download is done.
		waitFor(screen::isFinishing);
		saveGUIDatatoPhone phone = new saveGUIDatatoPhone(new createDB(screen).openDataBase());
		assertEquals("[3_11_7]", phone.getPlotsList().toString());
		// Nine values per tree in the stub's TREE order, so index 9 + 2 is the d of the second
		// tree, 35.
		assertEquals("35", phone.getAllPlotTreeData(3).get(9 + 2));

		logIn("nobody", "x");
		// A user who owns no plots gets the noPlotsAvailable dialog instead of a list.
		openServerPlots(false);
		waitFor(() -> text(R.string.noPlotsAvailable).equals(dialogMessage()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void uploadPostsTheChosenPhonePlots() throws Exception {
		saveGUIDatatoPhone phone = new saveGUIDatatoPhone(
				new createDB(RuntimeEnvironment.getApplication()).openDataBase());
		guiData plot = guiData.getInstance();
		File first = Stub.writePhoto("u1.jpg", 40);
		File second = Stub.writePhoto("u2.jpg", 20);
		plot.setData(java.util.Arrays.<org.apache.http.NameValuePair>asList(
				new org.apache.http.message.BasicNameValuePair("block_number", "8"),
				new org.apache.http.message.BasicNameValuePair("photoPath1", first.getPath()),
				new org.apache.http.message.BasicNameValuePair("photoPath2", second.getPath())));
		phone.saveData(plot);
		first.delete();
		second.delete();
		logIn("ranger", "secret");
		serverManagementActivity screen = openServerPlots(true);
		assertEquals("Plot_1_8_", screen.getListView().getAdapter().getItem(0));
		shadowOf((android.widget.AbsListView) screen.getListView()).performItemClick(0);
		screen.findViewById(R.id.cmdUploadSelected).performClick();
		waitFor(screen::isFinishing);
		// With no gid in the upload, the stub stores the plot under the next free id, 1 on an
		// empty store.
		assertEquals("8", stub.plots.get(1).fields.get("block_number"));
		assertEquals(20, Stub.photoWidth("u2.jpg"));
		assertEquals(second.length(), stub.plots.get(1).photos.get("attachment2").length);

		// Empty credentials count as no user, so the upload shows noUser.
		logIn("", "");
		screen = openServerPlots(true);
		screen.findViewById(R.id.cmdUploadSelected).performClick();
		assertEquals(text(R.string.noUser), dialogMessage());
	}

	@Test
	public void mapOpensInBrowserOrInTheTab() throws Exception {
		// NFSI is started first so that its static tabHost exists; after the map screen's onPause,
		// the current tab is read from it.
		Robolectric.buildActivity(NFSI.class).setup();
		loginActivity settings = Robolectric.buildActivity(loginActivity.class).setup().get();
		browserActivity map = Robolectric.buildActivity(browserActivity.class).setup().get();
		// By default the map opens in an external browser at the service's /mobile/map page.
		waitFor(() -> shadowOf(map).peekNextStartedActivity() != null);
		Intent browser = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(stub.base() + "/mobile/map", browser.getDataString());
		map.onPause();
		assertEquals(4, NFSI.tabHost.getCurrentTab());

		// Ticking chckBrowserWindow on the login screen makes the next map screen load
		// constants.mapURL in its own WebView and start no other activity.
		settings.findViewById(R.id.chckBrowserWindow).performClick();
		browserActivity embedded = Robolectric.buildActivity(browserActivity.class).setup().get();
		android.webkit.WebView page = embedded.findViewById(R.id.webview);
		assertEquals(constants.mapURL, shadowOf(page).getLastLoadedUrl());
		assertNull(shadowOf(embedded).getNextStartedActivity());
	}

	@Test
	public void simpleListViewKeepsTheCheckedPlots() throws Exception {
		storedPlot(1, "ranger", "1");
		storedPlot(2, "surveyor", "2");
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		start.findViewById(R.id.btnSimple).performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();
		org.robolectric.android.controller.ActivityController<SimpleListView> first =
				Robolectric.buildActivity(SimpleListView.class, intent).setup();
		ListView list = first.get().getListView();
		// No user is logged in, and the stub lists plots of every owner for an empty username, so
		// both plots show and Plot_2 is second.
		assertEquals("Plot_2", list.getAdapter().getItem(1));
		shadowOf((android.widget.AbsListView) list).performItemClick(1);
		first.get().findViewById(R.id.cmdSelect).performClick();
		// The checked row must survive this full teardown and come back in a new screen built from
		// the same intent.
		first.pause().stop().destroy();

		SimpleListView again = Robolectric.buildActivity(SimpleListView.class, intent).setup().get();
		assertFalse(again.getListView().isItemChecked(0));
		assertTrue(again.getListView().isItemChecked(1));
		again.findViewById(R.id.cmdDownloadSelected).performClick();
		assertEquals("", again.getPreferences(Activity.MODE_PRIVATE).getString("todolist", null));
	}
}
