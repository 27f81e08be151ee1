// Stand-in for the old ad SDK's AdView (an ad service, not rebuilt here): an empty view of the
// banner's size in the ad slot. It loads and shows no ad.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	private final int width;
	private final int height;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		width = (int) (adSize.width * density);
		height = (int) (adSize.height * density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	public void loadAd(AdRequest request) {
	}

	/**
	 * Empty in this stub, whereas the ad SDK's destroy releases the ad view's resources.
	 */
	public void destroy() {
	}
}
