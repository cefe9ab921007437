/*
 * Static helper that fills a given TabHost with six tabs, each with a label, an icon and an Intent
 * that starts its activity inside the tab. Tab order follows the addTab calls, and the first tab
 * is selected at the end.
 */
package taltenia.android.NFSI.UI;

import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

public class tabWindow {

	private static clusterActivity cluster;
	/**
	 * Registered after the tabs are added; its callback is empty, so changing tabs runs no extra
	 * code here.
	 */
	private static TabHost.OnTabChangeListener MyOnTabChangeListener = new TabHost.OnTabChangeListener() {

		public void onTabChanged(final String tabId) {

		}

	};

	public static void setMyTabs(final TabHost tabHost, final Context context) {

		TabHost.TabSpec cluster_spec;
		TabHost.TabSpec reference;
		TabHost.TabSpec character;
		TabHost.TabSpec settings;
		TabHost.TabSpec browser;
		TabHost.TabSpec camera;

		cluster_spec = tabHost.newTabSpec("samplePlot");
		reference = tabHost.newTabSpec("referencePoint");
		camera = tabHost.newTabSpec("pictureGallery");
		character = tabHost.newTabSpec("pointCharacterstics");
		settings = tabHost.newTabSpec("settings");
		browser = tabHost.newTabSpec("browser");

		// add icon to tabs

		cluster_spec.setIndicator("Sample Plot Info", context.getResources()
				.getDrawable(R.drawable.ic_tab_cluster));
		reference.setIndicator("Plot Variables", context.getResources()
				.getDrawable(R.drawable.ic_tab_reference));
		camera.setIndicator("Picture Gallery", context.getResources()
				.getDrawable(R.drawable.ic_tab_camera));
		character.setIndicator("Tally Trees", context.getResources()
				.getDrawable(R.drawable.ic_tab_characterstics));
		settings.setIndicator("Settings", context.getResources().getDrawable(
				R.drawable.ic_tab_settings));
		browser.setIndicator("Map", context.getResources().getDrawable(
				R.drawable.ic_tab_browser));

		// run activities within tabs
		cluster_spec.setContent(new Intent(context, clusterActivity.class));
		reference.setContent(new Intent(context, referenceActivity.class));
		camera.setContent(new Intent(context, cameraActivity.class));
		character.setContent(new Intent(context, charactersticsActivity.class));
		// The tab labelled Settings opens loginActivity.
		settings.setContent(new Intent(context, loginActivity.class));
		browser.setContent(new Intent(context, browserActivity.class));

		// add tabs to tabhost
		tabHost.addTab(cluster_spec);
		tabHost.addTab(reference);

		tabHost.addTab(camera);
		tabHost.addTab(character);
		tabHost.addTab(settings);
		tabHost.addTab(browser);

		// Selects index 0, the Sample Plot Info tab, through the tab widget.
		tabHost.getTabWidget().setCurrentTab(0);

		tabHost.setOnTabChangedListener(MyOnTabChangeListener);

	}

}
