package com;

/**
 * Stand-in for the phone's ad, toast, browser and analytics services on the desktop: it prints
 * each call on standard output and shows nothing. It never sets AdConfig.adShown.
 */
public class AdServiceStandIn implements AdHandler
{

	@Override
	public void loadAd(AdCallback callback)
	{
		System.out.println("ad: load");
	}

	@Override
	public void showAd(AdCallback leaveCallback)
	{
		System.out.println("ad: show");
	}

	@Override
	public void openUrl(String url)
	{
		System.out.println("open url: " + url);
	}

	@Override
	public void hideBanner()
	{
		System.out.println("ad: hide banner");
	}

	@Override
	public void showToast(String message)
	{
		System.out.println("toast: " + message);
	}

	@Override
	public void trackEvent(String event)
	{
		System.out.println("event: " + event);
	}
}
