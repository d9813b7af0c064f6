/*
 * Forwards debug, warning and error messages to android.util.Log only while Config.DEBUG is true;
 * otherwise each call does nothing.
 */
package com.brarovex.ifp.ezwrite_cloud;

import android.util.Log;

public class EzLog {

	public static void d(final String tag, final String log) {
		if (Config.DEBUG) {
			Log.d(tag, log);
		}
	}

	public static void w(final String tag, final String log, Exception e) {
		if (Config.DEBUG) {
			Log.w(tag, log, e);
		}
	}

	public static void e(final String tag, final String log, Exception e) {
		if (Config.DEBUG) {
			Log.e(tag, log, e);
		}
	}
}
