/*
 * Robolectric tests of keeping plots in the phone's database: saving and updating, loading a saved
 * plot through the management screen, starting a new plot and deleting one. setUp resets the stub
 * store and plot, launches NFSI and opens the header and tally screens, whose buttons the tests
 * press; phone reads the same database directly so stored rows can be checked. Photos are real
 * JPEG files in the app's photo folder, so whether they exist and how wide they are shows what
 * saving and loading did with them.
 */
package taltenia.android.NFSI.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static taltenia.android.NFSI.Stub.dialogMessage;
import static taltenia.android.NFSI.Stub.text;
import static taltenia.android.NFSI.Stub.type;
import static taltenia.android.NFSI.Stub.idle;
import static taltenia.android.NFSI.Stub.shown;
import static taltenia.android.NFSI.Stub.answer;
import static taltenia.android.NFSI.Stub.photoFile;
import static taltenia.android.NFSI.Stub.photoWidth;
import static taltenia.android.NFSI.Stub.writePhoto;
import static taltenia.android.NFSI.UI.ServerJobsTest.enterTree;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import taltenia.android.NFSI.Stub;
import taltenia.android.NFSI.database.createDB;
import taltenia.android.NFSI.database.saveGUIDatatoPhone;
import taltenia.android.NFSI.general.guiData;

@RunWith(RobolectricTestRunner.class)
public class PlotsOnPhoneTest {
	private guiData plot;
	/**
	 * A second handle on the database the app writes, used here only to read back saved plots.
	 */
	private saveGUIDatatoPhone phone;
	private ActivityController<clusterActivity> cluster;
	private ActivityController<charactersticsActivity> tally;

	@Before
	public void setUp() throws Exception {
		Stub.fresh();
		plot = guiData.getInstance();
		Robolectric.buildActivity(NFSI.class).setup();
		phone = new saveGUIDatatoPhone(new createDB(RuntimeEnvironment.getApplication()).openDataBase());
		cluster = Robolectric.buildActivity(clusterActivity.class).setup();
		tally = Robolectric.buildActivity(charactersticsActivity.class).setup();
		// Runs the looper so the screens' start-up work is done before the first test step.
		idle();
	}

	/**
	 * Clicks a tally-screen button and lets any posted work finish.
	 */
	private void click(int id) {
		tally.get().findViewById(id).performClick();
		idle();
	}

	/** Fills the header, two trees and photo 1 of a plot, as the tabs do. */
	private void enterPlot(String block, String cluster, String photoName) throws Exception {
		type(this.cluster.get(), R.id.txtNumber, block);
		type(this.cluster.get(), R.id.txtClusterNumber, cluster);
		// Photo 1 is written as a real 40-pixel-wide JPEG and set on the plot directly, without
		// the camera tab.
		File photo = writePhoto(photoName, 40);
		plot.setData(Arrays.<NameValuePair>asList(new BasicNameValuePair("photoPath1", photo.getPath()),
				new BasicNameValuePair("description1", "north edge")));
		enterTree(tally.get(), "101", "30");
		click(R.id.cmdRight);
		// Tree 2 is entered but not moved past, so a save must also take the tree on screen.
		enterTree(tally.get(), "102", "40");
	}

