/*
 * Robolectric tests of the launcher: each starts NFSI on a plot and stub store reset by
 * Stub.fresh, then checks the six tabs' tags, labels and activities and the two phone-data menu
 * items.
 */
package taltenia.android.NFSI.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class NFSITest {

	@Before
	public void setUp() throws Exception {
		taltenia.android.NFSI.Stub.fresh();
	}

	@Test
	public void startShowsSixTabsThatEachOpen() throws Exception {
		Robolectric.buildActivity(NFSI.class).setup();
		ShadowTabHost host = shadowOf(NFSI.tabHost);
		// Each row holds a tab's tag, its indicator label and the activity class its Intent must
		// name, in tab order.
		String[][] tabs = {
				{"samplePlot", "Sample Plot Info", clusterActivity.class.getName()},
				{"referencePoint", "Plot Variables", referenceActivity.class.getName()},
				{"pictureGallery", "Picture Gallery", cameraActivity.class.getName()},
				{"pointCharacterstics", "Tally Trees", charactersticsActivity.class.getName()},
				{"settings", "Settings", loginActivity.class.getName()},
				{"browser", "Map", browserActivity.class.getName()}};
		// The first tab is already current before any switch.
		assertEquals("samplePlot", host.getCurrentTabSpec().getTag());
		for (int i = 0; i < tabs.length; i++) {
			NFSI.tabHost.setCurrentTab(i);
			ShadowTabHost.ShadowTabSpec spec = shadowOf(host.getCurrentTabSpec());
			assertEquals(tabs[i][0], host.getCurrentTabSpec().getTag());
			assertEquals(tabs[i][1], spec.getIndicatorLabel());
			Intent intent = spec.getContentAsIntent();
			assertEquals(tabs[i][2], intent.getComponent().getClassName());
			// Building each tab's activity from the tab's own Intent checks that it starts and
			// lays out a content view.
			Activity opened = Robolectric.buildActivity(
					Class.forName(tabs[i][2]).asSubclass(Activity.class), intent).setup().get();
			assertNotNull(opened.getWindow().getDecorView().findViewById(android.R.id.content));
		}
	}

	@Test
	public void menuOpensPhoneDataScreens() {
		NFSI nfsi = Robolectric.buildActivity(NFSI.class).setup().get();
		// RoboMenu takes the place of the system menu, so onCreateOptionsMenu can be called
		// directly and its items selected.
		android.view.Menu menu = new org.robolectric.fakes.RoboMenu(nfsi);
		nfsi.onCreateOptionsMenu(menu);
		assertEquals("View Data on Phone", menu.getItem(0).getTitle());
		nfsi.onOptionsItemSelected(menu.getItem(0));
		// getNextStartedActivity takes the started Intent off the queue, so the second check sees
		// only the edit screen's launch.
		assertEquals(viewPhoneData.class.getName(),
				shadowOf(nfsi).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Edit Data on Phone", menu.getItem(1).getTitle());
		nfsi.onOptionsItemSelected(menu.getItem(1));
		assertEquals(editClusterActivity.class.getName(),
				shadowOf(nfsi).getNextStartedActivity().getComponent().getClassName());
	}
}
