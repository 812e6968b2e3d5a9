package net.torrario.avg.sakuranoreply_gp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the real Avg under Robolectric: start, ticks, taps and what the screen shows.
 */
class Game {
	static Avg start() {
		return Robolectric.buildActivity(Avg.class).setup().get();
	}

	/** Lets n ticks of 100 ms run. */
	static void tick(int n) {
		ShadowLooper.idleMainLooper(100L * n, TimeUnit.MILLISECONDS);
	}

	/** Leaves the title for the script phase and shows the layers as they are. */
	static void scene(Avg avg) {
		avg.setInitScriptTick();
		avg.tcanvas.setWipe(1, null, 0L);
		tick(1);
	}

	static void tap(Avg avg) {
		long now = SystemClock.uptimeMillis();
		avg.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		avg.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** The site button: the fifth view of the content, after the choices. */
	static View siteButton(Avg avg) {
		return ((ViewGroup) avg.findViewById(android.R.id.content)).getChildAt(4);
	}

	/** The canvas as its view draws it. */
	static Bitmap screen(Avg avg) {
		Bitmap bitmap = Bitmap.createBitmap(avg.tScreenStatus.canvasWidth, avg.tScreenStatus.canvasHeight, Bitmap.Config.ARGB_8888);
		avg.tcanvas.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The message window's view as the screenshots take it. */
	static Bitmap message(Avg avg) {
		Bitmap bitmap = Bitmap.createBitmap(avg.tScreenStatus.canvasWidth, avg.tScreenStatus.canvasHeight, Bitmap.Config.ARGB_8888);
		avg.tMessage.renderMessageView(new Canvas(bitmap));
		return bitmap;
	}

	/** Pixels in the box whose colour is within 40 of rgb on each channel. */
	static int count(Bitmap bitmap, int left, int top, int right, int bottom, int rgb) {
		int n = 0;
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				if (near(bitmap.getPixel(x, y), rgb)) n++;
			}
		}
		return n;
	}

	static boolean near(int pixel, int rgb) {
		return Color.alpha(pixel) > 0 && Math.abs(Color.red(pixel) - Color.red(rgb)) < 40 && Math.abs(Color.green(pixel) - Color.green(rgb)) < 40
				&& Math.abs(Color.blue(pixel) - Color.blue(rgb)) < 40;
	}
}
