// Stand-in for Google Mobile Ads' AdView (not served by any registry here): an empty view of the
// banner's size. It shows no ad and calls no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View
{
	private AdSize adSize;

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdSize(AdSize adSize) { this.adSize = adSize; }

	public void setAdUnitId(String adUnitId) { }

	public void loadAd(AdRequest request) { }

	public void pause() { }

	public void resume() { }

	public void destroy() { }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(resolveSize(adSize.getWidthInPixels(getContext()), widthMeasureSpec),
				adSize.getHeightInPixels(getContext()));
	}
}
