package net.torrario.avg.sakuranoreply_gp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * The title screen: the title image while Avg is in the title phase, and the site button that
 * opens the purchase dialog while the game is not bought.
 */
public class TTitleMenu {
	private Avg avg;
	private Bitmap image;
	private Button siteButton;

	TTitleMenu(Avg avg) {
		this.avg = avg;
		image = avg.tstorage.loadImage("title");

		siteButton = new Button(avg);
		siteButton.setText("購入");
		siteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TTitleMenu.this.avg.authentication.showPurchaseDialog();
			}
		});
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.TOP);
		param.leftMargin = avg.tScreenStatus.left + avg.tScreenStatus.surfaceWidth * 3 / 4;
		param.topMargin = avg.tScreenStatus.top + avg.tScreenStatus.surfaceHeight * 3 / 4;
		avg.addContentView(siteButton, param);
		siteButton.setVisibility(avg.authentication.bought ? View.INVISIBLE : View.VISIBLE);
	}

	public void render(Canvas canvas) {
		if (avg.getPhase() == Avg.PhaseTitle) {
			TF.DrawBitmap(canvas, image, 0, 0);
		}
	}

	public void siteButtonhide() {
		siteButton.setVisibility(View.INVISIBLE);
	}
}
