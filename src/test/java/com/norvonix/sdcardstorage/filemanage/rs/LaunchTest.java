/*
 * Launches the splash screen under different network, installer, consent and purchase setups, and
 * checks that each path ends at the start screen after the same delay. The cases are offline, a
 * non-Play installer, a Play install where consent is not needed or was given earlier, and a
 * failed interstitial for Play-only users. A saved purchase must become the REMOVE_ADS flag and a
 * hidden banner slot, while an unpaid start screen holds a banner AdView.
 */
package com.norvonix.sdcardstorage.filemanage.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The splash's checks lead to the start screen; ads show unless the app is bought.
 */
public class LaunchTest extends AppTestBase {

    private SplashActivity launch() {
        // Not made visible: the splash's keep-on-screen condition holds every frame back.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create().start().resume();
        return splash.get();
    }

    private void assertStartScreenAfterSplash(SplashActivity splash) {
        // The hand-off falls between 8.9 and 9.1 seconds after launch: nothing has started at 8900
        // ms, and 200 ms more brings the start screen.
        ShadowLooper.idleMainLooper(8900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself as it hands over.
        assertTrue(splash.isFinishing());
    }

    private void setOnline(boolean online) {
        // Only the offline case changes anything; otherwise the test keeps Robolectric's default
        // network.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        if (!online) {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    private void setPlayUser() {
        // Records the Play Store's package as this app's installer, which the Play-user tests rely
        // on.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
    }

    @Test
    public void launchOffline_opensStartScreenAfterSplashDelays() {
        setOnline(false);
        assertStartScreenAfterSplash(launch());
        // Even with no network, the ad-closed flag ends up set.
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

    /** Consent was given on an earlier run, whose local flag a data reset cleared; a form is available. */
    @Implements(UserMessagingPlatform.class)
    public static class ShadowConsentGiven {
        @Implementation
        protected static ConsentInformation getConsentInformation(Context context) {
            return new ConsentInformation() {
                @Override
                public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, OnConsentInfoUpdateSuccessListener on_success, OnConsentInfoUpdateFailureListener on_failure) {
                    on_success.onConsentInfoUpdateSuccess();
                }

                @Override
                public int getConsentStatus() {
                    return ConsentStatus.OBTAINED;
                }

                @Override
                public boolean isConsentFormAvailable() {
                    return true;
                }
            };
        }

        @Implementation
        protected static void loadConsentForm(Context context, UserMessagingPlatform.OnConsentFormLoadSuccessListener on_success, UserMessagingPlatform.OnConsentFormLoadFailureListener on_failure) {
            // When shown, the loaded form reports its dismissal straight away, with no error.
            on_success.onConsentFormLoadSuccess((activity, on_dismissed) -> on_dismissed.onConsentFormDismissed(null));
        }
    }

    /**
     * instrumentedPackages makes Robolectric instrument the consent library, so the shadow above
     * takes over its static calls.
     */
    @Test
    @Config(shadows = ShadowConsentGiven.class, instrumentedPackages = "com.google.android.ump")
    public void playUserWhoConsentedBefore_goesOnToStartScreen() {
        setPlayUser();
        assertStartScreenAfterSplash(launch());
    }

    @Test
    public void playStoreOnlyUser_failedInterstitialStillOpensStartScreen() {
        setPlayUser();
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        // Cleared first, so the check at the end proves that this launch set it even though the
        // interstitial failed.
        EUGeneralHelper.is_ad_closed = false;
        assertStartScreenAfterSplash(launch());
        assertTrue(EUGeneralHelper.is_ad_closed);
    }

    @Test
    public void purchasedApp_storesRemoveAdsAndShowsNoBanner() {
        // Only a purchase stores this; the test stands in for it.
        FastSave.getInstance().saveBoolean(FireBaseInitializeApp.AD_PURCHASED, true);
        assertStartScreenAfterSplash(launch());
        // After the splash, REMOVE_ADS is saved as true, one of the two conditions
        // AdNetworkClass.IsAdRemoved reads.
        assertTrue(FastSave.getInstance().getBoolean("REMOVE_ADS", false));
        StartActivity start = start(StartActivity.class, new Intent(app, StartActivity.class));
        assertEquals(View.GONE, start.findViewById(R.id.ad_layout).getVisibility());
    }

    @Test
    public void unpaidApp_showsBanner() {
        StartActivity start = start(StartActivity.class, new Intent(app, StartActivity.class));
        ViewGroup ad_layout = start.findViewById(R.id.ad_layout);
        assertEquals(View.VISIBLE, ad_layout.getVisibility());
        // The slot is shown and its first child is a banner AdView, the layout ShowBannerAd
        // produces.
        assertTrue(ad_layout.getChildAt(0) instanceof AdView);
    }
}
