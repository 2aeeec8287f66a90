/*
 * Plain value holder pairing an ad id with a package name, client id and date, all set once in the
 * constructor.
 */
package com.melvodor.lobi.ranking.sdk.model;

/**
 * Immutable entry; only adId is readable from outside.
 */
public final class RankingItem {
	public final int adId;
	private final String packageName;
	private final String clientId;
	private final long date;

	public RankingItem(int adId, String packageName, String clientId, long date) {
		this.adId = adId;
		this.packageName = packageName;
		this.clientId = clientId;
		this.date = date;
	}
}
