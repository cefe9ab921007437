/*
 * Holds the app's form state in one shared object: an ordered list of name/value pairs and a flat
 * list of tallied tree values, which getMultipartEntity turns into one multipart upload body.
 * getInstance creates the object on first use and returns it afterwards. setData merges pairs in
 * by name, and getData(name) reads them by name. getMultipartEntity and common.verifyTreeData also
 * read many pairs by fixed index, so the order the constructor builds must be kept. newGUIData
 * must run before getMultipartEntity, because tallyTrees stays null until then and the upload
 * reads its size.
 */
package taltenia.android.NFSI.general;

import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * This class acts as Singleton in order to create only one object during whole application lifetime.
 * 
 * constructor guiData()
 * 
 */

public class guiData {
	/**
	 * The one shared object, created lazily by getInstance.
	 */
	private static guiData instance;
	/**
	 * Index of the last name that exists matched; setData reads it right after calling exists. A
	 * failed search leaves the previous index here.
	 */
	private int location = -1;
	/**
	 * Ordered form fields. The constructor puts date at 3, username at 27, zone at 29, the limits
	 * maxD to DHRatioMax at 30 to 35, gid at 37 and photoPath1 to photoPath4 at 45 to 48.
	 * Positional readers depend on these indexes.
	 */
	public List<NameValuePair> nameValuePairs;
	/**
	 * Flat list in which each tree takes nine consecutive entries, in the order
	 * getMultipartEntity's switch expects.
	 */
	public Vector<String> tallyTrees;
	/**
	 * Default limits as strings; the constructor copies them into pairs 30 to 35, and common keeps
	 * the same defaults as doubles.
	 */
	private String minDiameter = "5";
	private String maxDiameter = "500";
	private String minHeight = "1.3";
	private String maxHeight = "60";
	private String DHRatioMin = "0.5";
	private String DHRatioMax = "3";
	/**
	 * Charset of the text parts of the upload, so that letters outside ASCII arrive as typed.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");
	
	public guiData() {
		// The date is taken once, when the object is built, so it stays the creation day until
		// setData replaces it.
		String currentDate = (String) DateFormat.format("yyyy-MM-dd", new Date());
		nameValuePairs = new ArrayList<NameValuePair>();
		// The order of these additions fixes every index that getMultipartEntity and
		// common.verifyTreeData read by position.
		nameValuePairs.add(new BasicNameValuePair("block_number",""));
		nameValuePairs.add(new BasicNameValuePair("cluster_number",""));
		nameValuePairs.add(new BasicNameValuePair("plot_number",""));
		nameValuePairs.add(new BasicNameValuePair("date", currentDate));
		nameValuePairs.add(new BasicNameValuePair("team_leader",""));
		nameValuePairs.add(new BasicNameValuePair("map_utm_e",""));
		nameValuePairs.add(new BasicNameValuePair("map_utm_n",""));
		nameValuePairs.add(new BasicNameValuePair("main_site_type",""));
		nameValuePairs.add(new BasicNameValuePair("fao_landuse",""));
		nameValuePairs.add(new BasicNameValuePair("forest_type",""));
		nameValuePairs.add(new BasicNameValuePair("crown_cover",""));
		nameValuePairs.add(new BasicNameValuePair("centre",""));
		nameValuePairs.add(new BasicNameValuePair("n",""));
		nameValuePairs.add(new BasicNameValuePair("e",""));
		nameValuePairs.add(new BasicNameValuePair("s",""));
		nameValuePairs.add(new BasicNameValuePair("w",""));
		nameValuePairs.add(new BasicNameValuePair("promark","true"));
		nameValuePairs.add(new BasicNameValuePair("mmcx","false"));
		nameValuePairs.add(new BasicNameValuePair("file_name",""));
		nameValuePairs.add(new BasicNameValuePair("logging_time",""));
		nameValuePairs.add(new BasicNameValuePair("gps_n",""));
		nameValuePairs.add(new BasicNameValuePair("gps_e",""));
		nameValuePairs.add(new BasicNameValuePair("altitude",""));
		nameValuePairs.add(new BasicNameValuePair("photoPath",""));
		nameValuePairs.add(new BasicNameValuePair("gpscoords","false"));
		nameValuePairs.add(new BasicNameValuePair("gpsdisabled","false"));
		nameValuePairs.add(new BasicNameValuePair("gpsTimeout","30"));
		nameValuePairs.add(new BasicNameValuePair("username", ""));
		nameValuePairs.add(new BasicNameValuePair("altitudeSource","true"));
		nameValuePairs.add(new BasicNameValuePair("zone", ""));
		// Index 30 onward; verifyTreeData parses positions 30 to 35 as maxD, minD, maxH, minH,
		// DHRatioMin and DHRatioMax, in that order.
		nameValuePairs.add(new BasicNameValuePair("maxD",maxDiameter));
		nameValuePairs.add(new BasicNameValuePair("minD",minDiameter));
		nameValuePairs.add(new BasicNameValuePair("maxH",maxHeight));
		nameValuePairs.add(new BasicNameValuePair("minH",minHeight));
		nameValuePairs.add(new BasicNameValuePair("DHRatioMin",DHRatioMin));
		nameValuePairs.add(new BasicNameValuePair("DHRatioMax",DHRatioMax));
		nameValuePairs.add(new BasicNameValuePair("plot_remarks",""));
		nameValuePairs.add(new BasicNameValuePair("gid","-1"));
		nameValuePairs.add(new BasicNameValuePair("fclass_id","-1"));
		nameValuePairs.add(new BasicNameValuePair("newClusterActivity","false"));
		nameValuePairs.add(new BasicNameValuePair("newReferenceActivity","false"));
		nameValuePairs.add(new BasicNameValuePair("newCameraActivity","false"));
		nameValuePairs.add(new BasicNameValuePair("phoneClusterActivity","false"));
		nameValuePairs.add(new BasicNameValuePair("phoneReferenceActivity","false"));
		nameValuePairs.add(new BasicNameValuePair("phoneCameraActivity","false"));
		nameValuePairs.add(new BasicNameValuePair("photoPath1",""));
		nameValuePairs.add(new BasicNameValuePair("photoPath2",""));
		nameValuePairs.add(new BasicNameValuePair("photoPath3",""));
		nameValuePairs.add(new BasicNameValuePair("photoPath4",""));
		nameValuePairs.add(new BasicNameValuePair("description1",""));
		nameValuePairs.add(new BasicNameValuePair("description2",""));
		nameValuePairs.add(new BasicNameValuePair("description3",""));
		nameValuePairs.add(new BasicNameValuePair("description4",""));
		// Kept last: setData inserts new names before the final element, so entries 0 to 52 keep
		// their indexes.
		nameValuePairs.add(new BasicNameValuePair("browserWindow", "true"));
	}

	/**
	 * Synchronized so that two threads making the first call at once can't both build an object.
	 */
	public static synchronized guiData getInstance() {
		if (instance == null) {
			instance = new guiData();
		}
		return instance;
	}
	
