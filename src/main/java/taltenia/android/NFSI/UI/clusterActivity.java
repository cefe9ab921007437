/*
 * Provides a data-entry form for block, cluster, plot, zone, date, team leader, map coordinates
 * and remarks, and mirrors every edit into the shared guiData store. On creation it stores the
 * last known GPS position, attaches itself as the text watcher of all nine fields, fills in
 * today's date and may start a background update check. Each edit snapshots cursors in
 * beforeTextChanged, then afterTextChanged verifies, copies the fields via getGUIData and
 * publishes them through prepareDatatoSave. onResume clears the form or loads a stored plot
 * according to flags in guiData, and onPause checks an edited date.
 */
package taltenia.android.NFSI.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import taltenia.android.NFSI.HTTP.HTTPPoster;
import taltenia.android.NFSI.general.common;
import taltenia.android.NFSI.general.constants;
import taltenia.android.NFSI.general.guiData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as the single TextWatcher for all nine input fields, so one set of callbacks serves every
 * field and cannot tell directly which field changed.
 */
public class clusterActivity extends Activity implements View.OnClickListener,TextWatcher{
	private EditText txtNumber;
	private EditText txtClusterNumber;
	private EditText txtPlotNumber;
	private EditText txtZone;
	private EditText txtPlotRemarks;
	private EditText txtDate;
	private EditText txtTeamLeader;
	private EditText txtMapLatitude;
	private EditText txtMapLongitude;
	/**
	 * Member copies of the field texts, refreshed by getGUIData and read by prepareDatatoSave;
	 * they stay null until the first watched text change.
	 */
	private String block;
	private String cluster;
	private String date;
	private String zone;
	private String plotRemarks;
	private String lat;
	private String lng;
	private String plot;
    /**
     * Set by afterTextChanged when the date text is edited, cleared at the end of onResume, and
     * read by onPause to decide whether to validate the date.
     */
    private boolean isTextModified=false;
    /**
     * True only while setGUIData is loading stored values, so the watcher ignores those
     * programmatic edits.
     */
    private boolean isDataFromDB=false;
    
