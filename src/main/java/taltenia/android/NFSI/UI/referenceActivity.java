/*
 * Presents one tab of a multi-tab form for plot reference data: three spinners, a set of text
 * fields (crown cover, centre and four direction values, file name, logging time, coordinates,
 * altitude) and two checkboxes that behave as an either-or pair. Each user edit or selection
 * copies every widget into the fields, packs them into a name/value list with prepareDatatoSave
 * and hands that list to the shared guiData singleton. The isDataFromDB flag is raised while code
 * itself fills widgets, so listeners don't push half-filled forms back. onResume reads flags from
 * guiData to clear the form, load stored values, or apply a result returned by gpsActivity, and
 * onPause checks the logging time.
 */
package taltenia.android.NFSI.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import taltenia.android.NFSI.GPS.gpsActivity;
import taltenia.android.NFSI.general.common;
import taltenia.android.NFSI.general.guiData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registered as the single TextWatcher for all eleven EditText fields and as the click listener
 * for the location button, so both callbacks must work out which widget fired.
 */
public class referenceActivity extends Activity implements View.OnClickListener, TextWatcher {
	//EditText fields
	private EditText txtCrown, txtCentre, txtNorth, txtEast, 
			txtSouth, txtWest, txtFile, txtLoggingTime, txtLatitude, txtLongitude, txtAltitude;
	//cursor position in above EditText fields
	private int txtCentreCursorPos, txtNorthCursorPos, txtEastCursorPos, 
		txtSouthCursorPos, txtWestCursorPos, txtLoggingTimeCursorPos;
	//CheckBoxes
	private CheckBox chckMMCX, chckPromark;
	//Spinners - comboboxes
	private Spinner cmbMainSiteType, cmbFAOLanduse, cmbForestType;	
	//Buttons
	private Button cmdClear;
	/**
	 * The clear button is declared but never looked up or given a listener in this class.
	 */
	private Button cmdGetLocation;
	//Variables for data of reference activity
	private int siteType, fao, forestType;
	/**
	 * Snapshots of the widget values, refreshed only by getReferenceActivityGUIData; between
	 * refreshes they hold the text as it was before the current edit, which afterTextChanged
	 * relies on.
	 */
	private String crown, centre, north, east, south, 
		west, file, loggingTime, latitude, longitude, altitude, 
		mmcx, promark, txtLoggingTimeText;
	//to check whether current location button is pressed
	private boolean isGetCoordsPressed = false;
	//to check whether time text has changed
	private boolean isTextModified = false;
	//to check whether some data is coming from BD
	private boolean isDataFromDB = false;
	//class guiData - for data between activities
	guiData guidata = guiData.getInstance();
	//class with common functions
	private common cm = new common();
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.referenceactivity);    

        Log.e("referenceActivity", "onCreate");
        //============================= MAIN SITE TYPE SPINNER =======================
        Spinner s1 = (Spinner) findViewById(R.id.cmbMainSiteType);
        // Each spinner's entries come from a string array resource, so list positions map to
        // database ids as position + 1 (see getReferenceActivityGUIData).
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
                this, R.array.mainSiteType_list, android.R.layout.simple_spinner_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s1.setAdapter(adapter1);
        //============================= MAIN SITE TYPE SPINNER =======================
        
        //========================== FAO LAND USE SPINNER ============================
        Spinner s2 = (Spinner) findViewById(R.id.cmbFAOLanduse);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
                this, R.array.faoLanduse_list, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s2.setAdapter(adapter2);
        //========================== FAO LAND USE SPINNER ============================
        
        //FOREST TYPE SPINNER
        Spinner s3 = (Spinner) findViewById(R.id.cmbForestType);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(
                this, R.array.forestType_list, android.R.layout.simple_spinner_item);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s3.setAdapter(adapter3);
        //FOREST TYPE SPINNER
        
        //MMCX CHECKBOX
        chckMMCX = (CheckBox)findViewById(R.id.chckMMCX);      
        // chckPromark is assigned further down, but this listener only runs on a later state
        // change, by which time the field is set.
        chckMMCX.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skipped while setGUIData or onCreate fill widgets, so loading values does not
                // rewrite guiData or flip the partner box.
                if (isDataFromDB !=true)
                {
	            	// Checking MMCX unchecks Promark; Promark's own listener then fires and calls
	            	// setChecked(true) on MMCX, which is already checked, so no further event
	            	// follows and exactly one box stays checked.
	            	if (buttonView.isChecked() == true) {
	        	    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	        	    	nameValuePairs.add(new BasicNameValuePair("mmcx", "true"));
	        	    	nameValuePairs.add(new BasicNameValuePair("promark", "false"));
	        	    	chckPromark.setChecked(false);
	        	    	guidata.setData(nameValuePairs);
	        		}
	        		else
	        		{
	        			// Unchecking MMCX forces Promark on, so the pair cannot both end up
	        			// unchecked through the UI; only these two keys are sent to guiData.
	        			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	        	    	nameValuePairs.add(new BasicNameValuePair("mmcx", "false"));
	        	    	nameValuePairs.add(new BasicNameValuePair("promark", "true"));
	        	    	
	        	    	chckPromark.setChecked(true);
	
	        	    	guidata.setData(nameValuePairs);
	        		}
                }
            } 
        });
      //MMCX CHECKBOX
        
        //PROMARK CHECKBOX
        chckPromark = (CheckBox)findViewById(R.id.chckPromark);      
        // Mirror of the MMCX listener with the roles swapped; the two must stay symmetric or the
        // either-or behaviour breaks.
        chckPromark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	if (isDataFromDB !=true)
            	{
	            	if (buttonView.isChecked() == true) {
	        	    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	        	    	nameValuePairs.add(new BasicNameValuePair("promark", "true"));
	        	    	nameValuePairs.add(new BasicNameValuePair("mmcx", "false"));
	        	    	chckMMCX.setChecked(false);
	        	    	guidata.setData(nameValuePairs);
	        		}
	        		else
	        		{
	        			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	        	    	nameValuePairs.add(new BasicNameValuePair("promark", "false"));
	        	    	nameValuePairs.add(new BasicNameValuePair("mmcx", "true"));
	        	    	
	        	    	chckMMCX.setChecked(true);
	
	        	    	guidata.setData(nameValuePairs);
	        		}
            	}
            } 
        });
      //PROMARK CHECKBOX
        
        //LINK TO EDITTEXT xml
        txtCrown = (EditText)findViewById(R.id.txtCrownCover);
        txtCentre = (EditText)findViewById(R.id.txtCentre);
        txtNorth = (EditText)findViewById(R.id.txtNorth);
        txtEast = (EditText)findViewById(R.id.txtEast);
        txtSouth = (EditText)findViewById(R.id.txtSouth);
        txtWest = (EditText)findViewById(R.id.txtWest);
        txtFile = (EditText)findViewById(R.id.txtFileName);
        txtLoggingTime = (EditText)findViewById(R.id.txtLoggingTime);
        txtLatitude = (EditText)findViewById(R.id.txtLatitude);
        txtLongitude = (EditText)findViewById(R.id.txtLongitude);
        txtAltitude = (EditText)findViewById(R.id.txtAltitude);
        //LINK TO EDITTEXT xml

        //LINK TO SPINNER xml
        cmbMainSiteType = (Spinner) findViewById(R.id.cmbMainSiteType);
        cmbFAOLanduse = (Spinner) findViewById(R.id.cmbFAOLanduse);
        cmbForestType = (Spinner) findViewById(R.id.cmbForestType);         
        // The three spinner listeners are identical: any new selection re-reads the whole form and
        // sends the full list, not just the changed id.
        cmbMainSiteType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            	// Suppressed during programmatic loads for the same reason as the checkbox
            	// listeners.
            	if (isDataFromDB !=true)
            	{
	                // Must run before prepareDatatoSave, which only reads the snapshot fields and
	                // would otherwise send stale values.
	                getReferenceActivityGUIData();
	                List<NameValuePair> data = prepareDatatoSave();
	                guidata.setData(data);           
	                Log.e("SPINNER", "a"+siteType);
            	}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        
        cmbFAOLanduse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            	if (isDataFromDB !=true)
            	{
	                getReferenceActivityGUIData();
	                List<NameValuePair> data = prepareDatatoSave();
	                guidata.setData(data);
            	}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        
        cmbForestType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            	if (isDataFromDB !=true)
            	{
	                getReferenceActivityGUIData();
	                List<NameValuePair> data = prepareDatatoSave();
	                guidata.setData(data);
            	}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        //LINK TO SPINNER xml
	    
        //WATCHER FOR EACH TEXTBOX - checking any chages in TexT
        txtCrown.addTextChangedListener(this);
	    // The same watcher instance serves every field, so beforeTextChanged and afterTextChanged
	    // cannot tell directly which field the edit came from.
	    txtCentre.addTextChangedListener(this);
	    txtNorth.addTextChangedListener(this);
	    txtEast.addTextChangedListener(this);
	    txtSouth.addTextChangedListener(this);
	    txtWest.addTextChangedListener(this);
	    txtFile.addTextChangedListener(this);
	    txtLoggingTime.addTextChangedListener(this);
	    txtLatitude.addTextChangedListener(this);
	    txtLongitude.addTextChangedListener(this);
	    txtAltitude.addTextChangedListener(this);
	    //WATCHER FOR EACH TEXTBOX - checking any chages in TexT
        
	    //get current location button
        cmdGetLocation = (Button) findViewById(R.id.cmdGetLocation);
        cmdGetLocation.setOnClickListener(this);
        //get current location button
        
        //to get last location
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location lastlocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // Raised so the setText calls below do not trigger afterTextChanged pushes into guiData
        // during creation.
        isDataFromDB = true;
        if(lastlocation != null)
        {
	        double lat=lastlocation.getLatitude();
	        double lng=lastlocation.getLongitude();
	        txtLatitude.setText(String.valueOf(lat));
	        txtLongitude.setText(String.valueOf(lng));
        }
        else
        {
        	// With no last known GPS fix, the coordinates show "0" rather than staying empty.
        	txtLatitude.setText("0");
	        txtLongitude.setText("0");
        }
        // Lowered again so later user edits are processed normally.
        isDataFromDB = false;
        //to get last location
    }
	
    //ON CLICK
	public void onClick(View v) {
		// Compares view identity, so only the button with this id starts the GPS screen.
		if(v == findViewById(R.id.cmdGetLocation)){
			// Remembered so onResume, when returning from gpsActivity, can tell that the
			// coordinate request came from this button.
			isGetCoordsPressed = true;
			Intent myIntent = new Intent(this, gpsActivity.class);
			startActivity(myIntent);
		}	

	}
	
    //save all information from GUI to List
	public List<NameValuePair> prepareDatatoSave()
	{
		// Builds fourteen pairs; the keys must match those setGUIData reads back, or a loaded plot
		// will show empty fields.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(22);

		// Spinner values are stored as the already shifted ids, e.g. the first list entry is saved
		// as "1".
		nameValuePairs.add(new BasicNameValuePair("main_site_type", String.valueOf(siteType)));
    	nameValuePairs.add(new BasicNameValuePair("fao_landuse", String.valueOf(fao)));
    	nameValuePairs.add(new BasicNameValuePair("forest_type", String.valueOf(forestType)));
    	nameValuePairs.add(new BasicNameValuePair("crown_cover", crown));
    	nameValuePairs.add(new BasicNameValuePair("centre", centre));
    	nameValuePairs.add(new BasicNameValuePair("n", north));
    	nameValuePairs.add(new BasicNameValuePair("e", east));
    	nameValuePairs.add(new BasicNameValuePair("s", south));
    	nameValuePairs.add(new BasicNameValuePair("w", west));
    	nameValuePairs.add(new BasicNameValuePair("file_name", file));
    	nameValuePairs.add(new BasicNameValuePair("logging_time", loggingTime));
    	nameValuePairs.add(new BasicNameValuePair("gps_n", latitude));
    	nameValuePairs.add(new BasicNameValuePair("gps_e", longitude));
    	nameValuePairs.add(new BasicNameValuePair("altitude", altitude));	
    	
    	return nameValuePairs;
	}
	//save all information from GUI to List

	//function to clear all EditText fields
	public void clearFormValues()
	{
		// Not wrapped in isDataFromDB, so each setText runs afterTextChanged and sends the emptied
		// form to guiData; spinners and checkboxes keep their current state.
		txtCrown.setText("");
		txtCentre.setText("");
	    txtNorth.setText("");
	    txtEast.setText("");
	    txtSouth.setText("");
	    txtWest.setText("");
	    txtFile.setText("");
	    txtLoggingTime.setText("");
	    txtLatitude.setText("");
	    txtLongitude.setText("");
	    txtAltitude.setText("");
	}
	//function to clear all EditText fields
	
    
	//get all GUI information to variables
    public void getReferenceActivityGUIData()
    {
    	//spinners, index in list starts with 0, ids in DB starts with 1, so +1
    	siteType = cmbMainSiteType.getSelectedItemPosition()+1;
    	// Example: the third entry (position 2) becomes siteType 3, the value stored under
    	// "main_site_type".
    	Log.e("siteType=", "="+String.valueOf(siteType));
    	fao = cmbFAOLanduse.getSelectedItemPosition()+1;
    	forestType = cmbForestType.getSelectedItemPosition()+1;
    	
    	//EditText fields
    	crown = txtCrown.getText().toString();
    	centre = txtCentre.getText().toString();
    	north = txtNorth.getText().toString();  
    	east = txtEast.getText().toString(); 
    	south = txtSouth.getText().toString();		
    	west = txtWest.getText().toString();     
    	file = txtFile.getText().toString();
    	loggingTime = txtLoggingTime.getText().toString();
    	latitude = txtLatitude.getText().toString();
    	longitude = txtLongitude.getText().toString();
    	altitude = txtAltitude.getText().toString();  
    }
    //get all GUI information to variables
    
    //set GUI from the data stored in guiData
    public void setGUIData()
    {
    	// Raised for the whole method so the text watcher, spinner and checkbox listeners ignore
    	// these programmatic changes.
    	isDataFromDB = true;
    	txtCrown.setText(guidata.getData("crown_cover"));
		txtCentre.setText(guidata.getData("centre"));
	    txtNorth.setText(guidata.getData("n"));
	    txtEast.setText(guidata.getData("e"));
	    txtSouth.setText(guidata.getData("s"));
	    txtWest.setText(guidata.getData("w"));
	    txtFile.setText(guidata.getData("file_name"));
	    txtLoggingTime.setText(guidata.getData("logging_time"));
	    txtLatitude.setText(guidata.getData("gps_n"));
	    txtLongitude.setText(guidata.getData("gps_e"));
	    txtAltitude.setText(guidata.getData("altitude"));
	    
	    try {
	    	// Reverses the +1 shift: a stored "3" selects position 2; a null or non-numeric value
	    	// makes parseInt throw NumberFormatException, handled below.
	    	cmbMainSiteType.setSelection(Integer.parseInt(guidata.getData("main_site_type"))-1);
	    }
	    catch (NumberFormatException e)
	    {
	    	// Falls back to the first entry when the stored id cannot be parsed.
	    	cmbMainSiteType.setSelection(0);
	    }
	    
	    try {
	    	cmbFAOLanduse.setSelection(Integer.parseInt(guidata.getData("fao_landuse"))-1);
	    }
	    catch (NumberFormatException e)
	    {
	    	cmbFAOLanduse.setSelection(0);
	    }
	    
	    try {
	    	cmbForestType.setSelection(Integer.parseInt(guidata.getData("forest_type"))-1);
	    }
	    catch (NumberFormatException e)
	    {
	    	cmbForestType.setSelection(0);
	    }
	    
	    try {
	    	// Boolean.valueOf yields false for null or anything other than "true" (ignoring case),
	    	// so a missing value leaves Promark unchecked.
	    	chckPromark.setChecked(Boolean.valueOf(guidata.getData("promark")));
	    }
	    catch (NumberFormatException e)
	    {
	    	chckPromark.setChecked(true);
	    }
	    
	    try {
	    	chckMMCX.setChecked(Boolean.valueOf(guidata.getData("mmcx")));
	    	// The checkbox listeners are muted here, so the either-or rule is applied by hand: if
	    	// both stored values are true, MMCX is kept and Promark cleared.
	    	if (chckMMCX.isChecked() && chckPromark.isChecked())
	    	{
	    		chckPromark.setChecked(false);
	    	}	
	    		
	    }
	    catch (NumberFormatException e)
	    {
	    	// This branch defaults to Promark checked and MMCX unchecked.
	    	chckMMCX.setChecked(false);
	    	if (chckPromark.isChecked() != true)
	    	{
	    		chckPromark.setChecked(true);
	    	}
	    }
    	// Must be reset at the end; leaving it raised would stop every listener from saving user
    	// changes.
    	isDataFromDB = false;
    }
    //set GUI from the data stored in guiData
    
    //check if data have changed
	@Override
	public void afterTextChanged(Editable s) {
		// Only user edits are validated and saved; programmatic fills pass through untouched.
		if (isDataFromDB !=true)
    	{
			//if text "s" is not equal to text in boxes, set appripriate cursor position
			cm.verifyDouble(s, txtCentre, centre, txtCentreCursorPos);
			// Each check gets the field's previous snapshot value and the cursor position captured
			// in beforeTextChanged, so common can compare the new text against the old and put the
			// cursor back.
			cm.verifyDouble(s, txtNorth, north, txtNorthCursorPos);
			cm.verifyDouble(s, txtEast, east, txtEastCursorPos);
			cm.verifyDouble(s, txtSouth, south, txtSouthCursorPos);
			cm.verifyDouble(s, txtWest, west, txtWestCursorPos);
			// Logging time also gets the full text captured just before the edit in
			// beforeTextChanged.
			cm.verifyTimeChars(s, txtLoggingTime, loggingTime, txtLoggingTimeCursorPos, txtLoggingTimeText);		
			
		    // Runs only after the checks above, because refreshing the snapshots first would
		    // overwrite the previous values they compare against.
		    getReferenceActivityGUIData();
			List<NameValuePair> data = prepareDatatoSave();
		    guidata.setData(data); 
		    // Marks the logging time as edited when the changed text equals that field's content;
		    // onPause only validates the time when this flag is set.
		    if (s.toString().equals(txtLoggingTime.getText().toString()) == true)
		    {
		    	isTextModified = true;
		    }
    	}
	}
	//check if data have changed

	//get cursor position in each of text field
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Because the watcher is shared, every field's cursor is recorded on any edit, so
		// whichever field changed has its position available afterwards.
		txtCentreCursorPos =txtCentre.getSelectionStart();
		txtNorthCursorPos =txtNorth.getSelectionStart();
		txtEastCursorPos =txtEast.getSelectionStart();
		txtSouthCursorPos =txtSouth.getSelectionStart();
		txtWestCursorPos =txtWest.getSelectionStart();
		txtLoggingTimeCursorPos = txtLoggingTime.getSelectionStart();  
		// Kept separately from loggingTime, since it is taken immediately before this edit rather
		// than at the last snapshot refresh.
		txtLoggingTimeText =  txtLoggingTime.getText().toString();
	}
	//get cursor position in each of text field

	//not used - needed when using TextWatcher
	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		
	}
	//not used - needed when using TextWatcher

	
	@Override
	public void onResume() {
		super.onResume();
		// Records this tab's index, the same index reloadActivity switches back to.
		NFSI.previousTabNum = 1;
		
		//if is New
		boolean isNewPlot = Boolean.parseBoolean(guidata.getData("newReferenceActivity"));
        Log.e("ISNEWPLOT","=="+isNewPlot);
        // A new plot clears the form once and then resets the flag in guiData, so coming back to
        // the tab later keeps the entered data.
        if (isNewPlot)
        {
	        //clear form values
	        clearFormValues();
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	        nameValuePairs.add(new BasicNameValuePair("newReferenceActivity", "false"));
	        guidata.setData(nameValuePairs);
        }
        else
        {
        	//check if form has been filled from phone database
	        boolean isPhonePlot = Boolean.parseBoolean(guidata.getData("phoneReferenceActivity"));
	        Log.e("ISPHONEPLOT","=="+ isPhonePlot);
	        // Values loaded from the phone database are shown once through setGUIData, after which
	        // the flag is cleared so later resumes don't overwrite user edits.
	        if (isPhonePlot)
	        {
	        	Log.e("referenceActivity","phonePlot");
	        	Log.e("referenceActivity","=?" + guidata.getData("crown_cover"));
	        	setGUIData();
	        	
	        	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		        nameValuePairs.add(new BasicNameValuePair("phoneReferenceActivity", "false"));
		        guidata.setData(nameValuePairs);
	        }
	        else {
	        	//other activities	        
	        	List<NameValuePair> finalData = guidata.getData();   
	        	
		        // Reads by fixed list position, so these indices must match the order in which
		        // guiData keeps its entries; the logged names at positions 22 and 24 help check
		        // that.
		        String gpslatitude=finalData.get(20).getValue();
		        String gpslongitude=finalData.get(21).getValue();      
		        Log.e("LATITUDE z GPS","=="+ gpslatitude);
		        Log.e("LONGITUDE z GPS","=="+ gpslongitude);
		        
		        
		        String gpsaltitude=finalData.get(22).getValue();
		        Log.e("isGPS","=="+ gpsaltitude + "CO" + finalData.get(22).getName());
		        String isGPS=finalData.get(24).getValue();
		        Log.e("isGPS","=="+ isGPS + "CO" + finalData.get(24).getName());
		        
		        //info about disabled GPS, when using current location button
		        String gpsIsEnabled=finalData.get(25).getValue();	     
		        //time for waiting for getting coordinates
		        String gpsWaitingTime=finalData.get(26).getValue();	  
		        
		        // A GPS result is copied into the coordinate and altitude fields; these setText
		        // calls are not guarded, so afterTextChanged also sends them to guiData.
		        if ("true".equals(isGPS))
		        {
		        	Log.e("LATITUDE z GPS","=="+ gpslatitude);
			        Log.e("LONGITUDE z GPS","=="+ gpslongitude);
			        // Altitude is taken from the GPS result here; setGUIData restores a stored one.
			        txtLatitude.setText(gpslatitude);
			        txtLongitude.setText(gpslongitude);
			        txtAltitude.setText(gpsaltitude);  
			        
			        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			        nameValuePairs.add(new BasicNameValuePair("gpscoords", "false"));
			        guidata.setData(nameValuePairs);
		        }
		        else if (isGetCoordsPressed && "false".equals(gpsIsEnabled))
		        {
		        	
		        	// Shown only when this screen's button started the request and the value read
		        	// at position 25 is "false"; the message puts the waiting time between two
		        	// string resources.
		        	AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			        alertbox.setMessage(getResources().getString(R.string.cantGetCoords1) + gpsWaitingTime + getResources().getString(R.string.cantGetCoords2));
			        alertbox.setTitle(getResources().getString(R.string.app_name) + ": " + getResources().getString(R.string.message));
			        alertbox.show();
		        }
		        else if ("true".equals(gpsIsEnabled))
		        {
		        	// Shown whenever the value at position 25 is "true", whether or not the button
		        	// was pressed.
		        	AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			        alertbox.setMessage(getResources().getString(R.string.gpsDisabled));
			        alertbox.setTitle(getResources().getString(R.string.app_name) + ": " + getResources().getString(R.string.message));
			        alertbox.show(); 
		        }
		        // Cleared so the coordinate alert appears only for the resume that follows one
		        // button press.
		        isGetCoordsPressed = false;
        	}
        }
        // Programmatic fills above, such as clearFormValues, can set this flag through
        // afterTextChanged; resetting it here means only edits made after resuming trigger the
        // time check in onPause.
        isTextModified =  false;		
	}
	
	//check whether text in some EditText field is modified
	@Override
	public void onPause() {
	    super.onPause();
	    Log.e("onPAUSE","referenceActivity");
	    // The time is checked only after the logging time was edited since the last resume, and
	    // cm.verifyTime decides whether the text is valid.
	    if (isTextModified == true && cm.verifyTime(txtLoggingTime.getText().toString()) != true)
	    {
	    	informWrongData("Time");
	    }
	}
	//check whether text in some EditText field is modified

	//if some data is incorrect
	private void informWrongData(String whatIsWrong)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(whatIsWrong  
    			+ getResources().getString(R.string.followingIsIncorrect));
    	// Not cancelable, so the user must pick one of the two buttons; "yes" returns to this tab,
    	// "no" leaves the incorrect time as it is.
    	builder.setCancelable(false)
    	.setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                      // if this button is clicked, go back to this tab
            		  reloadActivity();
              }
    	})
        .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                      // if this button is clicked, do nothing
              }
        });
    	AlertDialog alert = builder.create();
    	alert.show();
	}
	//if some data is incorrect
	
	public void reloadActivity()
	{
		// Index 1 is this tab, matching the value stored in previousTabNum during onResume.
		NFSI.tabHost.setCurrentTab(1);
	}
}
