/*
 * phone() is the shared fixture: FuzionTest and CapabilitiesTest call it to get an Activity whose
 * package manager and storage stats are already filled in. run() walks the whole surface once:
 * Capabilities after initialize, DiskUtilityManager for an sdcard path and a data path,
 * ShareUtilityManager for a present and an absent package, then Sms. It prints each result rather
 * than asserting it. The order matters only in that initialize precedes the Capabilities getters,
 * and Sms.Share precedes reading back the started Intent.
 */
package com.ralnevan.ww.a953.Fuzion_Android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.os.Environment;

import com.obtarel.west.lcd.sdk.internal.device.Capabilities;
import com.selvolix.fuzion.DiskUtilityManager;
import com.selvolix.fuzion.ShareUtilityManager;
import com.selvolix.fuzion.Sms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Does the host's part under Robolectric, which stands in for Android here: builds the Activity,
 * gives the device what a phone has and Robolectric lacks (the app's signing certificate, storage
 * stats, an SMS app), then makes the calls that the app and the game engine make and prints what
 * they return. Run with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Hex text handed to android.content.pm.Signature as the app's only signing certificate;
     * CapabilitiesTest expects a fixed signature hash for an app signed this way.
     */
    public static final String CERTIFICATE = "0123456789abcdef";

    /**
     * Package of the fake SMS composer, used both as the installed package and as the share
     * target.
     */
    public static final String SMS_APP = "com.example.sms";

    /** An Activity on a device that has what a phone has. */
    public static Activity phone() throws Exception {
        // setup() drives the Activity through create, start and resume, so its window manager and
        // display are ready when Capabilities reads them.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        // The package info Robolectric builds carries no signing certificate, so one is put on the
        // mutable copy the shadow package manager keeps for this app.
        packageManager.getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature(CERTIFICATE)};
        // Arguments are block count, free blocks and available blocks; with ShadowStatFs's
        // 4096-byte blocks, the root reports 1000 × 4096 available bytes and external storage
        // 30000 × 4096, the values FuzionTest expects.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 4000, 2000, 1000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 64000, 32000, 30000);
        // Registers a composer activity with a VIEW filter for the SMS MIME type so that the
        // Intent Sms builds resolves to it; on a bare Activity without this, CanShare returns 0
        // and Share returns -1.
        ComponentName composer = new ComponentName(SMS_APP, SMS_APP + ".Composer");
        packageManager.addActivityIfNotPresent(composer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("vnd.android-dir/mms-sms");
        packageManager.addIntentFilterForActivity(composer, filter);
        return activity;
    }

    @Test
    public void run() throws Exception {
        Activity activity = phone();
        Capabilities.initialize(activity);
        System.out.println("bundle id:          " + Capabilities.getBundleId());
        System.out.println("app version:        " + Capabilities.getAppVersion());
        System.out.println("signature hash:     " + Capabilities.getSignatureHash());
        System.out.println("carrier:            " + Capabilities.getCarrier());
        System.out.println("network type:       " + Capabilities.getNetworkType());
        System.out.println("display size:       " + Capabilities.getDeviceWidth() + "x" + Capabilities.getDeviceHeight());
        System.out.println("sandbox:            " + Capabilities.isSandbox());
        System.out.println("staging:            " + Capabilities.isStaging());
        System.out.println("debugLog:           " + Capabilities.isDebugLog());
        System.out.println("fullScreen:         " + Capabilities.isFullScreen());
        System.out.println("referrer receivers: " + Capabilities.getReferrerReceivers());
        System.out.println("developer:          " + Capabilities.isDeveloper());
        System.out.println("os version:         " + Capabilities.getOsVersion());
        System.out.println("device model:       " + Capabilities.getDeviceModel());
        System.out.println("manufacturer:       " + Capabilities.getManufacturer());
        System.out.println("locale:             " + Capabilities.getLocale());
        System.out.println("time zone:          " + Capabilities.getTimeZoneId() + " " + Capabilities.getTimeZoneOffset());
        System.out.println("sdk version:        " + Capabilities.getSdkVersion());

        String sdcard = "/mnt/sdcard/game";
        System.out.println("free disk space of " + sdcard + ": " + DiskUtilityManager._GetFreeDiskSpace(sdcard));
        System.out.println("free disk space of /data/game: " + DiskUtilityManager._GetFreeDiskSpace("/data/game"));

        System.out.println(SMS_APP + " installed: " + ShareUtilityManager._IsAppInstalled(activity, SMS_APP));
        System.out.println("com.example.absent installed: " + ShareUtilityManager._IsAppInstalled(activity, "com.example.absent"));

        System.out.println("Sms.CanShare: " + Sms.CanShare(activity));
        System.out.println("Sms.Share: " + Sms.Share(activity, "5551234", "Join me in the game"));
        // Robolectric records the Intent that Share started instead of launching it, so its
        // action, type, data and extras can be read back here.
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("started: action " + started.getAction() + ", type " + started.getType()
                + ", data " + started.getData() + ", extras " + started.getExtras());
    }
}
