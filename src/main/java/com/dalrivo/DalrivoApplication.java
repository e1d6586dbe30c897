/*
 * Sets up the Parse client once per app process, using the application id, client key and server
 * address from string resources.
 */
package com.dalrivo;

import android.app.Application;

import com.parse.Parse;

/**
 * The app's start: connects the Parse client to the store's server named in the settings.
 */
public class DalrivoApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity, service or receiver of the app is
		// created, so their Parse calls find the client ready.
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_application_id))
				.clientKey(getString(R.string.parse_client_key))
				.server(getString(R.string.parse_server_url))
				.build());
	}
}
