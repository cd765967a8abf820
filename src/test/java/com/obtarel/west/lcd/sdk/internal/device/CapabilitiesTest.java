/*
 * Checks Capabilities, a static facade over one hidden instance: initialize(Context) reads the lcd
 * JSON settings and the device's package, signature, carrier, network and display facts, and the
 * static setters and most getters only act once it has run. Each test clears that instance by
 * reflection and takes its phone from Example.phone(). Where a test needs other device facts, it
 * shapes the Robolectric shadows (telephony, connectivity, packages, display, SDK level) before
 * calling initialize. The locale, time zone, model and version getters are checked without
 * initialize, straight against platform state.
 */
package com.obtarel.west.lcd.sdk.internal.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import com.obtarel.west.lcd.sdk.user.StoreAccount;
import com.ralnevan.ww.a953.Fuzion_Android.Example;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CapabilitiesTest {
    private Activity activity;

    /** The singleton outlives a test in Robolectric's class loader: each test starts without it. */
    @Before
    public void setUp() throws Exception {
        // The name must match the static field in Capabilities; if that field is renamed,
        // getDeclaredField throws and every test fails in setup.
        Field instance = Capabilities.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Example.phone();
    }

    @Test
    public void initializeReadsLcdJsonAndDeviceFacts() throws Exception {
        // Expected flags come from the lcd JSON resource this app carries, and the bundle id
        // matches the test app's package name.
        Capabilities.initialize(activity);
        assertTrue(Capabilities.isSandbox());
        assertFalse(Capabilities.isStaging());
        assertTrue(Capabilities.isDebugLog());
        assertTrue(Capabilities.isFullScreen());
        assertEquals(Collections.emptyList(), Capabilities.getReferrerReceivers());
        assertEquals("com.ralnevan.ww.a953.Fuzion_Android", Capabilities.getBundleId());
        assertEquals("1.0", Capabilities.getAppVersion());
        assertEquals("0ca2eadb529ac2e63abf9b4ae3df8ee121f10547", Capabilities.getSignatureHash());
        // With no operator name set, carrier reads UNKNOWN; Robolectric's default active network
        // is mobile, which Capabilities reports as wwan.
        assertEquals("UNKNOWN", Capabilities.getCarrier());
        assertEquals("wwan", Capabilities.getNetworkType());
        // On the current SDK level the size must equal the display's real metrics, not a size
        // taken from the app window.
        DisplayMetrics real = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        assertEquals(real.widthPixels, Capabilities.getDeviceWidth());
        assertEquals(real.heightPixels, Capabilities.getDeviceHeight());
        // False here because the sample app package is not installed;
        // initializeReadsCarrierWifiAndSampleApp installs it and gets true.
        assertFalse(Capabilities.isDeveloper());
    }

    @Test
    public void beforeApi17TheSizeComesFromGetWidthAndGetHeight() throws Exception {
        Display display = activity.getWindowManager().getDefaultDisplay();
        // Real size is set to 1080×1920 so that it differs from getWidth/getHeight; equality below
        // then shows that the real-metrics path was not taken.
        shadowOf(display).setRealWidth(1080);
        shadowOf(display).setRealHeight(1920);
        int sdk = Build.VERSION.SDK_INT;
        // getRealMetrics exists only from level 17, so forcing 16 sends Capabilities down the
        // older path; the finally restores SDK_INT even if initialize throws, because the field is
        // static and later tests would otherwise run at level 16.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        try {
            Capabilities.initialize(activity);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(display.getWidth(), Capabilities.getDeviceWidth());
        assertEquals(display.getHeight(), Capabilities.getDeviceHeight());
    }

    @Test
    public void initializeReadsCarrierWifiAndSampleApp() throws Exception {
        // Carrier name, a connected wifi network and the sample package are all planted in shadows
        // before initialize runs, turning UNKNOWN, wwan and false into Telco, wifi and true.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkOperatorName("Telco");
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PackageInfo sample = new PackageInfo();
        // Only the presence of this package name matters; nothing else in the PackageInfo is
        // filled in.
        sample.packageName = "com.obtarel.west.lcd.LCDSampleApp";
        shadowOf(activity.getPackageManager()).installPackage(sample);

        Capabilities.initialize(activity);
        assertEquals("Telco", Capabilities.getCarrier());
        assertEquals("wifi", Capabilities.getNetworkType());
        assertTrue(Capabilities.isDeveloper());
    }

    @Test
    public void missingLcdJsonKeepsDefaults() throws Exception {
        // Wrapping the Activity but answering with the system Resources hides the app's resources,
        // so no lcd JSON is found while package facts still come from the Activity: sandbox and
        // debugLog fall back to off, fullScreen to on, and the app version is still 1.0.
        Capabilities.initialize(new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                return Resources.getSystem();
            }
        });
        assertFalse(Capabilities.isSandbox());
        assertFalse(Capabilities.isDebugLog());
        assertTrue(Capabilities.isFullScreen());
        assertEquals("1.0", Capabilities.getAppVersion());
    }

    @Test
    public void settingsAreIgnoredAndDefaultBeforeInitialize() {
        // Relies on setUp having cleared the instance: setters are dropped rather than stored, and
        // getters give null, -1 for the width, true for fullScreen and an empty receiver list.
        Capabilities.setStoreType(StoreAccount.StoreType.GOOGLE);
        Capabilities.setGoogleClientId("client");
        Capabilities.saveRegistrationId("registration");
        assertNull(Capabilities.getStoreType());
        assertNull(Capabilities.getGoogleClientId());
        assertNull(Capabilities.getRegistrationId());
        assertNull(Capabilities.getBundleId());
        assertEquals(-1, Capabilities.getDeviceWidth());
        assertTrue(Capabilities.isFullScreen());
        assertTrue(Capabilities.getReferrerReceivers().isEmpty());
    }

    @Test
    public void settingsAreHeldAfterInitialize() throws Exception {
        Capabilities.initialize(activity);
        // Once initialized, each setter's value comes straight back from its getter.
        Capabilities.setStoreType(StoreAccount.StoreType.AMAZON);
        Capabilities.setGoogleClientId("client");
        Capabilities.setGoogleSenderId("sender");
        Capabilities.setAdvertisingId("advertising");
        Capabilities.setPublishedAppVersion("2.1");
        assertEquals(StoreAccount.StoreType.AMAZON, Capabilities.getStoreType());
        assertEquals("client", Capabilities.getGoogleClientId());
        assertEquals("sender", Capabilities.getGoogleSenderId());
        assertEquals("advertising", Capabilities.getAdvertisingId());
        assertEquals("2.1", Capabilities.getPublishedAppVersion());
    }

    @Test
    public void savedValuesAreKeptAndEmptyOnesIgnored() throws Exception {
        Capabilities.initialize(activity);
        Capabilities.saveRegistrationId("registration");
        Capabilities.saveReferrer("utm_source=store");
        // Neither the empty registration id nor the null referrer overwrites the value saved
        // before it.
        Capabilities.saveRegistrationId("");
        Capabilities.saveReferrer(null);
        assertEquals("registration", Capabilities.getRegistrationId());
        assertEquals("utm_source=store", Capabilities.getReferrer());
        // The registration id is also written to the StoreHelper.DeviceInfo preferences under
        // registration_id; mode 0 is MODE_PRIVATE.
        assertEquals("registration", activity.getSharedPreferences("StoreHelper.DeviceInfo", 0)
                .getString("registration_id", null));
    }

    @Test
    public void deviceAndLocaleFactsComeFromThePlatform() {
        // The default Locale and TimeZone are JVM-wide and these getters read them without
        // initialize, so both are saved here and restored in finally; ShadowBuild values are reset
        // by Robolectric between tests.
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try {
            ShadowBuild.setModel("Pixel 8");
            ShadowBuild.setManufacturer("Google");
            Locale.setDefault(Locale.FRANCE);
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
            assertEquals("Pixel 8", Capabilities.getDeviceModel());
            assertEquals("Google", Capabilities.getManufacturer());
            // fr_FR is Locale.toString for Locale.FRANCE, and 7200000 ms is two hours.
            assertEquals("fr_FR", Capabilities.getLocale());
            assertEquals("Europe/Paris", Capabilities.getTimeZoneId());
            assertEquals(7200000, Capabilities.getTimeZoneOffset());
            assertEquals("REL 15", Capabilities.getOsVersion());
            assertEquals("Android-2.0.0.457-146bdf4", Capabilities.getSdkVersion());
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }
}
