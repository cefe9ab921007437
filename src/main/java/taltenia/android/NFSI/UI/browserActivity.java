/*
 * Opens the map address in constants.mapURL either in an external browser or in an embedded
 * WebView, chosen by the browserWindow value in guiData, while a progress dialog covers the
 * loading. onResume shows the dialog and picks the route; on the external route a worker thread
 * fires the view intent and signals the handler to dismiss the dialog, and onPause switches NFSI
 * back to its previous tab. On the embedded route the WebView client dismisses the dialog when the
 * page finishes.
 */
package taltenia.android.NFSI.UI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import taltenia.android.NFSI.general.constants;
import taltenia.android.NFSI.general.guiData;

public class browserActivity extends Activity implements Runnable
	{
	private WebView webView;
	private WebView browser;
	private ProgressDialog pd;
	private guiData guidata = guiData.getInstance();
	
	   /**
	    * Created with the activity, this handler runs handleMessage on the main thread, so the
	    * worker thread can close the dialog through it.
	    */
	   private Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {             
	           pd.dismiss();             
	       }
	    };	
	   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.e("browser","onCreate");
		
	} // end onCreate

	
	@Override
	public void onPause() {
		super.onPause();
		// return to the previous tab
		if (guidata.getData("browserWindow").equals("true")) {
			NFSI.tabHost.setCurrentTab(NFSI.previousTabNum);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	    // Indeterminate and not cancelable, so it stays until a page finishes or the worker thread
	    // signals.
	    pd = ProgressDialog.show(this, getResources().getString(R.string.workInProgress),
	    		getResources().getString(R.string.launchingBrowser), true, false);		
	    
	    
	// create a new thread
		if (guidata.getData("browserWindow").equals("true")) {
			Thread thread = new Thread(this);
			thread.start();
		} else {
			setContentView(R.layout.browseractivity);
			webView = (WebView) findViewById(R.id.webview);
			
			webView.getSettings().setJavaScriptEnabled(true);
	
			webView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					browserActivity.this.setTitle("Loading...");
					// WebView progress runs from 0 to 100 while window progress uses 0 to 10000,
					// so 45 becomes 4500.
					browserActivity.this.setProgress(progress * 100);
					if (progress == 100)
						browserActivity.this.setTitle(R.string.app_name);
				}
			});
			webView.setWebViewClient(new WebViewClient() {
	
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					Log.e("ERRORCODE", "==" + errorCode);
				}
	
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading the link in the same view keeps navigation inside this activity.
					view.loadUrl(url);
					return true;
				}
	
				@Override
				public void onPageFinished(WebView view, String url) {
					Log.e("onPageFinished", "==");
					// Any exception from dismissing is ignored so page completion never ends the
					// activity.
					try {
						pd.dismiss();
					} catch (Exception e) {
					}
				}
	
			});
			webView.loadUrl(constants.mapURL);
		}
	}	
	

	public void run() {
		// start Browser
		if (guidata.getData("browserWindow").equals("true")) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(constants.mapURL));
	
			startActivity(browserIntent);
		}
		
		
	    // Sent on both routes so the dialog is dismissed even when no intent was started.
	    handler.sendEmptyMessage(0);		
		
	} // end of run()


} // end of class
