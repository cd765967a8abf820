/*
 * Holds this package's custom permission names as string constants, one for C2D messages and one
 * for ADM messages.
 */
package com.ralnevan.ww.a953.Fuzion_Android;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.ralnevan.ww.a953.Fuzion_Android.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.ralnevan.ww.a953.Fuzion_Android.permission.RECEIVE_ADM_MESSAGE";
    }
}
