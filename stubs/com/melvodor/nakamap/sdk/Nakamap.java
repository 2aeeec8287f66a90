package com.melvodor.nakamap.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Nakamap SDK, a separate product that is not part of this project: setup logs
 * the app's client id and account base name (tag "Nakamap").
 */
public final class Nakamap {
	public static void setup(Context context, String clientId, String accountBaseName) {
		Log.i("Nakamap", "setup " + context.getPackageName() + " " + clientId + " " + accountBaseName);
	}
}
