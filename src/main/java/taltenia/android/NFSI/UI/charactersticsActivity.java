/*
 * Lets the user tally the trees of one plot, one tree at a time, and save or upload the plot.
 * Every tree takes nine consecutive strings in one flat Vector. saveTree copies the form into the
 * slot of a tree, showTree fills the form from a slot, and currentTreeNumber is the one-based
 * position being edited. The same Vector object is shared with other screens through
 * guidata.tallyTrees. Saving to the phone goes through saveGUIDatatoPhone, while uploading runs on
 * a background thread whose result returns through the Handler built in the constructor. onResume
 * picks up a species or a stored plot that other screens leave in shared preferences, then
 * rebuilds the form and the photo files from the database.
 */
package taltenia.android.NFSI.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import taltenia.android.NFSI.database.createDB;
import taltenia.android.NFSI.database.saveDatatoServer;
import taltenia.android.NFSI.database.saveGUIDatatoPhone;
import taltenia.android.NFSI.general.Dialogs;
import taltenia.android.NFSI.general.common;
import taltenia.android.NFSI.general.guiData;
import taltenia.android.NFSI.server.requestData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * The activity is its own upload Runnable and the single TextWatcher for all eight text fields, so
 * run and the three watcher methods serve the whole screen.
 */
public class charactersticsActivity extends Activity implements
		View.OnClickListener, Runnable, TextWatcher {
	private SharedPreferences app_preferences;
	/**
	 * Singleton holding the plot data shared across screens, including the tree list under
	 * tallyTrees.
	 */
	guiData guidata;

	private EditText txtSpeciesCode, txtSpeciesName, txtD, txtH,
	txtHCrown, txtBase, txtBaseCrown, txtRemarks;
	private Button cmdSaveToServer, cmdSaveToPhone, cmdManagePlots,
	cmdDeletePlot, cmdDownloadPlot, cmdUploadPlot,
	cmdNewPlot, cmdNext, cmdPrevious, cmdDelete, cmdSearchTree;
	private Spinner cmbSampleType;
	
	/**
	 * Snapshot of the numeric field texts: beforeTextChanged fills it with the text before an
	 * edit, which verifyDouble receives as the prior value, and afterTextChanged then refreshes it
	 * with the text after the edit.
	 */
	private String speciesCode, speciesName, d,  h, hCrown, base, baseCrown, remarks;
	private TextView treeNumber;
	/**
	 * Species list read from the phone database in onCreate; being public and static, it can be
	 * read without a reference to this activity.
	 */
	public static String[] treeData;
	private String username;
	private ProgressDialog pd;
	private requestData plotsOnServer;
	private saveGUIDatatoPhone guidatatoPhone;

	private Vector<String> treesList;

	private AlertDialog alertDialog;
	private Dialogs dialogs;
	private int sampleTreeType = 0;
	/**
	 * One-based; tree n occupies indices (n-1)*9 to (n-1)*9+8 of treesList, so tree 3 uses indices
	 * 18 to 26.
	 */
	private int currentTreeNumber = 1;
	/**
	 * Written by the upload thread and read by the handler only after the thread has sent its
	 * message.
	 */
	private String resultFromServer = "";
	/**
	 * Number of strings per tree in treesList.
	 */
	public final int fieldNumber = 9;
	private Handler handler;
	/**
	 * Tells the "No" button of the wrong-data dialog what to carry out: "true" moves forward,
	 * "false" moves back, "saving" starts the upload and "newTab" does nothing.
	 */
	private String moveToNext = "true";
	private boolean dataExists;
	private requestData newTreeData;
	/**
	 * While true, the spinner listener does not save the tree and afterTextChanged neither
	 * verifies nor marks the form modified, so filling the form from the list cannot write back
	 * into it.
	 */
	private boolean isDataFromDB;
	/**
	 * Set by user edits in afterTextChanged and cleared at the end of onResume; onPause warns
	 * about invalid values only when it is true.
	 */
	private boolean isTextModified;
	private SQLiteDatabase db;
	
	//used in 'onResume' function
	private boolean isRetrieval;
	
	private common cm;

	/**
	 * Cursor positions taken before each edit, handed to verifyDouble together with the previous
	 * text of each field.
	 */
	private int txtDCursorPos, txtHCursorPos, txtHCrownCursorPos,
			txtBaseCursorPos, txtBaseCrownCursorPos;

	/**
	 * The Handler is created here, on the thread that constructs the activity, so handleMessage
	 * runs there and can dismiss the progress dialog and show alerts after the background upload
	 * finishes.
	 */
	public charactersticsActivity() {
		super();

		handler = new Handler() {
			public void handleMessage(Message msg) {
				// The progress dialog was shown just before the thread started, so it is always
				// set by the time this message arrives.
				pd.dismiss();

				// Only the exact text "Success\n" counts as success; any other reply, including an
				// error text, is shown to the user as it is.
				if (resultFromServer.equals("Success\n")) {
					AlertDialog.Builder alertbox = new AlertDialog.Builder(
							charactersticsActivity.this);

					alertbox.setMessage(getResources().getString(
							R.string.plotSavedRemotely));

					alertbox.setTitle(getResources().getString(R.string.app_name)
							+ ": "
							+ getResources().getString(R.string.message));

					alertbox.show();
				} else {
					AlertDialog.Builder alertbox = new AlertDialog.Builder(
							charactersticsActivity.this);

					alertbox.setMessage(resultFromServer);

					alertbox.setTitle(getResources().getString(R.string.app_name)
							+ ": "
							+ getResources().getString(R.string.message));

					alertbox.show();
				}
			}
		};

		guidata = guiData.getInstance();
		cm = new common();
	}

	/**
	 * The database is opened before anything else because the species check and every later save
	 * or load go through guidatatoPhone.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charactersticsactivity);

		dialogs = new Dialogs(this);
		alertDialog = dialogs
				.createAlertDialog(
						this,
						getResources().getString(R.string.generalExceptionMessage),
						getResources().getString(R.string.generalExceptionTitle));

		createDB db_handler = new createDB(this);
		db = db_handler.openDataBase();

		guidatatoPhone = new saveGUIDatatoPhone(db);

		Log.e("tallyTrees", "onCreate");

		app_preferences = PreferenceManager
				.getDefaultSharedPreferences(charactersticsActivity.this);
		// Both handoff keys are reset to "nothing" so that the onResume following this start does
		// not act on a selection left from an earlier run.
		SharedPreferences.Editor editor = app_preferences.edit();
		editor.putString("doubleClickedItem", "nothing");
		editor.putString("doubleClickedPlot", "nothing");
		editor.commit();

		// species data is requested from the server only if the phone has none
		dataExists = guidatatoPhone.num_rows("species_data") > 0;

		if (dataExists == false) {
			Log.e("DANE", "NIE ISTNIEJA");
			newTreeData = new requestData();
			// Network request for the species list, stored on the phone so that later starts skip
			// the request.
			treeData = newTreeData.requestTreeData();

			guidatatoPhone.saveTreeSpeciesData(treeData);
		} else {
			Log.e("DANE", "ISTNIEJA");
		}
		// Read from the phone on the first start too, so the list is in the phone's form, code
		// first, which treeSearchActivity hands back.
		treeData = guidatatoPhone.getTreeSpeciesData();

		// create one tree for a plot
		treesList = new Vector<String>();
		// Starts with one empty tree of nine strings, so tree 1 exists before the first saveTree.
		createTree();

		treeNumber = (TextView) findViewById(R.id.lblTreeNumber);
		treeNumber.setText("1");

		// Assigns the reference, so guidata and this activity work on the same Vector and later
		// set calls are visible to both.
		guidata.tallyTrees = treesList;

		Spinner s = (Spinner) findViewById(R.id.cmbSampleType);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.sampleTreeType_list,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The adapter goes on the same spinner that is looked up again below as cmbSampleType.
		s.setAdapter(adapter);

		// setting up cmbSampleType
		cmbSampleType = (Spinner) findViewById(R.id.cmbSampleType);

		cmbSampleType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// Choosing a sample type by hand saves the whole current tree at once, and the
				// guard skips this while showTree sets the selection from the list.
				if (isDataFromDB == false) {
					saveTree(currentTreeNumber);
				}
			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		txtSpeciesCode = (EditText) findViewById(R.id.txtSpeciesCode);
		txtSpeciesName = (EditText) findViewById(R.id.txtSpeciesName);
		txtD = (EditText) findViewById(R.id.txtD);
		txtH = (EditText) findViewById(R.id.txtH);
		txtHCrown = (EditText) findViewById(R.id.txtHCrown);
		txtBase = (EditText) findViewById(R.id.txtBase);
		txtBaseCrown = (EditText) findViewById(R.id.txtBaseCrown);
		txtRemarks = (EditText) findViewById(R.id.txtRemarks);

		cmdSaveToServer = (Button) findViewById(R.id.cmdSaveToServer);
		cmdSaveToServer.setOnClickListener(this);

		cmdSaveToPhone = (Button) findViewById(R.id.cmdSaveToPhone);
		cmdSaveToPhone.setOnClickListener(this);

		cmdManagePlots = (Button) findViewById(R.id.cmdManagePlots);
		cmdManagePlots.setOnClickListener(this);

		cmdDeletePlot = (Button) findViewById(R.id.cmdDeletePlot);
		cmdDeletePlot.setOnClickListener(this);

		cmdDownloadPlot = (Button) findViewById(R.id.cmdDownloadPlots);
		cmdDownloadPlot.setOnClickListener(this);

		cmdUploadPlot = (Button) findViewById(R.id.cmdUploadPlots);
		cmdUploadPlot.setOnClickListener(this);

		cmdNewPlot = (Button) findViewById(R.id.cmdNewPlot);
		cmdNewPlot.setOnClickListener(this);

		cmdPrevious = (Button) findViewById(R.id.cmdLeft);
		cmdPrevious.setOnClickListener(this);

		cmdNext = (Button) findViewById(R.id.cmdRight);
		cmdNext.setOnClickListener(this);

		cmdDelete = (Button) findViewById(R.id.cmdDelete);
		cmdDelete.setOnClickListener(this);

		cmdSearchTree = (Button) findViewById(R.id.cmdSearchTree);
		cmdSearchTree.setOnClickListener(this);

		// setup the functionality of the form
		txtSpeciesCode.addTextChangedListener(this);
		// All eight fields share one watcher, so afterTextChanged cannot tell which field changed
		// and checks all five numeric ones.
		txtSpeciesName.addTextChangedListener(this);
		txtH.addTextChangedListener(this);
		txtHCrown.addTextChangedListener(this);
		txtD.addTextChangedListener(this);
		txtBase.addTextChangedListener(this);
		txtBaseCrown.addTextChangedListener(this);
		txtRemarks.addTextChangedListener(this);
	}

	/**
	 * Each branch compares the clicked view with a fresh lookup by id; any exception from a branch
	 * ends in the generic error dialog.
	 */
	public void onClick(View v) {
		try {
			if (v == findViewById(R.id.cmdLeft)) {
				// Tree 1 has no previous tree, so the click is ignored there.
				if (currentTreeNumber != 1) {
					// verity the data and only after verification save...
					// if at any time the application meets an incorrect value
					// the clear and save will ruin the changes made on the tree
					Vector<String> whatIsWrong = cm
							.verifyTreeData(txtD.getText().toString(), txtH
									.getText().toString(), txtHCrown.getText()
									.toString(), txtBase.getText().toString(),
									txtBaseCrown.getText().toString());
					// An empty result means all five numeric fields passed; showTree saves the
					// current tree before loading the previous one, and the counter changes only
					// afterwards.
					if (whatIsWrong.size() == 0) {
						// no errors
						showTree(currentTreeNumber - 1, currentTreeNumber);
						currentTreeNumber--;
					} else {
						// Even with errors the user may still move, and "false" makes the "No"
						// button of the dialog step back.
						moveToNext = "false";
						informWrongData(whatIsWrong);
					}
				}
			} else if (v == findViewById(R.id.cmdRight)) {
				Vector<String> whatIsWrong = cm.verifyTreeData(txtD.getText()
						.toString(), txtH.getText().toString(), txtHCrown
						.getText().toString(), txtBase.getText().toString(),
						txtBaseCrown.getText().toString());
				if (whatIsWrong.size() == 0) {
					// no errors
					showTree(currentTreeNumber + 1, currentTreeNumber);
					currentTreeNumber++;
				} else {
					moveToNext = "true";
					informWrongData(whatIsWrong);
				}
			} else if (v == findViewById(R.id.cmdDelete)) {
				deleteTree(currentTreeNumber);
			} else if (v == findViewById(R.id.cmdSaveToServer)) {
				// verify the data and only after verification save... if at any
				// time the application meets an incorrect value
				// the clear and save will ruin the changes made on the tree
				Vector<String> whatIsWrong = cm.verifyTreeData(txtD.getText()
						.toString(), txtH.getText().toString(), txtHCrown
						.getText().toString(), txtBase.getText().toString(),
						txtBaseCrown.getText().toString());
				if (whatIsWrong.size() == 0) {
					// no errors
					showTree(-1, currentTreeNumber);

					SharedPreferences app_preferences = PreferenceManager
							.getDefaultSharedPreferences(charactersticsActivity.this);
					username = app_preferences.getString("username", "");
					String password = app_preferences.getString("password", "");
					// The upload runs only when both a username and a password are stored;
					// otherwise the user is told no user is set.
					if ((username.equals("") == false)
							&& (password.equals("") == false)) {
						// the data has been saved moving to another thread
						pd = ProgressDialog
								.show(charactersticsActivity.this,
										getResources().getString(
												R.string.workInProgress),
										getResources().getString(
												R.string.uploadingToServer), true,
										false);
						// The activity's run method becomes the thread body, and the handler
						// reports back on the UI thread.
						Thread thread = new Thread(this);
						thread.start();
					} else {
						AlertDialog.Builder alertbox = new AlertDialog.Builder(
								charactersticsActivity.this);

						alertbox.setMessage(getResources().getString(
								R.string.noUser));
						alertbox.setTitle(getResources().getString(
								R.string.app_name)
								+ ": "
								+ getResources().getString(R.string.message));

						alertbox.show();
					}
				} else {
					// Invalid values are still written to the list, then the dialog asks; "saving"
					// makes its "No" button start the upload anyway.
					saveTree(currentTreeNumber);
					moveToNext = "saving";
					informWrongData(whatIsWrong);
				}
			} else if (v == findViewById(R.id.cmdSaveToPhone)) {
				// The current tree is written into the shared list first, so the stored plot holds
				// the latest edits.
				saveTree(currentTreeNumber);

				// A plot already on the phone is overwritten only after confirmation. saveData
				// returning -1 means the plot could not be stored whole.
				if (guidatatoPhone.isExistingPlot(guidata.getData("gid")) == false) {
					if (guidatatoPhone.saveData(guidata) != -1) {
						// data has been saved....
						AlertDialog.Builder alertbox = new AlertDialog.Builder(
								charactersticsActivity.this);

						alertbox.setMessage(getResources().getString(
								R.string.plotSavedLocally));
						alertbox.setTitle(getResources().getString(R.string.app_name)
								+ ": "
								+ getResources().getString(R.string.message));

						alertbox.show();
					} else {
						// data was not saved
						AlertDialog.Builder alertbox = new AlertDialog.Builder(
								charactersticsActivity.this);

						alertbox.setMessage(getResources().getString(
								R.string.plotNotSavedLocally));
						alertbox.setTitle(getResources().getString(R.string.app_name)
								+ ": "
								+ getResources().getString(R.string.message));

						alertbox.show();
					}
				} else {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							charactersticsActivity.this);
					// The plot's gid is appended to the confirmation text.
					builder.setMessage(getResources().getString(
							R.string.confirmUpdateLocally)
							+ guidata.getData("gid") + "?");

					builder.setCancelable(false)
							.setPositiveButton(
									getResources().getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											if (guidatatoPhone
													.saveData(guidata) != -1) {
												// data has been saved....
												AlertDialog.Builder alertbox = new AlertDialog.Builder(
														charactersticsActivity.this);

												alertbox
														.setMessage(getResources()
																.getString(
																		R.string.plotSavedLocally));
												alertbox
														.setTitle(getResources()
																.getString(
																		R.string.app_name)
																+ ": "
																+ getResources()
																		.getString(
																				R.string.message));

												alertbox.show();
											} else {
												// data was not saved
												AlertDialog.Builder alertbox = new AlertDialog.Builder(
														charactersticsActivity.this);

												alertbox
														.setMessage(getResources()
																.getString(
																		R.string.plotNotSavedLocally));
												alertbox
														.setTitle(getResources()
																.getString(
																		R.string.app_name)
																+ ": "
																+ getResources()
																		.getString(
																				R.string.message));

												alertbox.show();
											}

										}
									})
							.setNegativeButton(
									getResources().getString(R.string.no),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}
			} else if (v == findViewById(R.id.cmdSearchTree)) {
				// isRetrieval keeps onPause from warning about invalid values when leaving for the
				// search screen; onResume sets it back to false.
				isRetrieval = true;
				//when searching certain retrieval tabs it is better not to capture
				//the data as it will be overwritten and not much used
				Intent myIntent = new Intent(this, treeSearchActivity.class);
				// The chosen species comes back through the "doubleClickedItem" preference, which
				// onResume splits on a newline into code and name.
				startActivity(myIntent);
			} else if (v == findViewById(R.id.cmdManagePlots)) {
				isRetrieval = true;
				//when searching certain retrieval tabs it is better not to capture
				//the data as it will be overwritten and not much used
				Intent myIntent = new Intent(this, managementActivity.class);
				startActivity(myIntent);
			} else if (v == findViewById(R.id.cmdNewPlot)) {
				// clear the form -- show a message saying that it's the last
				// chance to save
				AlertDialog.Builder builder = new AlertDialog.Builder(
						charactersticsActivity.this);
				builder.setMessage(getResources().getString(
						R.string.confirmNewPlot));

				builder.setCancelable(false)
						.setPositiveButton(
								getResources().getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Clearing replaces all tree data, so onPause is told not
										// to check the form.
										isRetrieval = true;
										clearEntireForm();
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			} else if (v == findViewById(R.id.cmdDeletePlot)) {
				// if the plot does not exist then it cannot be deleted
				if (guidata.getData("gid").equals("-1")) {
					AlertDialog.Builder alertbox = new AlertDialog.Builder(
							charactersticsActivity.this);

					alertbox.setMessage(getResources().getString(
							R.string.cantDeletePlot));
					alertbox.setTitle(getResources().getString(R.string.app_name)
							+ ": "
							+ getResources().getString(R.string.message));

					alertbox.show();
				} else {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							charactersticsActivity.this);
					builder.setMessage(getResources().getString(
							R.string.confirmDeletePlot)
							+ guidata.getData("gid") + "?");

					builder.setCancelable(false)
							.setPositiveButton(
									getResources().getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											int result = deleteCurrentPlot();

											// deleteCurrentPlot returns 0 when the gid is not a
											// number; only a non-zero result is reported as a
											// deletion.
											if (result != 0) {
												// plot has been deleted....
												AlertDialog.Builder alertbox = new AlertDialog.Builder(
														charactersticsActivity.this);

												alertbox
														.setMessage(getResources()
																.getString(
																		R.string.plotDeletedLocally));
												alertbox
														.setTitle(getResources()
																.getString(
																		R.string.app_name)
																+ ": "
																+ getResources()
																		.getString(
																				R.string.message));

												alertbox.show();
											}
										}
									})
							.setNegativeButton(
									getResources().getString(R.string.no),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}
			} else if (v == findViewById(R.id.cmdDownloadPlots)) {
				isRetrieval = true;
				//when searching certain retrieval tabs it is better not to capture
				//the data as it will be overwritten and not much used
				SharedPreferences.Editor editor = app_preferences.edit();
				// Stores "false" under "isPlotUpload" before opening serverManagementActivity; the
				// upload button stores "true" instead.
				editor.putString("isPlotUpload", "false");
				editor.commit();
				Intent myIntent = new Intent(this, serverManagementActivity.class);
				startActivity(myIntent);
			} else if (v == findViewById(R.id.cmdUploadPlots)) {
				isRetrieval = true;
				//when searching certain retrieval tabs it is better not to capture
				//the data as it will be overwritten and not much used
				app_preferences = PreferenceManager
						.getDefaultSharedPreferences(charactersticsActivity.this);
				SharedPreferences.Editor editor = app_preferences.edit();
				editor.putString("isPlotUpload", "true");
				editor.commit();
				Intent myIntent = new Intent(this, serverManagementActivity.class);
				startActivity(myIntent);
			}

		} catch (Exception e) {
			// show an alertDialog in case of an exception
			alertDialog.show();
			Log.e("charactersticsActivity", "onClick" + "\n" + e.toString());
		}
	}

	/**
	 * Runs on the background thread: adds the username to guidata, builds the multipart body,
	 * posts it and keeps the reply for the handler. It touches no views.
	 */
	public void run() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

		Log.e("RUN", "=" + username);
		// adding additional parameter -- the username
		nameValuePairs.add(new BasicNameValuePair("username", username));

		guidata.setData(nameValuePairs);

		MultipartEntity finalData = guidata.getMultipartEntity();

		saveDatatoServer saveData = new saveDatatoServer();

		resultFromServer = saveData.savePlot(finalData);

		// The message carries nothing, because the handler reads the reply from resultFromServer.
		handler.sendEmptyMessage(0);
	}

	// builds the name-value pairs from the stored tree values
	public List<NameValuePair> prepareDatatoSave() {
		// Builds eight pairs from the cached fields, not from the widgets, so the values are those
		// from the last snapshot or getCharactersticsActivityGUIData.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);

		nameValuePairs.add(new BasicNameValuePair("speciesCode", speciesCode));
		nameValuePairs.add(new BasicNameValuePair("speciesName", speciesName));

		nameValuePairs.add(new BasicNameValuePair("d", d));
		nameValuePairs.add(new BasicNameValuePair("sampleTreeType", String.valueOf(sampleTreeType)));
		nameValuePairs.add(new BasicNameValuePair("h", h));
		nameValuePairs.add(new BasicNameValuePair("hCrown", hCrown));
		nameValuePairs.add(new BasicNameValuePair("base", base));
		nameValuePairs.add(new BasicNameValuePair("remarks", remarks));

		return nameValuePairs;
	}

	/**
	 * Copies the five numeric fields into the cache; afterTextChanged calls it after verification
	 * so the cache holds the text as checked.
	 */
	public void getCharactersticsActivityGUIData() {
		d = txtD.getText().toString();
		h = txtH.getText().toString();
		hCrown = txtHCrown.getText().toString();
		base = txtBase.getText().toString();
		baseCrown = txtBaseCrown.getText().toString();
	}

	// Show a tree data after moving from one tree to another
	public void showTree(int treeToShow, int currentTree) {
		// first record the current tree
		if (currentTree > 0)
			saveTree(currentTree);

		// set the correct current tree number
		if (treeToShow > 0) {
			treeNumber.setText(String.valueOf(treeToShow));
			// The form is filled from the list, so the listeners must not save it back meanwhile.
			isDataFromDB = true;

			// Grows the list on demand; with 1 tree (9 strings), showing tree 2 needs 18, so one
			// empty tree is appended.
			if (treesList.size() < treeToShow * fieldNumber)
				createTree();

			// Offsets are the same as in saveTree: tree 2 reads indices 9 to 17.
			txtSpeciesCode.setText(treesList.get((treeToShow - 1) * fieldNumber));
			txtSpeciesName.setText(treesList.get((treeToShow - 1) * fieldNumber + 1));
			txtD.setText(treesList.get((treeToShow - 1) * fieldNumber + 2));

			try {
				// Index 3 stores the spinner position as text; text that does not parse selects
				// position 4.
				cmbSampleType.setSelection(Integer.valueOf(treesList
						.get((treeToShow - 1) * fieldNumber + 3)));
			} catch (NumberFormatException e) {
				cmbSampleType.setSelection(4);
			}

			txtH.setText(treesList.get((treeToShow - 1) * fieldNumber + 4));
			txtHCrown.setText(treesList.get((treeToShow - 1) * fieldNumber + 5));
			txtBase.setText(treesList.get((treeToShow - 1) * fieldNumber + 6));
			txtBaseCrown.setText(treesList.get((treeToShow - 1) * fieldNumber + 7));
			txtRemarks.setText(treesList.get((treeToShow - 1) * fieldNumber + 8));
			// Cleared only after every field is set, so the watcher and spinner listener resume
			// normal work for user edits.
			isDataFromDB = false;
		}
	}

	// Function which saves tree data to the vector list
	public void saveTree(int treeToSave) {
		// save it in the list in the correct place given by the treeNumber
		treesList.set((treeToSave - 1) * fieldNumber, txtSpeciesCode.getText()
				.toString());
		// treeToSave must lie between 1 and the number of trees; outside that range Vector.set
		// throws ArrayIndexOutOfBoundsException.
		treesList.set((treeToSave - 1) * fieldNumber + 1, txtSpeciesName.getText()
				.toString());
		treesList.set((treeToSave - 1) * fieldNumber + 2, txtD.getText().toString());
		// The spinner position is stored as a string, which showTree parses back.
		treesList.set((treeToSave - 1) * fieldNumber + 3, String.valueOf(cmbSampleType
				.getSelectedItemPosition()));
		treesList.set((treeToSave - 1) * fieldNumber + 4, txtH.getText().toString());
		treesList.set((treeToSave - 1) * fieldNumber + 5, txtHCrown.getText().toString());
		treesList.set((treeToSave - 1) * fieldNumber + 6, txtBase.getText().toString());
		treesList.set((treeToSave - 1) * fieldNumber + 7, txtBaseCrown.getText()
				.toString());
		treesList.set((treeToSave - 1) * fieldNumber + 8, txtRemarks.getText().toString());

		// treesList and tallyTrees are the same object here; the assignment keeps them aligned
		// should treesList have been replaced.
		guidata.tallyTrees = treesList;
	}

	// Creates a tree by adding fieldNumber strings to the treesList in an empty order
	public void createTree() {
		// Appends at the end, so the new tree always becomes the last one; the "0" at index 3 lets
		// showTree parse the sample type.
		for (int i = 0; i < fieldNumber; i++) {
			if (i == 3)
				treesList.add("0");
			else
				treesList.add("");
		}
	}

	// Deletes a tree from a tree list and moves up indices
	public void deleteTree(int treeToDelete) {
		// Removes from the highest index down so that each index still refers to the same tree
		// while removing. Deleting tree 2 removes 17, 16 … 9, and tree 3 moves down to become tree
		// 2.
		treesList.remove((treeToDelete - 1) * fieldNumber + 8);
		treesList.remove((treeToDelete - 1) * fieldNumber + 7);
		treesList.remove((treeToDelete - 1) * fieldNumber + 6);
		treesList.remove((treeToDelete - 1) * fieldNumber + 5);
		treesList.remove((treeToDelete - 1) * fieldNumber + 4);
		treesList.remove((treeToDelete - 1) * fieldNumber + 3);
		treesList.remove((treeToDelete - 1) * fieldNumber + 2);
		treesList.remove((treeToDelete - 1) * fieldNumber + 1);
		treesList.remove((treeToDelete - 1) * fieldNumber);

		// The counter drops unless it is 1, so the form shows the tree before the deleted one, or
		// the tree that moved into slot 1.
		if (currentTreeNumber != 1)
			currentTreeNumber--;

		// A negative current tree stops showTree from saving the form over the tree list that has
		// just shifted. When the last tree was deleted the list is empty, so showTree(1) adds a
		// fresh empty tree.
		showTree(currentTreeNumber, -1);
		guidata.tallyTrees = treesList;
	}

	public void onResume() {
		super.onResume();
		
		// Records this screen's tab index, the same 3 that reloadActivity switches back to.
		NFSI.previousTabNum = 3;

		Log.e("tallyTREES", "onResume");
		try {
			String doubleClickedItem;
			String doubleClickedPlot;

			// Reset on every return, so onPause checks the form again unless a later action sets
			// it.
			isRetrieval = false;
			
			doubleClickedItem = app_preferences.getString("doubleClickedItem",	"");

			// A species choice is a newline-separated code and name; both keys are reset
			// afterwards so the choice is taken only once.
			if (doubleClickedItem.equals("nothing") == false) {
				String[] tempArr = doubleClickedItem.split("\n");

				txtSpeciesCode.setText(tempArr[0]);
				txtSpeciesName.setText(tempArr[1]);

				SharedPreferences.Editor editor = app_preferences.edit();
				editor.putString("doubleClickedItem", "nothing");
				editor.putString("doubleClickedPlot", "nothing");
				editor.commit();
			} else {
				doubleClickedPlot = app_preferences.getString("doubleClickedPlot",
						"");

				if (doubleClickedPlot.equals("nothing") == false) {
					// The part after the first underscore is the gid: a value such as "a_12" loads
					// plot 12.
					String[] tempArr = doubleClickedPlot.split("_");

					Log.e("PLOT", "gid=" + tempArr[1]);
					int gid = Integer.parseInt(tempArr[1]);

					List<NameValuePair> nameValuePairs = guidatatoPhone.getAllPlotData(gid);

					// The gid and the activity flags are added to the stored plot fields before
					// they go into guidata for the other screens.
					nameValuePairs.add(new BasicNameValuePair("gid", tempArr[1]));
					nameValuePairs.add(new BasicNameValuePair(
							"phoneClusterActivity", "true"));
					nameValuePairs.add(new BasicNameValuePair(
							"phoneReferenceActivity", "true"));
					nameValuePairs.add(new BasicNameValuePair(
							"phoneCameraActivity", "true"));
					nameValuePairs.add(new BasicNameValuePair("newClusterActivity",
							"false"));
					nameValuePairs.add(new BasicNameValuePair("newCameraActivity",
							"false"));
					nameValuePairs.add(new BasicNameValuePair(
							"newReferenceActivity", "false"));

					try {
						// Blank entries for all four photo slots, so a slot without a stored photo
						// ends up with empty path and description.
						for (int i = 1; i <= 4; i++) {
							// filling all photo paths and photo descriptions with blank
							// strings
							// to avoid crashing
							nameValuePairs.add(new BasicNameValuePair("photoPath" + i,
									""));
							nameValuePairs.add(new BasicNameValuePair("description" + i,
									""));
						}

						guidata.setData(nameValuePairs);

						// get the photo if it exists in the local database
						byte[] photoFromDB = guidatatoPhone.getPhoto(gid);

						if (photoFromDB == null) {
							Log.e("BRAK", "ZDJECIA" + gid);
						} else {
							// we have a photo -- store it at the arbowebforest
							String path = "/ArboWebForest/";

							for (int i = 1; i <= 4; i++) {
								try {
									Log.e("POBRANO", "ZDJECIE" + gid);
									// getPhotoData returns the description at index 0 and the file
									// name at index 1; a null name means the slot is empty.
									String[] photoData = guidatatoPhone.getPhotoData(
											gid, i);

									// if the name is not NULL then the photo exists...
									// so place it on the system as well
									String photoName = photoData[1];

									if (photoName != null) {
										Log.e("photoName", "==" + photoName);
										String description = photoData[0];

										String photoPath = Environment
												.getExternalStorageDirectory()
												.toString()
												+ path
												+ photoName;

										File imageFile = new File(photoPath);

										// An existing file is kept; otherwise the bytes of this
										// slot are decoded and written as a JPEG at quality 100,
										// and try-with-resources closes the stream.
										if (imageFile.exists())
											Log.e("ZDJECIE", "ISTNIEJE");
										else {
											// from the database copy of this slot
											photoFromDB = guidatatoPhone.getPhoto(gid, i);
											Bitmap bitmapimage = BitmapFactory
													.decodeByteArray(photoFromDB, 0,
															photoFromDB.length);

											try (FileOutputStream fos = new FileOutputStream(
														imageFile)) {
												bitmapimage.compress(
														Bitmap.CompressFormat.JPEG,
														100, fos);
												fos.flush();

											} catch (Exception ex) {
												ex.printStackTrace();
											}
											Log.e("ZDJECIE", "NIE ISTNIALO");
										}

										BitmapFactory.Options options = new BitmapFactory.Options();
										options.inSampleSize = 10;
										BitmapFactory
												.decodeFile(Environment
														.getExternalStorageDirectory()
														.toString()
														+ path + photoName, options);

										// A new list per slot, so setData gets only this slot's
										// path and description.
										nameValuePairs = new ArrayList<NameValuePair>(1);

										nameValuePairs.add(new BasicNameValuePair(
												"photoPath" + i, photoPath));

										nameValuePairs.add(new BasicNameValuePair(
												"description" + i, description));

										Log.e("SAVEDphotoPath" + i, "==" + photoPath);
										guidata.setData(nameValuePairs);
									}
								} catch (Exception e) {
									// stop loading the remaining photos
									Log.e("charactersticsActivity", "onResume"
											+ "\n" + e.toString());
									// An exception in one slot skips all later slots, which keep
									// their blank path and description.
									break;
								}
							}
						}
					} catch (NumberFormatException e) {
						Log.e("charactersticsActivity", "onCResume\nNumberFormatException\n"
								+ e.toString());
					}

					// pobierz drzewa z drzewami z tej bazy
					for (int i = 1; i <= treesList.size() / fieldNumber; i++) {
						deleteTree(i);
					}
					// The database tree list then replaces both references, so the form and
					// guidata share the loaded list.
					guidata.tallyTrees = guidatatoPhone
							.getAllPlotTreeData(gid);
					treesList = guidata.tallyTrees;

					// reset the treeNumber
					currentTreeNumber = 1;
					// Shows tree 1 without saving, because the form still holds the previous plot;
					// if the loaded list is empty, showTree adds one empty tree.
					showTree(1, -1);

					SharedPreferences.Editor editor = app_preferences.edit();
					editor.putString("doubleClickedItem", "nothing");
					editor.putString("doubleClickedPlot", "nothing");
					editor.commit();
				}
			}
		} catch (Exception e) {
			// show an alertDialog in case of an exception
			Log.e("charactersticsActivity", "onResume" + "\n" + e.toString());
			alertDialog.show();
		}

		// Clears the flag the setText calls above may have set, so onPause warns only after edits
		// the user makes.
		isTextModified = false;
	}

	public void setGUIData() {
		// while the tree is read out of the database the text listeners
		// must not stage the record for writing
		isDataFromDB = true;

		isDataFromDB = false;
	}

	/**
	 * Joins the problems with ", " and cuts the last two characters: a list with "d" and "h" gives
	 * "d, h". Callers pass a non-empty list, since an empty one would make substring throw.
	 */
	private void informWrongData(Vector<String> whatIsWrong) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String wrongFields = "";

		for (String problem : whatIsWrong) {
			wrongFields += problem + ", ";
		}

		wrongFields = wrongFields.substring(0, wrongFields.length() - 2);

		// The end of the message depends on the pending action: the upload prompt for "saving",
		// the move prompt for the other values.
		if (moveToNext == "saving")
			builder.setMessage(getResources().getString(R.string.reportWrong)
					+ wrongFields
					+ getResources().getString(R.string.confirmSaveToServer));
		else
			builder.setMessage(getResources().getString(R.string.reportWrong)
					+ wrongFields
					+ getResources().getString(
							R.string.confirmMoveToAnotherTree));

		// "Yes" closes the dialog and leaves the user on the current tree to correct it; "No"
		// carries out the pending action despite the errors.
		builder.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// A forward move makes a new tree when it goes past the last one,
								// as with the right arrow.
								if (moveToNext == "true") {
									showTree(currentTreeNumber + 1,
											currentTreeNumber);
									currentTreeNumber++;
								} else if (moveToNext == "false") {
									showTree(currentTreeNumber - 1,
											currentTreeNumber);
									currentTreeNumber--;
								} else if (moveToNext == "newTab") {
									// nothing to do when a new tab is selected
								} else {
									// The upload branch repeats the check done by the server
									// button; the tree was already saved before this dialog
									// opened.
									SharedPreferences app_preferences = PreferenceManager
											.getDefaultSharedPreferences(charactersticsActivity.this);
									username = app_preferences.getString(
											"username", "");
									String password = app_preferences
											.getString("password", "");
									if ((username.equals("") == false)
											&& (password.equals("") == false)) {
										// the data has been saved moving to
										// another thread
										pd = ProgressDialog
												.show(charactersticsActivity.this,
														getResources()
																.getString(
																		R.string.workInProgress),
														getResources()
																.getString(
																		R.string.uploadingToServer),
														true, false);
										Thread thread = new Thread(
												charactersticsActivity.this);
										thread.start();
									} else {
										AlertDialog.Builder alertbox = new AlertDialog.Builder(
												charactersticsActivity.this);

										alertbox.setMessage(getResources()
												.getString(R.string.noUser));
										alertbox.setTitle(getResources()
												.getString(R.string.app_name)
												+ ": "
												+ getResources()
														.getString(
																R.string.message));

										alertbox.show();
									}
								}
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// The watcher is shared, so all five numeric fields and their cursors are captured before
		// any edit.
		d = txtD.getText().toString();
		txtDCursorPos = txtD.getSelectionStart();

		h = txtH.getText().toString();
		txtHCursorPos = txtH.getSelectionStart();

		hCrown = txtHCrown.getText().toString();
		txtHCrownCursorPos = txtHCrown.getSelectionStart();

		base = txtBase.getText().toString();
		txtBaseCursorPos = txtBase.getSelectionStart();

		baseCrown = txtBaseCrown.getText().toString();
		txtBaseCrownCursorPos = txtBaseCrown.getSelectionStart();

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	// any modification in one of the widgets will set the whole grid as changed
	public void afterTextChanged(Editable s) {
		// verify the correctness of the float value
		// only numbers without exponent allowed

		Log.e("isFROMdb", "=" + isDataFromDB);
		// data read from the database is not verified
		if (isDataFromDB == false) {
			// Each call gets the same edited Editable along with one field's previous text and
			// cursor, because the watcher cannot tell which field s belongs to.
			cm.verifyDouble(s, txtD, d, txtDCursorPos);
			cm.verifyDouble(s, txtH, h, txtHCursorPos);
			cm.verifyDouble(s, txtBase, base, txtBaseCursorPos);
			cm.verifyDouble(s, txtBaseCrown, baseCrown, txtBaseCrownCursorPos);
			cm.verifyDouble(s, txtHCrown, hCrown, txtHCrownCursorPos);

			// The cache is refreshed after verification, and the form is then marked modified for
			// onPause.
			getCharactersticsActivityGUIData();

			isTextModified = true;
		}
	}

	// Clears all forms and resets the GUI values of the internal forms
	public void clearEntireForm() {
		// Clear the GUI data...
		Log.e("clearing", "GUIdata");

		// Resets guidata, then marks all activities as new, blanks the four photo slots and sets
		// gid to "-1", which the delete button reads as no stored plot.
		guidata.newGUIData();
		Log.e("clearing", "fields");

		// Clear all fields here...
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);

		nameValuePairs.add(new BasicNameValuePair("newClusterActivity", "true"));
		nameValuePairs
				.add(new BasicNameValuePair("newCameraActivity", "true"));
		nameValuePairs.add(new BasicNameValuePair("newReferenceActivity",
				"true"));

		for (int i = 1; i <= 4; i++) {
			// filling all photo paths and photo descriptions with blank strings
			// to avoid crashing
			nameValuePairs.add(new BasicNameValuePair("photoPath" + i, ""));
			nameValuePairs.add(new BasicNameValuePair("description" + i, ""));
		}

		nameValuePairs.add(new BasicNameValuePair("gid", "-1"));

		guidata.setData(nameValuePairs);

		Log.e("newReferenceACTIVITY", "=" + guidata.getData("newReferenceActivity"));

		// Deletes from the last tree to the first, so the removed tree is always the last one.
		// With 3 trees, the three calls end with an empty list, which showTree refills with one
		// empty tree while currentTreeNumber ends at 1.
		for (int i = treesList.size() / fieldNumber; i > 0; i--) {
			Log.e("deletion", "=" + i);
			deleteTree(i);
		}

		// deleteTree already assigned treesList to guidata.tallyTrees, so this keeps both
		// references on the same Vector.
		treesList = guidata.tallyTrees;
	}

	public int deleteCurrentPlot() {
		int result;
		// remove all information about plot from the database
		try {
			// A gid that is not a number throws before any deletion, so the form is kept and 0 is
			// returned; otherwise the result of deletePlot is returned and the form is cleared.
			result = guidatatoPhone.deletePlot(Integer.parseInt(guidata
					.getData("gid")));

			isRetrieval = true;
			clearEntireForm();

		} catch (NumberFormatException e) {
			// if the plot doesn't exist then the returned value should be 0
			result = 0;
		}

		return result;
	}

	protected void onDestroy() {
		super.onDestroy();
		// Closes the database that onCreate opened.
		db.close();
	}

	public void onPause() {
		super.onPause();

		Log.e("charactersticsActivity", "onPause");

		try {
			// the only information that can be lost is the one that is stored
			// in the fields of this activity but has not yet been dumped in the
			// guiData class
			if (isRetrieval == false) {
				// Leaving with edited values that fail verification asks whether to return;
				// nothing is checked when isRetrieval is set.
				Vector<String> whatIsWrong = cm.verifyTreeData(txtD.getText()
						.toString(), txtH.getText().toString(), txtHCrown
						.getText().toString(), txtBase.getText().toString(),
						txtBaseCrown.getText().toString());

				if (isRetrieval == false && isTextModified == true
						&& whatIsWrong.size() != 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							this);
					String wrongFields = "";

					for (String problem : whatIsWrong) {
						wrongFields += problem + ", ";
					}
					wrongFields = wrongFields.substring(0,
							wrongFields.length() - 2);

					builder.setMessage(getResources().getString(
							R.string.reportWrong)
							+ wrongFields
							+ getResources().getString(
									R.string.confirmMoveToTab));

					builder.setCancelable(false)
							.setPositiveButton(
									getResources().getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											// "Yes" switches back to this screen's tab so the
											// values can be corrected.
											reloadActivity();
										}
									})
							.setNegativeButton(
									getResources().getString(R.string.no),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
										}
									});
					AlertDialog alert = builder.create();

					alert.show();
					return;
				}
			}
		} catch (Exception e) {
			// show an alertDialog in case of an exception
			alertDialog.show();
		}
	}

	/**
	 * Tab index 3 is the one onResume records in NFSI.previousTabNum.
	 */
	public void reloadActivity() {
		// switch back to the tab of this activity
		NFSI.tabHost.setCurrentTab(3);
	}
}
