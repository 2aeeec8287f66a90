package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for the analytics library: no analytics server is reached; its trackers log each hit.
 */
public class GoogleAnalytics {
	private static GoogleAnalytics sInstance;

	public static GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Tracker getTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
