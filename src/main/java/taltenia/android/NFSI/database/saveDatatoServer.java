package taltenia.android.NFSI.database;

import android.util.Log;

import taltenia.android.NFSI.HTTP.HTTPPoster;
import taltenia.android.NFSI.general.constants;

import java.io.IOException;

import org.apache.http.entity.mime.MultipartEntity;

public class saveDatatoServer {
	/**
	 * Posts the plot to the save URL and returns the reply ("Success\n" when stored). When the
	 * post fails it returns the error's text instead, as checkDataonServer does.
	 */
	public String savePlot(MultipartEntity entity) {
		String RESULT = "";
		try {
			RESULT = HTTPPoster.doPost(constants.saveURL, entity);
		} catch (IOException e) {
			Log.e("SavingPlot", "Error : " + e.toString());
			RESULT = RESULT + e.toString();
		}
		return RESULT;
	}
}
