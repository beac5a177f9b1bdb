/*
 * Global mutable ad and promotion settings, held in static fields that any code can read or
 * change.
 */
package com;

public class AdConfig
{

	public static String bannerAdUnit = "YOUR_BANNER_AD_UNIT_ID";

	public static String interstitialAdUnit = "YOUR_INTERSTITIAL_AD_UNIT_ID";

	public static boolean adShown = false;

	public static int promoFetchMinutes = -1;

	public static int timeLimit = 60;

	public static String promoConfigUrl = "";

	public static String lastTitle = "";
}
