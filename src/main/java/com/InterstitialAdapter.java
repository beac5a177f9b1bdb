/*
 * Contract for an interstitial mediation adapter: request an ad with server parameters, request
 * info and extra parameters, then display it later through showInterstitial.
 */
package com;

import android.app.Activity;

@Deprecated
public abstract interface InterstitialAdapter<ADDITIONAL_PARAMETERS extends AdditionalParameters, SERVER_PARAMETERS extends ServerParameters>
        extends MediationAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {

    public abstract void requestInterstitialAd(InterstitialAdListener listener, Activity activity, SERVER_PARAMETERS serverParameters, RequestInfo requestInfo, ADDITIONAL_PARAMETERS additionalParameters);

    public abstract void showInterstitial();

}
