/*
 * Supplies the cells of a four-column grid of signs for one design. Each cell shows the image file
 * that Utility.getImagePath names for the design and sign when that file exists, and the sign's
 * text otherwise. The cell height is fixed once in the constructor from the screen height and the
 * number of rows.
 */
package com.dalrivo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrivo.R;
import com.dalrivo.logic.utils.Utility;

import java.io.File;
import java.util.List;

/**
 * The grid's cells: each sign's drawn image in the design, or the sign itself while it is not
 * drawn. Cells take their height from the screen's, so that every row fits.
 */
public class DigitsGridAdapter extends BaseAdapter {

	// numColumns of the grid in digits_grid_layout
	private static final int COLUMNS = 4;

	private Context _context;
	private List<String> _signs;
	private String _designName;
	private int _cellHeight;

	public DigitsGridAdapter(Context context, List<String> signs, String designName, int screenHeight) {
		_context = context;
		_signs = signs;
		_designName = designName;
		// the rows share two thirds of the screen; the rest holds the bars and the header
		int rows = (signs.size() + COLUMNS - 1) / COLUMNS;
		_cellHeight = screenHeight * 2 / 3 / rows;
	}

	public String getDesignName() {
		return _designName;
	}

	@Override
	public int getCount() {
		return _signs.size();
	}

	@Override
	public Object getItem(int position) {
		return _signs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(_context).inflate(R.layout.digits_grid_item, parent, false);
		// The height is set on recycled views too, so every cell keeps _cellHeight.
		view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _cellHeight));

		String sign = _signs.get(position);
		File file = new File(Utility.getImagePath(_context, _designName, sign));
		// The bitmap is decoded from disk on every getView call. When there is no file, the image
		// is null, the ImageView is cleared, and the sign text is shown in its place.
		Bitmap image = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		((ImageView) view.findViewById(R.id.grid_item_image)).setImageBitmap(image);
		((TextView) view.findViewById(R.id.grid_item_sign)).setText(image == null ? sign : "");
		return view;
	}
}
