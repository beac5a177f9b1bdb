/*
 * Platform operations for ads, URLs, toasts and event tracking, reached through GameApp.
 */
package com;

public interface AdHandler
{

	void loadAd(AdCallback callback);

	void showAd(AdCallback leaveCallback);

	void openUrl(String url);

	void hideBanner();

	void showToast(String message);

	void trackEvent(String event);


}
