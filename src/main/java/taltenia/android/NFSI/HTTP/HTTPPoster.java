package taltenia.android.NFSI.HTTP;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Posts requests to the plot web service. Each reply comes back as its lines, each followed by
 * "\n", so "found" is returned as "found\n".
 */
public class HTTPPoster {

	public static String doPostNameValuePair(String url, List<NameValuePair> nameValuePairs)
			throws ClientProtocolException, IOException {
		return doPost(url, new UrlEncodedFormEntity(nameValuePairs));
	}

	public static String doPostTreeDataRequest(String url) throws ClientProtocolException, IOException {
		return doPost(url, null);
	}

	public static String doPost(String url, HttpEntity entity) throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(entity);
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(httpPost);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			reader.close();
			return sb.toString();
		} finally {
			// Also on a failed post, as requestData and gpsActivity do with their clients.
			client.getConnectionManager().shutdown();
		}
	}
}
