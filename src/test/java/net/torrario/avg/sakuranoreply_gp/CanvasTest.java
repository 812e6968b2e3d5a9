/*
 * Robolectric tests that drive the real Avg through Game. Each test sets canvas layers, lets ticks
 * run on the main looper, and reads pixels back from the canvas with Game.screen. Colours are
 * compared with Game.near's per-channel tolerance. Positions are on the fixed 800x480 canvas. The
 * 64x32 icon images placed at the centre span x 368 to 431 and y 224 to 255, which is where most
 * expected coordinates below come from.
 */
package net.torrario.avg.sakuranoreply_gp;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CanvasTest {
	private static final int Red = 0xffc83232;
	private static final int Blue = 0xff3232c8;
	/**
	 * These four carry no alpha byte. near checks only the RGB channels and that the pixel is not
	 * fully transparent.
	 */
	private static final int Auto = 0x28AA46;   // icon_auto, 64x32
	private static final int Skip = 0xE66E14;   // icon_skip, 64x32
	private static final int Body = 0x3C5AC8;
	private static final int Arm = 0x3CAA5A;
	private static final int Face = 0xFAC8AA;
	private Avg avg;

	@Before
	public void start() {
		// Each test starts from a fresh activity that has left the title for the script phase.
		avg = Game.start();
		Game.scene(avg);
	}

	private void show() {
		// Layer changes appear on the screen only after a wipe and a tick, so every check of a new
		// state goes through here.
		avg.tcanvas.setWipe(1, null, 0L);
		Game.tick(1);
	}

	/** The first x in row y that shows the colour, or -1. */
	private int left(int y, int rgb) {
		Bitmap screen = Game.screen(avg);
		for (int x = 0; x < screen.getWidth(); x++) {
			if (Game.near(screen.getPixel(x, y), rgb)) return x;
		}
		return -1;
	}

	@Test
	public void backgroundAndCGsAreDrawnByPriority() {
		avg.tcanvas.loadBGColor(Blue);
		avg.tcanvas.loadCGImage(0, "icon_auto");
		avg.tcanvas.loadCGImage(1, "icon_skip");
		avg.tcanvas.setCGPos(1, 16, 0);
		show();
		Bitmap screen = Game.screen(avg);
		// CG 1, moved 16 right, spans x 384 to 447. x 420 therefore lies in both icons and x 440
		// only in CG 1, and x 50 shows only the background.
		assertTrue(Game.near(screen.getPixel(50, 50), Blue));
		// CG 0 has the lower priority value, so it lies on top
		assertTrue(Game.near(screen.getPixel(420, 240), Auto));
		assertTrue(Game.near(screen.getPixel(440, 240), Skip));

		// With priority value 10, CG 0 now ranks below CG 1 at the overlap.
		avg.tcanvas.setCGPriority(0, 10);
		show();
		assertTrue(Game.near(Game.screen(avg).getPixel(420, 240), Skip));
	}

	@Test
	public void spriteIsComposedFromItsParts() {
		avg.tcanvas.loadBGColor(0xff000000);
		avg.tcanvas.loadCGImage(0, "00,0,uniform,a,smile");
		show();
		Bitmap screen = Game.screen(avg);
		// box 160x480 symmetric about the base centre: body 340-460, arm 440-480, face 360-440
		assertTrue(Game.near(screen.getPixel(400, 300), Body));
		assertTrue(Game.near(screen.getPixel(450, 250), Arm));
		assertTrue(Game.near(screen.getPixel(400, 130), Face));
		assertTrue(Game.near(screen.getPixel(400, 100), Face));
		// x 335 lies just left of the body's start at 340.
		assertFalse(Game.near(screen.getPixel(335, 300), Body));

		// a face that the layer file lacks adds no part
		TCanvasGamma.ChrInfo info = avg.tcanvas.chrInfo[0];
		// This entry names an image the layer file lacks. The sprite then keeps its body and has
		// no face part.
		info.face.add(info.new Face("wink", "wink"));
		avg.tcanvas.loadCGImage(0, "00,0,uniform,a,wink");
		show();
		screen = Game.screen(avg);
		assertTrue(Game.near(screen.getPixel(400, 300), Body));
		assertFalse(Game.near(screen.getPixel(400, 130), Face));

		// the window's face: the face parts alone, at FaceX/FaceY
		avg.tMessage.meswin.setFaceWindow("00,0,,,smile");
		avg.tMessage.meswin.setString("かお");
		Game.tick(1);
		Bitmap window = Game.message(avg);
		assertTrue(Game.near(window.getPixel(70, 390), Face));
		assertEquals(0, Game.count(window, 0, 0, 800, 480, Body));
	}

	/** icon_auto in the middle, icon_skip 100 below it, on black. */
	private void twoIcons() {
		avg.tcanvas.loadBGColor(0xff000000);
		avg.tcanvas.loadCGImage(0, "icon_auto");
		avg.tcanvas.loadCGImage(1, "icon_skip");
		// CG 1 now sits 100 lower, so row 340 crosses it while row 240 crosses CG 0.
		avg.tcanvas.setCGPos(1, 0, 100);
		show();
	}

	@Test
	public void movesFadesAndZoomsRunToTheirEnd() {
		twoIcons();
		// At 500 ms the move is halfway, so 368 + 50 = 418. The zoom is at 1.5, giving a width of
		// 96 and a left edge of 400 - 48 = 352, which is 368 - 16. The tolerance of 2 absorbs tick
		// timing. After 1100 ms both have ended exactly: 468, and 400 - 64 = 336.
		avg.tcanvas.setCGMove(0, 100, 0, 1000, false);
		avg.tcanvas.setCGZoom(1, 2.0f, 1000, false);
		Game.tick(5);
		assertEquals(368 + 50, left(240, Auto), 2);
		assertEquals(368 - 16, left(340, Skip), 2);
		Game.tick(6);
		assertEquals(368 + 100, left(240, Auto));
		assertEquals(368 - 32, left(340, Skip));

		avg.tcanvas.setCGAlpha(0, 0, 1000, false);
		Game.tick(5);
		int half = Game.screen(avg).getPixel(500, 240);
		assertFalse(Game.near(half, Auto));
		// At half alpha over black, each channel of the auto colour is halved: 28 AA 46 becomes 14
		// 55 23. x 500 lies inside CG 0 after its move to 468 to 531.
		assertTrue(Game.near(half, 0x145523));
		Game.tick(6);
		assertEquals(-1, left(240, Auto));
	}

	@Test
	public void armedTweensStartTogetherAndSkipEndsThem() {
		twoIcons();
		// The true flag arms a move so that it waits for animationstart. The unarmed background
		// move keeps frames being drawn meanwhile, which shows that the armed layers stay put.
		avg.tcanvas.setCGMove(0, 100, 0, 1000, true);
		avg.tcanvas.setCGMove(1, -100, 100, 1000, true);
		// frames drawn for a running tween before the start keep the armed layers where they are
		avg.tcanvas.setBGMove(0, 0, 1000, false);
		Game.tick(5);
		assertEquals(368, left(240, Auto));
		assertEquals(368, left(340, Skip));
		avg.tcanvas.animationstart(SystemClock.uptimeMillis());
		Game.tick(5);
		assertEquals(368 + 50, left(240, Auto), 2);
		assertEquals(368 - 50, left(340, Skip), 2);

		// With skip set, one tick ends the running moves at their end positions.
		avg.skipFlag = true;
		Game.tick(1);
		assertFalse(avg.tcanvas.isCGMove(0));
		assertEquals(368 + 100, left(240, Auto));
		assertEquals(368 - 100, left(340, Skip));
	}

	@Test
	public void everyTransitionEndsOnTheNewFrame() {
		int[] modes = { 1, 2, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 27, 28 };
		for (int mode : modes) {
			avg.tcanvas.loadBGColor(Red);
			show();
			avg.tcanvas.loadBGColor(Blue);
			// Modes 27 and 28 need a mask image, and the other modes take none.
			avg.tcanvas.setWipe(mode, mode >= 27 && mode <= 28 ? "maskcircleout" : null, 500L);
			Game.tick(1);
			if (mode >= 5 && mode <= 18) {
				// the blinds, wipes and shutters show the old frame in part
				assertTrue("mode " + mode, Game.count(Game.screen(avg), 0, 0, 800, 480, Red) > 0);
			}
			// At most 200 ticks, that is 20 s, so a wipe that never ends fails the assertion
			// instead of hanging the test.
			for (int i = 0; i < 200 && avg.tcanvas.isWipe(); i++) {
				Game.tick(1);
			}
			assertFalse("mode " + mode, avg.tcanvas.isWipe());
			Bitmap screen = Game.screen(avg);
			assertEquals("mode " + mode, 800 * 480, Game.count(screen, 0, 0, 800, 480, Blue));
			// After every mode the overlay view must be hidden again, not merely transparent.
			assertEquals("mode " + mode, View.INVISIBLE, wipeView().getVisibility());
		}
	}

	@Test
	public void shakeOffsetsTheFrameAndSettles() {
		avg.tcanvas.setWipeShake(1, 8, 17);
		avg.tcanvas.loadBGColor(Red);
		show();
		for (int mode = 29; mode <= 31; mode++) {
			avg.tcanvas.setWipe(mode, null, 0L);
			Game.tick(1);
			// the image moves by 8 and black fills the uncovered border
			assertEquals("mode " + mode, 800 * 480 - 8 * (mode == 29 ? 800 + 480 - 8 : mode == 30 ? 800 : 480),
					Game.count(Game.screen(avg), 0, 0, 800, 480, Red));
			Game.tick(20);
			assertFalse(avg.tcanvas.isWipe());
			assertEquals("mode " + mode, 800 * 480, Game.count(Game.screen(avg), 0, 0, 800, 480, Red));
		}
	}

	private View wipeView() {
		// Index 1 depends on the order in which Avg's constructors add views to the content.
		return ((ViewGroup) avg.findViewById(android.R.id.content)).getChildAt(1);
	}

	@Test
	public void maskAndDissolveFadeTheOldFrameOverTheNew() {
		avg.tcanvas.loadBGColor(Red);
		show();
		avg.tcanvas.loadBGColor(Blue);
		// This is a dissolve with no time given. The overlay view must be shown while it runs and
		// hidden after it ends.
		avg.tcanvas.setWipe(2, null, 0L);
		Game.tick(4);
		assertEquals(View.VISIBLE, wipeView().getVisibility());
		Game.tick(5);
		assertEquals(View.INVISIBLE, wipeView().getVisibility());

		// circle in: the mask's dark outside clears first, the old frame stays inside the circle
		avg.tcanvas.loadBGColor(Red);
		avg.tcanvas.setWipe(19, null, 0L);
		Game.tick(8);
		Bitmap overlay = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		wipeView().draw(new Canvas(overlay));
		assertTrue(Game.near(overlay.getPixel(400, 240), Blue));
		// A fully transparent corner means the overlay no longer covers the new frame there.
		assertEquals(0, overlay.getPixel(20, 20) >>> 24);
	}

	@Test
	public void effectsOffOrSkipMakeEveryTransitionInstant() {
		// This is the same preferences file that GlobalData reads, so the change takes effect at
		// the next wipe.
		avg.getSharedPreferences("global", 0).edit().putBoolean("EffectMode", false).commit();
		avg.tcanvas.loadBGColor(Red);
		show();
		avg.tcanvas.loadBGColor(Blue);
		avg.tcanvas.setWipe(9, null, 0L);
		Game.tick(1);
		assertFalse(avg.tcanvas.isWipe());
		assertEquals(800 * 480, Game.count(Game.screen(avg), 0, 0, 800, 480, Blue));

		avg.getSharedPreferences("global", 0).edit().putBoolean("EffectMode", true).commit();
		avg.skipFlag = true;
		avg.tcanvas.loadBGColor(Red);
		avg.tcanvas.setWipe(2, null, 0L);
		Game.tick(1);
		assertFalse(avg.tcanvas.isWipe());
		assertEquals(800 * 480, Game.count(Game.screen(avg), 0, 0, 800, 480, Red));
	}

	@Test
	public void backgroundScrollsToItsEdgeAndBack() throws Exception {
		// The image is 80 pixels taller than the canvas, so a y of -80 puts its bottom edge on the
		// canvas bottom.
		Bitmap tall = Bitmap.createBitmap(800, 560, Bitmap.Config.ARGB_8888);
		tall.eraseColor(Blue);
		FileOutputStream out = new FileOutputStream(new java.io.File(avg.getFilesDir(), "tall"));
		tall.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		avg.tcanvas.loadBGImage("tall");
		avg.tcanvas.setBGPos(0, 40);
		avg.tcanvas.setScrollPitch(8);
		show();
		avg.tcanvas.setWipe(23, null, 0L);
		Game.tick(5);
		assertTrue(avg.tcanvas.isWipe());
		Game.tick(11);
		assertFalse(avg.tcanvas.isWipe());
		// Mode 23 scrolls to that bottom edge, and mode 24 below returns to 0. At a pitch of 8,
		// the 80 pixels back take at least 10 steps, which the 12 ticks allow.
		assertEquals(-80, avg.localdata.image[0].getY());

		avg.tcanvas.setWipe(24, null, 0L);
		Game.tick(12);
		assertFalse(avg.tcanvas.isWipe());
		assertEquals(0, avg.localdata.image[0].getY());
	}

	@Test
	public void overlayTextsAreDrawn() {
		avg.tcanvas.loadBGColor(0xff000000);
		avg.tcanvas.addStringArray("テキスト", 24, 20, 40, 0xffffffff);
		for (int i = 0; i < 7; i++) {
			// Seven lines are added but only six are kept. Their baselines are 349, 369 and so on
			// up to 449, so the box around 469 must stay empty.
			avg.tcanvas.addStringArrayMes("ログ" + i);
		}
		show();
		Bitmap screen = Game.screen(avg);
		assertTrue(Game.count(screen, 20, 10, 120, 46, 0xffffff) > 20);
		// six lines kept, from baseline 349 down by 20
		assertTrue(Game.count(screen, 410, 335, 460, 352, 0xffffff) > 5);
		assertTrue(Game.count(screen, 410, 435, 460, 452, 0xffffff) > 5);
		assertEquals(0, Game.count(screen, 410, 455, 460, 472, 0xffffff));

		avg.tcanvas.clearStringArray();
		avg.tcanvas.clearStringArrayMes();
		show();
		assertEquals(0, Game.count(Game.screen(avg), 0, 0, 800, 480, 0xffffff));
	}

	@Test
	public void iconModeShowsSkipOrAuto() {
		// Child 5 is the icon view. Mode 1 shows the skip icon, mode 2 the auto icon, and mode 0
		// hides it. Each is checked at the bottom-right corner.
		View icon = ((ViewGroup) avg.findViewById(android.R.id.content)).getChildAt(5);
		Bitmap drawn = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		avg.tcanvas.setIconMode(1);
		icon.draw(new Canvas(drawn));
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertTrue(Game.near(drawn.getPixel(780, 470), Skip));
		avg.tcanvas.setIconMode(2);
		icon.draw(new Canvas(drawn));
		assertTrue(Game.near(drawn.getPixel(780, 470), Auto));
		avg.tcanvas.setIconMode(0);
		assertEquals(View.INVISIBLE, icon.getVisibility());
	}
}
