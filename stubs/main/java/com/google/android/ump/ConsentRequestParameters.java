// Stand-in for the User Messaging Platform's ConsentRequestParameters (no registry here serves it).
package com.google.android.ump;

public class ConsentRequestParameters {

    private final boolean tag_for_under_age_of_consent;

    private ConsentRequestParameters(boolean tagForUnderAgeOfConsent) {
        tag_for_under_age_of_consent = tagForUnderAgeOfConsent;
    }

    public boolean isTagForUnderAgeOfConsent() {
        return tag_for_under_age_of_consent;
    }

    /**
     * Only the under-age tag is kept; the UMP builder also accepts debug settings.
     */
    public static class Builder {
        private boolean tag_for_under_age_of_consent;

        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            tag_for_under_age_of_consent = tagForUnderAgeOfConsent;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(tag_for_under_age_of_consent);
        }
    }
}
