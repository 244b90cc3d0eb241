// Stand-in for Google Mobile Ads' AdRequest: an empty request, built as the SDK's builder does.
package com.google.android.gms.ads;

public class AdRequest {

    /** Reported when an ad can't be had: there is no ad server on this host. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
