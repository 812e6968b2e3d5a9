package net.torrario.avg.sakuranoreply_gp;

import android.view.KeyEvent;

/**
 * The key or tap waiting to be taken by the tick. A tap counts as the centre key.
 */
public class TKey {
	private int keyCode;
	private boolean tapped;

	public void tap() {
		tapped = true;
	}

	public void setKeyCode(int keyCode) {
		this.keyCode = keyCode;
	}

	public int getKeyCode() {
		return tapped ? KeyEvent.KEYCODE_DPAD_CENTER : keyCode;
	}

	public void clearKeyCode() {
		keyCode = 0;
	}

	public void clear() {
		tapped = false;
	}
}
