/*
 * Logging helpers where only loge writes, to Android's error log and only for non-null messages;
 * log, logd and logv discard input.
 */
package net.torrario.avg.sakuranoreply_gp;

import android.util.Log;

public class LogUtil {

	public static final void log(final String str) {
	}
	
	public static final void logd(final String tag, final String str) {
	}
	
	public static final void loge(final String tag, final String str) {
		if (null != str) {
			Log.e(tag, str);
		}
	}
	
	public static final void logv(final String tag, final String str) {
	}
}
