// Stand-in for the ad SDK, which is not available here: no ad network is reached, so loadAd
// reports a loaded ad to the listener at once and show() only logs.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

import java.util.EnumSet;

public class InterstitialAd implements Ad {
    private final String placementId;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        loaded = true;
        if (config.listener != null)
            config.listener.onAdLoaded(this);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        Log.i("InterstitialAd", "show " + placementId);
    }

    public void destroy() {
        loaded = false;
    }

    public static class LoadConfig {
        private InterstitialAdListener listener;
    }

    public static class LoadConfigBuilder {
        private final LoadConfig config = new LoadConfig();

        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            config.listener = listener;
            return this;
        }

        /**
         * The flags are ignored here, while the real SDK uses them to decide what to cache before
         * the ad shows.
         */
        public LoadConfigBuilder withCacheFlags(EnumSet<CacheFlag> flags) {
            return this;
        }

        public LoadConfig build() {
            return config;
        }
    }
}
