package net.torrario.avg.sakuranoreply_gp;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class TF {
	/**
	 * Draws the bitmap with its top left at x, y. A null bitmap draws nothing.
	 */
	public static void DrawBitmap(Canvas canvas, Bitmap bitmap, int x, int y) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, x, y, null);
		}
	}
}
