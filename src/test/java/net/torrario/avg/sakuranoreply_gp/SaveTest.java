/*
 * Checks that a game's LocalData survives saving and loading. scene() builds a state with a
 * background, two CG layers with position, scale and opacity, a script position with one pushed
 * call, a save title, a two-line message and a local flag. The binary save (save/load with object
 * streams) and the text save (saveBeta/loadBeta) are each loaded into a fresh game and compared by
 * rendered screen and by fields. Further tests feed loadBeta hand-written text, check that clone()
 * copies apart, and check screenshot and thumbnail output against the message window color.
 */
package net.torrario.avg.sakuranoreply_gp;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {
	/**
	 * Color that pixels inside the message window are compared against with Game.near.
	 */
	private static final int Meswin = 0x101840;

	/** A scene as a script would leave it: layers, script state, flags and a message. */
	private Avg scene() {
		Avg avg = Game.start();
		Game.scene(avg);
		avg.tcanvas.loadBGImage("title");
		avg.tcanvas.setBGPos(-100, 20);
		// CG slot 0 is held in localdata.image[1], which clonesChangeApart reads as X 150 with
		// this file name.
		avg.tcanvas.loadCGImage(0, "00,0,uniform,a,smile");
		avg.tcanvas.setCGPos(0, 150, 0);
		avg.tcanvas.loadCGImage(2, "icon_skip");
		avg.tcanvas.setCGPos(2, -200, -150);
		avg.tcanvas.setCGScale(2, 200);
		avg.tcanvas.setCGOpacity(2, 128);
		LocalData.Script script = avg.localdata.script;
		// After a save and load this reads back as "ch01" and the call as "sub", while
		// loadBetaRules shows setName alone keeps "a.b/c" as given.
		script.getStatus().setName("scn/ch01.txt");
		script.getStatus().setCounter(42);
		ScriptStatus call = new ScriptStatus();
		call.setName("scn/sub.txt");
		call.setCounter(7);
		script.pushStack(call);
		script.setSaveTitle("第一話");
		script.setMessage("一行目\n二行目");
		avg.localdata.flags.setLocalFlag(3, 5);
		avg.tcanvas.setWipe(1, null, 0L);
		Game.tick(1);
		return avg;
	}

	/**
	 * The test reloads BG and CG images from the loaded layer data and redraws before taking the
	 * screen, so the comparison covers what was restored.
	 */
	private Bitmap reloaded(Avg avg) {
		avg.tcanvas.reloadBGImage();
		avg.tcanvas.reloadCGImage();
		Game.scene(avg);
		return Game.screen(avg);
	}

	@Test
	public void aSavedSceneLoadsIntoANewGame() throws Exception {
		Avg avg = scene();
		Bitmap saved = Game.screen(avg);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		avg.localdata.save(out);
		// Closing flushes the object stream so toByteArray holds the whole save.
		out.close();

		Avg next = Game.start();
		next.localdata.load(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertTrue(saved.sameAs(reloaded(next)));
		LocalData.Script script = next.localdata.script;
		assertEquals("ch01", script.getStatus().getName());
		assertEquals(42, script.getStatus().getCounter());
		assertEquals("sub", script.popStack().getName());
		assertEquals(5, next.localdata.flags.getLocalFlag(3));

		// A second stream is needed because the first was consumed by load; getStrings returns
		// only the preview strings: "avg", the save title and the message.
		String[] preview = next.localdata.getStrings(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertArrayEquals(new String[] { "avg", "第一話", "一行目\n二行目" }, preview);
	}

	@Test
	public void theTextSaveLoadsIntoANewGame() {
		Avg avg = scene();
		Bitmap saved = Game.screen(avg);
		// a locale with a decimal comma writes the same text
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		byte[] data;
		try {
			data = avg.localdata.saveBeta();
		} finally {
			Locale.setDefault(locale);
		}

		Avg next = Game.start();
		next.localdata.loadBeta(data);
		assertTrue(saved.sameAs(reloaded(next)));
		LocalData.Script script = next.localdata.script;
		assertEquals("ch01", script.getStatus().getName());
		// One call was pushed, so the stack pointer is 1.
		assertEquals(1, script.getStackPointer());
		assertEquals("第一話", script.getSaveTitle());
		assertEquals("一行目\n二行目", script.getMessage());
		// No BGM was set, so it reads back as null.
		assertNull(script.getBGM());
		assertEquals(5, next.localdata.flags.getLocalFlag(3));
	}

	@Test
	public void loadBetaRules() {
		Avg avg = Game.start();
		LocalData data = avg.localdata;
		data.flags.setLocalFlag(4, 9);
		data.script.setSaveTitle("old");
		// Sections are bracketed headers with key:value lines; "SaveTitle:a:b" shows only the
		// first colon splits, the escaped \n becomes a newline and the word null reads as null.
		StringBuilder text = new StringBuilder("[id]\nslot:9\n[script]\nSaveTitle:a:b\nMessage:x\\ny\nBGM:null\n");
		for (int i = 0; i < 10; i++) {
			// Each stack line holds a name, a second name and a counter; ten lines exceed the
			// eight slots.
			text.append("Stack:s" + i + ",null," + i + "\n");
		}
		// The unknown section is skipped, each [image] fills the next image entry, and the [flag]
		// line is shorter than the flag table.
		text.append("[unknown]\nX:5\n[image]\nFileName:null\nX:3\n[image]\nX:7\nPriority:9\n[flag]\n1,2,\n");
		data.loadBeta(text.toString().getBytes());

		assertEquals("a:b", data.script.getSaveTitle());
		assertEquals("x\ny", data.script.getMessage());
		assertNull(data.script.getBGM());
		// eight stack slots: the ninth and tenth lines are dropped
		assertEquals("s7", data.script.getStack()[7].getName());
		assertNull(data.script.getStack()[7].getName2());
		assertEquals(3, data.image[0].getX());
		assertEquals(7, data.image[1].getX());
		assertEquals(9, data.image[1].getPriority());
		// No third [image] section reached image[2], so its X stays 0.
		assertEquals(0, data.image[2].getX());
		// a shorter flag line sets only its own entries
		assertEquals(2, data.flags.getLocalFlag(1));
		assertEquals(9, data.flags.getLocalFlag(4));

		ScriptStatus status = new ScriptStatus();
		status.setName("plain");
		assertEquals("plain", status.getName());
		status.setName("a.b/c");
		assertEquals("a.b/c", status.getName());
	}

	@Test
	public void clonesChangeApart() {
		Avg avg = scene();
		// The copy must not share images, script status, stack entries or flags: each change below
		// is checked on the original.
		LocalData copy = avg.localdata.clone();
		copy.image[1].setX(999);
		copy.script.getStatus().setCounter(1);
		copy.script.getStack()[0].setCounter(1);
		copy.flags.setLocalFlag(3, 1);
		assertEquals(150, avg.localdata.image[1].getX());
		assertEquals(42, avg.localdata.script.getStatus().getCounter());
		assertEquals(7, avg.localdata.script.getStack()[0].getCounter());
		assertEquals(5, avg.localdata.flags.getLocalFlag(3));
		assertEquals("00,0,uniform,a,smile", copy.image[1].getFileName());
	}

	@Test
	public void screenshotsAreStoredWithTheMessageWindow() {
		Avg avg = scene();
		avg.tMessage.meswin.setString("【さくら】しゃしん");
		avg.tMessage.startMessage(true);
		// Eight ticks let the message window draw before the shots.
		Game.tick(8);

		avg.tcanvas.makeScreenShot("save/shot01");
		Bitmap shot = avg.tstorage.loadImage("save/shot01");
		// (30, 470) lies inside the message window; (400, 20) above it must match the live screen.
		assertEquals(800, shot.getWidth());
		assertEquals(480, shot.getHeight());
		assertTrue(Game.near(shot.getPixel(30, 470), Meswin));
		assertTrue(Game.near(shot.getPixel(400, 20), Game.screen(avg).getPixel(400, 20)));

		avg.tcanvas.makeThumbnail("save/thumb01");
		Bitmap thumb = avg.tstorage.loadImage("save/thumb01");
		// 120 by 72 keeps the 800 by 480 ratio at 0.15 scale, so (3, 70) maps to about (20, 467),
		// inside the window.
		assertEquals(72, thumb.getHeight());
		assertEquals(120, thumb.getWidth());
		assertTrue(Game.near(thumb.getPixel(3, 70), Meswin));

		// Written as a JPEG under the cache folder's screenshots directory, named img plus
		// fourteen digits.
		File file = avg.tcanvas.makeScreenShot2();
		assertEquals(new File(avg.getCacheDir(), "screenshots"), file.getParentFile());
		assertTrue(file.getName().matches("img\\d{14}\\.jpg"));
		Bitmap shot2 = BitmapFactory.decodeFile(file.getPath());
		assertTrue(Game.near(shot2.getPixel(30, 470), Meswin));
	}
}
