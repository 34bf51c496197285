package com.zaltedor.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

/**
 * The external storage: whether it may be read, and its roots to scan.
 */
public final class StorageUtils {
    private static final String PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;

    private StorageUtils() {
    }

    /**
     * Answers whether reading the external storage is granted; when it is not and ask is true,
     * asks for it (the activity's onRequestPermissionsResult takes the answer).
     */
    public static boolean ensurePermission(Activity activity, boolean ask) {
        if (activity.checkSelfPermission(PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (ask) {
            activity.requestPermissions(new String[] {PERMISSION}, 1);
        }
        return false;
    }

    /** The external storage is mounted and may be read. */
    public static boolean isStorageUsable(Context context) {
        final String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
                && context.checkSelfPermission(PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    /** The storage roots to scan. */
    public static String[] getStorageRoots(Context context) {
        return new String[] {Environment.getExternalStorageDirectory().getAbsolutePath()};
    }
}
