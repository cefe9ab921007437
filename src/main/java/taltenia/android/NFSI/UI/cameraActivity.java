/*
 * Lets the user fill four photo slots, each with a description, and keeps their file paths and
 * texts in the shared guiData singleton. Tapping a slot records its number in currentPictureNumber
 * and launches the camera with a target file under the external-storage folder. A successful
 * result shows a downsampled copy in that slot and publishes its path. On resume, a guiData flag
 * either blanks all slots or reloads them from the database, recreating missing image files from
 * stored bytes. The database is opened in onCreate and closed in onDestroy.
 */
package taltenia.android.NFSI.UI;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import taltenia.android.NFSI.database.createDB;
import taltenia.android.NFSI.database.saveGUIDatatoPhone;
import taltenia.android.NFSI.general.guiData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class cameraActivity extends Activity implements View.OnClickListener, TextWatcher {

	protected static final String PHOTO_TAKEN	= "photo_taken";

	private ImageView _image1;
	private ImageView _image2;
	private ImageView _image3;
	private ImageView _image4;
	
	private EditText description1;
	private EditText description2; 
	private EditText description3; 
	private EditText description4; 
	
	private String _path;
	
	private Button _button;
		
	/**
	 * Selected slot, 1 to 4, or -1 when none is chosen; onPhotoTaken and preparePathsToSave index
	 * imageList with it minus one, so it must be in range when they run.
	 */
	private int currentPictureNumber = -1;
	
	private static final String	folder = "/ArboWebForest/";
	
	private saveGUIDatatoPhone guidatatoPhone;
	private String photoName;
	private SQLiteDatabase db;
	
	/**
	 * Key/value store shared through getInstance; this class reads and writes photoPathN,
	 * descriptionN, newCameraActivity, phoneCameraActivity and gid.
	 */
	guiData guidata = guiData.getInstance();
	
	/**
	 * Path per slot at index slot-1; an empty string marks a slot the database reload found
	 * without a photo.
	 */
	private String imageList[] = new String[4];
	private TextView pictureText;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cameraactivity);
		

		createDB database = new createDB(this);
		db = database.openDataBase();
		
		guidatatoPhone = new saveGUIDatatoPhone(db);
			
		_image1 = (ImageView) findViewById(R.id.imageToShow1);
		_image1.setOnClickListener(this);
		
		_image2 = (ImageView) findViewById(R.id.imageToShow2);
		_image2.setOnClickListener(this);
		
		_image3 = (ImageView) findViewById(R.id.imageToShow3);
		_image3.setOnClickListener(this);
		
		_image4 = (ImageView) findViewById(R.id.imageToShow4);
		_image4.setOnClickListener(this);
		
		description1 = (EditText) findViewById(R.id.description1);
		description1.addTextChangedListener(this);
		
		description2 = (EditText) findViewById(R.id.description2);
		description2.addTextChangedListener(this);
		
		description3 = (EditText) findViewById(R.id.description3);
		description3.addTextChangedListener(this);
		
		description4 = (EditText) findViewById(R.id.description4);
		description4.addTextChangedListener(this);
				
		String dir = Environment.getExternalStorageDirectory().toString();
		
		File NFSIDirectory = new File(dir + folder);
		// The camera app writes straight into this folder, so it must exist before any capture;
		// the result of mkdirs is ignored when the folder is already there.
		NFSIDirectory.mkdirs();	
	}
	
	protected void startCameraActivity() {
		String	dir = Environment.getExternalStorageDirectory().toString() + "/ArboWebForest";
		// The name carries the slot and the current millis, so repeated shots of one slot get
		// distinct files, e.g. slot 2 at 12345 ms gives ArboWebForest2Photo12345.jpg.
		photoName = String.format("ArboWebForest%dPhoto%d.jpg", currentPictureNumber, System.currentTimeMillis());
		Log.e("PATHStartCamera",dir);
		File file = new File(dir, photoName);
		Uri outputFileUri = Uri.fromFile(file);
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

		// onActivityResult does not check this request code; it branches only on the result code.
		startActivityForResult(intent, 0);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("MakeMachine", "resultCode: " + resultCode);

		// Result codes other than OK or CANCELED fall through with no action.
		switch (resultCode) {
		case RESULT_CANCELED:
			Log.i("MakeMachine", "User cancelled");
			break;

		case RESULT_OK:
			onPhotoTaken();
			break;
		}
	}
	
	protected void onPhotoTaken() {
		// Rebuilt from photoName rather than taken from the result Intent, because EXTRA_OUTPUT
		// was set and photoName is restored after the activity is recreated.
		_path = Environment.getExternalStorageDirectory().toString() +"/ArboWebForest/"+ photoName;
		
		// The path is stored before the existence check, so it is kept even if the camera wrote no
		// file.
		imageList[currentPictureNumber-1] = _path;
		
		File imageFile = new File(_path);
		Log.e("PATHPhotoTaken",_path);
		if(imageFile.exists()) {
			BitmapFactory.Options options=new BitmapFactory.Options();
	        // Decodes a reduced thumbnail to save memory; the decoder rounds this factor down to a
	        // power of two, so a 4000x3000 photo comes out at 500x375.
	        options.inSampleSize = 10;
	        Bitmap myBitmap = BitmapFactory.decodeFile(_path, options);
	        switch(currentPictureNumber) {
				case 1:
				_image1.setVisibility(View.VISIBLE);
				_image1.setImageBitmap(myBitmap);
				break;
				case 2:
				_image2.setVisibility(View.VISIBLE);
				_image2.setImageBitmap(myBitmap);
				break;
				case 3:
				_image3.setVisibility(View.VISIBLE);
				_image3.setImageBitmap(myBitmap);
				break;
				case 4:
				_image4.setVisibility(View.VISIBLE);
				_image4.setImageBitmap(myBitmap);
				break;
	        }

	        
		    // Builds the single photoPathN pair for the current slot and stores it in guidata; the
		    // same pair is stored again below.
		    List<NameValuePair> data = preparePathsToSave();
		    Log.e("onPHOTOtaken", "P"+_path+"KONIEC");
		    guidata.setData(data);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
			// The full path is only shown as a toast on restore; photoName and the slot number are
			// what onPhotoTaken needs.
			String	dir = Environment.getExternalStorageDirectory().toString() + folder;
			outState.putString("photoTaken", dir+photoName);
			outState.putString("photoName", photoName);
			outState.putInt("currentPictureNumber", currentPictureNumber);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The camera app may outlive this activity, so onPhotoTaken needs these back.
		photoName = savedInstanceState.getString("photoName");
		currentPictureNumber = savedInstanceState.getInt("currentPictureNumber", -1);
		String myString = savedInstanceState.getString("photoTaken");
		Toast.makeText(this, myString, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Returns one pair keyed by the current slot, e.g. slot 3 gives photoPath3 mapped to
	 * imageList[2], and stores it in guidata as a side effect.
	 */
	public List<NameValuePair> preparePathsToSave() {
	    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	    nameValuePairs.add(new BasicNameValuePair("photoPath"+currentPictureNumber, imageList[currentPictureNumber-1]));

	    Log.e("SAVEDphotoPath"+currentPictureNumber, "=="+imageList[currentPictureNumber-1]);
	    
	    guidata.setData(nameValuePairs);
	    
	    return nameValuePairs;
	}
	
	/**
	 * Always reports all four fields, so a change in any one field rewrites every description key.
	 */
	public List<NameValuePair> prepareDescriptionsToSave() {
	    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
	    nameValuePairs.add(new BasicNameValuePair("description1", description1.getText().toString()));
	    nameValuePairs.add(new BasicNameValuePair("description2", description2.getText().toString()));
	    nameValuePairs.add(new BasicNameValuePair("description3", description3.getText().toString()));
	    nameValuePairs.add(new BasicNameValuePair("description4", description4.getText().toString()));
	    
	    return nameValuePairs;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Stores this tab's index in a static field of NFSI each time the activity comes to the
		// front.
		NFSI.previousTabNum = 2;
		Log.e("cameraActivity", "onResume");
		
		// parseBoolean yields false for null or any text other than "true" in any case, so an
		// unset flag skips the reset.
		boolean newPlot = Boolean.parseBoolean(guidata.getData("newCameraActivity"));
		Log.e("PLOT","JEST NOWY"+"=="+newPlot);
		if(newPlot) {
			// Eight blanks for the four paths and descriptions, plus the flag reset, go to guidata
			// in one call. Clearing the flag makes the next resume keep the slots.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
			for(int i = 1; i <= 4; i++) {
				nameValuePairs.add(new BasicNameValuePair("photoPath"+i, ""));
				nameValuePairs.add(new BasicNameValuePair("description"+i, ""));
			}

			_image1.setImageResource(R.drawable.emptyimage);
			
			_image2.setImageResource(R.drawable.emptyimage);
			
			_image3.setImageResource(R.drawable.emptyimage);
			
			_image4.setImageResource(R.drawable.emptyimage);
			
			// Each setText fires afterTextChanged, which republishes the four descriptions, empty
			// by then.
			description1.setText("");
			description2.setText("");
			description3.setText("");
			description4.setText("");
			
			nameValuePairs.add(new BasicNameValuePair("newCameraActivity", "false"));
			guidata.setData(nameValuePairs);
			
			currentPictureNumber = -1;
		}
		else{
		
			boolean phoneCameraActivity = Boolean.parseBoolean(guidata.getData("phoneCameraActivity"));
			Log.e("PLOT","JEST Z BAZY"+"=="+phoneCameraActivity);
			if(phoneCameraActivity) {
				try{
					// A gid that is not a number skips the reload, but the phoneCameraActivity
					// flag is still cleared below.
					int gid = Integer.parseInt(guidata.getData("gid"));
					
					// The photo for the record only gates the reload; per-slot bytes are fetched
					// again below when a file is missing.
					byte[] photo = guidatatoPhone.getPhoto(gid);
					
					if(photo != null) {
						for(int i = 1; i <= 4; i++) {
							try{							

								Log.e("POBRANO","ZDJECIE"+gid);
								// Element 0 is the description and element 1 the file name; a null
								// name means the slot holds no photo.
								String photoData[] = guidatatoPhone.getPhotoData(gid, i);
								photoName = photoData[1];
								if(photoName != null) {
									Log.e("photoName","=="+photoName);
									String pictureDescription = photoData[0];
																	
									_path = Environment.getExternalStorageDirectory().toString() + folder + photoName;
									// The loop moves the selected slot along, so after the reload
									// currentPictureNumber points at the last slot handled.
									currentPictureNumber = i;
									
									imageList[currentPictureNumber-1] = _path;
									Log.e("ERROR","P"+String.valueOf(currentPictureNumber-1));
									Bitmap bitmapimage;
									
									File imageFile = new File(_path);
									
									if(imageFile.exists()) {
										Log.e("ZDJECIE","ISTNIEJE");
									}
									else {
										// restore the missing file from the database copy of this slot
										photo = guidatatoPhone.getPhoto(gid, i);
										// The stored bytes are decoded and written back as JPEG at
										// quality 100 under the same name, so decodeFile below
										// finds a file.
										bitmapimage = BitmapFactory.decodeByteArray(photo, 0, photo.length);			
										try (FileOutputStream fos = new FileOutputStream(imageFile)) {
											bitmapimage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
											fos.flush();
										} catch (Exception e) {
											e.printStackTrace();
										}
										Log.e("ZDJECIE","NIE ISTNIALO");
									}

									BitmapFactory.Options options=new BitmapFactory.Options();
							        options.inSampleSize = 10;
							        
							        // Reads the file through the same folder and name as _path, at
							        // the same reduced sample factor used after a capture.
							        Bitmap myBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString() +folder+photoName, options);

							        switch(currentPictureNumber) {
									case 1:
										_image1.setVisibility(View.VISIBLE);
										_image1.setImageBitmap(myBitmap);
										description1.setText(pictureDescription);
										break;
									case 2:
										_image2.setVisibility(View.VISIBLE);
										_image2.setImageBitmap(myBitmap);
										description2.setText(pictureDescription);
										break;
									case 3:
										_image3.setVisibility(View.VISIBLE);
										_image3.setImageBitmap(myBitmap);
										description3.setText(pictureDescription);
										break;
									case 4:
										_image4.setVisibility(View.VISIBLE);
										_image4.setImageBitmap(myBitmap);
										description4.setText(pictureDescription);
										break;
							        }

								} 
								else {
									switch(i) {
									case 1:
										_image1.setVisibility(View.VISIBLE);
										_image1.setImageResource(R.drawable.emptyimage);
										description1.setText("");
										break;
									case 2:
										_image2.setVisibility(View.VISIBLE);
										_image2.setImageResource(R.drawable.emptyimage);
										description2.setText("");
										break;
									case 3:
										_image3.setVisibility(View.VISIBLE);
										_image3.setImageResource(R.drawable.emptyimage);
										description3.setText("");
										break;
									case 4:
										_image4.setVisibility(View.VISIBLE);
										_image4.setImageResource(R.drawable.emptyimage);
										description4.setText("");
										break;
							        }

									currentPictureNumber = i;
									imageList[currentPictureNumber-1] = "";
								}

							}
							catch(Exception e) {
								// Any failure in a slot ends the loop, so later slots keep their
								// previous images and descriptions.
								break;
							}
						}

					}
					else {
						Log.e("BRAK","ZDJECIA"+gid);
					}
					
				}catch(NumberFormatException e){
				}
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				// Cleared after one attempt, so later resumes do not reload from the database
				// again.
				nameValuePairs.add(new BasicNameValuePair("phoneCameraActivity", "false"));
				guidata.setData(nameValuePairs);
			}
		}
	}
	
	/**
	 * Launches the camera without choosing a slot, so it relies on currentPictureNumber already
	 * being 1 to 4.
	 */
	public class ButtonClickHandler implements View.OnClickListener {
		@Override
		public void onClick(View view) {
				startCameraActivity();
		}
	}

	@Override
	public void onClick(View v) {
		// Compares view identity with each slot; an unmatched view keeps the previous slot number
		// but still opens the camera.
		if(v == findViewById(R.id.imageToShow1)){
			currentPictureNumber = 1;
		}
		else if(v == findViewById(R.id.imageToShow2)){
			currentPictureNumber = 2;
		}
		else if(v == findViewById(R.id.imageToShow3)){
			currentPictureNumber = 3;
		}
		else if(v == findViewById(R.id.imageToShow4)){
			currentPictureNumber = 4;
		}
		startCameraActivity();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the connection opened in onCreate; saveGUIDatatoPhone uses the same handle and
		// must not be used after this.
		db.close();
	}

	@Override
	public void afterTextChanged(Editable s) {
	     // Fires after every edit of any of the four fields, pushing all four texts to guidata.
	     List<NameValuePair> nameValuePairs = prepareDescriptionsToSave();
	     guidata.setData(nameValuePairs);
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
