/*
 * Holds the title of one entry in the design list.
 */
package com.dalrivo.ui;

/**
 * One design in the action bar's design list.
 */
public class ActionSpinnerItem {

	private String _title;

	public ActionSpinnerItem(String title) {
		_title = title;
	}

	public String getTitle() {
		return _title;
	}
}
