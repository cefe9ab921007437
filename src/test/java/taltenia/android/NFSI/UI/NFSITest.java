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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class NFSITest {

	@Before
	public void setUp() throws Exception {
		taltenia.android.NFSI.Stub.fresh();
	}

	@Test
	public void startShowsSixTabsThatEachOpen() {
		NFSI nfsi = Robolectric.buildActivity(NFSI.class).setup().get();
		ShadowTabHost host = shadowOf(NFSI.tabHost);
		String[][] tabs = {
				{"samplePlot", "Sample Plot Info", clusterActivity.class.getName()},
				{"referencePoint", "Plot Variables", referenceActivity.class.getName()},
				{"pictureGallery", "Picture Gallery", cameraActivity.class.getName()},
				{"pointCharacterstics", "Tally Trees", charactersticsActivity.class.getName()},
				{"settings", "Settings", loginActivity.class.getName()},
				{"browser", "Map", browserActivity.class.getName()}};
		for (String[] tab : tabs) {
			ShadowTabHost.ShadowTabSpec spec = shadowOf(host.getSpecByTag(tab[0]));
			assertEquals(tab[1], spec.getIndicatorLabel());
			Intent intent = spec.getContentAsIntent();
			assertEquals(tab[2], intent.getComponent().getClassName());
			Activity opened = Robolectric.buildActivity(classOf(tab[2]), intent).setup().get();
			assertNotNull(opened.getWindow().getDecorView());
		}
		assertNotNull(nfsi);
	}

	private static Class<? extends Activity> classOf(String name) {
		try {
			return Class.forName(name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void menuOpensPhoneDataScreens() {
		NFSI nfsi = Robolectric.buildActivity(NFSI.class).setup().get();
		nfsi.onOptionsItemSelected(new RoboMenuItem(2));
		assertEquals(viewPhoneData.class.getName(),
				shadowOf(nfsi).getNextStartedActivity().getComponent().getClassName());
		nfsi.onOptionsItemSelected(new RoboMenuItem(3));
		assertEquals(editClusterActivity.class.getName(),
				shadowOf(nfsi).getNextStartedActivity().getComponent().getClassName());
	}
}
