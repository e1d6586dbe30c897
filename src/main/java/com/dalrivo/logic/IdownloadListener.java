/*
 * Lets a card report download start, end and failure, send the user to buy credit, and read the
 * user's records and the object ids of their draws.
 */
package com.dalrivo.logic;

import com.parse.ParseObject;

import java.util.List;

/**
 * What a store card asks of its screen while it downloads a draw.
 */
public interface IdownloadListener {

	void onStartDownload();

	void onDownloadFinished();

	void downloadFaildMessage();

	void buyCredit();

	boolean showDownloadRange();

	String getFacebookId();

	ParseObject getCurrentUser();

	ParseObject getUserData();

	List<String> getMyDrawsObjectIds();
}
