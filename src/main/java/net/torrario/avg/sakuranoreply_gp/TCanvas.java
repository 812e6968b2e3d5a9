package net.torrario.avg.sakuranoreply_gp;

import android.graphics.Typeface;

public class TCanvas {
	/** Kindle devices draw text one descent lower. */
	public static boolean kindle = false;

	public static String getFontFamily() {
		return "sans-serif";
	}

	public static int getFontStyle() {
		return Typeface.NORMAL;
	}
}
