package com.zenlatix.ghlskippers.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

@SuppressWarnings("ALL")
public class BluetoothUtility {

    /**
     * The activity's permission result arrives with this request code, so it must differ from its
     * other request codes.
     */
    public static final int REQUEST_BLUETOOTH = 3;
    public static String[] PERMISSIONS_BLUETOOTH = {
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN
    };

    /**
     * Checks if the app has the Bluetooth permissions.
     * If the app does not have them then the user will be prompted to grant them.
     * @param activity The activity that calls this method.
     */
    public static void verifyBluetoothPermissions(Activity activity) {

        // Check if we have the Bluetooth permissions
        if (!checkBluetoothPermission(activity)) {
            // Asks for both permissions even if just one is missing.
            ActivityCompat.requestPermissions(
                    activity, PERMISSIONS_BLUETOOTH, REQUEST_BLUETOOTH);
        }
    }

    /**
     * Check if app has the given permissions.
     *
     * @param con The current context.
     * @return Returns true if has all permissions, false otherwise.
     */
    public static boolean checkBluetoothPermission(Context con){
        boolean permission = true;

        for (String s: PERMISSIONS_BLUETOOTH){
            // checkSelfPermission runs for every entry; the result stays true only if all are
            // granted.
            permission = (ActivityCompat.checkSelfPermission(
                    con, s) == PackageManager.PERMISSION_GRANTED) && permission;
        }

        return permission;
    }

}
