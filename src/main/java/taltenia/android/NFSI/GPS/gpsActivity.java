/*
 * Obtains one GPS fix for the app's shared form data and then closes itself. On creation it checks
 * whether the GPS provider is on. If it is off, it asks the user, who can either open location
 * settings (re-checked in onActivityResult) or decline, which records gpsdisabled=true and
 * finishes. When GPS is on, it registers MyLocationListener, shows a progress dialog and starts a
 * background thread that spins until the volatile loc field is set or the waiting time passes,
 * then dismisses the dialog and finishes. The listener writes latitude, longitude, flags and an
 * altitude, from the device or from an HTTP elevation query, into the guiData singleton, and
 * onDestroy unregisters it.
 */
package taltenia.android.NFSI.GPS;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import taltenia.android.NFSI.UI.R;
import taltenia.android.NFSI.general.Dialogs;
import taltenia.android.NFSI.general.constants;
import taltenia.android.NFSI.general.guiData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class gpsActivity extends Activity{
	
	/**
	 * Store obtained through getInstance; every result of this activity is written here as
	 * name/value pairs.
	 */
	guiData guidata = guiData.getInstance();
	
	private LocationManager lm;
	private LocationListener ll;
	/**
	 * Set on the location callback and read by the waiting thread's loop; volatile makes the new
	 * value visible so the loop can stop.
	 */
	private volatile Location loc;
	
	private Dialog dialog;
	private Dialogs dialogs;
	private AlertDialog alertDialog;
	
	/**
	 * Milliseconds the waiting thread allows before giving up.
	 */
	private int waitingTime;
	
	public gpsActivity(){
		try{
			// gpsTimeout is read as seconds, e.g. "20" gives 20000 ms; an unparsable value, or a
			// list too short for the get(29) log call below, lands in the catch and falls back to
			// 30000 ms.
			waitingTime = Integer.valueOf(guidata.getData("gpsTimeout")) * 1000;
			Log.e("waitingTime", String.valueOf(waitingTime));
			Log.e("altitudeSource",String.valueOf(guidata.getData().get(29).getName()));			
		}catch(Exception e){
			waitingTime=30000;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dialogs = new Dialogs(this);
		// Built up front so the catch blocks of both onCreate and onActivityResult can show the
		// generic error dialog.
		alertDialog = dialogs.createAlertDialog(this, this.getResources().getString(R.string.generalExceptionMessage), this.getResources().getString(R.string.generalExceptionTitle));

		try{			
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			
			// Without GPS the user is asked first; the wait dialog and thread start only once the
			// provider is on.
			if (!lm.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
				buildAlertMessageNoGps();
			}else{
				ll = new MyLocationListener();
	    		// Zero minimum time and distance ask for every update, so the first fix is
	    		// delivered as soon as it exists.
	    		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, ll);
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				// Marks GPS as available before any fix arrives; the listener writes this flag
				// again along with the coordinates.
				nameValuePairs.add(new BasicNameValuePair("gpsdisabled", "false"));	    		
	    		guidata.setData(nameValuePairs);
				
	    		// Waits until a location arrives or the timeout passes, then closes the activity
	    		Runnable showWaitDialog = new Runnable() {
					public void run() {
						try{
							// Spins without sleeping until the listener sets loc or the clock
							// value reaches waitingTime; either way the activity closes, with or
							// without coordinates.
							while(loc==null && SystemClock.currentThreadTimeMillis()<waitingTime){
							}		        			
							// dialog is assigned after this Runnable is built but before the
							// thread starts, so it is already set when this line runs.
							dialog.dismiss();
							
							gpsActivity.this.finish();							
							
						}catch(Exception e){
							Log.e("gpsActivity", "showWaitDialogThread\n"+e.toString());
						}				
					}
				};
				
				// Indeterminate progress dialog shown during the wait; only the waiting thread
				// dismisses it.
				dialog = ProgressDialog.show(gpsActivity.this, this.getResources().getString(R.string.workInProgress),this.getResources().getString(R.string.retrievingCoords), true);
	        
				Thread t = new Thread(showWaitDialog);
				t.start();
			}
		}catch(Exception e){
			alertDialog.show();
			Log.e("gpsActivity", "onCreate\n"+e.toString());
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The fix is taken, or the wait is over: GPS stops with the activity.
		if (ll != null) {
			// ll is set only when updates were requested, so this guard skips removal when the
			// user declined or GPS stayed off.
			lm.removeUpdates(ll);
		}
	}
	
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Non-cancelable, so the user must choose: no records gpsdisabled=true and closes, yes
		// opens the location settings screen.
		builder.setMessage(this.getResources().getString(R.string.confirmGPSEnable))
		.setCancelable(false)
		.setPositiveButton(this.getResources().getString(R.string.yes), 
				new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				launchGPS();
			}
		}).setNegativeButton(this.getResources().getString(R.string.no), 
				new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair("gpsdisabled", "true"));	    		
	    		guidata.setData(nameValuePairs);
	    		
				gpsActivity.this.finish();				
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
		
	}
	
	private void launchGPS(){
        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request code 1 is not checked; onActivityResult re-reads the provider state whatever the
        // settings screen returns.
        startActivityForResult(myIntent,1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		try{
			// The current allowed-providers string is read instead of the returned intent; a null
			// value leaves the activity open with nothing started.
			String provider = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			if (provider != null) {
				
				lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				// Same branching as onCreate: GPS still off records gpsdisabled=true and closes,
				// otherwise updates, dialog and waiting thread start as before.
				if (!lm.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
					nameValuePairs.add(new BasicNameValuePair("gpsdisabled", "true"));	    		
		    		guidata.setData(nameValuePairs);
		    		
		    		finish();
					
				}else{
					ll = new MyLocationListener();
		    		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, ll);
					
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
					nameValuePairs.add(new BasicNameValuePair("gpsdisabled", "false"));	    		
		    		guidata.setData(nameValuePairs);
					
					Runnable showWaitDialog = new Runnable() {
		    			public void run() {
							try{
			        			while(loc==null && SystemClock.currentThreadTimeMillis()<waitingTime){
			        			}		        			
			        			dialog.dismiss();
			        			gpsActivity.this.finish();

							}catch(Exception e){
								Log.e("gpsActivity", "showWaitDialogThread\n"+e.toString());
							}				
		        		}
		    		};
		    		
		    		dialog = ProgressDialog.show(gpsActivity.this, this.getResources().getString(R.string.workInProgress),this.getResources().getString(R.string.retrievingCoords), true);
		        
		    		Thread t = new Thread(showWaitDialog);
		    		t.start();
					
				}
			}
		}catch(Exception e){
			alertDialog.show();
			Log.e("gpsActivity", "onCreate\n"+e.toString());
		}
	}	
	
	/**
	 * Asks the elevation service about one point and returns the number between the elevation tags
	 * of the reply, or NaN when the request or the parse fails or the response has no entity.
	 */
	private double getAltitude(Double longitude,Double latitude){
		double result = Double.NaN;
			
	    // Latitude goes first in the locations parameter, e.g. latitude 43.3 and longitude -1.9
	    // give locations=43.3,-1.9.
	    String url = constants.elevationURL+ "locations="+latitude+","+longitude+ "&sensor=false";
	    HttpClient httpClient = new DefaultHttpClient(); 
	    HttpGet httpGet = new HttpGet(url);
	    HttpResponse response;
	    
	    try{
	    	response = httpClient.execute(httpGet);
	    	HttpEntity httpEntity = response.getEntity();
	      
	    	if (httpEntity != null) {
	        	InputStream instream = httpEntity.getContent();
	        	String xml = convertInputStreamToString(instream);
	        	Log.e("XML", xml);
	        	// Inguruko string-ak eraman!
	        	
	        	result = Double.valueOf(xml.substring(xml.indexOf("<elevation>")+11, xml.indexOf("</elevation>")));
	        	
	      	}
	    }catch (Exception e){
	    	Log.e("gpsActivity", "getAltitude\n"+e.toString());
	    }
	    // Reached after the catch as well, so the connection manager is shut down whether or not
	    // the request succeeded.
	    httpClient.getConnectionManager().shutdown();
	    
	    return result;
	    
	}
	
	/**
	 * Reads line by line and appends a newline after each line, e.g. lines a and b give "a\nb\n";
	 * a read error returns what was read so far, and the finally block closes the stream either
	 * way.
	 */
	private static String convertInputStreamToString(InputStream is){
		
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        return sb.toString();
    }
	
	private class MyLocationListener implements LocationListener{
		/**
		 * Each update overwrites loc and the stored coordinates, so later fixes replace earlier
		 * ones until updates are removed.
		 */
		public void onLocationChanged(Location location){
			if(location!=null){
				loc = location;
				
                List<NameValuePair> finalData = guidata.getData();
                // The entry at position 28 of the stored list selects the altitude source: the
                // string "true" uses the network elevation lookup, anything else the GPS altitude.
                String altitudeSource = finalData.get(28).getValue();
                Log.e("ALTITUDESRC","=="+finalData.get(28).getName());
                double coord_z;
    			if("true".equals(altitudeSource)){
    				coord_z = getAltitude(location.getLongitude(),location.getLatitude());
    			}else{
    				coord_z = location.getAltitude();
    			}		
								
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
				nameValuePairs.add(new BasicNameValuePair("gps_n", String.valueOf(location.getLatitude())));
				nameValuePairs.add(new BasicNameValuePair("gps_e", String.valueOf(location.getLongitude())));
				nameValuePairs.add(new BasicNameValuePair("gpscoords", "true"));
				nameValuePairs.add(new BasicNameValuePair("gpsdisabled", "false"));				
				// A failed lookup yields NaN, which is stored as an empty altitude rather than the
				// text NaN.
				if(!Double.isNaN(coord_z)){
					nameValuePairs.add(new BasicNameValuePair("altitude", String.valueOf(coord_z)));
				}else{
					nameValuePairs.add(new BasicNameValuePair("altitude", ""));
				}
	    		guidata.setData(nameValuePairs);
			}
		}
		public void onProviderDisabled(String provider){}
		public void onProviderEnabled(String provider){}
		public void onStatusChanged(String provider, int status, Bundle extras){}
	}	
}
