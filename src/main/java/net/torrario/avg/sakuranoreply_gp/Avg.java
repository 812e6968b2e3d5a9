/*
 * Builds every engine object in onCreate and then drives them all from one Handler loop on the
 * main thread. The construction order matters because later constructors read earlier objects.
 * Touch and key callbacks only record input into TKey. Each tick passes that input to TMessage
 * according to the current phase, clears it, and then ticks authentication and the canvas. The
 * phase is a plain int that other classes read and change through getPhase and setPhase.
 */
package net.torrario.avg.sakuranoreply_gp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The start. Creates the engine's parts so that each finds what it reads, opens on the title
 * (phase 6) and runs the tick every TickDelay (100 ms): phase 58 types the message, phase 59 waits
 * for the tap that hands back to the script.
 */
public class Avg extends Activity {
	public static final int PhaseTitle = 6;
	/** The script phase: the interpreter that would run here is not part of these sources. */
	public static final int PhaseScript = 10;
	public static final int PhaseMessage = 58;
	public static final int PhaseMessageWait = 59;
	/**
	 * The tests' Game.tick advances the looper by 100 ms per tick, which matches this delay.
	 */
	private static final int TickDelay = 100;
	private static final int NumFlags = 256;

	LocalData localdata;
	GlobalData globaldata;
	TScreenStatus tScreenStatus;
	TCanvasGamma tcanvas;
	TStorage tstorage;
	TMessage tMessage;
	TSelect tSelect;
	TTitleMenu ttitlemenu;
	TStaffRoll tStaffRoll;
	TMap tMap;
	TGeneralMap tGeneralMap;
	TMediaPlayer tmediaplayer;
	TDownloadFiles2 tDownloadFiles2;
	TAuthentication authentication;
	/**
	 * When set, the ticker posts the next tick with no delay and then clears the flag, so each
	 * request buys exactly one immediate tick.
	 */
	boolean nowait;

	// スキップ、オート、メッセージ窓オフ（設定するのは設定画面とテストのみ）
	boolean skipFlag;
	boolean autoFlag;
	boolean mesOffFlag;

	private int phase;
	private TKey tkey;
	private Handler handler;
	private Runnable ticker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tScreenStatus = new TScreenStatus(this);
		globaldata = new GlobalData(this);
		localdata = new LocalData("avg", NumFlags);
		tstorage = new TStorage(this);
		tkey = new TKey();
		authentication = new TAuthentication(this);
		tDownloadFiles2 = new TDownloadFiles2(this);
		tmediaplayer = new TMediaPlayer();
		tStaffRoll = new TStaffRoll();
		tMap = new TMap();
		tGeneralMap = new TGeneralMap();

		// The canvas must exist before TTitleMenu, because TTitleMenu loads its title image
		// through TStorage, which decodes with tcanvas.bitmapoptions. The views added to the
		// content in this order also fix the child indexes that the tests look up.
		tcanvas = new TCanvasGamma(this);
		tcanvas.initialize(tScreenStatus);
		tMessage = new TMessage(this, tScreenStatus);
		tSelect = new TSelect(this);
		ttitlemenu = new TTitleMenu(this);
		tcanvas.initializeIconView();

		setPhase(PhaseTitle);
		tcanvas.setWipe(1, null, 0L);
		// The purchase check starts only when the game is not yet bought.
		if (!authentication.bought) {
			authentication.authentication();
		}

		// Ticks run on the main looper, so they may touch views directly. Under Robolectric,
		// idling this looper is what runs them.
		handler = new Handler(Looper.getMainLooper());
		ticker = new Runnable() {
			public void run() {
				tick();
				// The delay is chosen before nowait is cleared, so a tick that sets nowait gets
				// the following tick posted at once.
				handler.postDelayed(this, nowait ? 0 : TickDelay);
				nowait = false;
			}
		};
		handler.postDelayed(ticker, TickDelay);
	}

	@Override
	protected void onDestroy() {
		// Without this, the ticker keeps reposting itself after the activity is gone.
		handler.removeCallbacks(ticker);
		super.onDestroy();
	}

	void tick() {
		// Only the two message phases consume input. In any other phase a tap is dropped by the
		// clears below.
		if (phase == PhaseMessage) {
			tMessage.tickMessage(tkey);
		} else if (phase == PhaseMessageWait) {
			tMessage.tickMessageWait(tkey);
		}
		// A tap counts for one tick only.
		tkey.clear();
		tkey.clearKeyCode();
		authentication.tick();
		tcanvas.tick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the release counts as a tap. Other actions go to the default handling.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			tkey.tap();
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
			// Enter is stored as the centre key, and TKey reports a tap as the same code, so
			// message code checks for one key only.
			tkey.setKeyCode(KeyEvent.KEYCODE_DPAD_CENTER);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public int getPhase() {
		return phase;
	}

	public void setPhase(int phase) {
		this.phase = phase;
	}

	public boolean isSkip() {
		return skipFlag;
	}

	public boolean getSkipFlag() {
		return skipFlag;
	}

	public boolean isAuto() {
		return autoFlag;
	}

	public boolean isMesOffFlag() {
		return mesOffFlag;
	}

	/**
	 * Hiding the site button here keeps it off every screen after the title, which MessageTest
	 * checks.
	 */
	public void setInitScriptTick() {
		setPhase(PhaseScript);
		ttitlemenu.siteButtonhide();
	}
}
