// Stand-in for Google Mobile Ads' banner AdView. There is no ad server here, so a loaded banner
// stays an empty frame of the banner's size.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdSize ad_size;
    private String ad_unit_id;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        ad_size = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        ad_unit_id = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        if (ad_size == null || ad_unit_id == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        float density = getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (ad_size.getHeight() * density));
    }
}
