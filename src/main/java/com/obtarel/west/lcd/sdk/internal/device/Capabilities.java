/*
 * Gathers app, device and network facts once into one shared instance and serves them through
 * static accessors. initialize must run first: it reads flags from the lcd.json asset, then the
 * package name, version name and signing hash, the carrier, network type, screen size and whether
 * a given sample package is installed. Before that, each instance-backed getter returns a fixed
 * default (false, null, -1, true for full screen, or an empty list) and each setter does nothing.
 * Store type, Google ids, advertising id and published version are filled only later through
 * setters, while registration id and referrer live in a private SharedPreferences file rather than
 * in fields.
 */
package com.obtarel.west.lcd.sdk.internal.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.obtarel.west.lcd.sdk.internal.logging.Logger;
import com.obtarel.west.lcd.sdk.user.StoreAccount;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Capabilities {
    /**
     * Stays null until a constructor call made by initialize completes; every instance-backed
     * accessor tests it to choose between the live value and a default.
     */
    private static Capabilities instance = null;
    
    private static String logTag = Capabilities.class.getSimpleName();
    
    // Android-<version>-<commit>
    private static final String SDK_VERSION = String.format("Android-%s-%s", "2.0.0.457", "146bdf4");

    /**
     * Kept so the SharedPreferences helpers can reach the app's preferences after construction.
     */
    private Context context;
    
    private boolean sandbox = false;
    
    private boolean staging = false;
    
    private boolean debugLog = false;
    
    private boolean fullScreen = true;
    
    private String bundleId;
    
    private String signatureHash;
    
    /**
     * Not set by the constructor; it stays null unless setStoreType runs after initialize, as do
     * the other setter-only fields below.
     */
    private StoreAccount.StoreType storeType;
    
    private String googleClientId;
    
    private String googleSenderId;
    
    private String advertisingId;
    
    private String appVersion;
    
    private String carrier;
    
    private String networkType;
    
    private int deviceWidth;
    
    private int deviceHeight;
    
    private boolean developer;
    
    private String publishedAppVersion;
    
    /**
     * Names from the referrerReceivers array in lcd.json, in file order; stays empty when the key
     * or the whole file is missing.
     */
    private ArrayList<String> referrerReceivers = new ArrayList<String>();
    
    /**
     * A missing lcd.json falls back to the field defaults, but malformed JSON or a failed package
     * lookup throws out of the constructor, so initialize leaves the instance null.
     */
    private Capabilities(Context context) throws  JSONException, PackageManager.NameNotFoundException, NoSuchAlgorithmException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        this.context = context;
        
        // try-with-resources closes the asset stream; only IOException from opening or reading is
        // caught below, so a JSONException from parsing escapes the constructor.
        try (InputStream in = context.getResources().getAssets().open("lcd.json")) {
            InputStreamReader inputreader = new InputStreamReader(in);
            StringBuilder buffer = new StringBuilder();
            BufferedReader bufferedreader = new BufferedReader(inputreader);
            String line = bufferedreader.readLine();
            while (line != null) {
                // Lines are joined with no separator, which the JSON parser accepts because line
                // breaks between tokens are only whitespace.
                buffer.append(line);
                line = bufferedreader.readLine();
            }
            JSONObject config = new JSONObject(buffer.toString());
            // Each flag is read only when its key is present, so absent keys keep the field
            // defaults; a present key whose value is not a boolean makes getBoolean throw.
            if (config.has("sandbox")) {
                sandbox = config.getBoolean("sandbox");
            }
            if (config.has("staging")) {
                staging = config.getBoolean("staging");
            }
            if (config.has("debugLog")) {
                debugLog = config.getBoolean("debugLog");
            }
            if (config.has("fullScreen")) {
                fullScreen = config.getBoolean("fullScreen");
            }
            
            // Debug logging is only allowed in sandbox or staging environments
            if (!(sandbox || staging)) {
                // For example a file with only "debugLog": true ends with debugLog false, while
                // adding "staging": true keeps it true.
                debugLog = false;
            }

            if (config.has("referrerReceivers")) {
                JSONArray receivers = config.getJSONArray("referrerReceivers");
                for (int i = 0; i < receivers.length(); i++) {
                    referrerReceivers.add(receivers.getString(i));
                }
            }

        } catch (IOException e) {
            Logger.info(logTag, "Error reading lcd.json! Loading default config!");
        }
        
        Logger.info(logTag, "sandbox : " + sandbox);
        Logger.info(logTag, "staging : " + staging);
        
        bundleId = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        // Two lookups are made: this one supplies versionName, the next one the signing
        // certificates; a NameNotFoundException from either propagates.
        PackageInfo packageInfo = packageManager.getPackageInfo(bundleId, PackageManager.GET_ACTIVITIES);
        appVersion = packageInfo.versionName;
        packageInfo = packageManager.getPackageInfo(bundleId, PackageManager.GET_SIGNATURES);
        // Only the first signature is hashed.
        signatureHash = sha1Hex(packageInfo.signatures[0].toByteArray());
        
        TelephonyManager telephonyManager = (TelephonyManager) 
            context.getSystemService(Context.TELEPHONY_SERVICE);
        carrier = telephonyManager.getNetworkOperatorName();
        // An absent or empty operator name becomes "UNKNOWN", so once initialized getCarrier never
        // returns an empty string.
        if (carrier == null || "".equals(carrier)) {
            carrier = "UNKNOWN";
        }
        
        ConnectivityManager connectivityManager = 
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Starts as "wifi" and changes only for a connected, non-Wi-Fi active network; no
        // connectivity service, no active network or a disconnected one all report "wifi", while a
        // connected mobile network gives "wwan".
        networkType = "wifi";
        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if ((netInfo != null) && (netInfo.isConnected())) {
                if (netInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                    networkType = "wwan";
                }
            }
        }
        
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        // These sizes are the fallback; the branches below replace them with the full display size
        // when they can get it.
        deviceWidth = display.getWidth();
        deviceHeight = display.getHeight();

        // On API 17 and above getRealMetrics reports the whole display, including areas such as
        // system bars that getWidth and getHeight can leave out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            deviceWidth = realMetrics.widthPixels;
            deviceHeight = realMetrics.heightPixels;
        } else {
            // Older platforms expose the raw size only through hidden methods
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                // If either method is missing or fails, the empty catches keep the earlier values;
                // width may already hold the raw value when the height call fails.
                deviceWidth = (Integer) mGetRawW.invoke(display);
                deviceHeight = (Integer) mGetRawH.invoke(display);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (NoSuchMethodException e) {
            }
        }

        // The device counts as a developer device when the sample app is installed
        developer = false;
        // Every installed application is scanned, and the loop goes on after a match; the result
        // is the same as stopping early.
        List<ApplicationInfo> applist = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for(ApplicationInfo appinfo : applist) {
            if (appinfo.packageName.equals("com.obtarel.west.lcd.LCDSampleApp")) {
                developer = true;
            }
        }
        // Logged at debug level after all fields are set, so the setter-only fields still show
        // null here.
        Logger.debug(logTag, this.toString());
    }

    @Override
    public String toString() {
        return "Capabilities: ["
                + "SDK_VERSION=" + SDK_VERSION + ", sandbox=" + sandbox
                + ", staging=" + staging + ", debugLog=" + debugLog
                +  ", fullScreen=" + fullScreen + ", bundleId=" + bundleId + ", storeType=" + storeType
                + ", googleClientId=" + googleClientId + ", googleSenderId=" + googleSenderId
                + ", advertisingId=" + advertisingId + ", appVersion=" + appVersion
                + ", carrier=" + carrier + ", networkType=" + networkType + ", deviceWidth=" + deviceWidth
                + ", deviceHeight=" + deviceHeight + ", developer=" + developer
                + ", publishedAppVersion=" + publishedAppVersion
                + ", referrerReceivers=[" + referrerReceivers + "]";
    }
    
    /**
     * Only the first call that completes builds the instance; later calls, even with another
     * Context, are ignored. If the constructor throws, instance stays null and a later call tries
     * again.
     */
    public static void initialize(Context context) throws  JSONException, PackageManager.NameNotFoundException, NoSuchAlgorithmException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        if (instance == null) {
            instance = new Capabilities(context);
        }
    }
    
    /**
     * Like the other instance-backed getters, this returns a fixed default until initialize has
     * succeeded.
     */
    public static boolean isSandbox() {
        if (instance == null) {
            return false;
        }
        return instance.sandbox;
    }

    public static boolean isStaging() {
        if (instance == null) {
            return false;
        }
        return instance.staging;
    }
        
    public static boolean isDebugLog() {
        if (instance == null) {
            return false;
        }
        return instance.debugLog;
    }
    
    /**
     * Returns true before initialization, the same value as the field default.
     */
    public static boolean isFullScreen() {
        if (instance == null) {
            return true;
        }
        return instance.fullScreen;
    }

    public static String getBundleId() {
        if (instance == null) {
            return null;
        }
        return instance.bundleId;
    }

    public static String getSignatureHash() {
        if (instance == null) {
            return null;
        }
        return instance.signatureHash;
    }

    public static StoreAccount.StoreType getStoreType() {
        if (instance == null) {
            return null;
        }
        return instance.storeType;
    }

    /**
     * Setters do nothing before initialize, so a value set too early is lost rather than applied
     * later.
     */
    public static void setStoreType(StoreAccount.StoreType storeType) {
        if (instance != null) {
            instance.storeType = storeType;
        }
    }

    public static String getGoogleClientId() {
        if (instance == null) {
            return null;
        }
        return instance.googleClientId;
    }
    
    public static void setGoogleClientId(String googleClientId) {
        if (instance != null) {
            instance.googleClientId = googleClientId;
        }
    }
    
    public static String getGoogleSenderId() {
        if (instance == null) {
            return null;
        }
        return instance.googleSenderId;
    }
    
    public static void setGoogleSenderId(String googleSenderId) {
        if (instance != null) {
            instance.googleSenderId = googleSenderId;
        }
    }
    
    public static String getAppVersion() {
        if (instance == null) {
            return null;
        }
        return instance.appVersion;
    }
            
    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getAdvertisingId() {
        if (instance == null) {
            return null;
        }
        return instance.advertisingId;
    }
    
    public static void setAdvertisingId(String advertisingId) {
        if (instance != null) {
            instance.advertisingId = advertisingId;
        }
    }
    
    /**
     * Null or empty ids are ignored, leaving any saved id untouched; commit writes synchronously
     * to the same "StoreHelper.DeviceInfo" file that holds the referrer.
     */
    public static void saveRegistrationId(String registrationId) {
        if (registrationId == null || instance == null || registrationId.isEmpty()) {
            return;
        }
        SharedPreferences sp = 
                instance.context.getSharedPreferences("StoreHelper.DeviceInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("registration_id", registrationId);
        ed.commit();
    }
    
    /**
     * Read from preferences on every call, so an id saved in an earlier run is returned too; null
     * when nothing was saved or before initialize.
     */
    public static String getRegistrationId() {
        if (instance == null) {
            return null;
        }
        SharedPreferences prefs = 
                instance.context.getSharedPreferences("StoreHelper.DeviceInfo", Context.MODE_PRIVATE);
        return prefs.getString("registration_id", null);
    }

    public static String getOsVersion() {
        return Build.VERSION.CODENAME + " " + Build.VERSION.RELEASE;
    }
    
    public static String getDeviceModel() {
        return Build.MODEL;
    }
    
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
    
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getCarrier() {
        if (instance == null) {
            return null;
        }
        return instance.carrier;
    }
    
    public static String getNetworkType() {
        if (instance == null) {
            return null;
        }
        return instance.networkType;
    }
    
    /**
     * -1 signals that initialize has not run.
     */
    public static int getDeviceWidth() {
        if (instance == null) {
            return -1;
        }
        return instance.deviceWidth;
    }
    
    public static int getDeviceHeight() {
        if (instance == null) {
            return -1;
        }
        return instance.deviceHeight;
    }

    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Adds the zone's DST saving to its raw offset whether or not daylight time is in effect now;
     * a zone at +1h with a 1h saving returns 7200000 ms all year.
     */
    public static int getTimeZoneOffset() {
        return TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings();
    }
    
    /**
     * Returns the instance's own list, so changes a caller makes show up for later callers; before
     * initialize each call gets a fresh empty list.
     */
    public static List<String> getReferrerReceivers() {
        if (instance == null) {
            return new ArrayList<String>();
        }
        return instance.referrerReceivers;
    }
    
    /**
     * Same rules as saveRegistrationId: null or empty input and calls before initialize are
     * skipped.
     */
    public static void saveReferrer(String referrer) {
        if (referrer == null || instance == null || referrer.isEmpty()) {
            return;
        }
        SharedPreferences sp = 
                instance.context.getSharedPreferences("StoreHelper.DeviceInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("referrer", referrer);
        ed.commit();
    }

    public static String getReferrer() {
        if (instance == null) {
            return null;
        }
        SharedPreferences sp = 
                instance.context.getSharedPreferences("StoreHelper.DeviceInfo", Context.MODE_PRIVATE);
        return sp.getString("referrer", null);
    }
    
    public static boolean isDeveloper() {
        if (instance == null) {
            return false;
        }
        return instance.developer;
    }
    
    public static String getPublishedAppVersion() {
        if (instance == null) {
            return null;
        }
        return instance.publishedAppVersion;
    }

    public static void setPublishedAppVersion(String publishedAppVersion) {
        if (instance != null) {
            instance.publishedAppVersion = publishedAppVersion;
        }
    }

    private static String sha1Hex(byte[] byteData) throws NoSuchAlgorithmException {
        final MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
        messageDigest.reset();
        messageDigest.update(byteData);
        byte[] digest = messageDigest.digest();
        // Signum 1 keeps the 20-byte digest non-negative, and %040x pads with zeros so leading
        // zero bytes survive; a digest starting 0x00 0x0a prints as "000a..." rather than "a...".
        BigInteger bigInt = new BigInteger(1, digest);
        return String.format("%040x", bigInt);
    }
}
