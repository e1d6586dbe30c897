/*
 * Card adapter that keeps the store's drawing objects next to the cards built from them, plus an
 * initially empty list of downloaded names that callers fill through getDownloadedNames.
 */
package com.dalrivo.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.parse.ParseObject;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class StorePreviewGridAdapter extends CardArrayAdapter {

	List<ParseObject> _storeObjects;

	Context context;
	ProgressDialog _progressDialog;
	byte[] _data;

	String _facebookId;
	String _username;
	List<Card> _cards;

	List<String> _downloadedNames;

	public StorePreviewGridAdapter(Context context,
			List<ParseObject> storeObjects, String facebookId, String userName,
			List<Card> cards) {
		super(context, cards);
		this.context = context;
		_storeObjects = storeObjects;
		_downloadedNames = new ArrayList<String>();
		_facebookId = facebookId;
		_username = userName;
		_cards = cards;
	}

	public void addCards(ArrayList<Card> cards, List<ParseObject> parseObjects) {
		_storeObjects.addAll(parseObjects);
		this.addAll(cards);
	}

	@Override
	public int getCount() {
		return _storeObjects != null ? _storeObjects.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		return super.getView(position, convertView, parent);
	}

	public List<String> getDownloadedNames() {
		return _downloadedNames;
	}
}
