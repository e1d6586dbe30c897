/*
 * Clears Parse's static plugin registries so each test can initialize again, and shortens the
 * first retry delay of failed requests.
 */
package com.parse;

/**
 * For tests: Parse's client is process-wide, while Robolectric starts the app anew for each test.
 */
public class ParseTestReset {

	public static void reset() {
		ParsePlugins.reset();
		ParseCorePlugins.getInstance().reset();
		ParseRequest.setDefaultInitialRetryDelay(50); // a failed request's retries take seconds, not half a minute
	}
}