	/**
	 * Starts a fresh, empty tally list and drops the old one.
	 */
	public void newGUIData() {
		tallyTrees = new Vector<String>();
	}
	
	/**
	 * Linear search that stops at the first entry with this name. On a match it also stores the
	 * index in location, which makes it a query with a side effect.
	 */
	public boolean exists(String name) {
		boolean exist = false;
		for (int i=0; i<nameValuePairs.size(); i++) {
			if (nameValuePairs.get(i).getName().equals(name)) {
				location = i;
				exist = true;
				break;
			}
		}
		return exist;
	}
	
	/**
	 * Merges the given pairs one by one. A known name is replaced in place and keeps its index. An
	 * unknown name goes just before the last element: with 54 entries, a new name lands at index
	 * 53 and browserWindow moves to 54. Into an empty list the first pair is added at 0.
	 */
	public void setData(List<NameValuePair> nvps ) {
		for (int i=0; i<nvps.size(); i++) {
			if (nameValuePairs.size()==0) {
				nameValuePairs.add(0, nvps.get(i));
			} else {
				// set must follow exists directly, because location is shared state that the next
				// exists call overwrites.
				if (exists(nvps.get(i).getName())) { 
					nameValuePairs.set(location, nvps.get(i));
				} else	{
					// new entries are inserted before the last element
					nameValuePairs.add(nameValuePairs.size()-1, nvps.get(i));
				}
			}
		}
	}

