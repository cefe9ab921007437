/*
 * Lists the plots kept in the local database as rows labelled "Plot_" plus each stored entry. A
 * tap saves that row's label under "doubleClickedPlot" in the default shared preferences and
 * closes the screen, so the caller can read which plot was picked. onCreate first resets the key
 * to "nothing", so leaving without a tap leaves that marker.
 */
package taltenia.android.NFSI.UI;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import taltenia.android.NFSI.database.createDB;
import taltenia.android.NFSI.database.saveGUIDatatoPhone;
import taltenia.android.NFSI.general.guiData;

import java.util.ArrayList;

public class managementActivity extends ListActivity implements  View.OnClickListener {
	
	private String[] plots;
	private saveGUIDatatoPhone plotsdb;
	private ArrayAdapter<String> adapter;
	private SharedPreferences app_preferences;
	/**
	 * Set after each tap.
	 */
	private long previousClickTime;
	private int clickedItemPosition = -1;
	private guiData guidata = guiData.getInstance();
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.managementactivity);
        //save the "nothing" to sheared preferences
        app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = app_preferences.edit();
        // Committed before the list loads, so a stale choice from an earlier visit is never seen.
        editor.putString("doubleClickedPlot", "nothing");
		editor.commit();
        
        createDB database = new createDB(this);
    	SQLiteDatabase db = database.openDataBase();
    	
        plotsdb = new saveGUIDatatoPhone(db);
        Log.e("managementActivity", "onCREATE");
        ArrayList<String> plotList = plotsdb.getPlotsList();
        Log.e("plotList.size=",String.valueOf(plotList.size()));
        // The database is closed once the list has been copied into memory.
        database.close();
        // With no plots no adapter is set, so the list shows nothing and there is no row to tap.
        if (plotList.size()!=0) {
            plots = new String[plotList.size()]; 
            for(int i=0; i<plotList.size(); i++)
            {
            	plots[i] = "Plot_" + plotList.get(i);
            }
            adapter = new ArrayAdapter<String>(this, R.layout.localplotrow, R.id.plotlabel, plots);
            setListAdapter(adapter);
            }else{
            	plots = new String[0];
            }
	}
	
	//po kliknieciu w liste przejdz do danego plota 
		@Override
		protected void onListItemClick(ListView l, View v, int position, long id) {
			
			super.onListItemClick(l, v, position, id);
			
		    Log.e("POJEDYNCZY KLIK", adapter.getItem(position).toString());
		    SharedPreferences.Editor editor = app_preferences.edit();
	        // The stored value is the displayed label with its prefix, for example "Plot_7".
	        editor.putString("doubleClickedPlot", adapter.getItem(position).toString()); //zapisuje kliknietego plota
			editor.commit();
		    clickedItemPosition = -1;
            // finish() only schedules the close; the lines after it still run in this call.
            finish();

		    previousClickTime = System.currentTimeMillis();
		    
		    clickedItemPosition = position;
        
		}
        
      

		
		
		
		@Override
		public void onClick(View v) {
			
		}
		
		
}
