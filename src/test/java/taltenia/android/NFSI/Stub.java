package taltenia.android.NFSI;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.PlotService;
import taltenia.android.NFSI.general.guiData;

/**
 * Test helpers: the plot web service stub, started once and set as the app's server before any
 * app class reads it; a fresh plot; waiting for the app's worker threads; typing, reading views
 * and answering dialogs; photos in the app's photo folder.
 */
public final class Stub {
	private static PlotService service;

	public static synchronized PlotService service() throws Exception {
		if (service == null) {
			service = new PlotService(0, Paths.get("stubs"));
			System.setProperty("nfsi.server", service.base());
			System.setProperty("nfsi.elevation", service.base() + "/maps/api/elevation/xml?");
		}
		return service;
	}

	/** A new stub store and a new plot in the app, as after a fresh start of both. */
	public static PlotService fresh() throws Exception {
		service().plots.clear();
		java.lang.reflect.Field instance = guiData.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		guiData.getInstance().newGUIData();
		System.clearProperty("stub.latestVersion");
		return service;
	}

	/** Runs the main looper until the condition holds, while the app's threads work. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** The message of the dialog shown last, or null. */
	public static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	public static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** What a view shows. */
	public static String shown(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a button of the dialog shown last. */
	public static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	public static File photoFile(String name) {
		return new File(Environment.getExternalStorageDirectory(), "ArboWebForest/" + name);
	}

	/** A photo of the given width in the photo folder, as the camera app leaves one. */
	public static File writePhoto(String name, int width) throws Exception {
		File photo = photoFile(name);
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return photo;
	}

	public static int photoWidth(String name) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photoFile(name).getPath(), bounds);
		return bounds.outWidth;
	}
}
