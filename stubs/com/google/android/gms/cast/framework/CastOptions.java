// Stand-in for Google Cast framework for the support library (not served by any registry): the receiver id and media options.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

public class CastOptions {

    /**
     * Both values are kept without getters, unlike the Cast library's getReceiverApplicationId and
     * getCastMediaOptions.
     */
    private final String receiverApplicationId;
    private final CastMediaOptions castMediaOptions;

    private CastOptions(String receiverApplicationId, CastMediaOptions castMediaOptions) {
        this.receiverApplicationId = receiverApplicationId;
        this.castMediaOptions = castMediaOptions;
    }

    public static class Builder {

        private String receiverApplicationId;
        private CastMediaOptions castMediaOptions;

        public Builder setReceiverApplicationId(String receiverApplicationId) {
            this.receiverApplicationId = receiverApplicationId;
            return this;
        }

        public Builder setCastMediaOptions(CastMediaOptions castMediaOptions) {
            this.castMediaOptions = castMediaOptions;
            return this;
        }

        public CastOptions build() {
            return new CastOptions(receiverApplicationId, castMediaOptions);
        }
    }
}
