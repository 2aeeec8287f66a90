package com.google.android.gcm;

import android.content.Context;

/**
 * Stand-in for the push library's registrar: its checks of the device and the manifest pass.
 */
public final class GCMRegistrar {
	/**
	 * Empty here, where the real check throws on a device without push support.
	 */
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}
}
