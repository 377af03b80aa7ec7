package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's ad request: the stand-in ads load without one, so it
 * carries nothing.
 */
public class AdRequest {

    public static class Builder {

        /**
         * This stub ignores the id, unlike the SDK, which registers it as a test device.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
