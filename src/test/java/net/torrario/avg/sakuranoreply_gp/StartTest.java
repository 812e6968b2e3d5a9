package net.torrario.avg.sakuranoreply_gp;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * The game starts on the title: canvas, wipe, message window, choices, site button and icons
	 * stacked in that order, and the title image on the canvas. The window goes to
	 * target/avg-start.png (the README's start command).
	 */
	@Test
	public void startsOnTheTitle() throws Exception {
		Avg avg = Game.start();
		Game.tick(5);

		ViewGroup content = avg.findViewById(android.R.id.content);
		assertSame(avg.tcanvas, content.getChildAt(0));
		assertSame(avg.tSelect, content.getChildAt(3));
		assertEquals(6, content.getChildCount());
		Button site = (Button) content.getChildAt(4);
		assertEquals(View.VISIBLE, site.getVisibility());
		assertEquals(Avg.PhaseTitle, avg.getPhase());
		// title: a pink box on a dark ground
		Bitmap screen = Game.screen(avg);
		assertTrue(Game.near(screen.getPixel(400, 240), 0xF096BE));
		assertTrue(Game.near(screen.getPixel(50, 50), 0x28143C));

		View window = avg.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/avg-start.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
