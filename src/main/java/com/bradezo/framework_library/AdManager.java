package com.bradezo.framework_library;

import android.app.Activity;
import android.content.res.Resources;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

/**
 * The app's glue over the ad SDK: one banner per screen and one interstitial.
 */
public class AdManager
{
	public static String interstitialAdUnitId;
	public static String bannerAdUnitId;
	public static String appId;

	private static InterstitialAd interstitialAd;

	/**
	 * Starts the SDK and loads the interstitial; the ids must be set first.
	 */
	public static void initialize(Activity activity)
	{
		MobileAds.initialize(activity, appId);
		interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdUnitId(interstitialAdUnitId);
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Shows the interstitial after a user action when one has loaded, then loads the next.
	 */
	public static void onUserAction()
	{
		if (interstitialAd != null && interstitialAd.isLoaded())
		{
			interstitialAd.show();
			interstitialAd.loadAd(new AdRequest.Builder().build());
		}
	}

	/**
	 * Sets layoutId as host's content view and puts the caller's banner, for adUnitId, into containerId.
	 * Returns the banner's height in pixels, or -1 when the layout has no such container.
	 */
	public static int initBanner(AdView adView, Resources r, Activity host, int layoutId, int containerId, String adUnitId)
	{
		host.setContentView(layoutId);
		ViewGroup container = host.findViewById(containerId);
		if (container == null)
		{
			return -1;
		}
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(adUnitId);
		container.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
		return AdSize.BANNER.getHeightInPixels(host);
	}
}
