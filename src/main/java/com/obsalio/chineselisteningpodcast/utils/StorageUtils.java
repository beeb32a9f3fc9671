/*
 * Storage helpers: readAsset reads a text asset into a string, and resolveTreePath turns a Storage
 * Access Framework tree URI into a file-system path. resolveTreePath splits the tree document id
 * "volume:relative" with getTreeVolumeId and getTreeRelativePath. It maps the volume id to a mount
 * path with findVolumePath, then joins the two with single separators.
 */
package com.obsalio.chineselisteningpodcast.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.support.annotation.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Method;

public class StorageUtils {
    public static String readAsset(Context context, String assetName) {
        BufferedReader in = null;
        StringBuilder buf = new StringBuilder();
        try {
            in = new BufferedReader(new InputStreamReader(context.getAssets().open(assetName), "UTF-8"));
            String str;

            // readLine strips line endings and each line gets "\n", so the result ends with a
            // newline and "\r\n" becomes "\n". On IOException, whatever was read so far is
            // returned, and nothing if the open failed.
            while ((str = in.readLine()) != null) {
                buf.append(str + "\n");
            }

        } catch (IOException e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return buf.toString();
    }

    @Nullable
    public static String resolveTreePath(@Nullable Uri uri, Context context) {
        if (uri == null)
            return null;

        String volumeId = getTreeVolumeId(uri);
        String volumePath = findVolumePath(volumeId, context);
        // When the volume is unknown, the result is just the separator and the relative part is
        // ignored.
        if (volumePath == null) {
            volumePath = File.separator;
        } else {
            if (volumePath.endsWith(File.separator))
                volumePath = volumePath.substring(0, volumePath.length() - 1);

            // Examples: doc id "primary:" leaves a relative path of the separator, stripped to "",
            // giving the volume path alone; "primary:Music/Pods" on a volume at "/mnt/v" gives
            // "/mnt/v/Music/Pods".
            String relPath = getTreeRelativePath(uri);
            if (relPath.endsWith(File.separator))
                relPath = relPath.substring(0, relPath.length() - 1);

            if (relPath.length() > 0)
                if (relPath.startsWith(File.separator))
                    volumePath += relPath;
                else
                    volumePath += File.separator + relPath;
        }
        return volumePath;
    }

    private static String findVolumePath(String volumeId, Context context) {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // Below API 21 the result is null, so resolveTreePath yields only the separator.
        if (currentapiVersion >= 21) {
            try {
                StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                Class<?> storageVolumeClazz = null;
                storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
                // Looked up by reflection; a missing method or a failed invoke goes to the catch
                // and returns null.
                final Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
                final Method getUuid = storageVolumeClazz.getMethod("getUuid");
                final Method getPath = storageVolumeClazz.getMethod("getPath");
                final Method isPrimary = storageVolumeClazz.getMethod("isPrimary");
                final Object result = getVolumeList.invoke(storageManager);

                final int length = Array.getLength(result);
                for (int i = 0; i < length; i++) {
                    final Object storageVolumeElement = Array.get(result, i);
                    final String uuid = (String) getUuid.invoke(storageVolumeElement);
                    final Boolean primary = (Boolean) isPrimary.invoke(storageVolumeElement);
                    // primary volume?
                    if (primary && "primary".equals(volumeId))
                        return (String) getPath.invoke(storageVolumeElement);

                    // other volumes?
                    if (uuid != null) {
                        if (uuid.equals(volumeId))
                            return (String) getPath.invoke(storageVolumeElement);
                    }
                }

                // not found.
                return null;
            } catch (Exception ex) {
                return null;
            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static String getTreeVolumeId(Uri treeUri) {
        final String docId = DocumentsContract.getTreeDocumentId(treeUri);
        // split drops trailing empty strings, so doc id ":" gives an empty array and a null id,
        // which matches no volume.
        final String[] split = docId.split(":");
        if (split.length > 0) {
            return split[0];
        } else {
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static String getTreeRelativePath(Uri treeUri) {
        final String docId = DocumentsContract.getTreeDocumentId(treeUri);
        final String[] split = docId.split(":");
        // An id with no part after the colon, such as "primary", yields the separator, which
        // resolveTreePath strips to empty.
        if (split.length >= 2) {
            final String partialPath = split[1];
            if (partialPath != null)
                return partialPath;
        }
        return File.separator;
    }
}
