/*
 * Lets the user filter a list of tree entries by keyword and pick one by double-tapping it,
 * handing the pick back through the default shared preferences. onCreate opens the database,
 * resets the "doubleClickedItem" preference to "nothing", and shows
 * charactersticsActivity.treeData unfiltered. Each edit of the search field runs doSearch, which
 * queries species_data and swaps in a new list adapter. A second tap on the same row within 500 ms
 * stores that row's text and finishes the activity. The database handle opened in onCreate stays
 * open until onDestroy closes it.
 */
package taltenia.android.NFSI.UI;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import taltenia.android.NFSI.database.createDB;

import java.util.ArrayList;

public class treeSearchActivity extends ListActivity implements View.OnClickListener, TextWatcher {
	private ArrayAdapter<String> adapter;
	private EditText txtSearchByName;
	private Button cmdSearch;
	private String[] treeData;
	private SQLiteDatabase db;
	private SharedPreferences app_preferences;
	/**
	 * Time and row of the last tap, compared against the next tap to detect a double tap; -1 means
	 * no row is waiting.
	 */
	private long previousClickTime;
	private int clickedItemPosition = -1;
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		createDB database = new createDB(this);
		db = database.openDataBase();
		
		Log.e("search", "onCreate");
		setContentView(R.layout.treesearchactivity);
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = app_preferences.edit();
	    // Cleared on every start so a reader of this key after the activity ends sees "nothing"
	    // unless a double tap happened this time.
	    editor.putString("doubleClickedItem", "nothing");
	    editor.commit();
	    treeData =charactersticsActivity.treeData;
		Log.e("treeSearchActivity", "CREATED");
		txtSearchByName = (EditText) findViewById(R.id.txtSearchByName);
		txtSearchByName.addTextChangedListener(this);
		cmdSearch = (Button)findViewById(R.id.searchButton);
		cmdSearch.setOnClickListener(this);
		adapter = new ArrayAdapter<String>(this, R.layout.row, R.id.label, treeData);
	    setListAdapter(adapter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}
	@Override
	  protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id); 

		// The placeholder row shown for an empty result is ignored, so it can't be picked and
		// doesn't count as a first tap.
		if(getListAdapter().getItem(position).toString().equals("No tree matches keyword entered...")){
			
		}
		else{
			// Two clicks on the same item within 500 ms count as a double click
			if ((System.currentTimeMillis() - previousClickTime < 500) && (position == clickedItemPosition)) {
				Log.e("PODWOJNY KLIK", getListAdapter().getItem(position).toString());
				   SharedPreferences.Editor editor = app_preferences.edit();
				    editor.putString("doubleClickedItem", getListAdapter().getItem(position).toString());
				    editor.commit();
				    clickedItemPosition = -1;
				    finish();
	        }
			
	        // Every tap on a real row, including the one that finishes, becomes the new first tap.
	        previousClickTime = System.currentTimeMillis();
	        clickedItemPosition = position;
		}
    }
    @Override
    public boolean onSearchRequested() {

        super.onSearchRequested();

        Bundle appDataBundle = new Bundle();
        appDataBundle.putString("demo_key", "inny tekst");

        startSearch("", false, appDataBundle, false);
        return true;
    }
	@Override
	public void onResume() {
		super.onResume();
	}
	public void onClick(View v) {
		Log.e("klik", "klikniety");
	} 
	private void doSearch(){
		
		// Trimming makes whitespace-only input count as empty, which restores the full unfiltered
		// list.
		String keyword = txtSearchByName.getText().toString().trim();
		
		String[] values;
		if(keyword.equals("")){
			values = treeData;
		}
		else{
			Log.e("query=", "="+keyword);
			keyword = keyword.toLowerCase();
			ArrayList<String> results = new ArrayList<String>();
				// For the keyword "oak" the pattern is "%oak%", matching any row where one of the
				// three columns contains it; the same pattern is bound to all three placeholders.
				String pattern = "%"+keyword+"%";
				Cursor mCursor = db.query("species_data", null, "form_com_value like ? or form_sc_value like ? or database_value like ?", new String[] {pattern, pattern, pattern}, null, null, null);  
				if(mCursor != null){
					mCursor.moveToFirst();
		            while (mCursor.isAfterLast() == false) {
		               // Columns are read by index from a query with no column list, so indices
		               // follow the table's column order; each entry shows columns 4, 3 and 2 on
		               // separate lines.
		               results.add(mCursor.getString(4)+"\n"+mCursor.getString(3)+"\n"+mCursor.getString(2));
		                mCursor.moveToNext();
		            }
		        }
				mCursor.close();
				int ilosc = results.size();
				if(ilosc==0){
					// A single placeholder row stands in for no matches; onListItemClick
					// recognises it by this exact text.
					values = new String[] {"No tree matches keyword entered..."};
				}
				else{
					values = new String[results.size()];
					for(int i=0;i<ilosc;i++){
						values[i] = results.get(i);
					}
				}
			
		}
		adapter = new ArrayAdapter<String>(this, R.layout.row, R.id.label, values);
	    setListAdapter(adapter);
	}
	/**
	 * Runs after every edit, so each keystroke issues a fresh query.
	 */
	public void afterTextChanged(Editable s) {
		doSearch();
	}
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	public void onTextChanged(CharSequence s, int start, int before,int count) {
		
	}
}
