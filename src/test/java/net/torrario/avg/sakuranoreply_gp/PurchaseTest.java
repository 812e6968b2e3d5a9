/*
 * Tests the unlock flow on avg.authentication against its billing object, tBilling, which answers
 * on the main looper through onBillingResult, so tests idle the looper or tick the game before
 * they assert. upgrade opens the purchase dialog from the site button and presses its neutral
 * button, and confirm accepts the dialog shown after an owned answer. The cases are an unpaid
 * purchase, a paid check at start that also downloads files from a local HTTP server, a paid
 * purchase after setInitScriptTick, and two cancel codes.
 */
package net.torrario.avg.sakuranoreply_gp;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/** Site button, then "アップグレードする" in the purchase dialog. */
	private static void upgrade(Avg avg) {
		Game.siteButton(avg).performClick();
		// tick() must report a running flow here, or the dialog fetched next belongs to nothing.
		assertTrue(avg.authentication.tick());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
	}

	private static void confirm() {
		// The first idle runs the posted billing answer so the dialog exists; the second runs
		// whatever the positive click posts.
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void upgradeUnpaidEndsStillLocked() {
		Avg avg = Game.start();
		// the check at start found no key and just ended
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(avg.authentication.tick());

		upgrade(avg);
		Game.tick(3);
		assertFalse(avg.authentication.tick());
		assertFalse(avg.authentication.bought);
		assertEquals(View.VISIBLE, Game.siteButton(avg).getVisibility());
		// A fresh game also starts unbought, so the unpaid run left nothing stored.
		assertFalse(Game.start().authentication.bought);
	}

	@Test
	public void aPaidCheckUnlocksKeepsItAndDownloadsTheFullData() throws Exception {
		// Serves stubs/download on the loopback address at port 8089; the finally block stops it
		// so the port is free for later tests.
		TDownloadServer server = new TDownloadServer(8089, new File("stubs/download"));
		try {
			Avg avg = Game.start();
			// Set before authentication() so the check that create() posts answers owned (1)
			// instead of not owned (0).
			avg.authentication.tBilling.paid = true;
			avg.authentication.authentication();
			confirm();
			assertTrue(avg.authentication.bought);
			assertEquals(View.INVISIBLE, Game.siteButton(avg).getVisibility());
			// The download runs off the test thread: up to 100 polls of 100 ms, about 10 seconds,
			// for both files.
			for (int i = 0; i < 100 && avg.globaldata.environment.getDownloadedFiles() != 2; i++) {
				Thread.sleep(100);
			}
			assertEquals(2, avg.globaldata.environment.getDownloadedFiles());
			// Matching the first pixel shows bg02 in storage is the file the server sent.
			int served = BitmapFactory.decodeFile("stubs/download/bg02").getPixel(0, 0);
			assertEquals(served, avg.tstorage.loadImage("bg02").getPixel(0, 0));

			// A second start reads the bought state kept by the first.
			Avg again = Game.start();
			assertTrue(again.authentication.bought);
			assertEquals(View.INVISIBLE, Game.siteButton(again).getVisibility());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aPaidPurchaseUnlocks() {
		Avg avg = Game.start();
		avg.setInitScriptTick();
		upgrade(avg);
		ShadowLooper.idleMainLooper();
		// tBilling reads paid only when it answers, so setting it after the dialog still yields
		// owned (1) on purchase.
		avg.authentication.tBilling.paid = true;
		Game.tick(1);
		confirm();
		assertTrue(avg.authentication.bought);
		assertFalse(avg.authentication.tick());
		// outside the title the download is left alone
		assertEquals(0, avg.globaldata.environment.getDownloadedFiles());
	}

	@Test
	public void cancelCodesEndTheFlow() {
		Avg avg = Game.start();
		// Codes 2 and 3 both end the flow; 2 is the cancelled code tBilling sends, and the same
		// game is reused to show the flow can start again after a cancel.
		for (int code = 2; code <= 3; code++) {
			upgrade(avg);
			avg.authentication.onBillingResult(1, code);
			assertFalse(avg.authentication.tick());
			Game.tick(3);
			assertFalse(avg.authentication.tick());
			assertFalse(avg.authentication.bought);
		}
	}
}
