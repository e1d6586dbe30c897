/*
 * Subclasses the application so that the Parse client is reset before each test's application
 * start.
 */
package com.dalrivo;

import com.parse.ParseTestReset;

/**
 * Robolectric's Application for tests: it makes a new Application for each test in one process,
 * while Parse's client is process-wide, so the client is reset before the app's own start runs.
 */
public class TestDalrivoApplication extends DalrivoApplication {

	@Override
	public void onCreate() {
		ParseTestReset.reset();
		super.onCreate();
	}
}
