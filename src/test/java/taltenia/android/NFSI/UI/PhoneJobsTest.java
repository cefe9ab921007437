/*
 * Robolectric tests of the tabs' work on the phone: settings, plot header, plot variables, GPS
 * fix, photo slots, the tree tally and tree search. Each test starts from Stub.fresh and a
 * launched NFSI, drives the tab activities as a user would, and reads results both from the
 * screens and from the shared guiData plot. A screen that starts another activity is paused, the
 * started Intent builds the next activity, and the first is resumed afterwards to receive its
 * result. idle and waitFor run the main looper so that work posted by the app's threads is done
 * before anything is asserted.
 */
package taltenia.android.NFSI.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static taltenia.android.NFSI.Stub.dialogMessage;
import static taltenia.android.NFSI.Stub.text;
import static taltenia.android.NFSI.Stub.type;
import static taltenia.android.NFSI.Stub.idle;
import static taltenia.android.NFSI.Stub.answer;
import static taltenia.android.NFSI.Stub.shown;
import static taltenia.android.NFSI.Stub.waitFor;
import static taltenia.android.NFSI.UI.ServerJobsTest.enterTree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import taltenia.android.NFSI.GPS.gpsActivity;
import taltenia.android.NFSI.Stub;
import taltenia.android.NFSI.general.guiData;

