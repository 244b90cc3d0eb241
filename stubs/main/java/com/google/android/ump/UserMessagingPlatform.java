// Stand-in for the User Messaging Platform. There is no consent server on this host: an update
// succeeds with consent not required and no form, and a form load fails. Both answer on the main
// thread, as the library does.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {

    private static final Handler main_handler = new Handler(Looper.getMainLooper());

    public static ConsentInformation getConsentInformation(Context context) {
        // A new object per call, so a status set through one is not seen through another; the
        // library returns one shared instance.
        return new ConsentInformation() {
            private int consent_status = ConsentStatus.UNKNOWN;

            @Override
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                                 final OnConsentInfoUpdateSuccessListener onSuccess,
                                                 OnConsentInfoUpdateFailureListener onFailure) {
                // Activity and params are ignored, and onFailure is never called.
                main_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        consent_status = ConsentStatus.NOT_REQUIRED;
                        onSuccess.onConsentInfoUpdateSuccess();
                    }
                });
            }

            @Override
            public int getConsentStatus() {
                return consent_status;
            }

            @Override
            public boolean isConsentFormAvailable() {
                return false;
            }
        };
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       final OnConsentFormLoadFailureListener onFailure) {
        main_handler.post(new Runnable() {
            @Override
            public void run() {
                onFailure.onConsentFormLoadFailure(new FormError(1, "No available form can be built."));
            }
        });
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}
