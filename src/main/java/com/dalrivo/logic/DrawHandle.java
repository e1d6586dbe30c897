/*
 * Callback on saving a drawing: PicturedClock writes the image, LoadAndSaveExistingDraw the
 * strokes.
 */
package com.dalrivo.logic;

import android.content.Context;

import com.dalrivo.ui.DigitView;

/**
 * Told when the user saves a drawing.
 */
public interface DrawHandle {
	void drawFinished(DigitView dv, Context context);
}
