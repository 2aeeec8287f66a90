package com.melvodor.lobi.ranking.sdk.model;

/**
 * Immutable entry; only rank is readable from outside.
 */
public final class RankingItem {
	public final int rank;
	private final String title;
	private final String url;
	private final long timestamp;

	public RankingItem(int rank, String title, String url, long timestamp) {
		this.rank = rank;
		this.title = title;
		this.url = url;
		this.timestamp = timestamp;
	}
}
