/*
 * Holds a signed-in account's id, token, name, description and last refresh time, and rebuilds it
 * from the key-value store, where every field is kept as a string under one group key.
 */
package com.melvodor.lobi.ranking.sdk.model;

import com.melvodor.lobi.ranking.sdk.storage.KeyValueStore;

public final class Account {
	public String uid;
	public String token;
	public String name;
	public String description;
	public long lastRefreshedDate;

	public Account(String uid, String token, String name, String description,
			long lastRefreshedDate) {
		this.uid = uid;
		this.token = token;
		this.name = name;
		this.description = description;
		this.lastRefreshedDate = lastRefreshedDate;
	}
	
	public final static Account load() {
		String uid = KeyValueStore.getValue("kKLRDBAccountKey1", "uid");
		String token = KeyValueStore.getValue("kKLRDBAccountKey1", "token");
		String name = KeyValueStore.getValue("kKLRDBAccountKey1", "name");
		String desc = KeyValueStore.getValue("kKLRDBAccountKey1", "description");
		// The uid, token and name are all required, and an empty one means there is no usable
		// account, so callers get null. The description may be empty.
		if (uid.length() == 0 || token.length() == 0 || name.length() == 0) {
			return null;
		}
		long lastRefreshedDate;
		String v = KeyValueStore.getValue("kKLRDBAccountKey1", "lastRefreshedDate");
		// A missing timestamp falls back to now, so the account looks just refreshed and
		// InstallId.isRefreshDue stays false for a day.
		if (v.length() != 0) {
			lastRefreshedDate = Long.parseLong(v);
		} else {
			lastRefreshedDate = System.currentTimeMillis();
		}
		return new Account(uid, token, name, desc, lastRefreshedDate);
	}
}
