// Stand-in for the colorpicker library's ColorPickerSwatch (com.fourmob.colorpicker): one round colour swatch.
package com.fourmob.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ColorPickerSwatch extends View {

	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mColor;
	private final boolean mChecked;

	/**
	 * This stub draws a plain circle and marks the chosen colour with a ring, while the library's
	 * swatch shows a check-mark image instead.
	 */
	public ColorPickerSwatch(Context context, final int color, boolean checked, final OnColorSelectedListener listener) {
		super(context);
		mColor = color;
		mChecked = checked;
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onColorSelected(color);
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.min(getWidth(), getHeight()) / 2f, cx = getWidth() / 2f, cy = getHeight() / 2f;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.GRAY);	// outline, so a colour like the background still shows
		canvas.drawCircle(cx, cy, r, mPaint);
		mPaint.setColor(mColor);
		canvas.drawCircle(cx, cy, r - 1, mPaint);
		if (mChecked) {	// the selected colour gets a ring
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(r / 6);
			mPaint.setColor(Color.luminance(mColor) > 0.5f ? Color.BLACK : Color.WHITE);
			canvas.drawCircle(cx, cy, r / 2, mPaint);
		}
	}
}
