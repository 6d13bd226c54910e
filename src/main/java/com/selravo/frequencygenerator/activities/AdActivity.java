/*
 * Base activity that shares one interstitial ad across all its subclasses and sends Firebase
 * analytics events. loadInterstitialAd creates and requests the ad, its listener requests a fresh
 * one each time the ad is closed, and showInterstitialAd shows it only once it has loaded. Every
 * ad call is skipped when InfosWrapper.isGooglePro() is true. Subclasses supply the event name
 * through getScreenName.
 */
package com.selravo.frequencygenerator.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selravo.frequencygenerator.utils.InfosWrapper;

public abstract class AdActivity extends AppCompatActivity {

    /**
     * Static, so an ad loaded by one screen stays available to the next; it is null until
     * loadInterstitialAd first runs.
     */
    public static InterstitialAd mInterstitialAd;

    public abstract String getScreenName();

    protected void sendScreenView(FirebaseAnalytics firebaseAnalytics) {
        if (firebaseAnalytics != null) {
            String screenName = getScreenName();
            firebaseAnalytics.logEvent(screenName, new Bundle());
        }
    }

    protected void logEvent(FirebaseAnalytics firebaseAnalytics, String eventName) {
        if (firebaseAnalytics != null && eventName != null && !"".equals(eventName)) {
            firebaseAnalytics.logEvent(eventName, new Bundle());
        }
    }

    /**
     * Load InterstitialAd
     */
    protected void loadInterstitialAd() {
        // An ad that is already loaded is kept; a missing or not-yet-loaded one is replaced by a
        // new instance.
        if (!InfosWrapper.isGooglePro() && (mInterstitialAd == null || !mInterstitialAd.isLoaded())) {
            // Create an InterstitialAd
            mInterstitialAd = new InterstitialAd(this);

            // Set the adUnitId
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            requestNewInterstitial();

            // Set an AdListener to reload the InterstitialAd
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                // Requesting here means the next showInterstitialAd call finds a loaded ad.
                @Override
                public void onAdClosed() {
                    // Create a new one to be ready for the next show call
                    requestNewInterstitial();
                }
            });
        }
    }

    /**
     * Init the Google Ad Request
     */
    protected void requestNewInterstitial() {
        if (!InfosWrapper.isGooglePro() && mInterstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Show the Interstitial Ad
     */
    protected void showInterstitialAd() {
        // Does nothing while the ad is still loading, so an early call simply skips the ad.
        if (!InfosWrapper.isGooglePro() && mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
