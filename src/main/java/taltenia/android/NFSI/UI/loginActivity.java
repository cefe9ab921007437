/*
 * Runs the login and settings screen. onCreate fills the form from the default shared preferences
 * and fixed defaults, sends the starting limits to the shared guiData instance, and registers the
 * activity as the click and text listener for its widgets. Pressing login checks the inputs, shows
 * a blocking progress dialog and starts run() on a worker thread, which sends the credentials
 * through checkDataonServer; the handler then works on the UI thread to dismiss the dialog and
 * store the credentials when the server answered "found\n". The username, password and checkResult
 * fields are shared by these steps, so isValidData must run before the thread and run() before the
 * handler.
 */
package taltenia.android.NFSI.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import taltenia.android.NFSI.database.checkDataonServer;
import taltenia.android.NFSI.database.createDB;
import taltenia.android.NFSI.database.saveUserSettings;
import taltenia.android.NFSI.general.guiData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * loginActivity.java
 * Preform login to the webservice
 */
public class loginActivity extends Activity  implements View.OnClickListener, Runnable, TextWatcher{
	
	/**
	 * Default limits are kept as strings because they are used both to fill the edit fields and as
	 * fallbacks in afterTextChanged when a field does not parse as a number.
	 */
	public static final String preMaxD = "500";
	public static final String preMinD = "5";
	public static final String preMaxH = "60";
	public static final String preMinH = "1.3";
	public static final String preDHRatioMin = "0.5";
	public static final String preDHRatioMax = "3";
	
