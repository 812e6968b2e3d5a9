package net.torrario.avg.sakuranoreply_gp;

import android.graphics.Canvas;

/**
 * The staff roll. Nothing in these sources opens it, so it draws nothing.
 */
public class TStaffRoll {
	/**
	 * Returns true while the roll needs the screen redrawn.
	 */
	public boolean render(Canvas canvas) {
		return false;
	}
}
