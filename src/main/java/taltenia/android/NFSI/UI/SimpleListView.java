package taltenia.android.NFSI.UI;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import taltenia.android.NFSI.general.guiData;
import taltenia.android.NFSI.server.requestData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParserException;

public class SimpleListView extends ListActivity {

    private String[] lv_arr = {};
    private ListView mainListView = null;

    final String SETTING_TODOLIST = "todolist";
    private ArrayAdapter<String> adapter;
    
    private String[] plots;
	private ProgressDialog pd;

	private guiData guidata;

	private long previousClickTime;
	private SharedPreferences app_preferences;
	private requestData plotsdb;
	
	// STORES THE INSTANCES OF THE UNIQUE CHOICES
		private ArrayList<String> selectedItems = new ArrayList<String>();
		private ArrayList<String> resultFromServer;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloaduploadplotsbuttons);
        
        Button cmdSelect = (Button) findViewById(R.id.cmdSelect);
		cmdSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Toast
						.makeText(getApplicationContext(),
								" You clicked Save button",
								Toast.LENGTH_SHORT).show();
				// Writes the current checks at once instead of waiting for onPause.
				SaveSelections();
			}

		});

        Button cmdDownloadSelected = (Button) findViewById(R.id.cmdDownloadSelected);
        cmdDownloadSelected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Toast
						.makeText(getApplicationContext(),
								" You clicked Clear button",
								Toast.LENGTH_SHORT).show();
				// Despite its id, this button unchecks every row and stores the resulting empty
				// selection.
				ClearSelections();
			}

		});
        
        // GET LIST OF ITEM TO DISPLAY FROM XML AND CACHE
		ArrayList<String> listTODO = PrepareListFromXml();

		// REQUEST THE PLOT LIST AND BUILD THE ROW LABELS
        plotsdb = new requestData(); 
        resultFromServer = plotsdb.requestPlotsData("list","");
        // Each returned value becomes a row label with a Plot_ prefix, for example 12 becomes
        // Plot_12; these labels are what get saved and matched later.
        plots = new String[resultFromServer.size()];
		for (int i = 0; i < resultFromServer.size(); i++) {
			plots[i] = "Plot_"+resultFromServer.get(i);
		}
        
        mainListView = getListView();
		// A transparent cache colour hint lets the list background show through while scrolling.
		mainListView.setCacheColorHint(Color.TRANSPARENT);

		lv_arr = listTODO.toArray(new String[0]);

		// SET LIST CHARACTERISTICS
		mainListView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, plots));

		// Keeps row children from taking focus so a tap on the row toggles its check.
		mainListView.setItemsCanFocus(false);
		// Multiple choice mode is what lets isItemChecked and setItemChecked track several rows,
		// which saving and restoring rely on.
		mainListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		LoadSelections();
    }
    
    @Override
    protected void onPause() {
        // Saving before super.onPause keeps the checks when the user leaves the screen.
        SaveSelections();
        super.onPause();
    }
    
    private void ClearSelections() {
        // Unchecks each adapter row, then saves, so the stored value becomes an empty string.
        int count = mainListView.getAdapter().getCount();
        for(int i=0; i<count; i++) {
        	mainListView.setItemChecked(i, false);
        }
        
        // Update Saved Selections
        SaveSelections();        
    }
    
    /**
     * Splits the stored string on commas and checks each row whose label is in the result; with
     * Plot_3,Plot_7 saved, only those two rows are checked. An empty saved string splits to one
     * empty entry, which matches no Plot_ label.
     */
    private void LoadSelections() {
    	SharedPreferences settingsActivity = getPreferences(MODE_PRIVATE);
        // Check if Key Exists
        if (settingsActivity.contains(SETTING_TODOLIST)) {
        	String savedItems = settingsActivity.getString(SETTING_TODOLIST, "");
        	selectedItems.addAll(Arrays.asList(savedItems.split(",")));
        	
        	int count = mainListView.getAdapter().getCount();
            for(int i=0; i<count; i++) {
            	String currentItem = (String) mainListView.getAdapter().getItem(i);
            	if (selectedItems.contains(currentItem)) {
            		mainListView.setItemChecked(i, true);
            	}
            }          	
        }  
    }
    
    private void SaveSelections() {
    	SharedPreferences settingsActivity = getPreferences(MODE_PRIVATE);
    	SharedPreferences.Editor prefEditor = settingsActivity.edit();
    	
    	String savedItems = getSavedItems();
    	
    	// Add/Replace saved items to the SharedPreferences Key
    	prefEditor.putString(SETTING_TODOLIST, savedItems);
    	// Save Changes to SharedPreferences
    	prefEditor.commit();
    }
    
    private String getSavedItems() {
    	// Joins the labels of checked rows with commas, adding a comma only after the first;
    	// checked rows labelled Plot_3 and Plot_7 give Plot_3,Plot_7, and no checked rows give an
    	// empty string.
    	String savedItems = "";
        int count = mainListView.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
			if (mainListView.isItemChecked(i)) {
				if (savedItems.length() > 0) {
					savedItems += "," + mainListView.getItemAtPosition(i);
				} else {
					savedItems += mainListView.getItemAtPosition(i);
				}

			}
        }
		return savedItems;    	
    }
    
	// prepares an ArrayList containing items detailed in the todolist.xml file.
	private ArrayList<String> PrepareListFromXml() {
		ArrayList<String> todoItems = new ArrayList<String>();

		// GET THE XML
		XmlResourceParser todolistXml = getResources().getXml(R.xml.todolist);
		// Starting below any event type means the first pass only advances the parser to its first
		// event.
		int eventType = -1;

		while (eventType != XmlResourceParser.END_DOCUMENT) {
			if (eventType == XmlResourceParser.START_TAG) {
				// check tag
				String strNode = todolistXml.getName();
				if (strNode.equals("item")) {
					// A null namespace reads the plain title attribute.
					todoItems.add(todolistXml.getAttributeValue(null, "title"));
				}

			}
			try {
				eventType = todolistXml.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		todolistXml.close();

		return todoItems;

	}  
}