	EditText txtDHRatioMax;
	EditText txtDHRatioMin;
	EditText txtMinH;
	EditText txtMaxH;
	EditText txtMinD;
	EditText txtMaxD;
	EditText txtUserName;
	EditText txtPassword;
	EditText txtGPSTimeout;
    CheckBox chckAltitudeSource;
    TextView lblAutoUpdate3G;
    CheckBox chckBrowserWindow;
    CheckBox chckAutoUpdate;
    CheckBox chckAutoUpdate3G;
    Button cmdLogin;
    Button cmdApply;
    createDB database;
    SQLiteDatabase db;
    /**
     * Filled from preferences in onCreate, then overwritten from the text boxes by isValidData
     * before each login; prepareData sends these values and the handler saves them.
     */
    String username;
    String password;
    saveUserSettings settings;
    private String maxD;
    private String minD;	
    private String maxH;
    private String minH;
    private String DHRatioMin;
    private String DHRatioMax;
    /**
     * Shown in onClick before the worker thread starts and dismissed only in the handler.
     */
    private ProgressDialog pd;
    /**
     * Written by the worker thread in run() and read by the handler after its message arrives.
     */
    private String checkResult;
    private guiData guidata = guiData.getInstance(); 
    private SharedPreferences app_preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.login);	
        

        txtUserName = (EditText) this.findViewById(R.id.txtUserName);
        txtPassword = (EditText) this.findViewById(R.id.txtPassword);
        
       
        txtGPSTimeout = (EditText) this.findViewById(R.id.txtGPSTimeout);
        
        chckAltitudeSource = (CheckBox) this.findViewById(R.id.chckAltitudeSource);
        chckBrowserWindow = (CheckBox) this.findViewById(R.id.chckBrowserWindow);
        chckAutoUpdate = (CheckBox) this.findViewById(R.id.chckAutoUpdates);
        lblAutoUpdate3G = (TextView) this.findViewById(R.id.lblAutoUpdates3G);
        chckAutoUpdate3G = (CheckBox) this.findViewById(R.id.chckAutoUpdates3G);
        
        txtMaxD = (EditText) this.findViewById(R.id.txtMaxD);
        txtMinD = (EditText) this.findViewById(R.id.txtMinD);
        txtMaxH = (EditText) this.findViewById(R.id.txtMaxH);
        txtMinH = (EditText) this.findViewById(R.id.txtMinH);
        txtDHRatioMin = (EditText) this.findViewById(R.id.txtDHRatioMin);
        txtDHRatioMax = (EditText) this.findViewById(R.id.txtDHRatioMax);
        
        
        cmdLogin = (Button) this.findViewById(R.id.cmdLogin);
        
        // The same default preference store holds username, password, autoUpdate and autoUpdate3G;
        // the login handler and the checkbox clicks write to it.
        app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        //check if there is alredy username and password
        username = app_preferences.getString("username", "");
        password = app_preferences.getString("password", "");
        Boolean autoUpdate = app_preferences.getBoolean("autoUpdate", false);
        // The 3G option and its label are shown only while auto updates are on; onClick toggles
        // the same pair whenever the auto update box changes.
        if(autoUpdate == false){
        	chckAutoUpdate3G.setVisibility(View.GONE);
        	lblAutoUpdate3G.setVisibility(View.GONE);
        }else{
        	chckAutoUpdate3G.setVisibility(View.VISIBLE);
        	lblAutoUpdate3G.setVisibility(View.VISIBLE);
        }
        Boolean autoUpdate3G = app_preferences.getBoolean("autoUpdate3G", false);
        txtUserName.setText(username);
        txtPassword.setText(password);
                
        // The GPS timeout is reset to 30 on every create rather than read back from preferences.
        txtGPSTimeout.setText("30"); //defaultowo ma byc po pierwszym uruchomieniu programu
        
        //poki co ustalam te dane na sztywno
        txtMaxD.setText(preMaxD);
        txtMinD.setText(preMinD);
        txtMaxH.setText(preMaxH);
        txtMinH.setText(preMinH);
        txtDHRatioMin.setText(preDHRatioMin);
        txtDHRatioMax.setText(preDHRatioMax);
                
        chckAltitudeSource.setChecked(true);
        chckBrowserWindow.setChecked(true);
        chckAutoUpdate.setChecked(autoUpdate);
        chckAutoUpdate3G.setChecked(autoUpdate3G);
        

        // Only four limits are sent here; minD, minH and gpsTimeout reach guiData only once
        // afterTextChanged runs.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
        nameValuePairs.add(new BasicNameValuePair("maxD", preMaxD));
        nameValuePairs.add(new BasicNameValuePair("maxH", preMaxH));
        nameValuePairs.add(new BasicNameValuePair("DHRatioMin", preDHRatioMin));
        nameValuePairs.add(new BasicNameValuePair("DHRatioMax", preDHRatioMax));
        guidata.setData(nameValuePairs);

		
		// register on click events for elements
		cmdLogin.setOnClickListener(this);		
		
		chckAltitudeSource.setOnClickListener(this);
		chckBrowserWindow.setOnClickListener(this);
		chckAutoUpdate.setOnClickListener(this);
		chckAutoUpdate3G.setOnClickListener(this);
		
		// The watchers are added after the setText calls above, so filling the form does not
		// trigger afterTextChanged; each later edit in any of these fields resends the whole set.
		txtGPSTimeout.addTextChangedListener(this);
		txtMaxD.addTextChangedListener(this);
		txtMinD.addTextChangedListener(this);
		txtMaxH.addTextChangedListener(this);
		txtMinH.addTextChangedListener(this);
		txtDHRatioMin.addTextChangedListener(this);
		txtDHRatioMax.addTextChangedListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Records 4 in NFSI.previousTabNum each time this screen comes to the front.
		NFSI.previousTabNum = 4;
	}	
	
	
	// event handler
	public void onClick(View v) {
		// cmdLogin Button
		if (v == findViewById(R.id.cmdLogin)) {
			// An empty string means both fields are filled; the call also copies the text boxes
			// into username and password, which run() reads.
			String result = this.isValidData();
			if(result.equals("")){
				// Indeterminate and not cancelable, so the screen cannot be used until the handler
				// dismisses it.
				pd = ProgressDialog.show(this, this.getResources().getString(R.string.workInProgress), this.getResources().getString(R.string.loggingInProgress), true, false);
				// The server check blocks on the network, so it runs on a separate thread using
				// this activity's run().
				Thread thread = new Thread(this);
			    thread.start(); 
			}else{
				showAlertBox(result);
			}
		}else if(v == findViewById(R.id.chckAltitudeSource)){
			// Sends only the altitudeSource flag; afterTextChanged also includes it with the full
			// set.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	        nameValuePairs.add(new BasicNameValuePair("altitudeSource", String.valueOf(chckAltitudeSource.isChecked())));
	        guidata.setData(nameValuePairs);
			
		}else if(v == findViewById(R.id.chckBrowserWindow)){
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	        nameValuePairs.add(new BasicNameValuePair("browserWindow", String.valueOf(chckBrowserWindow.isChecked())));
	        guidata.setData(nameValuePairs);
			
		}else if(v == findViewById(R.id.chckAutoUpdates)){
			
			// The flag is committed at once so onCreate can restore it the next time the screen is
			// built.
			app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
	        SharedPreferences.Editor editor = app_preferences.edit();
	        editor.putBoolean("autoUpdate", chckAutoUpdate.isChecked());
			editor.commit();
			
			//wlacza wylacza wyswietlanie dodatkowego checkboxa dotyczacego transferu w dobie 3G
			if(chckAutoUpdate.isChecked()){
				chckAutoUpdate3G.setVisibility(View.VISIBLE);
				lblAutoUpdate3G.setVisibility(View.VISIBLE);
			}else{
				chckAutoUpdate3G.setVisibility(View.GONE);
				lblAutoUpdate3G.setVisibility(View.GONE);
			}
			
		}else if(v == findViewById(R.id.chckAutoUpdates3G)){
			
			app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
	        SharedPreferences.Editor editor = app_preferences.edit();
	        editor.putBoolean("autoUpdate3G", chckAutoUpdate3G.isChecked());
			editor.commit();
				
		}
	}

	// run initialized from a thread call
	public void run() {
		// username and password sent to the webservice
		List<NameValuePair> nameValuePairs;
		// get the data
		nameValuePairs = prepareData();
		// check if the user exists on webserver
		checkDataonServer check = new checkDataonServer();
		// A blocking call whose answer the handler compares against the exact success text.
		checkResult = check.usernameExistsonDB(nameValuePairs);
		checkResult.trim();
		
		// Widgets may only be touched on the UI thread, so the worker only signals the handler,
		// which was created on the main thread along with the activity.
		handler.sendEmptyMessage(0);
	}
	
	// Create handler to store the credentials and inform the user about the login result
	private Handler handler = new Handler() {
	@Override
		public void handleMessage(Message msg) {
			// check if data is on the webserver
			pd.dismiss();
			// The match is exact, including the trailing newline: "found" without a newline, or
			// any other reply, takes the error branch.
			if (checkResult.equals("found\n")) {				
				try {
					SharedPreferences.Editor editor = app_preferences.edit();
			        editor.putString("username", username);
			        editor.putString("password", password);
					editor.commit();
					
					//read the stored credentials back from apps preferences
					String username = app_preferences.getString("username", "");
					String password = app_preferences.getString("password", "");
					if(!username.equals("") && !password.equals("")){
						showAlertBox("edit");
					}
				} catch (Exception e) {
					// A failure while saving is only logged, with no message to the user.
					Log.e("test", e.toString());
				}
			} else {				
				showAlertBox("errorchecking");
			}
		}
	};
	
	// validate the data before
	public String isValidData(){
		// Example: both boxes empty gives "User Name", then " and Password" is appended, and the
		// result is "User Name and Password is empty."
		String errors = "";
		username = txtUserName.getText().toString();
		password = txtPassword.getText().toString();
		
		if(username.equals("")) errors = "User Name";		
		if(password.equals("")){
			if(errors.equals("")) errors = "Password";
			else errors += " and Password";
		}
		
		if(!errors.equals("")) errors += " is empty.";
		return errors;
	}
	
	// clear the data from textboxes
	public void clearFormValues(){
		// Clears only the visible boxes; stored preferences and the username/password fields keep
		// their values.
		txtUserName.setText("");
		txtPassword.setText("");
	}
	// show Alert Box
	public void showAlertBox(String status){
      	 // The keys "edit" and "errorchecking" select string resources; any other text, such as a
      	 // validation message, is shown as it is.
      	 AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
      	String title = getResources().getString(R.string.app_name) + ": " + getResources().getString(R.string.message);
      	if(status.equals("edit")){
      		alertbox.setMessage(getResources().getString(R.string.userLoggedIn));

      			
      	}else if(status.equals("errorchecking")){
      		alertbox.setMessage(getResources().getString(R.string.incorrectCredentials));
      	}else{
      		alertbox.setMessage(status);
      	}
     	alertbox.setTitle(title);
      	alertbox.show();	
	}
	
	//prepare List of Username and Password
	public List<NameValuePair> prepareData()
	{
		// apply the Username/Password to the array for request
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		// Uses the fields set by isValidData, not the text boxes, so the values sent match the
		// ones checked.
		nameValuePairs.add(new BasicNameValuePair("username", username));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		return nameValuePairs;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The Editable argument is ignored; every field is read again whichever one changed.
		Log.e("yustawianie " , "zmienione");
		
		//pobiera dane, sprawdza czy int lub double jak nie to wpisuje stala i wszystko przekazuje do guiData
		String gpsTimeout = txtGPSTimeout.getText().toString();
		maxD = txtMaxD.getText().toString();
		minD = txtMinD.getText().toString();
		maxH = txtMaxH.getText().toString();
		minH = txtMinH.getText().toString();
		DHRatioMin = txtDHRatioMin.getText().toString();
		DHRatioMax = txtDHRatioMax.getText().toString();
		
		try{
			// The timeout must be a whole number: "12.5" or an empty box fails and becomes "30",
			// while the limits below accept decimals such as "1.3".
			Integer.parseInt(gpsTimeout);
			Log.e("sssss", "www" + gpsTimeout);
		} catch (NumberFormatException nfe) {
			gpsTimeout = "30"; //domyslna wartosc
		}
		try{
			// Example: an empty maxD box throws NumberFormatException and "500" is sent instead;
			// the box itself still shows what the user typed.
			Double.parseDouble(maxD);
		} catch (NumberFormatException nfe) {
			maxD = preMaxD;
		}
		try{
			Double.parseDouble(minD);
		} catch (NumberFormatException nfe) {
			minD = preMinD;
		}
		try{
			Double.parseDouble(maxH);
		} catch (NumberFormatException nfe) {
			maxH = preMaxH;
		}
		try{
			Double.parseDouble(minH);
		} catch (NumberFormatException nfe) {
			minH = preMinH;
		}
		try{
			Double.parseDouble(DHRatioMin);
		} catch (NumberFormatException nfe) {
			DHRatioMin = preDHRatioMin;
		}
		try{
			Double.parseDouble(DHRatioMax);
		} catch (NumberFormatException nfe) {
			DHRatioMax = preDHRatioMax;
		}	
		
		// Nine pairs are added; the capacity of 6 is only the starting size, and the list grows as
		// needed.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
		Log.e("savuje sie ", "to " + maxD);
		nameValuePairs.add(new BasicNameValuePair("gpsTimeout", gpsTimeout));
        nameValuePairs.add(new BasicNameValuePair("altitudeSource", String.valueOf(chckAltitudeSource.isChecked())));
        nameValuePairs.add(new BasicNameValuePair("browserWindow", String.valueOf(chckBrowserWindow.isChecked())));
        nameValuePairs.add(new BasicNameValuePair("maxD", maxD));
        nameValuePairs.add(new BasicNameValuePair("minD", minD));
        nameValuePairs.add(new BasicNameValuePair("maxH", maxH));
        nameValuePairs.add(new BasicNameValuePair("minH", minH));
        nameValuePairs.add(new BasicNameValuePair("DHRatioMin", DHRatioMin));
		nameValuePairs.add(new BasicNameValuePair("DHRatioMax", DHRatioMax));
		guidata.setData(nameValuePairs);

		
	}
	

}
