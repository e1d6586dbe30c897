/*
 * Previews the clock widget for the current time using the default design's digit images, and can
 * share that preview. onCreate fills up to six image views from image paths returned by Utility,
 * in either 24-hour or 12-hour form, then sets the layout background from the
 * "color_list_preference" value. The share item renders the preview layout to a bitmap and stores
 * it as "share.png" in private storage. It then registers that path with the media store and
 * offers the resulting URI to a send chooser. onDestroy calls Utility.deleteShareImage, and the
 * start and stop callbacks report the activity to EasyTracker.
 */
package com.dalrivo.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalrivo.R;
import com.dalrivo.logic.utils.Utility;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is the activity for previewing the widget
 */
public class PreviewActivity extends ActionBarActivity {
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
        setContentView(R.layout.widget24preview);
        
        
        
        ArrayList<String> digitsPaths;
        
        
        ImageView hour1 = (ImageView) (findViewById(R.id.ImageHour));
        ImageView hour2 = (ImageView) (findViewById(R.id.imageHour2));
        ImageView min1 = (ImageView) (findViewById(R.id.ImageMinutes));
        ImageView min2 = (ImageView) (findViewById(R.id.ImageMinutes2));
        ImageView dotaim = (ImageView) (findViewById(R.id.imageDotaim));
        ImageView ampm = (ImageView) (findViewById(R.id.Image_ampm));                    
        
        String designName = Utility.getDefaultDesignName(getApplicationContext());
        HashMap<Integer, Integer> time = Utility.getCurrentHour();
		
		// set clock display by preference
        if (Utility.is24clock(getApplicationContext())){
        	// The 24-hour lookup takes the design name and the time map, while the 12-hour lookup
        	// below takes only a context. Indices 0 to 4 are read here, so a list shorter than
        	// five throws IndexOutOfBoundsException.
        	digitsPaths = Utility.get24DigitsPaths(getBaseContext(), designName, time);
	        hour1.setImageURI(Uri.parse((digitsPaths.get(0)))); 					// hour - tens
	        hour2.setImageURI(Uri.parse((digitsPaths.get(1)))); 					// hour - units
	        min1.setImageURI(Uri.parse((digitsPaths.get(2)))); 						// minutes - tens
	        min2.setImageURI(Uri.parse((digitsPaths.get(3)))); 						// minutes - units
	        dotaim.setImageURI(Uri.parse((digitsPaths.get(4)))); 					// use the paths map to change images  
	    	ampm.setVisibility(View.GONE); 											// Hide A.M / P.M
        }
       
        else {	
        																			// show 12 hours instead
        	digitsPaths = Utility.get12DigitsPaths(getApplicationContext());
        	ampm.setVisibility(View.VISIBLE); 										// show A.M / P.M
        	// A six-entry list includes an hour tens digit. Any other size is read as five
        	// entries: each index shifts down by one, index 4 becomes the am/pm image, and the
        	// tens view is hidden.
        	if(digitsPaths.size() == 6){
        		hour1.setVisibility(View.VISIBLE);
	        	hour1.setImageURI(Uri.parse((digitsPaths.get(0)))); 				// hour - tens
		        hour2.setImageURI(Uri.parse((digitsPaths.get(1)))); 				// hour - units
		        min1.setImageURI(Uri.parse((digitsPaths.get(2)))); 					// minutes - tens
		        min2.setImageURI(Uri.parse((digitsPaths.get(3)))); 					// minutes - units
		        dotaim.setImageURI(Uri.parse((digitsPaths.get(4)))); 				// use the paths map to change images
		        ampm.setImageURI(Uri.parse(digitsPaths.get(5)));					// use the paths map to change images 	
        	}
        	else{
        		hour1.setVisibility(View.GONE);
	        	 		hour2.setImageURI(Uri.parse((digitsPaths.get(0)))); 	// hour - units
				        min1.setImageURI(Uri.parse((digitsPaths.get(1)))); 		// minutes - tens
				        min2.setImageURI(Uri.parse((digitsPaths.get(2)))); 		// minutes - units
				        dotaim.setImageURI(Uri.parse((digitsPaths.get(3)))); 	// use the paths map to change images
				        ampm.setImageURI(Uri.parse(digitsPaths.get(4)));		// use the paths map to change images 
	        	 }
          }
        
        //background colors option
        String choice = PreferenceManager.getDefaultSharedPreferences(this).getString("color_list_preference","1");
        // When no choice is stored, the default "1" selects the blue shape in setViewBackground.
        RelativeLayout lin = (RelativeLayout)findViewById(R.id.widget24PrevLayout);
        setViewBackground(lin,choice);
	}
	
	
	@Override
	public void onStart() {
		super.onStart();

		// Each activityStart here is paired with the activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onDestroy() {
			// delete the temp share file
			Utility.deleteShareImage(getApplicationContext());
			super.onDestroy();
	}

	public void share(){
		View v = findViewById(R.id.widget24PrevLayout);
		
		Bitmap bitmap = Utility.getBitmapFromView(v);
		
		// The file name must match the "/share.png" suffix appended to getFilesDir below, or the
		// media store entry points at a different file.
		Utility.storeBitmapToPrivateStorage(bitmap, "share.png", this, true, false);
		
		
		String path = getFilesDir().toString();
		 path += "/share.png";

		
		ContentValues values = new ContentValues(2);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg" );
		values.put(MediaStore.Images.Media.DATA, path );
		try{
			// The content URI from the media store is what the receiving app gets as EXTRA_STREAM.
			// Any exception from the insert or from starting the chooser is caught and shown as a
			// cant_share toast.
			Uri contentUriFile = this.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
			Intent intent = new Intent(android.content.Intent.ACTION_SEND); 
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_STREAM, contentUriFile);
			startActivity(Intent.createChooser(intent, "title"));
			} catch(Exception e){
				Toast.makeText(getApplicationContext(),getString(R.string.cant_share), Toast.LENGTH_SHORT).show();
				}

	}
	
	//share
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sharemenu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	//background colors option
	private void setViewBackground(RelativeLayout layout, String choice) {
		// Integer.valueOf throws NumberFormatException on non-numeric text. Numbers outside 1 to 6
		// match no case, so the layout keeps its existing background.
		int chosen = Integer.valueOf(choice);
		switch(chosen){
			case 1 : {
				layout.setBackgroundResource(R.drawable.widget_shape_blue);
				break;
			}
			case 2 : {
				layout.setBackgroundResource(R.drawable.widget_shape_black);
				break;
			}
			case 3 : {
				layout.setBackgroundResource(R.drawable.widget_shape_whitish);
				break;
			}
			case 4 : {
				layout.setBackgroundResource(R.drawable.widget_shape_green);
				break;
			}
			case 5 : {
				layout.setBackgroundResource(R.drawable.widget_shape_transparent);
				break;
			}
			case 6 : {
				layout.setBackgroundResource(R.drawable.widget_shape_full_transparent);
				break;
			}
			
		}
	}
	
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) { 
	        //Handle item selection
	        switch (item.getItemId()) {
	            case R.id.action_share:
	                share();
	                break;
	            default:
	                break;
	        }
	 
	        // True is returned for every item, including unmatched ones, so the superclass never
	        // handles menu selections here.
	        return true;
	    }
	 
	 }
