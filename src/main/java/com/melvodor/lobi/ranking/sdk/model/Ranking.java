/*
 * Groups two enums whose constants each carry a fixed lowercase string from getValue; for example,
 * LastWeek gives last_week and Self gives self.
 */
package com.melvodor.lobi.ranking.sdk.model;

public final class Ranking {
	public static enum Range {
		Today("today"), Week("week"), All("all"), LastWeek("last_week");
		
		private final String value;
		private Range(String v) {
			this.value = v;
		}
		
		public final String getValue() {
			return this.value;
		}
	}

	public static enum CursorOrigin {
		Top("top"), Self("self");
		
		private final String value;
		private CursorOrigin(String v) {
			this.value = v;
		}
		
		public final String getValue() {
			return this.value;
		}
	}
}
