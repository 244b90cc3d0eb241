/*
 * Decides whether ads are off and, for a screen's banner slot, either hides the slot or fills it
 * with a fresh banner AdView and starts that banner's load. MyInterstitialAdsManager uses the same
 * removed-ads check before it loads anything.
 */
package com.norvonix.sdcardstorage.filemanage.rs.appads;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.norvonix.sdcardstorage.filemanage.rs.EUGeneralHelper;
import com.norvonix.sdcardstorage.filemanage.rs.FireBaseInitializeApp;

/**
 * Banner ads of the screens; none once the ads are bought off.
 */
public class AdNetworkClass {

    /**
     * Ads count as removed when either the saved REMOVE_ADS flag (false when absent) or the
     * purchase check says so; one of them is enough.
     */
    static boolean IsAdRemoved() {
        return FastSave.getInstance().getBoolean("REMOVE_ADS", false) || FireBaseInitializeApp.IsAdPurchased();
    }

    public static void ShowBannerAd(Activity activity, RelativeLayout ad_layout) {
        if (IsAdRemoved()) {
            ad_layout.setVisibility(View.GONE);
            return;
        }
        AdView ad_view = new AdView(activity);
        ad_view.setAdSize(AdSize.BANNER);
        ad_view.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        // Clearing first means each call leaves exactly one banner, the new AdView, as the
        // layout's only child at index 0.
        ad_layout.removeAllViews();
        ad_layout.addView(ad_view);
        ad_layout.setVisibility(View.VISIBLE);
        ad_view.loadAd(new AdRequest.Builder().build());
    }
}
