/*
 * Keeps a stored "bought" flag for the unlock purchase and drives a TBilling object through a
 * phase state machine. authentication() and upDate() start a check with tBilling.create, and
 * onBillingResult later routes the outcome by phase to AuthChecked or AuthFinished. A failed check
 * during an update switches to PhaseDetails, and tick, polled while it returns true, starts the
 * purchase once tBilling is no longer busy. The success dialogs set and save the flag only when OK
 * is pressed.
 */
package net.torrario.avg.sakuranoreply_gp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class TAuthentication {
    private static final int PhaseNone = 0;
    private static final int PhaseUpdate = 3;
    private static final int PhasePurchase = 5;
    private static final int PhaseCloseWait = 6;
    private static final int PhaseBuyCheck = 2;
    private static final int PhaseDetails = 4;
    private static final int PhaseWait = 1;
    private static final int PhaseError = 8;
    private static final int PhaseCancel = 7;
    Context context;
    /**
     * One of the Phase constants; tick returns false only in PhaseNone, so any other value marks a
     * flow in progress.
     */
    private int phase;
    TBilling tBilling;
    boolean bought;

    TAuthentication(Context context) {
    	this.context = context;
        // The context is cast to Avg here and throughout the class, so it must be an Avg.
        tBilling = new TBilling((Avg)context);
        // Defaults to false when save has never run.
        bought = context.getSharedPreferences("authentication", Context.MODE_PRIVATE).getBoolean("bought", false);
    };

    public void save() {
        // commit writes the preference synchronously, before save returns.
        context.getSharedPreferences("authentication", Context.MODE_PRIVATE).edit().putBoolean("bought", bought).commit();
    }

    /**
     * Starting in PhaseUpdate makes a negative check in AuthChecked go on to details and a
     * purchase instead of just ending.
     */
    public void upDate() {
    	phase = PhaseUpdate;
    	tBilling.create(1);
    };
    
    public void authentication() {
        phase = PhaseBuyCheck;
        tBilling.create(0);
    };
    
    public void AuthFinished(boolean result) {
        if (result) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(R.string.app_name);
            alertDialog.setMessage("ロック解除しました(アップデート）");
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d,int whichButton) {
                    // Runs later, on the OK press, so phase stays unchanged until the user closes
                    // the dialog; the download starts only when Avg's own phase equals 6 and
                    // getDownloadedFiles() is not 2.
                    phase = PhaseNone;
                    ((Avg) context).authentication.bought = true;
                    ((Avg) context).authentication.save();
                    if (((Avg) context).getPhase() == PhaseCloseWait) {
                        ((Avg) context).ttitlemenu.siteButtonhide();
        		    	if (((Avg) context).globaldata.environment.getDownloadedFiles() != 2) {
        		    		((Avg) context).tDownloadFiles2.start(true);
        		    	}
                    }
                    d.dismiss();
                }
            });
            AlertDialog dialog = alertDialog.create();
            dialog.setCanceledOnTouchOutside(false);
        	dialog.show();
        } else {
        	phase = PhaseNone;
        }
    }

    public void AuthChecked(boolean result) {
        if (result) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(R.string.app_name);
            alertDialog.setMessage("ロック解除しました(チェック処理)");
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d,int whichButton) {
                    phase = PhaseNone;
                    ((Avg) context).authentication.bought = true;
                    ((Avg) context).authentication.save();
                    if (((Avg) context).getPhase() == PhaseCloseWait) {
                        ((Avg) context).ttitlemenu.siteButtonhide();
        		    	if (((Avg) context).globaldata.environment.getDownloadedFiles() != 2) {
        		    		((Avg) context).tDownloadFiles2.start(true);
        		    	}
                    }
                    d.dismiss();
                }
            });
            AlertDialog dialog = alertDialog.create();
            dialog.setCanceledOnTouchOutside(false);
        	dialog.show();
        } else {
        	// A failed check leads to a purchase only in the update flow and while nothing is
        	// bought yet; a plain authentication() check just returns to idle.
        	if (phase == PhaseUpdate) {
            	if (!((Avg)context).authentication.bought) {
          			phase = PhaseDetails;
          			tBilling.details();
      	    	} else {
      	    		phase = PhaseNone;
      	    	}
            } else {
                phase = PhaseNone;
            }
        }
    }

	public void showPurchaseDialog() {
		// PhaseWait keeps tick returning true while this dialog is open; closing or cancelling it
		// returns to idle, and the upgrade button starts upDate.
		phase = PhaseWait;
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setIcon(R.drawable.icon);
		dialog.setTitle(((Avg) context).getString(R.string.app_name));
		dialog.setMessage("シナリオロック解除キーを購入すると、本編をすべてプレイできる製品版へアップグレードされます。");
		dialog.setNeutralButton("アップグレードする", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				upDate();
			}
		});
		dialog.setNegativeButton(R.string.purchase_dialog_close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				phase = PhaseNone;
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				phase = PhaseNone;
			}
		});
		dialog.setCancelable(true);
		dialog.create().show();
	}
	
	public void showDialog(String message) {
		// tBilling is cleaned before showing and on both ways of closing, and PhaseCloseWait holds
		// until the dialog goes.
		tBilling.clean();
		phase = PhaseCloseWait;
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setIcon(R.drawable.icon);
		dialog.setTitle(((Avg) context).getString(R.string.app_name));
		dialog.setMessage(message);
		dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				tBilling.clean();
				phase = PhaseNone;
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				tBilling.clean();
				phase = PhaseNone;
			}
		});
		dialog.setCancelable(true);
		dialog.create().show();
	}

	public boolean tick() {
		if (phase == PhaseNone) return false;
		if (phase == PhaseDetails) {
	    	// tick only advances PhaseDetails: it polls until tBilling is not busy, then starts
	    	// the purchase and moves to PhasePurchase so onBillingResult hands the result to
	    	// AuthFinished.
	    	if (!tBilling.isBusy()) {
	    		if (!tBilling.purchase()) {
	            	showDialog("エラーが発生しました。");
	            }
		        phase = PhasePurchase;
    	    }
		}
		return true;
	}

	public void onBillingResult(int requestCode, int resultCode) {
		// resultCode 2 and 3 both end the flow whatever the phase; 1 is taken as success and any
		// other value as failure.
		if (resultCode == 2) {
			tBilling.clean();
			phase = PhaseNone;
		} else
		if (resultCode == 3) {
			tBilling.clean();
			phase = PhaseNone;
		} else
		if (phase == PhaseBuyCheck || phase == PhaseUpdate) {
    		AuthChecked(resultCode == 1);
            if (requestCode == 0) {
            	tBilling.clean();
            }
        } else
        if (phase == PhasePurchase) {
            AuthFinished(resultCode == 1);
            tBilling.clean();
        } else {
        	// A result arriving in any other phase, such as PhaseWait or PhaseCloseWait, just
        	// resets to idle.
        	phase = PhaseNone;
        	tBilling.clean();
        }
	}
}
