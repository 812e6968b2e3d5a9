package net.torrario.avg.sakuranoreply_gp;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The choice view over the whole window. No choices are shown in these sources.
 */
public class TSelect extends android.view.View {
	private boolean visible;

	TSelect(Context context) {
		super(context);
		((Avg) context).addContentView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public boolean getVisible() {
		return visible;
	}
}
