/*
 * Fixed table from bridge command names to the codes 1 to 13 that BridgeCommand.parse switches on.
 * A new command needs an entry here and a matching case there.
 */
package com.melvodor.lobi.ranking.sdk.model;

import java.util.HashMap;

@SuppressWarnings("serial")
final class CommandCodeMap extends HashMap<String, Integer> {
	CommandCodeMap() {
		put("check_installed", 1);
		put("install", 2);
		put("install_or_launch", 3);
		put("clicked", 4);
		put("back", 5);
		put("copy", 6);
		put("storage_set", 7);
		put("storage_retrive", 8);
		put("close", 9);
		put("bind", 10);
		put("update_profile_icon", 11);
		put("update_profile_name", 12);
		put("open_url", 13);
	}
}
