// Stand-in for Google's ad SDK (not served by any registry here): only the members the app calls.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
