package net.torrario.avg.sakuranoreply_gp;

import android.graphics.Canvas;

/**
 * The map screen. Nothing in these sources opens it, so it draws nothing.
 */
public class TMap {
	public void render(Canvas canvas) {
	}
}
