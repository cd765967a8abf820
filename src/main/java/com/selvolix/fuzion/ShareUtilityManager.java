/*
 * Checks whether another app is installed by asking PackageManager for its package info; a lookup
 * that succeeds means present. The Activity serves only as the source of the PackageManager.
 */
package com.selvolix.fuzion;

import android.app.Activity;
import android.content.pm.PackageManager;

public class ShareUtilityManager {
    public static String TAG = "Hellfire > ShareUtilityManager";
    
    /**
     * True when a package named packageName is installed. NameNotFoundException means absent and
     * yields false.
     */
    public static boolean _IsAppInstalled(Activity activity, String packageName) {
        
        PackageManager pm = activity.getPackageManager();
        boolean app_installed = false;
        try {
            // The returned info is discarded; only whether the call succeeds matters.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
