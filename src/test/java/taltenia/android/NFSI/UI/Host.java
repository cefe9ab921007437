package taltenia.android.NFSI.UI;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of a start (README): starts the plot web service stub and points the app at it,
 * launches the activity named by -Dlaunch (NFSI or Start),
 * for NFSI also its first tab's activity from the tab's Intent, and writes the screen to
 * target/<name>.png. Surefire runs it only when asked for with -Dtest=Host.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {

	@Test
	public void launch() throws Exception {
		String name = System.getProperty("launch", "NFSI");
		taltenia.android.NFSI.Stub.service();
		Activity activity = Robolectric.buildActivity(activityClass(NFSI.class.getPackage().getName() + "." + name))
				.setup().get();
		if (activity instanceof NFSI) {
			Intent firstTab = shadowOf(shadowOf(NFSI.tabHost).getCurrentTabSpec()).getContentAsIntent();
			activity = Robolectric.buildActivity(activityClass(firstTab.getComponent().getClassName()), firstTab)
					.setup().get();
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
		return Class.forName(name).asSubclass(Activity.class);
	}
}
