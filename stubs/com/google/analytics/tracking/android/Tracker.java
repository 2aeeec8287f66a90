package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics library's tracker: it keeps the values it is given, answers get from
 * them, and logs each hit (tag "Analytics") instead of sending it.
 */
public class Tracker {
	private final Map<String, String> values = new HashMap<String, String>();

	Tracker(String trackingId) {
		values.put("trackingId", trackingId);
	}

	public void setAppScreen(String appScreen) {
		values.put("appScreen", appScreen);
	}

	public void sendView() {
		sendView(values.get("appScreen"));
	}

	public void sendView(String appScreen) {
		values.put("appScreen", appScreen);
		hit("view " + appScreen);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		hit("event " + category + "/" + action + "/" + label + "/" + value);
	}

	public String get(String key) {
		return values.get(key);
	}

	private void hit(String hit) {
		Log.i("Analytics", values.get("trackingId") + " " + hit);
	}
}
