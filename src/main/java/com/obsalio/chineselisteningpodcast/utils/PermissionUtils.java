package com.obsalio.chineselisteningpodcast.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestStoragePermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    /**
     * Whether the storage permission is held. When it is not and context is an Activity, asks for
     * it with requestCode.
     */
    public static boolean hasPermission(Context context, int requestCode) {
        // Returns the state from before the request. The user's answer arrives later in the
        // Activity's onRequestPermissionsResult with requestCode, so the caller must act again
        // from there. A non-Activity context is only checked, not asked.
        boolean granted = hasStoragePermission(context);
        if (!granted && context instanceof Activity) {
            requestStoragePermission((Activity) context, requestCode);
        }
        return granted;
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void openPlayStore(Context context, String packageName) {
        openStorePage(context, "details?id=" + packageName);
    }

    public static void openStore(Context context, String packageName, String campaign) {
        // %3D is an encoded '=', so the referrer value reads utm_source=<campaign>; with campaign
        // bbcv3_update the query ends in &referrer=utm_source%3Dbbcv3_update.
        openStorePage(context, "details?id=" + packageName + "&referrer=utm_source%3D" + campaign);
    }

    /**
     * Opens the store app, or the store's web page when no app handles market:// links.
     */
    private static void openStorePage(Context context, String query) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + query));
        }
        // Needed because context may not be an Activity, and starting an activity from another
        // kind of context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
