package taltenia.android.NFSI.UI;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import taltenia.android.NFSI.menu.mainMenu;

/**
 * Launcher activity: hosts the six tabs built by tabWindow and the options menu of mainMenu.
 */
public class NFSI extends TabActivity {
	// The tab activities switch tabs through this host and record their own index here.
	public static TabHost tabHost;
	public static int previousTabNum;
	private mainMenu menu = new mainMenu();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		tabHost = getTabHost();
		tabWindow.setMyTabs(tabHost, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu m) {
		menu.populateMenu(m);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String decision = menu.handleMenuChoice(item);
		if (decision.equals("view")) {
			startActivity(new Intent(this, viewPhoneData.class));
		} else if (decision.equals("edit")) {
			startActivity(new Intent(this, editClusterActivity.class));
		}
		return !decision.equals("");
	}
}