	/**
	 * Returns the live list rather than a copy, so a caller's edits change the shared state.
	 */
	public List<NameValuePair> getData() {
		return nameValuePairs;
	}
	
	/**
	 * Returns the value of the first pair with this name, or "" if none matches, so a missing name
	 * looks the same as an empty value.
	 */
	public String getData(String name) {
		String value = "";
		boolean notFound = true;
		for (int i=0; i<nameValuePairs.size() && notFound; i++) {
			if (nameValuePairs.get(i).getName().equals(name)) {
				value = nameValuePairs.get(i).getValue().toString();
				notFound = false;
			}
		}
		return value;
	}

	/**
	 * Builds the upload body from the pairs, the four photo slots, the username and the tally
	 * trees. If UnsupportedEncodingException is thrown, the parts added up to that point are still
	 * returned.
	 */
	public MultipartEntity getMultipartEntity()  {
	    MultipartEntity multipartContent = 
	    	new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	    
	    StringBody tempStr;
	    File imageFile;
	    
	    try {
	    	
	    	// Only the first three fields and the photo data are looked up by name; the rest are
	    	// read by fixed index.
	    	tempStr = new StringBody(instance.getData("block_number"), UTF8);
	    	multipartContent.addPart("block_number", tempStr);
	    	tempStr = new StringBody(instance.getData("cluster_number"), UTF8);
	    	multipartContent.addPart("cluster_number", tempStr);
	    	tempStr = new StringBody(instance.getData("plot_number"), UTF8);
	    	multipartContent.addPart("plot_number", tempStr);
	    	tempStr = new StringBody(this.nameValuePairs.get(3).getValue(), UTF8);
	    	multipartContent.addPart("date", tempStr);
	    	// Index 4 holds team_leader but is sent under the part name leader.
	    	tempStr = new StringBody(this.nameValuePairs.get(4).getValue(), UTF8);
	    	multipartContent.addPart("leader", tempStr);
	    	tempStr = new StringBody(this.nameValuePairs.get(5).getValue(), UTF8);
	    	multipartContent.addPart("map_utm_e", tempStr);
	    	tempStr = new StringBody(this.nameValuePairs.get(6).getValue(), UTF8);
	    	multipartContent.addPart("map_utm_n", tempStr);
	    	tempStr = new StringBody(this.nameValuePairs.get(7).getValue(), UTF8);
	    	multipartContent.addPart("main_site_type", tempStr);
	    	tempStr = new StringBody(this.nameValuePairs.get(8).getValue(), UTF8);
	    	multipartContent.addPart("fao_landuse", tempStr);
	    	tempStr = new StringBody(this.nameValuePairs.get(9).getValue(), UTF8);
	    	multipartContent.addPart("forest_type", tempStr);
	    	tempStr = new StringBody(this.nameValuePairs.get(10).getValue(), UTF8);
	    	multipartContent.addPart("crown_cover", tempStr);
	    	tempStr = new StringBody(this.nameValuePairs.get(11).getValue(), UTF8);
	    	multipartContent.addPart("centre", tempStr);
	    	tempStr = new StringBody(this.nameValuePairs.get(12).getValue(), UTF8);
	    	multipartContent.addPart("n", tempStr);
	    	tempStr = new StringBody(this.nameValuePairs.get(13).getValue(), UTF8);
	    	multipartContent.addPart("e", tempStr);
	    	tempStr = new StringBody(this.nameValuePairs.get(14).getValue(), UTF8);
	    	multipartContent.addPart("s", tempStr);
	    	tempStr = new StringBody(this.nameValuePairs.get(15).getValue(), UTF8);
	    	multipartContent.addPart("w", tempStr);
	    	tempStr = new StringBody(this.nameValuePairs.get(16).getValue(), UTF8);
	    	multipartContent.addPart("promark", tempStr);
	    	tempStr = new StringBody(this.nameValuePairs.get(17).getValue(), UTF8);
	    	multipartContent.addPart("mmcx", tempStr);
	    	tempStr = new StringBody(this.nameValuePairs.get(18).getValue(), UTF8);
	    	multipartContent.addPart("file_name", tempStr);
	    	tempStr = new StringBody(this.nameValuePairs.get(19).getValue(), UTF8);
	    	multipartContent.addPart("logging_time", tempStr);
	    	tempStr = new StringBody(this.nameValuePairs.get(20).getValue(), UTF8);
	    	multipartContent.addPart("gps_n", tempStr);
	    	tempStr = new StringBody(this.nameValuePairs.get(21).getValue(), UTF8);
	    	multipartContent.addPart("gps_e", tempStr);
	    	tempStr = new StringBody(this.nameValuePairs.get(22).getValue(), UTF8);
	    	multipartContent.addPart("altitude", tempStr);
	    	// Indexes 23 to 28 and 30 to 35 are skipped here; username at 27 is added after the
	    	// photos.
	    	tempStr = new StringBody(this.nameValuePairs.get(29).getValue(), UTF8);
	    	multipartContent.addPart("zone", tempStr);
	    	tempStr = new StringBody(this.nameValuePairs.get(36).getValue(), UTF8);
	    	multipartContent.addPart("plot_remarks", tempStr);
	    	tempStr = new StringBody(this.nameValuePairs.get(37).getValue(), UTF8);
	    	multipartContent.addPart("gid", tempStr);
	    	Log.e("GIDnumber", "=="+this.nameValuePairs.get(37).getValue()+"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	    	tempStr = new StringBody(this.nameValuePairs.get(38).getValue(), UTF8);
	    	multipartContent.addPart("fclass_id", tempStr);
	    	Log.e("FIDnumber", "=="+this.nameValuePairs.get(38).getValue()+"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	    	
	    	
	    	
	    	// add first photo to multipart object
	    	
	    	String photoPath = instance.getData("photoPath1");
	    	
	    	// Each photo slot sends either the file plus its description or the string "false"
	    	// plus an empty description. Both branches add attachmentN and descriptionN, so the
	    	// server gets all eight parts either way.
	    	if (!photoPath.equals("")) {
	    		imageFile = new File(photoPath);
		    	FileBody bin = new FileBody(imageFile);
		    	multipartContent.addPart("attachment1", bin);
		    	Log.e("PIERWSZAFOTA", this.nameValuePairs.get(45).getName()+"=="+this.nameValuePairs.get(45).getValue()+"/"+instance.getData("photoPath1"));
		    	tempStr = new StringBody(instance.getData("description1"), UTF8);
		    	multipartContent.addPart("description1", tempStr);
	    	} else {
	    		StringBody noPhoto = new StringBody("false", UTF8);
		    	multipartContent.addPart("attachment1", noPhoto);
		    	tempStr = new StringBody("", UTF8);
		    	multipartContent.addPart("description1", tempStr);
	    	}

	    	// add second photo to multipart object
	    	
	    	if (!instance.getData("photoPath2").equals("")) {
		    	imageFile = new File(instance.getData("photoPath2"));
		    	FileBody bin = new FileBody(imageFile);
		    	multipartContent.addPart("attachment2", bin);
		    	Log.e("DRUGAFOTA", this.nameValuePairs.get(46).getName()+"=="+this.nameValuePairs.get(46).getValue()+"/"+instance.getData("photoPath2"));
		    	tempStr = new StringBody(instance.getData("description2"), UTF8);
		    	multipartContent.addPart("description2", tempStr);
	    	} else {
	    		StringBody noPhoto = new StringBody("false", UTF8);
		    	multipartContent.addPart("attachment2", noPhoto);
		    	tempStr = new StringBody("", UTF8);
		    	multipartContent.addPart("description2", tempStr);
	    	}
	    	
	    	// add third photo to multipart object
	    	if (!instance.getData("photoPath3").equals("")) {
		    	imageFile = new File(instance.getData("photoPath3"));
		    	FileBody bin = new FileBody(imageFile);
		    	multipartContent.addPart("attachment3", bin);
		    	Log.e("TRZECIAFOTA", this.nameValuePairs.get(47).getName()+"=="+this.nameValuePairs.get(47).getValue()+"/"+instance.getData("photoPath3"));
		    	tempStr = new StringBody(instance.getData("description3"), UTF8);
		    	multipartContent.addPart("description3", tempStr);
	    	} else {
	    		StringBody noPhoto = new StringBody("false", UTF8);
		    	multipartContent.addPart("attachment3", noPhoto);
		    	tempStr = new StringBody("", UTF8);
		    	multipartContent.addPart("description3", tempStr);
	    	}
	    	
	    	// add fourth photo to multipart object
	    	if (!instance.getData("photoPath4").equals("")) {
		    	imageFile = new File(instance.getData("photoPath4"));
		    	FileBody bin = new FileBody(imageFile);
		    	multipartContent.addPart("attachment4", bin);
		    	Log.e("CZWARTAFOTA", this.nameValuePairs.get(48).getName()+"=="+this.nameValuePairs.get(48).getValue()+"/"+instance.getData("photoPath4"));
		    	tempStr = new StringBody(instance.getData("description4"), UTF8);
		    	multipartContent.addPart("description4", tempStr);
	    	} else {
	    		StringBody noPhoto = new StringBody("false", UTF8);
		    	multipartContent.addPart("attachment4", noPhoto);
		    	tempStr = new StringBody("", UTF8);
		    	multipartContent.addPart("description4", tempStr);
	    	}
	    	
	    	// username of the user who made the measurement and trees
	    	tempStr = new StringBody(nameValuePairs.get(27).getValue(), UTF8);
	    	multipartContent.addPart("username", tempStr);
	    	
	    	// every tree occupies 9 consecutive entries in tallyTrees; j numbers the trees from 1
	    	int i = 0;
	    	int j = 0;
	    	
			// j counts trees from 1 and rises whenever i is a multiple of 9. For example, i=0
			// gives speciesCode1, i=9 gives speciesCode2 and i=11 gives d2. A list whose length
			// isn't a multiple of nine sends only the first fields of its last tree.
			while (i<tallyTrees.size()) {
				tempStr = new StringBody(tallyTrees.get(i), UTF8);
				if (i%9 == 0) {
					j++;
				}
				// i%9 picks which of the nine tree fields the current entry is, and that field's
				// name with the tree number becomes the part name.
				switch (i%9) {
				case 0: multipartContent.addPart("speciesCode"+j,tempStr);
						break;
			
				case 1: multipartContent.addPart("speciesName"+j,tempStr);
						break;
						
				case 2: multipartContent.addPart("d"+j,tempStr);
						break;
						
				case 3: multipartContent.addPart("sampleTreeType"+j,tempStr);
						break;					
						
				case 4: multipartContent.addPart("h"+j,tempStr);
						break;
						
				case 5: multipartContent.addPart("hCrown"+j,tempStr);
						break;
						
				case 6: multipartContent.addPart("base"+j,tempStr);
						break;	
						
				case 7: multipartContent.addPart("baseCrown"+j,tempStr);
						break;
						
				case 8: multipartContent.addPart("remarks"+j,tempStr);
						break;
				}
				
				i++;
			}
	    	
		} catch (UnsupportedEncodingException e) {
		// Only printed; the method then falls through and returns the partly built entity.
		e.printStackTrace();
		}
		return multipartContent;
	}
}
