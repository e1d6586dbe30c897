/*
 * Routes debug output through one place; every call goes straight to android.util.Log.d with the
 * same tag and message.
 */
package com.dalrivo.logic.utils;

/**
 * The app's log: hands on to android's log.
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
