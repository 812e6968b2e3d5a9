/*
 * Robolectric tests of the message window through the real tick loop. say loads the text into
 * meswin and starts it, which puts Avg in the typing phase. Ticks type the text out and move the
 * phase to waiting, and a tap, skip or auto hands control back to the script phase. Text is
 * measured by counting white pixels in the window's text area of the message view.
 */
package net.torrario.avg.sakuranoreply_gp;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	// window 760x140 at (20,340); text from (130,360); name plate above the window from x 40
	private static final int White = 0xFFFFFF;
	/**
	 * The colour of the name plate drawn above the window.
	 */
	private static final int Plate = 0xA03C6E;
	private Avg avg;

	@Before
	public void start() {
		avg = Game.start();
		Game.scene(avg);
	}

	private void say(String text) {
		avg.tMessage.meswin.setString(text);
		avg.tMessage.startMessage(true);
	}

	private int text(Bitmap window) {
		return Game.count(window, 130, 360, 780, 480, White);
	}

	@Test
	public void messageIsTypedOutAndATapAdvances() throws Exception {
		say("【さくら】こんにちは");
		assertEquals(Avg.PhaseMessage, avg.getPhase());
		// Two ticks show part of the text. Five more finish it and switch to waiting.
		Game.tick(2);
		int typed = text(Game.message(avg));
		assertTrue(typed > 0);
		Game.tick(5);
		assertEquals(Avg.PhaseMessageWait, avg.getPhase());
		Bitmap window = Game.message(avg);
		assertTrue(text(window) > typed);
		// the name plate above the window, with the name on it
		assertTrue(Game.count(window, 40, 308, 100, 340, Plate) > 100);
		// The name is drawn in light yellow on the plate, from x 52.
		assertTrue(Game.count(window, 52, 308, 120, 340, 0xFFFF80) > 20);
		// the site button belongs to the title alone
		assertEquals(View.INVISIBLE, Game.siteButton(avg).getVisibility());

		// The key-wait mark appears at the window's lower right, and the phase then holds until a
		// tap.
		avg.tMessage.meswin.setKeyWait(true);
		Game.tick(1);
		assertTrue(Game.count(Game.message(avg), 740, 420, 780, 480, White) > 20);
		Game.tick(3);
		assertEquals(Avg.PhaseMessageWait, avg.getPhase());
		// The tap is recorded by Avg.onTouchEvent, and the next tick consumes it in the waiting
		// phase.
		Game.tap(avg);
		Game.tick(1);
		assertEquals(Avg.PhaseScript, avg.getPhase());
	}

	@Test
	public void aTapWhileTypingShowsTheRest() {
		say("ながいながいぶんしょうです");
		Game.tick(1);
		// A tap while typing shows the rest at once. Further ticks leave the pixel count
		// unchanged.
		Game.tap(avg);
		Game.tick(1);
		assertEquals(Avg.PhaseMessageWait, avg.getPhase());
		int all = text(Game.message(avg));
		Game.tick(20);
		assertEquals(all, text(Game.message(avg)));
	}

	@Test
	public void fastSpeedAndSkipShowTheWholeTextAtOnce() {
		// Speed 2 is the fast setting, and startMessage goes straight to waiting.
		avg.getSharedPreferences("global", 0).edit().putInt("MessageSpeed", 2).commit();
		say("はやい");
		assertEquals(Avg.PhaseMessageWait, avg.getPhase());
		Game.tick(1);
		int all = text(Game.message(avg));
		assertTrue(all > 0);

		avg.getSharedPreferences("global", 0).edit().putInt("MessageSpeed", 1).commit();
		// At normal speed, skip alone also jumps to waiting, and the next tick returns to the
		// script without a tap.
		avg.skipFlag = true;
		say("すきっぷ");
		assertEquals(Avg.PhaseMessageWait, avg.getPhase());
		// skipping does not wait for a tap
		Game.tick(1);
		assertEquals(Avg.PhaseScript, avg.getPhase());
	}

	@Test
	public void autoAdvancesAfterItsDelay() throws InterruptedException {
		avg.autoFlag = true;
		say("おーと");
		Game.tick(5);
		assertEquals(Avg.PhaseMessageWait, avg.getPhase());
		// auto speed 1: one second (of the wall clock) after the text is out
		Thread.sleep(1100);
		Game.tick(1);
		assertEquals(Avg.PhaseScript, avg.getPhase());
	}

	@Test
	public void novelModeHasNoNamePlate() {
		avg.tMessage.meswin.setMode(TMessage.Message.ModeNovel);
		say("【さくら】ほんぶん");
		Game.tick(8);
		Bitmap window = Game.message(avg);
		assertEquals(0, Game.count(window, 0, 300, 800, 340, Plate));
		// novel text from (60,40) on the full-screen frame
		assertTrue(Game.count(window, 60, 40, 300, 70, White) > 0);
	}

	@Test
	public void fontSizeZeroIsTheDefault() {
		avg.tMessage.meswin.setFontSize(32);
		assertEquals(32, avg.localdata.script.getFontSize());
		avg.tMessage.meswin.setFontSize(0);
		// A size of 0 resets the font size to 24.
		assertEquals(24, avg.localdata.script.getFontSize());
	}

	@Test
	public void gaijiCharactersAreDrawnFromTheirImages() {
		// "…" is one of the characters TString maps to an image name, so an image rather than a
		// font glyph must appear at the text start.
		say("…");
		Game.tick(3);
		// gaiji2026: a yellow square at the text's start
		assertTrue(Game.count(Game.message(avg), 129, 359, 155, 385, 0xFFE678) > 100);
	}

	@Test
	public void windowOffAndBack() {
		say("まど");
		Game.tick(4);
		// Turning the window off hides both the window and its text. tickMessageWindowOff then
		// brings them back on the next tick.
		avg.tMessage.startMessageWindowOff();
		Game.tick(1);
		assertFalse(avg.tMessage.meswin.getVisible());
		assertEquals(0, text(Game.message(avg)));
		avg.tMessage.tickMessageWindowOff(0);
		Game.tick(1);
		assertTrue(text(Game.message(avg)) > 0);

		// fading out takes the window's eight fade steps, then hides it
		avg.tMessage.meswin.fadeVisible(false);
		// Ten ticks cover the eight fade steps with room to spare.
		Game.tick(10);
		assertFalse(avg.tMessage.meswin.getVisible());
	}
}
