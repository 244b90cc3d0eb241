package com.norvonix.sdcardstorage.filemanage.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Job 1 and 8: the splash's checks lead to the start screen; ads show unless the app is bought.
 */
public class LaunchTest extends AppTestBase {

    private SplashActivity launch() {
        // Not made visible: the splash's keep-on-screen condition holds every frame back.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create().start().resume();
        return splash.get();
    }

    private void assertStartScreenAfterSplash(SplashActivity splash) {
        ShadowLooper.idleMainLooper(8900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        if (!online) {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    private void setPlayUser() {
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
    }

    @Test
    public void launchOffline_opensStartScreenAfterSplashDelays() {
        setOnline(false);
        assertStartScreenAfterSplash(launch());
        assertTrue(EUGeneralHelper.is_ad_closed);
    }

    @Test
    public void launchOnlineFromOtherStore_skipsConsent() {
        assertStartScreenAfterSplash(launch());
        // No consent request was made, so nothing was stored.
        assertTrue(FastSave.getInstance().getBoolean("EEA_USER", true));
    }

    @Test
    public void launchAsPlayUser_goesThroughConsentToStartScreen() {
        setPlayUser();
        assertStartScreenAfterSplash(launch());
        // The consent stand-in answered "not required" with no form.
        assertFalse(FastSave.getInstance().getBoolean("EEA_USER", true));
    }

    @Test
    public void playStoreOnlyUser_failedInterstitialStillOpensStartScreen() {
        setPlayUser();
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        EUGeneralHelper.is_ad_closed = false;
        assertStartScreenAfterSplash(launch());
        assertTrue(EUGeneralHelper.is_ad_closed);
    }

    @Test
    public void purchasedApp_storesRemoveAdsAndShowsNoBanner() {
        // Only a purchase stores this; the test stands in for it.
        FastSave.getInstance().saveBoolean(FireBaseInitializeApp.AD_PURCHASED, true);
        assertStartScreenAfterSplash(launch());
        assertTrue(FastSave.getInstance().getBoolean("REMOVE_ADS", false));
        StartActivity start = start(StartActivity.class, new Intent(app, StartActivity.class));
        assertEquals(View.GONE, start.findViewById(R.id.ad_layout).getVisibility());
    }

    @Test
    public void unpaidApp_showsBanner() {
        StartActivity start = start(StartActivity.class, new Intent(app, StartActivity.class));
        ViewGroup ad_layout = start.findViewById(R.id.ad_layout);
        assertEquals(View.VISIBLE, ad_layout.getVisibility());
        assertTrue(ad_layout.getChildAt(0) instanceof AdView);
    }
}
