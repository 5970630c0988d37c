/* Stand-in for the ad network's SDK, which no registry serves: an interstitial that never has an ad. */
package com.qq.e.ads.interstitial;

import android.app.Activity;

import com.qq.e.comm.util.AdError;

public class InterstitialAD {
    private AbstractInterstitialADListener listener;

    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        listener.onNoAD(new AdError("no ad"));
    }

    /** Only called once an ad was received, which never happens. */
    public void show() {
        throw new IllegalStateException("no ad to show");
    }
}