    /**
     * Endpoint that receives the version check; downloadURL is opened in a browser when the user
     * accepts an update.
     */
    String URL=constants.updateURL;
    String downloadURL=constants.downloadURL;
    
    
    private String leader;
    private common cm=new common();
    /**
     * Shared object from guiData.getInstance(), used both to publish this form's values and to
     * receive the new-plot and phone-plot flags read in onResume.
     */
    private guiData guidata=guiData.getInstance();
    private String txtDateText;
    /**
     * Snapshots taken in beforeTextChanged and passed to the common verifiers in afterTextChanged,
     * so they reflect the state just before the current edit.
     */
    private int txtDateCursorPos,txtMapLatitudeCursorPos,txtMapLongitudeCursorPos;
    private SharedPreferences app_preferences;
	static final public int viewAllData_ID=2;
	static final public int editPhoneData_ID=3;
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("clusterActivity", "onCreate");
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Without braces only the log call depends on this check; the location lookup and
		// everything after it run whatever the network state.
		if (!mWifi.isAvailable()&&(mMobile==null||!mMobile.isAvailable())) 
			Log.e("network", "unavailable");
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Only the GPS provider's cached fix is used; when there is none, both coordinates are
			// stored as the string "0".
			Location lastlocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			String latitude,longitude;
			if(lastlocation!=null){
				double lat = lastlocation.getLatitude();
			    double lng = lastlocation.getLongitude();
			    latitude=String.valueOf(lat);
			    longitude=String.valueOf(lng);
	 		}else{
	 			latitude=String.valueOf(0);
				longitude=String.valueOf(0);
	 		}
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("latitude", latitude));
			nameValuePairs.add(new BasicNameValuePair("longitude", longitude));
			// Stored under latitude and longitude, keys separate from the map_utm_e and map_utm_n
			// values the form itself writes.
			guidata.setData(nameValuePairs);
	 	// Setup and inflate the views
		setContentView(R.layout.clusteractivity);
		String currentDate = (String) DateFormat.format("yyyy-MM-dd",new Date());
		
		
		
		// Get references to all of the input fields for later
		txtNumber = (EditText)findViewById(R.id.txtNumber);
		txtClusterNumber = (EditText)findViewById(R.id.txtClusterNumber);
		txtPlotNumber=(EditText)findViewById(R.id.txtPlotNumber);
		txtZone = (EditText)findViewById(R.id.txtZone);
		txtPlotRemarks = (EditText)findViewById(R.id.txtPlotRemarks);
		txtDate = (EditText)findViewById(R.id.txtDate);
		txtTeamLeader = (EditText)findViewById(R.id.txtTeamLeader);
		txtMapLatitude = (EditText)findViewById(R.id.txtMapLatitude);
		txtMapLongitude = (EditText)findViewById(R.id.txtMapLongitude);
		

		// Listen for text changes on all input fields, so that input can be
		// verified and stored as the user types.
		txtNumber.addTextChangedListener(this);
		txtClusterNumber.addTextChangedListener(this);
		txtPlotNumber.addTextChangedListener(this);
		txtZone.addTextChangedListener(this);
		txtPlotRemarks.addTextChangedListener(this);
		txtDate.addTextChangedListener(this);
		txtTeamLeader.addTextChangedListener(this);
		txtMapLatitude.addTextChangedListener(this);
		txtMapLongitude.addTextChangedListener(this);
		// The watchers are already attached, so this setText runs afterTextChanged, storing the
		// initial form values and setting isTextModified; onResume, which runs after onCreate,
		// clears that flag again.
		txtDate.setText(currentDate);
		
		SharedPreferences app_preferences =PreferenceManager.getDefaultSharedPreferences(this);
		// Both preferences default to false, so no update check happens until autoUpdate is turned
		// on.
		boolean autoUpdateOn=app_preferences.getBoolean("autoUpdate",false);
	 	boolean autoUpdate3G=app_preferences.getBoolean("autoUpdate3G",false);
		if(autoUpdateOn){
			if(autoUpdate3G){
				// With autoUpdate3G on, the check runs only when the mobile network reports the
				// UMTS subtype; with it off, it runs on any connection.
				if(mMobile!=null&&mMobile.getSubtype()==TelephonyManager.NETWORK_TYPE_UMTS){
					checkForUpdate();
				}
			}else{
				checkForUpdate();
			}
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////                        CHECK FOR UPDATE METHOD                            ////////
	/////////////////////////////////////////////////////////////////////////////////////////////////
	private void checkForUpdate(){
		// The request runs on its own thread so the screen does not wait for the server; the
		// dialog is shown on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					List<NameValuePair> version = new ArrayList<NameValuePair>(1);
					// Posts the installed package's versionName under the key version.
					version.add(new BasicNameValuePair("version",getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
					Log.e("VERSION"+version.get(0).getName(),"=="+version.get(0).getValue());
			    	String result = HTTPPoster.doPostNameValuePair(URL,version);
			    	Log.e("resultVERSION","=="+result+"K");
			    	// Only a reply exactly equal to true followed by a newline shows the dialog;
			    	// any other text, including true without the newline, means no update is
			    	// offered.
			    	if(result.equals("true\n")){
			    		Log.e("isUpdateAvailable", "=="+result);
			    		runOnUiThread(new Runnable() {
			    			public void run() {
							    AlertDialog.Builder builder = new AlertDialog.Builder(clusterActivity.this);
							    builder.setMessage(R.string.newVersionAvailable);
							    builder.setTitle(getResources().getString(R.string.app_name)+": "+getResources().getString(R.string.message));
							    // Not cancelable, so the user must pick Yes, which opens
							    // downloadURL with an ACTION_VIEW intent, or No, which only closes
							    // the dialog.
							    builder.setCancelable(false)
							           .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							               public void onClick(DialogInterface dialog, int id) {
							                   Log.e("downloading","and installing");
							            	   Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(downloadURL));
							            	   startActivity(browserIntent);
							               }
							           })
							           .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							               public void onClick(DialogInterface dialog, int id) {
							               }
							           });
							    AlertDialog alert = builder.create();
							    alert.show();
			    			}
			    		});
			    	}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	
	
	/**
	 * Click handling is left empty; this activity responds only to text changes.
	 */
	public void onClick(View v) {}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////                         PREPARE DATA METHOD                               ////////
	/////////////////////////////////////////////////////////////////////////////////////////////////
    public List<NameValuePair> prepareDatatoSave(){
    	// Builds nine pairs from the member copies, so getGUIData must run first or stale values
    	// are sent. Latitude goes out as map_utm_e and longitude as map_utm_n, the same keys
    	// setGUIData reads back into those fields, so values round-trip.
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
    	nameValuePairs.add(new BasicNameValuePair("block_number",block));
		nameValuePairs.add(new BasicNameValuePair("cluster_number", cluster));
		nameValuePairs.add(new BasicNameValuePair("plot_number",plot));
		nameValuePairs.add(new BasicNameValuePair("zone",zone));
		nameValuePairs.add(new BasicNameValuePair("date",date));
		nameValuePairs.add(new BasicNameValuePair("team_leader",leader));
		nameValuePairs.add(new BasicNameValuePair("map_utm_e",lat));
		nameValuePairs.add(new BasicNameValuePair("map_utm_n",lng));
		nameValuePairs.add(new BasicNameValuePair("plot_remarks",plotRemarks));
		return nameValuePairs;
    }
    
	/////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////                        RESET FORM METHOD                                  ////////
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public void clearFormValues(){
		// Each setText here fires afterTextChanged with isDataFromDB false, so clearing also
		// pushes emptied values to guidata field by field. The date is cleared too, not reset to
		// today.
		txtNumber.setText("");
		txtClusterNumber.setText("");
		txtPlotNumber.setText("");
		txtZone.setText("");
		txtDate.setText("");
		txtTeamLeader.setText("");
		txtMapLatitude.setText("");
		txtMapLongitude.setText("");
		txtPlotRemarks.setText("");
	}


	/////////////////////////////////////////////////////////////////////////////////////////////////
	//////////                GET TOP VALUES FROM CLUSTER GUI                            ////////////
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public ArrayList getClusterActivityGUIValues(){
 		// Index 0 holds the block number text and index 1 the cluster number text, read straight
 		// from the fields rather than from the member copies.
 		ArrayList data=new ArrayList();
 		data.add(txtNumber.getText().toString());
 		data.add(txtClusterNumber.getText().toString());
		return data;
 	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	////////   SAVE VALUES FROM CLUSTER ACTIVITY GUI TO CLUSTER CLASS VARIABLES          ///////////
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public void getGUIData(){
		// Called on every watched edit, so after any change the members match what is on screen.
		block=txtNumber.getText().toString();
		cluster=txtClusterNumber.getText().toString();
		plot=txtPlotNumber.getText().toString();
		zone=txtZone.getText().toString();
		plotRemarks=txtPlotRemarks.getText().toString();
		Log.e("plotRemarks", "="+plotRemarks);
		date=txtDate.getText().toString();
		leader=txtTeamLeader.getText().toString();
		lat=txtMapLatitude.getText().toString();
		lng=txtMapLongitude.getText().toString();
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	////////      SET VALUE FROM GUI DATA HASH MAP TO GUI ELEMENT                        ///////////
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public void setGUIData(){
		// Every setText below fires afterTextChanged synchronously; with this flag true the
		// watcher skips verifying and saving. Without it, the first assignment would run
		// getGUIData while the other fields still held old text, writing those old values into
		// guidata over the stored ones still to be loaded.
		isDataFromDB=true;
		txtNumber.setText(guidata.getData("block_number"));
	 	txtClusterNumber.setText(guidata.getData("cluster_number"));
	 	txtPlotNumber.setText(guidata.getData("plot_number"));
	 	txtZone.setText(guidata.getData("zone"));
	 	txtPlotRemarks.setText(guidata.getData("plot_remarks"));
	 	txtDate.setText(guidata.getData("date"));
	 	Log.e("setGUIData", "="+guidata.getData("crown_cover"));
	 	txtTeamLeader.setText(guidata.getData("team_leader"));
	 	txtMapLatitude.setText(guidata.getData("map_utm_e"));
	 	txtMapLongitude.setText(guidata.getData("map_utm_n"));
		// Cleared only after all nine fields are set, so later user edits are verified and saved
		// again.
		isDataFromDB=false;
	}
	
	/*
	 * VERIFY DATA USING COMMON FUNCTIONS
	*/
	public void afterTextChanged(Editable s) {
		// Runs for an edit in any of the nine fields, so each edit re-verifies both coordinates
		// and the date and republishes the whole form, not just the changed field.
		if(!isDataFromDB){
			cm.verifyDouble(s, txtMapLatitude,lat, txtMapLatitudeCursorPos);
			cm.verifyDouble(s, txtMapLongitude,lng, txtMapLongitudeCursorPos);
			cm.verifyDateChars(s,txtDate,date,txtDateCursorPos,txtDateText);

			getGUIData();
			List<NameValuePair> data = prepareDatatoSave();
			guidata.setData(data);
			// The edited text is matched to the date field by content, so the flag is set on every
			// date edit and also whenever another field's text equals the date text.
			if(s.toString().equals(txtDate.getText().toString()))
				isTextModified=true;
	     }
	}
	
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		// The watcher cannot tell which field is about to change, so the three cursor positions
		// and the date text are captured before every change to any field.
		txtMapLatitudeCursorPos=txtMapLatitude.getSelectionStart();
		txtMapLongitudeCursorPos=txtMapLongitude.getSelectionStart();
		txtDateCursorPos=txtDate.getSelectionStart();
		txtDateText=txtDate.getText().toString();
	}
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	/*
	 * CLEARS THE FORM FOR A NEW PLOT OR LOADS A STORED PHONE PLOT, AS FLAGGED IN GUI DATA
	*/
	@Override
	public void onResume(){
		super.onResume();
	 	// Records tab 0 in NFSI.previousTabNum each time this screen resumes.
	 	NFSI.previousTabNum=0;
	 	Log.e("clusterActivity", "onResume");
	 	// The flags are strings in guidata; parseBoolean gives false for a missing value or
	 	// anything but true (ignoring case), so the form is left unchanged unless a flag is set.
	 	boolean isNewPlot=Boolean.parseBoolean(guidata.getData("newClusterActivity"));
	 	Log.e("ISNEWPLOT", "=="+isNewPlot);
	 	if(isNewPlot){
 			clearFormValues();
	 		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	 		// Reset to false so the clear happens once per request, not on every return to this
	 		// screen.
	 		nameValuePairs.add(new BasicNameValuePair("newClusterActivity","false"));
	 		guidata.setData(nameValuePairs);
		}else{
			// Checked only when no new plot was requested, so a new-plot request takes precedence.
			boolean isPhonePlot=Boolean.parseBoolean(guidata.getData("phoneClusterActivity"));
	 		Log.e("ISPHONEPLOT", "=="+isPhonePlot);
		 	if(isPhonePlot){
	 			Log.e("clusterActivity", "phonePlot");
	 			setGUIData();
	 			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		 		nameValuePairs.add(new BasicNameValuePair("phoneClusterActivity","false"));
		 		guidata.setData(nameValuePairs);
		 		Log.e("clusterActivity", "=?"+guidata.getData("crown_cover"));
			}
	 	}
	 	// Cleared after any clearing or loading, since clearing can set it through
	 	// afterTextChanged; only edits after this point make onPause check the date.
	 	isTextModified=false;
	 }
	
	@Override
	public void onPause(){
		super.onPause();
		Log.e("clusterActivity", "onPause");
		if(isTextModified){
			// The date is validated only if it was edited since the last resume; a failed check
			// shows a dialog naming Date.
			if(!cm.verifyDate(txtDate.getText().toString())){
				informWrongData("Date");
			}
		}
	}
	
	private void informWrongData(String whatIsWrong){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    // The message is the field name joined directly to the followingIsIncorrect string.
	    builder.setMessage(whatIsWrong+getResources().getString(R.string.followingIsIncorrect));
	    builder.setCancelable(false)
	           .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   // Yes switches the tab host to tab 0; No only closes the dialog.
	            	   reloadActivity();
	               }
	           })
	           .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	               }
	           });
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	public void reloadActivity(){
		// Selects tab 0 of NFSI.tabHost rather than restarting this activity.
		NFSI.tabHost.setCurrentTab(0);
	}
}
