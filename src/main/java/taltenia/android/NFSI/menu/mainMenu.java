/*
 * Adds two items to an options menu and turns a chosen item's id back into the word "view" or
 * "edit".
 */
package taltenia.android.NFSI.menu;

import android.view.Menu;
import android.view.MenuItem;

public class mainMenu {

	public final static int viewAllData_ID = 2;
	public final static int editPhoneData_ID = 3;
	
	
	public void populateMenu(Menu menu){
		menu.add(0,viewAllData_ID,0, "View Data on Phone");
		menu.add(0,editPhoneData_ID, 0, "Edit Data on Phone");
	}
	
	
	
	public String handleMenuChoice(MenuItem item){
		String decision = "";
		switch (item.getItemId()) {
		case viewAllData_ID:
			decision = "view";
			break;

		case editPhoneData_ID:
			decision = "edit";
			break;

		// Unknown ids leave the empty string, so callers must handle "".
		default:
			break;
		}

		return decision;
	}
}
