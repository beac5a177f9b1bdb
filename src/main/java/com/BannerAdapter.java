/*
 * Contract for a banner mediation adapter: request a banner of a given AdSize, with a listener for
 * failures, then return its view through getBannerView.
 */
package com;

import android.app.Activity;
import android.view.View;

@Deprecated
public interface BannerAdapter<ADDITIONAL_PARAMETERS extends AdditionalParameters, SERVER_PARAMETERS extends ServerParameters>extends MediationAdapter<ADDITIONAL_PARAMETERS,SERVER_PARAMETERS>{

    void requestBannerAd(BannerAdListener listener, Activity activity, SERVER_PARAMETERS serverParameters, AdSize adSize, RequestInfo requestInfo, ADDITIONAL_PARAMETERS additionalParameters);

    View getBannerView();

}
