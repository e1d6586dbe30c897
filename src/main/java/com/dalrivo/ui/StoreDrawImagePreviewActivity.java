/*
 * Shows a full-screen preview of a drawing whose name and image bytes arrive as intent extras
 * under DRAW_NAME and DRAW_IMAGE, with the name used as the action bar title.
 */
package com.dalrivo.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalrivo.R;

public class StoreDrawImagePreviewActivity extends ActionBarActivity {
	ImageView _previewImage;
	public static final String DRAW_IMAGE = "drawImage";
	public static final String DRAW_NAME = "drawName";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_previews_image);
		_previewImage = (ImageView) findViewById(R.id.preview_image);
		String drawName = getIntent().getExtras().getString(DRAW_NAME);
		getSupportActionBar().setTitle(drawName);
		
		try {
			byte[] data = getIntent().getExtras().getByteArray(DRAW_IMAGE);
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			_previewImage.setImageBitmap(bmp);
		} catch (OutOfMemoryError e) {
			Toast.makeText(getBaseContext(), R.string.loading_prev_err, Toast.LENGTH_LONG).show();
			finish();
		}
	}
}
