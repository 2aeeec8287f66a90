package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad network's banner view: no ad server is reached. loadAd shows a plain
 * banner-sized placeholder naming the spot.
 */
public class NendAdView extends TextView {
	private final int spotId;

	public NendAdView(Context context, int spotId, String apiKey) {
		super(context);
		this.spotId = spotId;
	}

	public void loadAd() {
		float density = getResources().getDisplayMetrics().density;
		setWidth((int) (320 * density));
		setHeight((int) (50 * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(0x20, 0x60, 0xC0));
		setTextColor(Color.WHITE);
		setText("AD " + spotId);
	}
}
