/*
 * Builds a titled message dialog with a single OK button for the context passed in, without
 * showing it.
 */
package taltenia.android.NFSI.general;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds the application's message dialogs.
 */
public class Dialogs {

	public Dialogs(Context context) {
	}

	public AlertDialog createAlertDialog(Context context, String message, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setTitle(title);
		// The empty listener leaves OK to do only the default button action of dismissing the
		// dialog.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		// The dialog is only built here; the caller must call show().
		return builder.create();
	}
}
