/*
 * Decides when to ask the user to buy the app and shows that prompt. recordLaunch, called at each
 * launch, stores the first-launch time and a launch counter in a private SharedPreferences file.
 * It then copies them, together with the opt-out flag, into static fields, which showPromptIfDue
 * checks against PurchaseConfig. Purchasing or declining in the dialog sets the opt-out flag,
 * while "later" or cancelling erases the tracking data so counting starts over.
 */
package com.obsalio.chineselisteningpodcast.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import com.obsalio.chineselisteningpodcast.R;

import java.util.Date;

public class PurchasePrompt {
    private static final String PREFS_NAME = "PurchaseThisApp";
    private static final String PREFS_LAUNCH_TIMES = "purchase_launch_times";
    private static final String PREFS_INSTALL_DATE = "purchase_install_date";
    private static final String PREFS_OPT_OUT = "purchase_opt_out";

    private static final String tag = PurchasePrompt.class.getSimpleName();
    /**
     * Defaults used until recordLaunch runs; without it the prompt becomes due only after
     * daysUntilPrompt days have passed since class load.
     */
    private static Date installDate = new Date();
    private static int launchTimes = 0;
    private static boolean optedOut = false;
    /**
     * Always the default config of 5 days, 2 launches and the default strings; no method here
     * replaces it.
     */
    private static PurchaseConfig config = new PurchaseConfig();

    public static void recordLaunch(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        // Store install date on first launch
        if (settings.getLong(PREFS_INSTALL_DATE, 0) == 0L) {

            // Written only when the stored date is missing (0), which is also the case after
            // clearTrackingData has removed it.
            Date now = new Date();
            editor.putLong(PREFS_INSTALL_DATE, now.getTime());

            logMessage("First install: " + now.toString());
        }

        int launches = settings.getInt(PREFS_LAUNCH_TIMES, 0);
        launches++;
        editor.putInt(PREFS_LAUNCH_TIMES, launches);
        logMessage("Launch times; " + launches);

        editor.apply();

        // apply updates the in-memory preferences at once, so these reads see the values just
        // written before the disk write finishes.
        installDate = new Date(settings.getLong(PREFS_INSTALL_DATE, 0));
        launchTimes = settings.getInt(PREFS_LAUNCH_TIMES, 0);
        optedOut = settings.getBoolean(PREFS_OPT_OUT, false);

        logStatus(context);
    }

    /**
     * Shows the purchase dialog if the criteria is satisfied
     *
     * @param context
     * @return true if shown, false otherwise.
     */
    public static boolean showPromptIfDue(Context context, final PurchaseCallback callback) {
        if (isPromptDue()) {
            showDialog(context, callback);
            return true;
        }

        return false;
    }

    private static boolean isPromptDue() {
        if (optedOut) return false;

        // Launched before?
        if (launchTimes >= config.launchesUntilPrompt)
            return true;

        // Installed before?
        long threshold = config.daysUntilPrompt * 24 * 60 * 60 * 1000L;

        // days*24*60*60 is computed as an int, and the final 1000L widens the product to long; 5
        // days gives 432,000,000 ms.
        return new Date().getTime() - installDate.getTime() >= threshold;
    }

    /**
     * callback must be non-null if the purchase button can be pressed.
     */
    public static void showDialog(final Context context, final PurchaseCallback callback) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        int titleResId = (config.titleResId != 0) ? config.titleResId : R.string.purchase_dialog_title;
        int messageResId = (config.messageResId != 0) ? config.messageResId : R.string.purchase_dialog_message;

        builder.setTitle(titleResId);
        builder.setMessage(messageResId);

        // PURCHASE
        builder.setPositiveButton(R.string.purchase_dialog_ok, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The buttons write only to preferences; the static fields pick up these
                        // changes at the next recordLaunch.
                        callback.onPurchaseAction();
                        setOptedOut(context, true);
                    }
                });

        // REMIND ME LATER
        builder.setNeutralButton(R.string.purchase_dialog_cancel, new DialogInterface.OnClickListener
                () {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The next recordLaunch then treats the app as newly installed, setting the date
                // to that launch and the count to 1, so with the defaults the launch after it
                // prompts again.
                clearTrackingData(context);
            }
        });

        // NO AND DO NOT REMIND ME
        builder.setNegativeButton(R.string.purchase_dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setOptedOut(context, true);
            }
        });

        // OR REMIND ME IF I CANCEL
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Pressing back or touching outside the dialog counts the same as "remind me
                // later".
                clearTrackingData(context);
            }
        });

        builder.create().show();
    }

    /**
     * The opt-out flag is left untouched, so it survives clearing.
     */
    private static void clearTrackingData(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.remove(PREFS_INSTALL_DATE);
        editor.remove(PREFS_LAUNCH_TIMES);
        editor.apply();
    }

    private static void setOptedOut(Context context, boolean optedOut) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putBoolean(PREFS_OPT_OUT, optedOut);
        editor.apply();
    }

    /**
     * Reads the stored values, not the static fields; the output is dropped because logMessage is
     * empty.
     */
    private static void logStatus(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        logMessage("*** PurchaseThisApp Status ***");
        logMessage("Install Date: " + new Date(settings.getLong(PREFS_INSTALL_DATE, 0)));
        logMessage("Launch Times: " + settings.getInt(PREFS_LAUNCH_TIMES, 0));
        logMessage("Opt out: " + settings.getBoolean(PREFS_OPT_OUT, false));
    }

    private static void logMessage(String msg) {
    }

    public interface PurchaseCallback {
        void onPurchaseAction();
    }

    /**
     * Its fields are private and read only by PurchasePrompt; a resource id of 0 selects the
     * default dialog string.
     */
    public static class PurchaseConfig {
        private int daysUntilPrompt = 5;
        private int launchesUntilPrompt = 2;

        private int titleResId = 0;
        private int messageResId = 0;

        public PurchaseConfig(int daysUntilPrompt, int launchesUntilPrompt) {
            this.daysUntilPrompt = daysUntilPrompt;
            this.launchesUntilPrompt = launchesUntilPrompt;
        }

        public PurchaseConfig() {
        }
    }
}
