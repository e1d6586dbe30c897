// Stand-in for the colorpicker library's ColorPickerDialog (com.fourmob.colorpicker): a dialog of colour swatches.
package com.fourmob.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.LinearLayout;

/**
 * Lays out the colours stored by initialize in an AlertDialog, as rows of columns swatches each; a
 * tapped swatch calls onColorSelected, which passes the colour to the listener and then dismisses
 * the dialog.
 */
public class ColorPickerDialog extends DialogFragment implements ColorPickerSwatch.OnColorSelectedListener {

	private static final int SIZE_LARGE = 1;	// size 1 gives large swatches

	private ColorPickerSwatch.OnColorSelectedListener mListener;

	/** Keeps the choices in the arguments, so a restored dialog shows them again. */
	public void initialize(int titleResId, int[] colors, int selectedColor, int columns, int size) {
		Bundle args = new Bundle();
		args.putInt("title", titleResId);
		args.putIntArray("colors", colors);
		args.putInt("selected", selectedColor);
		args.putInt("columns", columns);
		args.putInt("size", size);
		setArguments(args);
	}

	public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
		mListener = listener;
	}

	@Override
	public void onColorSelected(int color) {
		if (mListener != null)
			mListener.onColorSelected(color);
		dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		int[] colors = args.getIntArray("colors") != null ? args.getIntArray("colors") : new int[0];
		int columns = Math.max(1, args.getInt("columns", 4));
		float density = getResources().getDisplayMetrics().density;
		int side = (int) (density * (args.getInt("size") == SIZE_LARGE ? 64 : 48)), margin = (int) (4 * density);
		LinearLayout grid = new LinearLayout(getActivity());
		grid.setOrientation(LinearLayout.VERTICAL);
		grid.setPadding(4 * margin, 4 * margin, 4 * margin, 4 * margin);
		LinearLayout row = null;
		for (int i = 0; i < colors.length; i++) {
			if (i % columns == 0) {
				row = new LinearLayout(getActivity());
				grid.addView(row);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(side, side);
			lp.setMargins(margin, margin, margin, margin);
			row.addView(new ColorPickerSwatch(getActivity(), colors[i], colors[i] == args.getInt("selected"), this), lp);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(grid);
		if (args.getInt("title") != 0)
			builder.setTitle(args.getInt("title"));
		return builder.create();
	}
}
