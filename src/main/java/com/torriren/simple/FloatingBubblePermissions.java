package com.torriren.simple;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Asks the user for the overlay permission a floating bubble needs.
 */
public class FloatingBubblePermissions {

    /**
     * Opens the system's overlay-permission settings for this app's package.
     */
    public static void startPermissionRequest(Activity activity) {
        // The package: URI makes the settings screen open on this app's own entry instead of the
        // list of all apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
