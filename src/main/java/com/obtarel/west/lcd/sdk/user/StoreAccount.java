/*
 * Only the StoreType enum lives here; Capabilities returns null for it until setStoreType runs
 * after initialize.
 */
package com.obtarel.west.lcd.sdk.user;

/**
 * The user's store account; Capabilities holds which store the app was installed from.
 */
public class StoreAccount {
    public enum StoreType {
        GOOGLE,
        AMAZON
    }
}
