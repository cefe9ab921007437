/*
 * Shows a multiple-choice list of plots and either downloads the checked ones from the server into
 * the phone database or uploads them from the phone. The "isPlotUpload" preference picks the mode:
 * onCreate shows a progress dialog and starts run() on a worker thread. run() fills
 * resultFromServer and posts 0 or 1 to handler, which builds the list on the UI thread. Checked
 * rows become one comma-joined string through getSavedItems. downloadSelected and uploadSelected
 * parse that string on their own threads, pass each plot through the shared guiData singleton,
 * restore its gid and finish the activity.
 */
package taltenia.android.NFSI.UI;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import taltenia.android.NFSI.database.createDB;
import taltenia.android.NFSI.database.saveDatatoServer;
import taltenia.android.NFSI.database.saveGUIDatatoPhone;
import taltenia.android.NFSI.general.Dialogs;
import taltenia.android.NFSI.general.guiData;
import taltenia.android.NFSI.server.requestData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class serverManagementActivity extends ListActivity implements
		View.OnClickListener, Runnable {
	/**
	 * Generic error dialog built once in onCreate; handler shows it when run() reports failure.
	 */
	private AlertDialog alertDialog;
	Button cmdDownloadSelected;
	Button cmdSelect;
	Button cmdUploadSelected;
	private Dialogs dialogs;
	private ProgressDialog pd;
	private String[] plots;
	/**
	 * Assigned only in run()'s download branch; downloadSelected calls it, so downloading depends
	 * on run() having taken that branch.
	 */
	private requestData plotsdb;
	/**
	 * Written by the worker thread in run(): local plot ids in upload mode, server ids in download
	 * mode; each entry becomes a "Plot_" row.
	 */
	private ArrayList<String> resultFromServer;
	private ListView mainListView = null;
	final String SETTING_TODOLIST = "todolist";
	private ArrayList<String> selectedItems = new ArrayList<String>();
	/**
	 * Created as a field while the activity is built on the UI thread, so handleMessage runs there
	 * and may touch views; what is 0 on success and 1 on failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			pd.dismiss();

			// Nonzero means run() failed, so only the generic error dialog is shown and the list
			// stays empty, with nothing to select.
			if (msg.what != 0) {
				alertDialog.show();
				cmdSelect.setVisibility(View.GONE);
			} else {

				if (resultFromServer.size() != 0) {
					// Ids "12" and "15" give rows "Plot_12" and "Plot_15"; the upload and download
					// workers later split on "_" to get the id back.
					plots = new String[resultFromServer.size()];
					for (int i = 0; i < resultFromServer.size(); i++)
						plots[i] = "Plot_"
								+ resultFromServer.get(i);

					mainListView = getListView();
					// A transparent cache colour hint keeps the layout background visible while the
					// list scrolls.
					mainListView.setCacheColorHint(Color.TRANSPARENT);
					mainListView.setAdapter(new ArrayAdapter<String>(
							serverManagementActivity.this,
							R.layout.serverplotrow, plots));
					mainListView.setItemsCanFocus(false);
					// Multiple choice makes the list track checked rows, which getSavedItems and
					// onListItemClick read through isItemChecked.
					mainListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

				} else {

					final AlertDialog.Builder alertbox = new AlertDialog.Builder(
							serverManagementActivity.this);

					alertbox.setMessage(getResources().getString(
							R.string.noPlotsAvailable));

					alertbox.setTitle(getResources().getString(
							R.string.app_name)
							+ ": "
							+ getResources().getString(R.string.message));
					alertbox.show();

					// With no plots there is nothing to select, so the download and select buttons
					// are hidden.
					cmdDownloadSelected.setVisibility(View.GONE);
					cmdSelect.setVisibility(View.GONE);

				}

			}
		}
	};
	private SharedPreferences app_preferences;

	public void onClick(final View v) {

	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloaduploadplotsbuttons);

		Log.e("serverManagementActivity", "onCreate");

		dialogs = new Dialogs(this);
		alertDialog = dialogs.createAlertDialog(this, getResources()
				.getString(R.string.generalExceptionMessage), getResources()
				.getString(R.string.generalExceptionTitle));

		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = app_preferences.edit();
		// Reset to "nothing" each time the activity is created.
		editor.putString("doubleClickedServerPlot", "nothing");
		editor.commit();

		this.cmdDownloadSelected = (Button) this
				.findViewById(R.id.cmdDownloadSelected);
		this.cmdDownloadSelected.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				downloadSelected();

			}
		});

		this.cmdUploadSelected = (Button) this
				.findViewById(R.id.cmdUploadSelected);
		this.cmdUploadSelected.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				uploadSelected();

			}
		});

		// The flag is stored as a string; only the exact value "true" means upload, and a missing
		// key reads as "" and so means download.
		final boolean isPlotUpload = PreferenceManager
				.getDefaultSharedPreferences(this).getString("isPlotUpload", "")
				.equals("true");
		if (isPlotUpload) {
			// upload
			cmdDownloadSelected.setVisibility(View.GONE);
		} else {
			// download
			cmdUploadSelected.setVisibility(View.GONE);
		}

		this.cmdSelect = (Button) this.findViewById(R.id.cmdSelect);
		this.cmdSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// The button label holds the toggle state; selectUnselectAll rewrites it, so this
				// literal must match the text set there.
				if (cmdSelect.getText().toString().equals("Select all"))
					selectUnselectAll(true);

				else
					selectUnselectAll(false);

			}
		});

		// The final false makes the dialog non-cancelable; only handler dismisses it.
		pd = ProgressDialog.show(serverManagementActivity.this,
				getResources().getString(R.string.workInProgress),
				getResources().getString(R.string.downloadingPlotsList), true,
				false);
		// Runs this activity's own run() off the UI thread.
		final Thread thread = new Thread(this);
		thread.start();

	}

	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		super.onListItemClick(l, v, position, id);

		// Counts checked rows after the click so the select button follows manual picks. With 3
		// plots, checking the third gives 3 and switches the label to "Unselect all"; unchecking
		// all gives 0 and "Select all".
		final int count = mainListView.getAdapter().getCount();
		int counter = 0;
		for (int i = 0; i < count; i++) {

			if (mainListView.isItemChecked(i))
				counter++;
		}

		if (counter == resultFromServer.size())
			selectUnselectAll(true);
		else if (counter == 0)
			selectUnselectAll(false);

	}

	/**
	 * Worker body: touches no views, only sets resultFromServer and then signals handler.
	 */
	public void run() {

		try {

			final SharedPreferences app_preferences = PreferenceManager
					.getDefaultSharedPreferences(this);

			final boolean isPlotUpload = app_preferences.getString(
					"isPlotUpload", "").equals("true");

			if (isPlotUpload) {

				final createDB database = new createDB(this);

				final SQLiteDatabase db = database.openDataBase();

				final saveGUIDatatoPhone plotsdb = new saveGUIDatatoPhone(db);

				// Upload mode lists plots already stored in the phone database.
				resultFromServer = plotsdb.getPlotsList();
				db.close();

			} else {

				plotsdb = new requestData();

				// download
				resultFromServer = plotsdb.requestPlotsData("list",
						app_preferences.getString("username", ""));
			}

			// Sent after resultFromServer is assigned, so handler reads the filled list.
			handler.sendEmptyMessage(0);
		} catch (final Exception e) {
			Log.e("serverManagementActivity", "run\n" + e.toString());
			// Any exception while loading, local or remote, ends in the error dialog.
			handler.sendEmptyMessage(1);

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Selections are saved only when a list of plots was built.
		if (resultFromServer != null && resultFromServer.size() != 0)
			SaveSelections();
	}

	/**
	 * Checks or unchecks every row, stores the selection at once and sets the button label to the
	 * opposite action.
	 */
	private void selectUnselectAll(final boolean isSelect) {
		final int count = mainListView.getAdapter().getCount();

		for (int i = 0; i < count; i++)
			mainListView.setItemChecked(i, isSelect);

		SaveSelections();
		if (isSelect)
			cmdSelect.setText("Unselect all");
		else
			cmdSelect.setText("Select all");
	}

	private void SaveSelections() {
		// getPreferences is this activity's own store, separate from the default preferences that
		// hold isPlotUpload and the user name.
		final SharedPreferences settingsActivity = getPreferences(MODE_PRIVATE);
		final SharedPreferences.Editor prefEditor = settingsActivity.edit();

		final String savedItems = getSavedItems();
		prefEditor.putString(SETTING_TODOLIST, savedItems);
		prefEditor.commit();
	}

	/**
	 * Joins the texts of checked rows with commas in list order, e.g. rows 0 and 2 give
	 * "Plot_12,Plot_20". Returns "" when nothing is checked or the list is not built, as the
	 * exception is swallowed.
	 */
	private String getSavedItems() {
		String savedItems = "";
		try {
			final int count = mainListView.getAdapter().getCount();
			for (int i = 0; i < count; i++)
				if (mainListView.isItemChecked(i)) {
					if (savedItems.length() > 0)
						savedItems += ","
								+ mainListView.getItemAtPosition(i);
					else
						savedItems += mainListView.getItemAtPosition(i);
				}
			return savedItems;
		} catch (final Exception e) {
		}

		return savedItems;
	}

	private guiData guidata = guiData.getInstance();

	/**
	 * plot is a positional row: indices 0 to 27 are plot fields and each tree then takes a block
	 * of 12 values; all results go into the guiData singleton.
	 */
	public void savePlotGUIData(final ArrayList<String> plot) {

		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				40);

		nameValuePairs.add(new BasicNameValuePair("gid", plot.get(0)));

		nameValuePairs.add(new BasicNameValuePair("block_number", plot.get(2)));

		nameValuePairs.add(new BasicNameValuePair("cluster_number", plot
				.get(3)));

		nameValuePairs.add(new BasicNameValuePair("plot_number", plot.get(4)));

		nameValuePairs.add(new BasicNameValuePair("map_utm_e", plot.get(6)));

		nameValuePairs.add(new BasicNameValuePair("map_utm_n", plot.get(7)));

		nameValuePairs.add(new BasicNameValuePair("altitude", plot.get(26)));

		nameValuePairs.add(new BasicNameValuePair("date", plot.get(8)));

		nameValuePairs.add(new BasicNameValuePair("team_leader", plot.get(9)));

		nameValuePairs.add(new BasicNameValuePair("main_site_type", plot
				.get(11)));

		nameValuePairs.add(new BasicNameValuePair("fao_landuse", plot.get(12)));

		nameValuePairs.add(new BasicNameValuePair("forest_type", plot.get(13)));
		nameValuePairs.add(new BasicNameValuePair("crown_cover", plot.get(14)));

		nameValuePairs.add(new BasicNameValuePair("centre", plot.get(15)));
		nameValuePairs.add(new BasicNameValuePair("n", plot.get(16)));
		nameValuePairs.add(new BasicNameValuePair("e", plot.get(17)));
		nameValuePairs.add(new BasicNameValuePair("s", plot.get(18)));
		nameValuePairs.add(new BasicNameValuePair("w", plot.get(19)));

		nameValuePairs.add(new BasicNameValuePair("promark", plot.get(20)));

		nameValuePairs.add(new BasicNameValuePair("mmcx", plot.get(21)));

		nameValuePairs.add(new BasicNameValuePair("file_name", plot.get(22)));

		nameValuePairs
				.add(new BasicNameValuePair("logging_time", plot.get(23)));

		nameValuePairs.add(new BasicNameValuePair("zone", plot.get(5)));
		nameValuePairs.add(new BasicNameValuePair("plot_remarks", plot.get(10)));

		// split GPS_COORD to two values (gps_n and gps_e)

		final String gps_coords = plot.get(27);

		Log.e("GPS_COORDS", "=" + gps_coords);

		// Drops the first 6 characters and the last one, then splits on single spaces; token 0 is
		// sent as gps_e and token 1 as gps_n.
		final String[] temp = gps_coords.substring(6, gps_coords.length() - 1)
				.split("\\ ");

		final String latitude = temp[1];
		final String longitude = temp[0];

		Log.e("LATITUDE", "=" + latitude);
		Log.e("LONGITUDE", "=" + longitude);

		nameValuePairs.add(new BasicNameValuePair("gps_n", latitude));
		nameValuePairs.add(new BasicNameValuePair("gps_e", longitude));

		guidata.setData(nameValuePairs);

		Log.e("PLOT SIZE ", "==" + plot.size());

		// Integer division: 52 values give (52 - 28) / 12 = 2 trees, and a partial trailing block
		// is ignored.
		final int treeNo = (plot.size() - 28) / 12;

		final int vectorSize = treeNo * 9;
		final Vector<String> treeVector = new Vector<String>(vectorSize);

		// Copies offsets 3 to 11 of each 12-value block, 9 values per tree, and skips offsets 0 to
		// 2; tree 1 starts at index 40 and copies 43 to 51.
		for (int i = 0; i < treeNo; i++) {

			Log.e("INDEKS", "==" + (i * 12 + 3 + 28) + " WARTOSC=="
					+ plot.get(i * 12 + 3 + 28));

			treeVector.add(plot.get(i * 12 + 3 + 28));
			treeVector.add(plot.get(i * 12 + 4 + 28));
			treeVector.add(plot.get(i * 12 + 5 + 28));

			treeVector.add(plot.get(i * 12 + 6 + 28));
			treeVector.add(plot.get(i * 12 + 7 + 28));
			treeVector.add(plot.get(i * 12 + 8 + 28));
			treeVector.add(plot.get(i * 12 + 9 + 28));
			treeVector.add(plot.get(i * 12 + 10 + 28));
			treeVector.add(plot.get(i * 12 + 11 + 28));
		}

		// Replaces the singleton's tally trees with this plot's trees.
		guidata.tallyTrees = treeVector;

	}

	public void downloadSelected() {

		final Runnable showDownloadingDialog = new Runnable() {

			public void run() {

				// With nothing checked the split returns one empty string, so index 0 tells
				// whether any plot was chosen.
				final String[] selectedItems = getSavedItems().split(
						"\\,");
				if (!selectedItems[0].equals("")) {

					String serverGID;
					ArrayList<String> plot = new ArrayList<String>();

					final createDB database = new createDB(
							serverManagementActivity.this);
					final SQLiteDatabase db = database.openDataBase();

					final saveGUIDatatoPhone savetophone = new saveGUIDatatoPhone(
							db);

					Log.e("wybrano do sciagniecia", selectedItems.length
							+ " plotow");

					final String previous_gid = guidata.getData("gid");
					// This keeps a reference to the same singleton, not a copy, so the old gid is
					// put back explicitly after the loop.
					final guiData previousPlotData = guidata;

					for (int i = 0; i < selectedItems.length; i++) {

						// "Plot_12" gives "12", the id sent to the server.
						serverGID = selectedItems[i].split(
								"\\_")[1];

						Log.e("serverGID", "==" + serverGID);

						plot = plotsdb.requestPlotsData(serverGID, "");
						// A plot the server no longer gives is skipped, so the worker still ends
						// and closes the progress dialog.
						if (plot.size() == 0)
							continue;

						Log.e("PLOTzservera", "==" + plot.get(0));

						savePlotGUIData(plot);

						Log.e("PLOTdatazservera", "==" + plot.get(8));
						Log.e("PLOTdatazgui", "==" + guidata.getData("date"));

						// Stores what savePlotGUIData just wrote into the singleton as one local
						// plot.
						savetophone.saveData(guidata);

					}
					db.close();

					Log.e("previous_gid", "==" + previous_gid);
					final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							1);
					nameValuePairs.add(new BasicNameValuePair("gid",
							previous_gid));
					// Puts back the gid the singleton held before the loop.
					guidata.setData(nameValuePairs);

					guidata = previousPlotData;

				}

				// Runs on the worker thread and always closes the activity, even when nothing was
				// selected.
				pd.dismiss();
				finish();

			}

		};

		// Shown before the worker starts so pd is set when the worker dismisses it.
		pd = ProgressDialog.show(this, getResources().getString(
				R.string.workInProgress), getResources().getString(
				R.string.downloadingPlots), true);

		final Thread t = new Thread(showDownloadingDialog);
		t.start();

	}

	public void uploadSelected() {

		final Runnable showUploadingDialog = new Runnable() {

			public void run() {

				final String[] selectedItems = getSavedItems().split(
						"\\,");
				if (!selectedItems[0].equals("")) {

					String serverGID;

					Log.e("wybrano do sciagniecia", selectedItems.length
							+ " plotow");

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							1);

					final SQLiteDatabase db = new createDB(
							serverManagementActivity.this).openDataBase();

					final saveGUIDatatoPhone uploadfromphone = new saveGUIDatatoPhone(
							db);
					final String previous_gid = guidata.getData("gid");
					final guiData previousPlotData = guidata;

					for (int i = 0; i < selectedItems.length; i++) {

						serverGID = selectedItems[i].split(
								"\\_")[1];

						// In upload mode the row suffix is a local database id read as an integer.
						final int gid = Integer.parseInt(serverGID);
						nameValuePairs = uploadfromphone.getAllPlotData(gid);
						nameValuePairs.add(new BasicNameValuePair("gid",
								serverGID));
						guidata.setData(nameValuePairs);

						guidata.tallyTrees = uploadfromphone
								.getAllPlotTreeData(gid);

						try {
							// Each plot starts with four empty photo paths; slots that hold a
							// stored photo are overwritten below.
							for (int p = 1; p <= 4; p++)
								nameValuePairs.add(new BasicNameValuePair(
										"photoPath" + p, ""));
							guidata.setData(nameValuePairs);

							String _path;
							final byte[] photoFromDB = uploadfromphone
									.getPhoto(gid);

							// A null photo means the plot has no photos, and all four slots are
							// skipped.
							if (photoFromDB == null) {

								Log.e("BRAK", "ZDJECIA" + serverGID);

							} else {
								final String folder = "/ArboWebForest/";

								for (int j = 1; j <= 4; j++) {
									Log.e("POBRANO", "ZDJECIE" + serverGID);

									final String[] photoInfo = uploadfromphone
											.getPhotoData(gid, j);
									// photoInfo holds the description at 0 and the file name at 1;
									// a null name marks an empty slot.
									final String photoName = photoInfo[1];

									if (photoName != null) {

										Log.e("photoName", "=="
												+ photoName);

										final String description = photoInfo[0];

										_path = Environment
												.getExternalStorageDirectory()
												.toString()
												+ folder
												+ photoName;

										final File imageFile = new File(_path);

										// write the stored photo to external storage if it is not there yet
										if (imageFile.exists() == false) {
											final byte[] slotPhoto = uploadfromphone
													.getPhoto(gid, j);
											final Bitmap bitmapimage = BitmapFactory.decodeByteArray(
													slotPhoto, 0,
													slotPhoto.length);

											try (final FileOutputStream fos = new FileOutputStream(
													imageFile)) {
												bitmapimage.compress(
														Bitmap.CompressFormat.JPEG,
														100, fos);

												fos.flush();
											} catch (final Exception e) {
												e.printStackTrace();
											}
											Log.e("ZDJECIE", "NIE ISTNIALO");
										} else {
											Log.e("ZDJECIE", "ISTNIEJE");
										}

										final BitmapFactory.Options options = new BitmapFactory.Options();
										options.inSampleSize = 10;
										BitmapFactory.decodeFile(
														Environment
																.getExternalStorageDirectory()
																.toString()
																+ folder
																+ photoName,
														options);

										// Sets path and description for slot j only, leaving the
										// other slots as they are.
										final List<NameValuePair> photoPairs = new ArrayList<NameValuePair>(
												1);
										photoPairs
												.add(new BasicNameValuePair(
														"photoPath" + j, _path));
										photoPairs
												.add(new BasicNameValuePair(
														"description" + j,
														description));

										Log.e("SAVEDphotoPath" + j, "=="
												+ _path);

										guidata.setData(photoPairs);

									}

								}
							}

						} catch (final NumberFormatException e) {

						}

						final saveDatatoServer saveData = new saveDatatoServer();
						// One server upload per plot, built from the singleton's current data.
						saveData.savePlot(guidata.getMultipartEntity());

					}
					db.close();

					nameValuePairs = new ArrayList<NameValuePair>(1);
					nameValuePairs.add(new BasicNameValuePair("gid",
							previous_gid));
					guidata.setData(nameValuePairs);

					guidata = previousPlotData;

				}

				pd.dismiss();
				finish();

			}

		};

		final SharedPreferences app_preferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		final String username = app_preferences.getString("username", "");
		final String password = app_preferences.getString("password", "");

		// Both credentials must be non-empty; otherwise an alert is shown and no upload thread
		// starts.
		if (!username.equals("") && !password.equals("")) {

			Log.e("RUN", "=" + username);

			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("username", username));
			// The user name goes into the singleton before the worker builds any plot's upload
			// data.
			guidata.setData(nameValuePairs);

			pd = ProgressDialog.show(this, getResources().getString(
					R.string.workInProgress), getResources().getString(
					R.string.uploadingPlots), true);

			final Thread t = new Thread(showUploadingDialog);
			t.start();

		} else {
			final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

			alertbox.setMessage(getResources().getString(R.string.noUser));

			alertbox.setTitle(getResources().getString(R.string.app_name)
					+ ": "
					+ getResources().getString(R.string.message));
			alertbox.show();
		}

	}

}
