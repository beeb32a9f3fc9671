/*
 * Shows at most one of two remotely configured dialogs per check: a prompt to move to another app
 * package, which comes first, or a prompt to update this app when the configured version code is
 * higher than the installed one. checkForUpdate does nothing until setUpdateSetting has supplied a
 * setting. One shared instance keeps the setting and two shown-flags across calls. A non-forced
 * dialog appears once while the instance lives. A forced one appears on every check, can't be
 * cancelled, and its negative button quits the app. getInstance swaps in the newest Context, which
 * the button handlers and the version check use.
 */
package com.obsalio.chineselisteningpodcast.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.obsalio.chineselisteningpodcast.CrashReporter;
import com.obsalio.chineselisteningpodcast.model.config.UpdateSetting;
import com.obsalio.chineselisteningpodcast.utils.PermissionUtils;

public class UpdateManager {

    // VARIABLE
    private static final String TAG = UpdateManager.class.getSimpleName();
    private static UpdateManager instance;
    /**
     * Set after a dialog is shown; only non-forced dialogs consult these flags.
     */
    private boolean updateDialogShown = false;
    private boolean switchDialogShown = false;

    /**
     * Null until setUpdateSetting. The is... getters read it without a null check, so the early
     * return in checkForUpdate guards them.
     */
    UpdateSetting updateSetting;

    Context context;

    // CONSTRUCTOR
    private UpdateManager(Context context) {
        this.context = context;
    }

    public void setUpdateSetting(UpdateSetting updateSetting) {
        this.updateSetting = updateSetting;
    }

    // FIELD SETTER GETTER
    private void setContext(Context context) {
        this.context = context;
    }

    // SINGLETON INSTANCE
    public static UpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateManager(context);
        } else {
            instance.setContext(context);
        }
        return instance;
    }

    // LOGIC
    public void checkForUpdate(Activity activity) {
        log("checkAndShowUpdateDialog");
        if (updateSetting == null){
            log("Update Setting is null");
            return;
        }

        // SWITCH APP
        if (isSwitchAppEnabled()) {
            log("SwitchAppEnable");
            // True only when the configured package is non-empty and differs from this app's
            // package, ignoring case. The return then skips the update check even when the switch
            // dialog was suppressed as already shown.
            if (isDifferentPackage(activity)) {
                log("Difference Package Name");
                // show switch app dialog
                showSwitchAppDialog(activity,
                        updateSetting.switchApp_title,
                        updateSetting.switchApp_msg,
                        updateSetting.switchApp_package,
                        isSwitchAppForced());
                return; // don't show more dialog.
            }
        }

        // APP UPDATE
        if (isUpdateEnabled() && isNewVersionAvailable()) {
            log("New VERSION -> showUpdateDialog");
            // show update dialog
            showUpdateDialog(activity,
                    updateSetting.update_title,
                    updateSetting.update_msg,
                    isForceUpdate());
        }

    }

    private void showUpdateDialog(Activity activity, String title, String message, final boolean isForce) {
        // Forced dialogs ignore the flag, so they come back on every check; non-forced ones appear
        // only once.
        if (!isForce && updateDialogShown) {
            log("NOT force update switch and Showed before -> don't show.");
            return;
        }

        if (message == null || message.length() == 0)
            message = "Please update to the latest version.";
        if (title == null || title.length() == 0)
            title = "New Update Available";

        // Forced: "Quit" ends the app; otherwise "Later" only closes the dialog.
        String NEGATIVE_BUTTON_TEXT = (isForce ? "Quit" : "Later");
        // package
        final String packageName  = PermissionUtils.getPackageName(activity);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message)
                .setTitle(title);

        // Opens the store page for this app's own package. The listener reads the context field at
        // click time, so it uses whatever Context the latest getInstance supplied.
        builder.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // OPEN PLAYSTORE
                PermissionUtils.openStore(context, packageName, "bbcv3_update");
            }
        });
        builder.setNegativeButton(NEGATIVE_BUTTON_TEXT, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (isForce) quitApp();
            }
        });

        AlertDialog dialog = builder.create();

        // prevent dismiss by touching outside
        // prevent dismiss by back button
        if (isForce) {
            // With back and outside touches disabled, a forced dialog can be left only through one
            // of its two buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.show();
        updateDialogShown = true;
    }

    /**
     * Same flow as the update dialog, but the store is opened for the configured target package,
     * and the switchDialogShown flag is used.
     */
    private void showSwitchAppDialog(Activity activity, String title, String message, final String packageName, final boolean isForce) {
        if (!isForce && switchDialogShown) {
            log("NOT force switch and Showed before -> don't show.");
            return;
        }

        if (message == null || message.length() == 0)
            message = "Please update to the latest version.";
        if (title == null || title.length() == 0)
            title = "New Update Available";

        String NEGATIVE_BUTTON_TEXT = (isForce ? "Quit" : "Later");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message)
                .setTitle(title);

        builder.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // OPEN PLAYSTORE
                PermissionUtils.openStore(context, packageName, "bbcv3_switch_update");
            }
        });
        builder.setNegativeButton(NEGATIVE_BUTTON_TEXT, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (isForce) quitApp();
            }
        });
        AlertDialog dialog = builder.create();

        // prevent dismiss by touching outside
        // prevent dismiss by back button
        if (isForce) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.show();

        switchDialogShown = true;
    }

    /**
     * Only exactly 1 enables; 0, 2 or any other value disables.
     */
    public boolean isUpdateEnabled() {
        boolean isEnable = false;

        if (updateSetting.update_isEnable == 1) isEnable = true;

        return isEnable;
    }

    public boolean isForceUpdate() {
        boolean isForce = false;

        if (updateSetting.update_isForce == 1) isForce = true;

        return isForce;
    }

    public boolean isNewVersionAvailable() {
        boolean isNew = false;

        try {
            // Example: installed versionCode 41 and update_version 42 gives true; equal values
            // give false. If the package lookup fails, the exception is reported and false is
            // returned.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo.versionCode < updateSetting.update_version) {
                isNew = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            CrashReporter.report(e);
        }

        return isNew;
    }

    // SWITCH APP
    public boolean isSwitchAppEnabled() {
        boolean isEnable = false;
        if (updateSetting.switchApp_isEnable == 1) isEnable = true;
        return isEnable;
    }

    public boolean isSwitchAppForced() {
        boolean isForce = false;
        if (updateSetting.switchApp_isForce == 1) isForce = true;
        return isForce;
    }

    /**
     * False when no target package is configured, or when any exception occurs, which is reported.
     */
    public boolean isDifferentPackage(Context context) {
        boolean isDifferentPackage = false;

        try {
            String appPackage = updateSetting.switchApp_package;
            if (appPackage != null && appPackage.length() != 0) {
                String currentPackage = PermissionUtils.getPackageName(context);
                if (!currentPackage.equalsIgnoreCase(appPackage))
                    isDifferentPackage = true;
            }
        } catch (Exception e) {
            CrashReporter.report(e);
        }

        return isDifferentPackage;
    }

    private void quitApp() {
        try {
            // Kills this app's process; the home-screen intent below starts only if execution
            // continues past that call.
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            CrashReporter.report(e);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
    }

    // DEBUG
    private static void log(String content) {
        Log.d(TAG, content);
    }

}
