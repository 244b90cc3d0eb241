/*
 * Holds the system splash screen while deciding, after fixed delays, whether the app goes on with
 * or without ads, then opens StartActivity. About 1 s after onCreate, SetView checks purchase
 * state, connectivity and Google Play status, then 5 s later either takes the no-ads path (a 3 s
 * wait, then StartActivity) or starts consent through the User Messaging Platform. The consent
 * path stores EEA_USER and ADS_CONSENT_SET in FastSave. When GOOGLE_PLAY_STORE_USER_ONLY is set,
 * it loads an AdMob interstitial and shows it over a StartActivity started just beneath it. The
 * load callbacks and the timeout runnables share the Ad_Show flag; each one that opens
 * StartActivity clears it, so the others then do nothing.
 */
package com.norvonix.sdcardstorage.filemanage.rs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends AppCompatActivity {

    String TAG = "SplashActivity :";

    /**
     * Admob Interstitial Ad
     */
    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest;

    /**
     * Wait in seconds on the no-ads path: 3 gives a delay of 3000 ms in ContinueWithoutAdsProcess.
     */
    int waiting_second = 3;

    /**
     * Ad_Show is true only while an interstitial load is pending and no path has opened
     * StartActivity yet. in_app_check holds the purchase result read in SetView.
     */
    boolean Ad_Show = false, in_app_check = false;

    //Need a consent information object
    ConsentInformation mConsentInformation;
    ConsentForm mConsentForm;

    /**
     * Wait till intialize data
     */
    private boolean keepSplashOn = true;
    /**
     * Delay before mRunnable runs. Together with the 5000 ms wait in SetView, about 6 s pass
     * before any path is chosen.
     */
    private final int SPLASH_API_DELAY = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // installSplashScreen has to run before super.onCreate so that the system splash is
        // attached to this activity.
        SplashScreen splash_screen = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);

        // The system splash stays up while keepSplashOn is true. In this class it is cleared only
        // just before the consent form is shown, so on other paths the splash remains until this
        // activity finishes.
        splash_screen.setKeepOnScreenCondition(new SplashScreen.KeepOnScreenCondition() {
            @Override
            public boolean shouldKeepOnScreen() {
                return keepSplashOn;
            }
        });

        // Set Content View
        new Handler().postDelayed(mRunnable, SPLASH_API_DELAY);
    }

    /**
     * Runnable
     */
    private final Runnable mRunnable = new Runnable() {
        public void run() {
            // Cleared while the splash runs; the interstitial's dismiss and failure callbacks set
            // it back to true.
            EUGeneralHelper.is_show_open_ad = false;

            SetView();
        }
    };

    /**
     * Set Layout
     */
    private void SetView() {
        // The purchase state is read now, before the 5 s wait, and the stored result is what the
        // delayed runnable checks.
        in_app_check = FireBaseInitializeApp.IsAdPurchased();

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if (in_app_check) {
                    // Saving REMOVE_ADS lets ErrorProcess pick the no-ads path on later consent
                    // failures.
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);

                    ContinueWithoutAdsProcess();

                } else if (EUGeneralClass.isOnline(SplashActivity.this)) {
                    // Users who are not Google Play users skip consent and ads entirely.
                    if (FireBaseInitializeApp.IsGooglePlayUser()) {
                        DoConsentProcess();
                    } else {
                        ContinueWithoutAdsProcess();
                    }
                } else {
                    ContinueWithoutAdsProcess();
                }

            }
        }, 5000);
    }

    /**
     * Consent process
     */
    private void DoConsentProcess() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        mConsentInformation = UserMessagingPlatform.getConsentInformation(this);
        mConsentInformation.requestConsentInfoUpdate(
                SplashActivity.this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.

                        if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                            // EEA_USER records whether the consent status was anything other than
                            // NOT_REQUIRED.
                            FastSave.getInstance().saveBoolean("EEA_USER", false);

                            Log.e(TAG, "User Consent not required!");
                        } else {
                            FastSave.getInstance().saveBoolean("EEA_USER", true);

                            Log.e(TAG, "User Consent required!");
                        }

                        if (mConsentInformation.isConsentFormAvailable()) {
                            // Consent Form needed
                            Log.e(TAG, "Consent Form needed!");

                            // An available form marks the user as EEA even when the status alone
                            // did not.
                            FastSave.getInstance().saveBoolean("EEA_USER", true);

                            // ADS_CONSENT_SET means a form was already shown and dismissed, so ads
                            // go on without asking again.
                            if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                                Log.e(TAG, "Consent already set!");

                                ContinueAdsProcess();
                            } else {
                                LoadConsentForm();
                            }

                        } else {
                            // Consent Form not needed
                            Log.e(TAG, "Consent From not needed!");

                            ContinueAdsProcess();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        Log.e(TAG, "Consent From Failure!");

                        // A failed update still goes on, with or without ads depending on
                        // REMOVE_ADS.
                        ErrorProcess();
                    }
                });
    }

    /**
     * Load AdMob Consent form
     */
    public void LoadConsentForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        mConsentForm = consentForm;

                        // A form reloaded after a dismissal is only kept: that dismissal went on.
                        if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                            return;
                        }
                        // The form is shown only when the status is REQUIRED.
                        if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            // The system splash is released so the consent form can be seen.
                            keepSplashOn = false;

                            mConsentForm.show(
                                    SplashActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            // Stored first, so the reloaded form is kept, not
                                            // shown again.
                                            FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);

                                            // Handle dismissal by reloading form. A fresh form is
                                            // loaded because the shown one has been used.
                                            LoadConsentForm();

                                            // The ad flow goes on right away, without waiting for
                                            // the reloaded form.
                                            ContinueAdsProcess();
                                        }
                                    });
                        } else {
                            // Consent is already given or not needed: no form is shown.
                            ContinueAdsProcess();
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        Log.e(TAG, "Consent From Failure!");

                        // A failed reload after a dismissal changes nothing: that dismissal went on.
                        if (!FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                            ErrorProcess();
                        }
                    }
                }
        );
    }

    private void ErrorProcess() {
        // REMOVE_ADS defaults to false, so without a stored purchase a failure still continues
        // with ads.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ContinueAdsProcess();
        } else {
            ContinueWithoutAdsProcess();
        }
    }

    /**
     * Returns the lowercase hex MD5 of the string's default-charset bytes, or "" if MD5 is
     * unavailable. Each byte is masked with 0xFF to drop the sign and is padded to two digits; for
     * example, byte 0x0A gives "a", which becomes "0a". A normal result is therefore 32
     * characters.
     */
    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Need to continue with ads
     */
    private void ContinueAdsProcess() {

        Log.e("SplashScreen", "Continue Ads process call!");

        // Without GOOGLE_PLAY_STORE_USER_ONLY set, even users who went through consent get the
        // no-ads path.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {

            Handler handler = new Handler(Looper.getMainLooper());
            // A 15 s fallback: if no callback has opened StartActivity by then (Ad_Show is still
            // true), the home screen is opened.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (Ad_Show) {
                        HomeScreen();
                    }
                }
            }, 15000);

            // The timer is posted before the load starts, so the 15 s count runs from this call.
            LoadAdMobInterstitialAd();

        } else {
            ContinueWithoutAdsProcess();
        }
    }

    /**
     * Continue without ads process
     */
    private void ContinueWithoutAdsProcess() {
        // is_ad_closed true marks that no interstitial is pending.
        EUGeneralHelper.is_ad_closed = true;

        // For example, waiting_second 3 gives 3000 ms.
        final int delay_time = waiting_second * 1000; //1sec-1000

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                HomeScreen();
            }
        }, delay_time);
    }

    /**
     * Google Admob Interstitial Ad
     */
    private void LoadAdMobInterstitialAd() {
        interstitial_adRequest = new AdRequest.Builder().build();

        // Set before the load so that the load callbacks and the timers are allowed to act.
        Ad_Show = true;

        InterstitialAd.load(
                SplashActivity.this,
                EUGeneralHelper.ad_mob_interstitial_ad_id,
                interstitial_adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        ad_mob_interstitial = interstitialAd;

                        if (Ad_Show) {
                            // Check the process is in foreground or in background
                            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {

                                // StartActivity is started underneath the ad, so dismissing the ad
                                // only needs finish() to reveal it. If the process is in the
                                // background, nothing happens here; Ad_Show stays true and the 15
                                // s fallback opens the home screen.
                                HomeScreenWithoutFinish();

                                Ad_Show = false;

                                // The process is in foreground.
                                DisplayInterstitialAd();

                                overridePendingTransition(0, 0);
                            }
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        ad_mob_interstitial = null;
                        EUGeneralHelper.is_ad_closed = true;

                        // After a failed load, the home screen opens 3 s later unless the 15 s
                        // fallback has already done so.
                        final int delay_time = 3000; //3sec-3000

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (Ad_Show) {
                                    HomeScreen();
                                }
                            }
                        }, delay_time);
                    }
                });
    }

    /**
     * Display google Admob Interstitial Ad
     */
    private void DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.e("TAG", "The ad was dismissed.");

                    // Finishing the splash uncovers the StartActivity started before the ad was
                    // shown.
                    finish();
                    overridePendingTransition(0, 0);

                    EUGeneralHelper.is_ad_closed = true;
                    EUGeneralHelper.is_show_open_ad = true;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show. StartActivity is already open
                    // beneath, so the splash ends as after a dismissal.
                    Log.e("TAG", "The ad failed to show.");

                    // The same cleanup as on dismissal: StartActivity is already running, so only
                    // the splash has to end.
                    finish();
                    overridePendingTransition(0, 0);

                    EUGeneralHelper.is_ad_closed = true;
                    EUGeneralHelper.is_show_open_ad = true;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    ad_mob_interstitial = null;
                    Log.e("TAG", "The ad was shown.");
                }
            });
        }
        ad_mob_interstitial.show(SplashActivity.this);

        // Kept false while the interstitial is on screen; the ad callbacks reset it.
        EUGeneralHelper.is_show_open_ad = false;
    }

    /**
     * Call HomeScreen without finish
     */
    private void HomeScreenWithoutFinish() {
        // Cleared so that the pending fallback runnables do not start a second StartActivity.
        Ad_Show = false;
        startActivity(new Intent(SplashActivity.this, StartActivity.class));
    }

    /**
     * Home Screen(StartActivity)
     */
    private void HomeScreen() {
        // Clearing Ad_Show here stops any still-pending timer from opening StartActivity again.
        Ad_Show = false;

        Intent intent_start_activity = new Intent(SplashActivity.this, StartActivity.class);
        startActivity(intent_start_activity);

        finish();
    }

    /**
     * Back Button Click Process
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        ExitApp();
    }

    private void ExitApp() {
        // Moves the task to the back, finishes the splash and then ends the app's own process.
        moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

}
