// Stand-in for the ad SDK, which is not available here: no ad network is reached.
package com.facebook.ads;

public abstract class AbstractAdListener implements InterstitialAdListener {
    @Override
    public void onAdLoaded(Ad ad) {
    }
}
