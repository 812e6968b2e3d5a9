// STAND-IN for the store's billing service (see the class comment and README.md).
package net.torrario.avg.sakuranoreply_gp;

import android.os.Handler;
import android.os.Looper;

/**
 * STAND-IN for the store's billing service, which cannot be had here: no store is asked and
 * nothing is paid. It answers unpaid: the check says the unlock key is not owned (0) and a
 * purchase comes back cancelled (2). Only a test's own call setting paid makes it answer owned (1).
 * Answers come asynchronously on the main looper through avg.authentication.onBillingResult.
 */
class TBilling {
	private static final int ResultNotOwned = 0;
	private static final int ResultOwned = 1;
	private static final int ResultCancelled = 2;

	private Avg avg;
	private Handler handler;
	private int requestCode = -1;
	private boolean busy;
	/** Set by tests alone: the game never sets it. */
	boolean paid;

	TBilling(Avg avg) {
		this.avg = avg;
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Connects for a request and checks whether the unlock key is owned.
	 */
	public void create(int requestCode) {
		this.requestCode = requestCode;
		answer(paid ? ResultOwned : ResultNotOwned);
	}

	/**
	 * Fetches the unlock key's details; billing is busy until they arrive.
	 */
	public void details() {
		busy = true;
		handler.post(new Runnable() {
			public void run() {
				busy = false;
			}
		});
	}

	/**
	 * Returns false when no request is open or billing is busy.
	 */
	public boolean purchase() {
		if (requestCode < 0 || busy) return false;
		answer(paid ? ResultOwned : ResultCancelled);
		return true;
	}

	public boolean isBusy() {
		return busy;
	}

	public void clean() {
		requestCode = -1;
		busy = false;
	}

	private void answer(final int resultCode) {
		final int request = requestCode;
		handler.post(new Runnable() {
			public void run() {
				avg.authentication.onBillingResult(request, resultCode);
			}
		});
	}
}
