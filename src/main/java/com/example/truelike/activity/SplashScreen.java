package com.example.truelike.activity;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * Asks for the permissions the app uses (location for the Wi-Fi probe, storage for the album).
 */
public class SplashScreen {

    public static final int REQUEST_ALL_PERMISSIONS = 1;

    public static void requesyAllPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_ALL_PERMISSIONS);
    }
}
