/*
 * Lets callers test for and launch an SMS composer through an implicit ACTION_VIEW intent typed as
 * the MMS-SMS directory. CanShare and Share build intents that resolve the same way, since setType
 * drops the smsto: data in both and extras play no part in resolution, and both query
 * PackageManager for default-category activities. A 1 from CanShare therefore means Share's query
 * should also find a match. CanShare reports 1 or 0 and Share reports 0 or -1, so callers test
 * plain ints rather than exceptions. The body travels in "sms_body" and the recipient in
 * "address".
 */
package com.selvolix.fuzion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import java.util.List;

public class Sms {
    public static int CanShare(Activity activity) {
        Uri uri = Uri.parse("smsto:");
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, uri);
        // setType clears the smsto: data set above, so the query matches on action and type only.
        smsIntent.setType("vnd.android-dir/mms-sms");
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(smsIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // 1 when at least one activity can handle the intent, otherwise 0.
        return (apps.size() > 0) ? 1 : 0;
    }
    
    /**
     * Returns 0 once the composer is started, -1 when no app matches or launch fails. The address
     * goes in the "address" extra, since setType clears the data; a null address gives an empty
     * recipient.
     */
    public static int Share(Activity activity, String address, String body) {
        int ret = -1;
        Uri uri = Uri.parse("smsto:" + (address == null ? "" : address));
        Log.i("Sms", "Preparing " + uri.toString() + " with body " + body);
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, uri);
        if (body != null) {
            smsIntent.putExtra("sms_body", body);
        }
        
        smsIntent.setType("vnd.android-dir/mms-sms");
        smsIntent.putExtra("address", address == null ? "" : address);

        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(smsIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // The launch is tried only when the query found a handler; ActivityNotFoundException is
        // still caught for a handler that cannot be started.
        if (apps.size() != 0) {
            try {
                activity.startActivity(smsIntent);
                ret = 0;
             }
             catch (ActivityNotFoundException ex) {
                 ret = -1;
             }
         }
        return ret;
    }
}
