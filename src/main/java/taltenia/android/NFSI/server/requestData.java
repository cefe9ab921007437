/*
 * Fetches tree and plot lists from server URLs through HTTPPoster and splits each text reply into
 * an array or list. Tree replies split on ":::", while plot replies split on "|" with the final
 * segment dropped. Network errors are logged and caught, so callers get an empty or partial result
 * rather than an exception.
 */
package taltenia.android.NFSI.server;

import android.util.Log;

import taltenia.android.NFSI.HTTP.HTTPPoster;
import taltenia.android.NFSI.general.constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class requestData {

	String URLplot = constants.plotURL;
	String URLtree = constants.treeURL;

	/**
	 * If the post throws, processResponse is never reached and the initial empty array is
	 * returned.
	 */
	public String[] requestTreeData() {
		String re = "";
		String[] treeDataArray = new String[0];

		try {
			re = HTTPPoster.doPostTreeDataRequest(URLtree);
			treeDataArray = processResponse(re);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.e("log_tag", "Error in http connection " + e.toString());
			re = re + e.toString();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("log_tag", "Error in http connection " + e.toString());
			re = re + re.toString();
		}
		return (treeDataArray);
	}

	public ArrayList<String> requestPlotsData(String data, String username) {
		ArrayList<String> plotListArray = new ArrayList<String>();
		String re = "";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("request", data));
		nameValuePairs.add(new BasicNameValuePair("username", username));

		try {
			re = HTTPPoster.doPostNameValuePair(URLplot, nameValuePairs);
			Log.e("P:", re);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.e("log_tag", "Error in http connection " + e.toString());
			re = re + e.toString();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("log_tag", "Error in http connection " + e.toString());
			re = re + re.toString();
		}

		// response is "|"-separated; the last segment is not a plot entry
		String temp[] = re.split("\\|");
		// Example: "a|b|" splits to ["a","b"] because split drops trailing empty strings, so only
		// "a" is kept. An empty reply gives [""] and so an empty list.
		for (int i = 0; i < temp.length - 1; i++) {
			plotListArray.add(temp[i]);
		}

		return (plotListArray);
	}

	private String[] processResponse(String rs) {
		// Example: "x:::y" gives ["x","y"], and a reply without the separator gives a one-element
		// array.
		String[] treeArray = rs.split(":::");
		Log.e("iledrzew", "=" + treeArray.length);
		return treeArray;
	}

	public void saveDatatoDB(List<NameValuePair> data) {
		Log.e(this.getClass().getSimpleName(), "send  task - start");

		HttpParams p = new BasicHttpParams();
		p.setParameter("name", "test");

		HttpClient client = new DefaultHttpClient(p);

		try {
			HttpResponse response = client
					.execute(new HttpGet(
							"http://www.sendname.example/android/sendName.php"));
			// Closing the content stream consumes the response body before the connection manager
			// is shut down.
			response.getEntity().getContent().close();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached after success and after either caught exception, so the client's connections are
		// always released.
		client.getConnectionManager().shutdown();
		Log.e(this.getClass().getSimpleName(), "send  task - end");
	}

	public void saveDataToPhone(String[] treeData) {

	}

}
