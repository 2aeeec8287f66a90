package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad network's banner view: no ad server is reached. loadAd logs the spot and key
 * (tag "Ads") and shows a plain banner-sized placeholder naming the spot.
 */
public class NendAdView extends TextView {
	private final int spotId;
	private final String apiKey;

	public NendAdView(Context context, int spotId, String apiKey) {
		super(context);
		this.spotId = spotId;
		this.apiKey = apiKey;
	}

	/**
	 * Shows a fixed placeholder, where the real view fetches an ad over the network.
	 */
	public void loadAd() {
		Log.i("Ads", "load spot " + spotId + " key " + apiKey);
		float density = getResources().getDisplayMetrics().density;
		setWidth((int) (320 * density));
		setHeight((int) (50 * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(0x20, 0x60, 0xC0));
		setTextColor(Color.WHITE);
		setText("AD " + spotId);
	}
}
