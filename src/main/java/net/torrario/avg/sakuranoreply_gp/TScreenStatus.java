package net.torrario.avg.sakuranoreply_gp;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The game draws on a fixed 800x480 canvas. The surface is that canvas scaled by magnification to
 * fit the display, and left/top centre it.
 */
public class TScreenStatus {
	public int canvasWidth = 800;
	public int canvasHeight = 480;
	public float magnification;
	public int surfaceWidth;
	public int surfaceHeight;
	public int left;
	public int top;

	TScreenStatus(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		magnification = Math.min((float) metrics.widthPixels / canvasWidth, (float) metrics.heightPixels / canvasHeight);
		surfaceWidth = (int) (canvasWidth * magnification);
		surfaceHeight = (int) (canvasHeight * magnification);
		left = (metrics.widthPixels - surfaceWidth) / 2;
		top = (metrics.heightPixels - surfaceHeight) / 2;
	}
}
