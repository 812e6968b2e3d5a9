package net.torrario.avg.sakuranoreply_gp;

import android.graphics.Canvas;

/**
 * The general map screen. Nothing in these sources opens it, so it draws nothing.
 */
public class TGeneralMap {
	public void render(Canvas canvas) {
	}
}
