/*
 * Renders a DigitView into a fixed 200 by 300 bitmap, turns every pixel of the background colour
 * transparent, and saves the result as the sign's PNG in the design folder. The view is scaled to
 * fit and centred before drawing.
 */
package com.dalrivo.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.dalrivo.R;
import com.dalrivo.logic.utils.Utility;
import com.dalrivo.ui.DigitView;

import java.io.File;

/**
 * Writes the drawn sign as the image file of its design, at the size the app draws. The
 * background colour (the eraser too) becomes transparent, so the widget background shows
 * through; a white the user picked is -2, not the background's -1, so it stays.
 */
public class PicturedClock implements DrawHandle {

	private String _designName;
	private String _sign;

	public PicturedClock(String designName, String sign) {
		_designName = designName;
		_sign = sign;
	}

	@Override
	public void drawFinished(DigitView dv, Context context) {
		int w = Utility.DIGIT_IMAGE_WIDTH, h = Utility.DIGIT_IMAGE_HEIGHT;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		int background = context.getResources().getInteger(R.integer.background_color);
		canvas.drawColor(background);
		// A view that has not been laid out has zero size; then nothing is drawn and the saved
		// image is fully transparent.
		if (dv.getWidth() > 0 && dv.getHeight() > 0) {
			// keep the proportions, centred
			float scale = Math.min((float)w / dv.getWidth(), (float)h / dv.getHeight());
			canvas.translate((w - dv.getWidth() * scale) / 2, (h - dv.getHeight() * scale) / 2);
			canvas.scale(scale, scale);
			dv.draw(canvas);
		}
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		// Only exact matches with the background become transparent; anti-aliased edge pixels that
		// mix stroke and background keep their colour.
		for (int i = 0; i < pixels.length; i++)
			if (pixels[i] == background)
				pixels[i] = Color.TRANSPARENT;
		bmp.setPixels(pixels, 0, w, 0, 0, w, h);

		File file = new File(Utility.getImagePath(context, _designName, _sign));
		file.getParentFile().mkdirs();
		Utility.saveBitmap(bmp, file, Bitmap.CompressFormat.PNG);
		// Recycled once saved, since the bitmap is not used again.
		bmp.recycle();
	}
}
