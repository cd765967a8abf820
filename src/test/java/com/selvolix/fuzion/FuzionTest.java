/*
 * Checks three static helpers in com.selvolix.fuzion against the device Example.phone() prepares:
 * free disk space per path, whether a package is installed, and sending text through an SMS
 * composer Activity.
 */
package com.selvolix.fuzion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralnevan.ww.a953.Fuzion_Android.Example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FuzionTest {
    @Test
    public void freeDiskSpaceIsOfExternalStorageOnlyForSdcardAfterTheFirstCharacter() throws Exception {
        Example.phone();
        // Expected bytes are available blocks times 4096: /mnt/sdcard/game gets the external
        // storage's 30000 blocks, while /data/game and sdcard/game, which lacks the leading
        // character, both get the root directory's 1000.
        assertEquals(30000L * 4096, DiskUtilityManager._GetFreeDiskSpace("/mnt/sdcard/game"));
        assertEquals(1000L * 4096, DiskUtilityManager._GetFreeDiskSpace("/data/game"));
        assertEquals(1000L * 4096, DiskUtilityManager._GetFreeDiskSpace("sdcard/game"));
    }

    @Test
    public void isAppInstalled() throws Exception {
        Activity activity = Example.phone();
        assertTrue(ShareUtilityManager._IsAppInstalled(activity, Example.SMS_APP));
        assertFalse(ShareUtilityManager._IsAppInstalled(activity, "com.example.absent"));
    }

    @Test
    public void shareStartsTheComposerWithRecipientAndBody() throws Exception {
        Activity activity = Example.phone();
        // CanShare answers 1 once a composer resolves, and Share returns 0 when it has started
        // one.
        assertEquals(1, Sms.CanShare(activity));
        assertEquals(0, Sms.Share(activity, "5551234", "hi"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("vnd.android-dir/mms-sms", started.getType());
        assertEquals("5551234", started.getStringExtra("address"));
        assertEquals("hi", started.getStringExtra("sms_body"));

        // A null recipient still shares, with the address extra sent as an empty string.
        assertEquals(0, Sms.Share(activity, null, "hi"));
        assertEquals("", shadowOf(activity).getNextStartedActivity().getStringExtra("address"));
    }

    @Test
    public void withoutAnSmsAppNothingIsShared() {
        // A bare Activity has no composer registered, so CanShare is 0, Share gives -1 and no
        // Activity is started.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(0, Sms.CanShare(activity));
        assertEquals(-1, Sms.Share(activity, "5551234", "hi"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
