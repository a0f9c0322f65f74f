package com.selrovel.android.occ.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks a runtime permission and asks for it when it is missing. Each check returns true only
 * when the permission is already granted; otherwise the request goes out with the given request
 * code and the answer arrives in the activity's onRequestPermissionsResult.
 */
public class PermissionsChecker {

    private PermissionsChecker() {
    }

    public static boolean checkCameraPermission(Activity activity, int requestCode) {
        return checkPermission(activity, Manifest.permission.CAMERA, requestCode);
    }

    public static boolean checkExternalStorageReadPermission(Activity activity, int requestCode) {
        return checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, requestCode);
    }

    public static boolean checkLocationAccessPermission(Activity activity, int requestCode) {
        return checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, requestCode);
    }

    private static boolean checkPermission(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }
}
