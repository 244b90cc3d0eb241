package com.norvonix.sdcardstorage.filemanage.rs;

import android.app.Application;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * The application: sets up FastSave and answers the purchase and store questions of the splash.
 */
public class FireBaseInitializeApp extends Application {

    // FastSave key of the ad removal purchase; only a completed purchase stores it.
    public static final String AD_PURCHASED = "IS_AD_PURCHASED";
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    private static FireBaseInitializeApp application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        FastSave.init(getApplicationContext());
    }

    public static boolean IsAdPurchased() {
        return FastSave.getInstance().getBoolean(AD_PURCHASED, false);
    }

    public static boolean IsGooglePlayUser() {
        String installer = application.getPackageManager().getInstallerPackageName(application.getPackageName());
        return PLAY_STORE_PACKAGE.equals(installer);
    }
}
