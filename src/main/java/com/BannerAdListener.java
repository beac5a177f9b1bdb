/*
 * Callback through which a banner adapter reports a failed load and its error code.
 */
package com;

@Deprecated
public abstract interface BannerAdListener {
    void onBannerAdLoadFailed(BannerAdapter<?, ?> adapter, AdConstants.ErrorCode errorCode);
}
