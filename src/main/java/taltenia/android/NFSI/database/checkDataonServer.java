/*
 * Posts name-value pairs to constants.loginURL and returns the server's reply as text.
 */
package taltenia.android.NFSI.database;

import android.util.Log;

import taltenia.android.NFSI.HTTP.HTTPPoster;
import taltenia.android.NFSI.general.constants;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;

public class checkDataonServer {
	String URL = constants.loginURL;
	public String usernameExistsonDB(List<NameValuePair> nameValuePairs){

		// RESULT is assigned only when the post succeeds, so after a protocol or I/O failure the
		// returned string is the exception text alone; callers get a string either way and must
		// tell a reply from an error by its content.
		String RESULT = "";
		try {
			
			RESULT=HTTPPoster.doPostNameValuePair(URL, nameValuePairs);
			Log.e("RESULT","="+RESULT);

		}catch(ClientProtocolException e) {
			e.printStackTrace();
			Log.e("CheckingUser", "Error : " + e.toString());
			RESULT = RESULT+e.toString();
		}
		catch(IOException e) {
			e.printStackTrace();
			Log.e("CheckingUser", "Error : " + e.toString());
			RESULT = RESULT+e.toString();
		} 
		return RESULT;
}
}