@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {
	/**
	 * The plot singleton the tabs write into, taken after Stub.fresh has replaced it.
	 */
	private guiData plot;

	@Before
	public void setUp() throws Exception {
		Stub.fresh();
		plot = guiData.getInstance();
		// Launching NFSI sets the static tab host that the tab activities switch through.
		Robolectric.buildActivity(NFSI.class).setup();
	}

	private static EditText field(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	@Test
	public void settingsRuleTheTallyAndAreRemembered() {
		// Kept as a controller so the settings screen can later be destroyed and rebuilt.
		ActivityController<loginActivity> settings = Robolectric.buildActivity(loginActivity.class).setup();
		type(settings.get(), R.id.txtMaxD, "25");
		assertEquals("25", plot.getData("maxD"));
		charactersticsActivity tally = Robolectric.buildActivity(charactersticsActivity.class).setup().get();
		// With a maximum diameter of 25, a tree of diameter 30 is refused: moving right shows the
		// range message and the tally stays on tree 1.
		enterTree(tally, "101", "30");
		tally.findViewById(R.id.cmdRight).performClick();
		assertTrue(dialogMessage().contains("diameter is out of range"));
		assertEquals("1", shown(tally, R.id.lblTreeNumber));

		// Unparseable input falls back to defaults: 500 for the maximum diameter and 30 for the
		// GPS timeout.
		type(settings.get(), R.id.txtMaxD, "abc");
		type(settings.get(), R.id.txtGPSTimeout, "x");
		assertEquals("500", plot.getData("maxD"));
		assertEquals("30", plot.getData("gpsTimeout"));

		// The 3G box stays hidden until auto updates are ticked.
		View box3G = settings.get().findViewById(R.id.chckAutoUpdates3G);
		assertEquals(View.GONE, box3G.getVisibility());
		settings.get().findViewById(R.id.chckAutoUpdates).performClick();
		assertEquals(View.VISIBLE, box3G.getVisibility());
		// Destroying the screen and building a new one checks that the ticked box and the shown 3G
		// box are remembered.
		settings.pause().stop().destroy();
		loginActivity again = Robolectric.buildActivity(loginActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.chckAutoUpdates)).isChecked());
		assertEquals(View.VISIBLE, again.findViewById(R.id.chckAutoUpdates3G).getVisibility());
	}

	@Test
	public void plotHeaderIsStoredAndBadCoordinateTakenBack() {
		clusterActivity cluster = Robolectric.buildActivity(clusterActivity.class).setup().get();
		// ids, names and values run in parallel: field i is typed with value i and must be stored
		// under name i.
		int[] ids = {R.id.txtNumber, R.id.txtClusterNumber, R.id.txtPlotNumber, R.id.txtZone, R.id.txtDate,
				R.id.txtTeamLeader, R.id.txtMapLatitude, R.id.txtMapLongitude, R.id.txtPlotRemarks};
		String[] names = {"block_number", "cluster_number", "plot_number", "zone", "date", "team_leader",
				"map_utm_e", "map_utm_n", "plot_remarks"};
		String[] values = {"12", "34", "5", "2", "2026-12-01", "Anna", "52.25", "21.5", "wet site"};
		for (int i = 0; i < ids.length; i++) {
			type(cluster, ids[i], values[i]);
		}
		for (int i = 0; i < ids.length; i++) {
			assertEquals(values[i], plot.getData(names[i]));
		}
		// A letter appended to the latitude is taken back, leaving the old text.
		field(cluster, R.id.txtMapLatitude).append("x");
		assertEquals("52.25", shown(cluster, R.id.txtMapLatitude));
		// A second decimal point in the longitude is taken back too, and the stored value stays
		// 21.5.
		field(cluster, R.id.txtMapLongitude).append(".123");
		assertEquals("21.5", shown(cluster, R.id.txtMapLongitude));
		assertEquals("21.5", plot.getData("map_utm_n"));
	}

	@Test
	public void plotVariablesAreStoredAndChecked() {
		ActivityController<referenceActivity> controller = Robolectric.buildActivity(referenceActivity.class).setup();
		referenceActivity reference = controller.get();
		((Spinner) reference.findViewById(R.id.cmbMainSiteType)).setSelection(2);
		((Spinner) reference.findViewById(R.id.cmbForestType)).setSelection(1);
		// Spinner selections reach the plot only after the looper runs; the stored value is the
		// position plus one, so 2 gives 3 and 1 gives 2.
		idle();
		assertEquals("3", plot.getData("main_site_type"));
		assertEquals("2", plot.getData("forest_type"));
		type(reference, R.id.txtCrownCover, "70");
		type(reference, R.id.txtCentre, "1.5");
		type(reference, R.id.txtWest, "2.25");
		type(reference, R.id.txtFileName, "plot12.dat");
		assertEquals("70", plot.getData("crown_cover"));
		assertEquals("1.5", plot.getData("centre"));
		assertEquals("2.25", plot.getData("w"));
		assertEquals("plot12.dat", plot.getData("file_name"));

		CheckBox mmcx = reference.findViewById(R.id.chckMMCX);
		CheckBox promark = reference.findViewById(R.id.chckPromark);
		// Promark starts ticked, and exactly one of the two boxes is ticked at any time: clicking
		// the ticked one passes the tick to the other.
		assertTrue(promark.isChecked() && !mmcx.isChecked());
		mmcx.performClick();
		assertTrue(mmcx.isChecked() && !promark.isChecked());
		assertEquals("true", plot.getData("mmcx"));
		assertEquals("false", plot.getData("promark"));
		promark.performClick();
		assertTrue(promark.isChecked() && !mmcx.isChecked());
		promark.performClick();
		assertTrue(mmcx.isChecked() && !promark.isChecked());

		// A logging time of 25.10 is stored as typed, but when the screen pauses it is reported as
		// an incorrect Time.
		type(reference, R.id.txtLoggingTime, "25.10");
		assertEquals("25.10", plot.getData("logging_time"));
		controller.pause();
		assertEquals("Time" + text(R.string.followingIsIncorrect), dialogMessage());
	}

	/**
	 * Clicks Get Location, pauses the plot-variables screen as leaving it would, and builds the
	 * GPS screen from the Intent it started.
	 */
	private ActivityController<gpsActivity> getLocation(ActivityController<referenceActivity> reference) {
		reference.get().findViewById(R.id.cmdGetLocation).performClick();
		Intent intent = shadowOf(reference.get()).getNextStartedActivity();
		reference.pause();
		return Robolectric.buildActivity(gpsActivity.class, intent).setup();
	}

	private static LocationManager locations() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * A location from the GPS provider with the given coordinates and altitude, stamped with the
	 * current time.
	 */
	private static Location fix(double lat, double lng, double altitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAltitude(altitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void getLocationFillsCoordinatesAndAltitude() throws Exception {
		// The GPS provider must be enabled, or the GPS screen first asks to turn it on, as the
		// next test shows.
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityController<referenceActivity> reference = Robolectric.buildActivity(referenceActivity.class).setup();
		ActivityController<gpsActivity> gps = getLocation(reference);
		shadowOf(locations()).simulateLocation(fix(54.35, 18.65, 40));
		// The simulated fix goes to the app's location listener; waitFor runs the looper until the
		// GPS screen finishes.
		waitFor(gps.get()::isFinishing);
		gps.pause().stop().destroy();
		reference.resume();
		assertEquals("54.35", shown(reference.get(), R.id.txtLatitude));
		assertEquals("18.65", shown(reference.get(), R.id.txtLongitude));
		// The altitude shown is 12.5, not the fix's 40, while both coordinates are the fix's own.
		assertEquals("12.5", shown(reference.get(), R.id.txtAltitude));
		// A fix arriving after the GPS screen is destroyed must leave the stored latitude at
		// 54.35.
		shadowOf(locations()).simulateLocation(fix(1, 2, 3));
		idle();
		assertEquals("54.35", plot.getData("gps_n"));

		// Once the altitude-source setting is ticked, the fix's own altitude, 230.5, is the one
		// shown.
		Robolectric.buildActivity(loginActivity.class).setup().get().findViewById(R.id.chckAltitudeSource).performClick();
		gps = getLocation(reference);
		shadowOf(locations()).simulateLocation(fix(50.06, 19.94, 230.5));
		waitFor(gps.get()::isFinishing);
		reference.resume();
		assertEquals("50.06", shown(reference.get(), R.id.txtLatitude));
		assertEquals("230.5", shown(reference.get(), R.id.txtAltitude));
	}

	@Test
	public void getLocationWithoutFixOrGps() throws Exception {
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityController<referenceActivity> reference = Robolectric.buildActivity(referenceActivity.class).setup();
		gpsActivity gps = getLocation(reference).get();
		// Advancing the clock 31 seconds passes the default 30-second timeout with no fix, so the
		// GPS screen finishes and the resumed screen reports the timeout of 30.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
		waitFor(gps::isFinishing);
		reference.resume();
		assertEquals(text(R.string.cantGetCoords1) + "30" + text(R.string.cantGetCoords2), dialogMessage());

		// With GPS off, the GPS screen first asks to enable it; refusing finishes it, and the
		// resumed screen reports GPS as disabled.
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		gps = getLocation(reference).get();
		assertEquals(text(R.string.confirmGPSEnable), dialogMessage());
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(gps.isFinishing());
		reference.resume();
		assertEquals(text(R.string.gpsDisabled), dialogMessage());
	}

	/** The phone's media scanner, which the capture intent asks for its file's Uri: here the file's own. */
	public static class MediaScanner extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			// arg is taken as a file path, and the reply's EXTRA_STREAM is that file's own Uri.
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining provider methods return only null or zero.
		 */
		public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, android.content.ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, android.content.ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	/** Taps a photo slot and writes a photo where the capture intent asks, as the camera app does. */
	private static Intent takePhoto(cameraActivity camera, int slot) throws Exception {
		// Clicking a slot must start an image-capture Intent whose EXTRA_OUTPUT lies in the
		// ArboWebForest folder.
		camera.findViewById(slot).performClick();
		Intent capture = shadowOf(camera).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(output.getPath().contains("/ArboWebForest/"));
		// The photo is written 40 pixels wide under the Uri's last path segment, which
		// Stub.photoFile resolves inside that folder.
		Stub.writePhoto(output.getLastPathSegment(), 40);
		return capture;
	}

	@Test
	public void photoSlotTakesThePictureAndDescriptions() throws Exception {
		// Registers MediaScanner under the media store authority, so provider calls made while the
		// capture Intent is built reach the stub.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		ActivityController<cameraActivity> controller = Robolectric.buildActivity(cameraActivity.class).setup();
		cameraActivity camera = controller.get();
		Intent capture = takePhoto(camera, R.id.imageToShow2);
		// Delivering RESULT_OK for the capture must load slot 2's image and store its path as
		// photoPath2.
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		assertTrue(((ImageView) camera.findViewById(R.id.imageToShow2)).getDrawable() instanceof BitmapDrawable);
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(output.getPath(), plot.getData("photoPath2"));
		type(camera, R.id.description2, "stand edge");
		type(camera, R.id.description4, "stump");
		assertEquals("stand edge", plot.getData("description2"));
		assertEquals("stump", plot.getData("description4"));

		// The screen is recreated while the camera app is open.
		capture = takePhoto(camera, R.id.imageToShow3);
		// recreate replaces the activity before the result comes back, so the new instance must
		// still know which slot and which file the capture was for.
		camera = controller.recreate().get();
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		assertTrue(((ImageView) camera.findViewById(R.id.imageToShow3)).getDrawable() instanceof BitmapDrawable);
		output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(output.getPath(), plot.getData("photoPath3"));
	}

	@Test
	public void tallyKeepsEachTreeAndChecksIt() {
		charactersticsActivity tally = Robolectric.buildActivity(charactersticsActivity.class).setup().get();
		idle();
		// Tree 1 is 101 with diameter 30, tree 2 is 102 with 40 and sample type position 2, and
		// tree 3 is 201 with 50.
		enterTree(tally, "101", "30");
		tally.findViewById(R.id.cmdRight).performClick();
		idle();
		enterTree(tally, "102", "40");
		((Spinner) tally.findViewById(R.id.cmbSampleType)).setSelection(2);
		idle();
		tally.findViewById(R.id.cmdRight).performClick();
		idle();
		enterTree(tally, "201", "50");
		// Going back to tree 2 shows its stored values, its sample type included.
		tally.findViewById(R.id.cmdLeft).performClick();
		idle();
		assertEquals("2", shown(tally, R.id.lblTreeNumber));
		assertEquals("102", shown(tally, R.id.txtSpeciesCode));
		assertEquals("40", shown(tally, R.id.txtD));
		assertEquals(2, ((Spinner) tally.findViewById(R.id.cmbSampleType)).getSelectedItemPosition());
		tally.findViewById(R.id.cmdRight).performClick();
		idle();
		assertEquals("201", shown(tally, R.id.txtSpeciesCode));
		// Three trees hold 27 values, nine each; index 9 + 2 is the second tree's third value, its
		// diameter 40.
		assertEquals(27, plot.tallyTrees.size());
		assertEquals("40", plot.tallyTrees.get(9 + 2));

		// A diameter of 900 with an empty crown height gives one message that lists every fault,
		// the diameter/height ratio included.
		type(tally, R.id.txtD, "900");
		type(tally, R.id.txtHCrown, "");
		tally.findViewById(R.id.cmdRight).performClick();
		assertEquals(text(R.string.reportWrong) + "diameter is out of range, height crown is empty, "
				+ "diameter/height ratio is out of range" + text(R.string.confirmMoveToAnotherTree), dialogMessage());
		// Answering yes accepts the faults, and tree number 3 is shown.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("3", shown(tally, R.id.lblTreeNumber));

		tally.findViewById(R.id.cmdLeft).performClick();
		// Declining the warning on the way left and then deleting removes tree 102: 18 values
		// remain, 101 first and 201 second, and the screen shows 101.
		answer(AlertDialog.BUTTON_NEGATIVE);
		tally.findViewById(R.id.cmdDelete).performClick();
		idle();
		assertEquals(18, plot.tallyTrees.size());
		assertEquals("101", plot.tallyTrees.get(0));
		assertEquals("201", plot.tallyTrees.get(9));
		assertEquals("101", shown(tally, R.id.txtSpeciesCode));
	}

	@Test
	public void treeSearchFillsSpeciesFromADoubleTap() {
		ActivityController<charactersticsActivity> tally = Robolectric.buildActivity(charactersticsActivity.class).setup();
		tally.get().findViewById(R.id.cmdSearchTree).performClick();
		Intent intent = shadowOf(tally.get()).getNextStartedActivity();
		tally.pause();
		treeSearchActivity search = Robolectric.buildActivity(treeSearchActivity.class, intent).setup().get();
		// The unfiltered list holds six trees; each typed keyword filters it, and a keyword with
		// no match leaves a single notice line.
		assertEquals(6, search.getListAdapter().getCount());
		type(search, R.id.txtSearchByName, "OAK");
		assertEquals(1, search.getListAdapter().getCount());
		type(search, R.id.txtSearchByName, "20");
		assertEquals(3, search.getListAdapter().getCount());
		type(search, R.id.txtSearchByName, "palm");
		assertEquals("No tree matches keyword entered...", search.getListAdapter().getItem(0));
		type(search, R.id.txtSearchByName, "sylv");
		assertEquals(2, search.getListAdapter().getCount());
		ListView list = search.getListView();
		// A single tap on an item does not pick it; a second tap on the same item finishes the
		// search.
		shadowOf((android.widget.AbsListView) list).performItemClick(1);
		assertFalse(search.isFinishing());
		shadowOf((android.widget.AbsListView) list).performItemClick(1);
		assertTrue(search.isFinishing());
		tally.resume();
		// The resumed tally receives the picked tree's code and name.
		assertEquals("203", shown(tally.get(), R.id.txtSpeciesCode));
		assertEquals("European beech", shown(tally.get(), R.id.txtSpeciesName));
	}
}