	@Test
	public void saveToPhoneStoresThePlotAndUpdatesIt() throws Exception {
		enterPlot("12", "34", "p1.jpg");
		click(R.id.cmdSaveToPhone);
		assertEquals(text(R.string.plotSavedLocally), dialogMessage());
		// The saved plot is listed by its id 1, block 12 and cluster 34; photo 1's row holds its
		// description and file name.
		assertEquals("[1_12_34]", phone.getPlotsList().toString());
		assertEquals("40", phone.getAllPlotTreeData(1).get(9 + 2));
		assertEquals("[north edge, p1.jpg, 1]", Arrays.toString(phone.getPhotoData(1, 1)));

		type(tally.get(), R.id.txtD, "45");
		click(R.id.cmdSaveToPhone);
		// Saving the same plot again asks to update plot 1; answering yes keeps one entry and
		// stores the new diameter 45 at index 9 + 2.
		assertEquals(text(R.string.confirmUpdateLocally) + "1?", dialogMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(text(R.string.plotSavedLocally), dialogMessage());
		assertEquals("[1_12_34]", phone.getPlotsList().toString());
		assertEquals("45", phone.getAllPlotTreeData(1).get(9 + 2));

		// With photo 1's file gone, the save fails and reports the plot as not saved.
		new File(plot.getData("photoPath1")).delete();
		click(R.id.cmdSaveToPhone);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(text(R.string.plotNotSavedLocally), dialogMessage());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void managePlotsLoadsTheChosenPlotIntoEveryTab() throws Exception {
		enterPlot("12", "34", "p1.jpg");
		// Plot 1 also gets a 20-pixel-wide second photo and an altitude, so loading can be checked
		// for both.
		plot.setData(Arrays.<NameValuePair>asList(new BasicNameValuePair("photoPath2", writePhoto("p1b.jpg", 20).getPath()),
				new BasicNameValuePair("altitude", "230.5")));
		click(R.id.cmdSaveToPhone);
		click(R.id.cmdNewPlot);
		answer(AlertDialog.BUTTON_POSITIVE);
		// Pausing and resuming the header screen makes it show the emptied plot before plot 2 is
		// typed in.
		cluster.pause().resume();
		enterPlot("56", "78", "p2.jpg");
		click(R.id.cmdRight);
		enterTree(tally.get(), "103", "50");
		click(R.id.cmdRight);
		enterTree(tally.get(), "104", "60");
		click(R.id.cmdSaveToPhone);
		// Both of plot 1's photo files are deleted; after plot 1 is loaded they exist again with
		// widths 40 and 20.
		photoFile("p1.jpg").delete();
		photoFile("p1b.jpg").delete();

		click(R.id.cmdManagePlots);
		tally.pause();
		// The management screen is built from the Intent the tally screen started, while the tally
		// screen is paused.
		managementActivity manage = Robolectric.buildActivity(managementActivity.class,
				shadowOf(tally.get()).getNextStartedActivity()).setup().get();
		assertEquals(2, manage.getListAdapter().getCount());
		assertEquals("Plot_1_12_34", manage.getListAdapter().getItem(0));
		// Clicking the first plot loads it and finishes the screen; the tally then holds that
		// plot's two trees, 18 values.
		shadowOf(manage.getListView()).performItemClick(0);
		assertTrue(manage.isFinishing());
		tally.resume();
		assertEquals("1", plot.getData("gid"));
		assertEquals("101", shown(tally.get(), R.id.txtSpeciesCode));
		assertEquals(18, plot.tallyTrees.size());
		assertEquals(40, photoWidth("p1.jpg"));
		assertEquals(20, photoWidth("p1b.jpg"));
		click(R.id.cmdRight);
		assertEquals("2", shown(tally.get(), R.id.lblTreeNumber));
		assertEquals("102", shown(tally.get(), R.id.txtSpeciesCode));
		assertEquals("101", plot.tallyTrees.get(0));
		cluster.pause().resume();
		assertEquals("12", shown(cluster.get(), R.id.txtNumber));
		assertEquals("34", shown(cluster.get(), R.id.txtClusterNumber));
		// A newly built plot-variables screen shows plot 1's altitude.
		referenceActivity reference = Robolectric.buildActivity(referenceActivity.class).setup().get();
		idle();
		assertEquals("230.5", shown(reference, R.id.txtAltitude));
		assertEquals("230.5", plot.getData("altitude"));
		// With p1b.jpg deleted once more, opening the camera tab shows photo 1 and leaves p1b.jpg
		// at width 20 again.
		photoFile("p1b.jpg").delete();
		cameraActivity camera = Robolectric.buildActivity(cameraActivity.class).setup().get();
		assertTrue(((ImageView) camera.findViewById(R.id.imageToShow1)).getDrawable() instanceof BitmapDrawable);
		assertEquals("north edge", shown(camera, R.id.description1));
		assertTrue(plot.getData("photoPath1").endsWith("/ArboWebForest/p1.jpg"));
		assertEquals(20, photoWidth("p1b.jpg"));
	}

	@Test
	public void newPlotEmptiesEveryTab() throws Exception {
		ActivityController<referenceActivity> reference = Robolectric.buildActivity(referenceActivity.class).setup();
		type(reference.get(), R.id.txtCrownCover, "70");
		enterPlot("12", "34", "p1.jpg");
		click(R.id.cmdSaveToPhone);
		click(R.id.cmdNewPlot);
		assertEquals(text(R.string.confirmNewPlot), dialogMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		// Answering yes resets the plot: id -1, one blank tree of nine values, and an empty
		// header, variables and photo path.
		assertEquals("-1", plot.getData("gid"));
		assertEquals("[, , , 0, , , , , ]", plot.tallyTrees.toString());
		assertEquals("", shown(tally.get(), R.id.txtSpeciesCode));
		// The other screens show the cleared plot only after a pause and a resume.
		cluster.pause().resume();
		reference.pause().resume();
		assertEquals("", shown(cluster.get(), R.id.txtNumber));
		assertEquals("", plot.getData("block_number"));
		assertEquals("", shown(reference.get(), R.id.txtCrownCover));
		assertEquals("", plot.getData("crown_cover"));
		assertEquals("", plot.getData("photoPath1"));
	}

	@Test
	public void deletePlotRemovesItFromThePhone() throws Exception {
		// Before any save there is no stored plot to delete, so the button only reports that.
		click(R.id.cmdDeletePlot);
		assertEquals(text(R.string.cantDeletePlot), dialogMessage());

		enterPlot("12", "34", "p1.jpg");
		click(R.id.cmdSaveToPhone);
		click(R.id.cmdDeletePlot);
		assertEquals(text(R.string.confirmDeletePlot) + "1?", dialogMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(text(R.string.plotDeletedLocally), dialogMessage());
		assertEquals("[]", phone.getPlotsList().toString());
		// Deleting also leaves no rows in the tree and photo tables, sets the id back to -1 and
		// clears the tally screen.
		assertEquals(0, phone.num_rows("tally_trees") + phone.num_rows("lidar_plot_photo"));
		assertEquals("-1", plot.getData("gid"));
		assertEquals("", shown(tally.get(), R.id.txtD));
	}
}
