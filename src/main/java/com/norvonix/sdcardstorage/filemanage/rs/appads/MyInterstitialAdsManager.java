/*
 * Holds one interstitial ad per instance for a screen that subclasses it. The constructor starts
 * an asynchronous load unless ads are removed, the load callbacks keep or clear the ad, and
 * ShowInterstitialAd shows the ad and then forgets it. While no ad is held (not loaded yet, load
 * failed, ads removed, or already shown), a show call does nothing and neither abstract callback
 * fires, so the caller must carry on by itself. onSuccessInterstitialAd comes only after a shown
 * ad is dismissed.
 */
package com.norvonix.sdcardstorage.filemanage.rs.appads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.norvonix.sdcardstorage.filemanage.rs.EUGeneralHelper;

/**
 * Loads an interstitial when made (unless the ads are bought off) and shows it on request. The
 * screen hears onFailedInterstitialAd when the load fails, and onSuccessInterstitialAd once a
 * shown ad is dismissed.
 */
public abstract class MyInterstitialAdsManager {

    /**
     * Null until a load succeeds, and null again after a failed load or a show; ShowInterstitialAd
     * reads null as nothing to show.
     */
    private InterstitialAd interstitial_ad;

    public MyInterstitialAdsManager(Activity activity) {
        if (AdNetworkClass.IsAdRemoved()) {
            return;
        }
        // The result arrives later through the callback, so a show called straight after
        // construction finds no ad yet.
        InterstitialAd.load(activity, EUGeneralHelper.ad_mob_interstitial_ad_id, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        interstitial_ad = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitial_ad = null;
                        onFailedInterstitialAd();
                    }
                });
    }

    public abstract void onSuccessInterstitialAd();

    public abstract void onFailedInterstitialAd();

    public void ShowInterstitialAd(Activity activity) {
        if (interstitial_ad == null) {
            return;
        }
        interstitial_ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                onSuccessInterstitialAd();
            }
        });
        interstitial_ad.show(activity);
        // Cleared right after show so that a second call returns early instead of showing the same
        // ad again; the dismiss callback set above stays attached to the shown ad.
        interstitial_ad = null;
    }
}
