/*
 * Provides a stable install id. The single instance is built when the class loads: it reads the
 * saved id, or creates and saves a random UUID, so later launches reuse the same id. Static
 * helpers read account and binding state from the same store.
 */
package com.melvodor.lobi.ranking.sdk.model;

import android.text.format.DateUtils;

import java.util.UUID;

import com.melvodor.lobi.ranking.sdk.storage.KeyValueStore;

public final class InstallId {
	private static InstallId sInstance;
	private String installId;

	static {
		sInstance = new InstallId();
	}

	private InstallId() {
		String id = KeyValueStore.getValue("kKLRDBPropertyKey1", "install_id");
		if (id.length() == 0) {
			id = UUID.randomUUID().toString();
			KeyValueStore.putValue("kKLRDBPropertyKey1", "install_id", id);
		}
		this.installId = id;
	}
	
	public static final InstallId getInstance() {
		return sInstance;
	}
	
	public static String getSdkVersion() {
		return "4.2.0";
	}
	
	// true once more than a day has passed since the account was last refreshed
	public static boolean isRefreshDue() {
		Account account = Account.load();
		if (account == null) {
			return false;
		} else {
			// Example: with a last refresh at 1,000 ms the limit is 86,401,000. A now equal to
			// that is not due; one millisecond later it is.
			long now = System.currentTimeMillis();
			// With no saved account this returns false.
			return now > account.lastRefreshedDate + DateUtils.DAY_IN_MILLIS;
		}
	}
	
	public static boolean isBound() {
		String bound = KeyValueStore.getValue("kKLRDBPropertyKey1", "bound");
		// Any non-empty stored value counts as bound.
		return !bound.equals("");
	}

	public final String getInstallId() {
		return installId;
	}
}
