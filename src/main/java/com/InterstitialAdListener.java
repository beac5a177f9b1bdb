/*
 * Callback through which an interstitial adapter reports a failed load and its error code.
 */
package com;

@Deprecated
public abstract interface InterstitialAdListener {
    public abstract void onInterstitialAdLoadFailed(InterstitialAdapter<?, ?> adapter, AdConstants.ErrorCode errorCode);
}
