/*
 * Adapts a list of ActionSpinnerItem to a spinner, using the platform's simple spinner layouts.
 * Both the closed view and the drop-down rows go through getTitleView, which reuses or inflates a
 * TextView and puts the item's title in it. Positions double as item ids.
 */
package com.dalrivo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The action bar's design list: one line with the design's name a design.
 */
public class SpinnerNavigationAdapter extends BaseAdapter {

	private ArrayList<ActionSpinnerItem> _items;

	public SpinnerNavigationAdapter(Context context, ArrayList<ActionSpinnerItem> items) {
		_items = items;
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public Object getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The closed spinner uses the platform's simple_spinner_item layout.
		return getTitleView(android.R.layout.simple_spinner_item, position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down rows use simple_spinner_dropdown_item, so they differ from the closed view
		// only in layout.
		return getTitleView(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
	}

	// inflated with the action bar's own (themed) context, so the text suits the bar
	private View getTitleView(int layout, int position, View convertView, ViewGroup parent) {
		// A recycled view is cast straight to TextView; both platform layouts used here inflate to
		// a single TextView.
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
		view.setText(_items.get(position).getTitle());
		return view;
	}
}
