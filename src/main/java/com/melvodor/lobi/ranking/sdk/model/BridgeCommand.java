/*
 * Turns a bridge URL into a command. The scheme must match the bridge scheme, the host picks a
 * numeric code from CommandCodeMap, and the query string supplies the arguments. Some commands act
 * at once while parsing: the ad-click report, the clipboard copy and the storage write. Others
 * leave params for the caller, or a javascript: script for the caller to run. Each script calls
 * helper.bridge.call with an event name of the form command@referrer, followed by escaped JSON
 * arguments.
 */
package com.melvodor.lobi.ranking.sdk.model;

import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;

import com.melvodor.lobi.ranking.sdk.NakamapRanking;
import com.melvodor.lobi.ranking.sdk.net.API;
import com.melvodor.lobi.ranking.sdk.net.AdClickRequest;
import com.melvodor.lobi.ranking.sdk.net.QueryEncoder;
import com.melvodor.lobi.ranking.sdk.storage.KeyValueStore;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BridgeCommand {
	/**
	 * The command code from CommandCodeMap is 0 when the scheme or host is not recognized. Params
	 * and script stay null unless the matching case sets them.
	 */
	private int type;
	private Map<String, String> params;
	private String script;
	
	private static final Map<String, Integer>commandCodes = new CommandCodeMap();

	public static final BridgeCommand parse(String uri) {
		Uri parsed = Uri.parse(uri);
		BridgeCommand command = new BridgeCommand();
		command.type = 0;

		String scheme = parsed.getScheme();
		String authority = parsed.getHost();
		// Any other scheme returns at once with type 0. A known scheme with an unknown or missing
		// host also ends with type 0, because no switch case handles 0.
		if ("nakamapbridge".equals(scheme)) {
			Set<Entry<String, Integer>> entrySet = commandCodes.entrySet();
			for (Entry<String, Integer> entry : entrySet) {
				if (entry.getKey().equals(authority)) {
					command.type = entry.getValue().intValue();
					break;
				}
			}
		} else {
			return command;
		}
		Map<String, String> params;
		String adId;
		String referrer;
		ClipboardManager cbm;
		String text;
		String key;
		String value;
		Map<String, String> entries;
		StringBuffer values;
		switch (command.type) {
		case 1: // check_installed
			command.script = buildCheckInstalledScript(parsed);
			break;
		case 2: // install
		case 3: // install_or_launch
		case 9: // close
		case 13: // open_url
			// These commands only hand their parsed query to the caller through getParams.
			command.params = QueryEncoder.parseQuery(parsed);
			break;
		case 4: // clicked
			params = QueryEncoder.parseQuery(parsed);
			adId = params.get("ad_id");
			// Reports the click in the background on the shared executor. The response is ignored,
			// and the command carries no params or script.
			if (adId != null && adId.length() != 0) {
				API.Callback callback = new EmptyCallback();
				API.sExecutor.execute(new AdClickRequest(callback, adId));
			}
			break;
		case 5: // back
			break;
		case 6: // copy
			params = QueryEncoder.parseQuery(parsed);
			text = params.get("text");
			Context ctx = NakamapRanking.sharedInstance().getContext();
			// Before Honeycomb only the older text clipboard exists; later versions set a
			// plain-text ClipData instead.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				cbm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
				cbm.setText(text);
			} else {
				android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clipData = ClipData.newPlainText("lobi", text);
				clipboardManager.setPrimaryClip(clipData);
			}
			break;
		case 7: // storage_set
			params = QueryEncoder.parseQuery(parsed);
			key = params.get("key");
			value = params.get("value");
			// Both key and value must be present; if either is missing, the write is dropped
			// silently.
			if (key != null && value != null) {
				KeyValueStore.putValue("kKLRDBJavaScriptStorageKey1", key, value);
			}
			break;
		case 8: // storage_retrive
			params = QueryEncoder.parseQuery(parsed);
			referrer = params.get("referrer");
			// Example: with a=1 stored and referrer r, the loop builds "a" : "1", with its
			// trailing comma cut, giving javascript:helper.bridge.call("storage_update@r", {"a" :
			// "1"}). With no entries the object is {}.
			if (referrer == null) {
				referrer = "";
			}
			entries = KeyValueStore.getEntries("kKLRDBJavaScriptStorageKey1");
			values = new StringBuffer();
			Set<Entry<String, String>> entrySet = entries.entrySet();
			for (Entry<String, String> entry : entrySet) {
				key = entry.getKey();
				value = entry.getValue();
				values.append(String.format("%s : %s,", jsString(key), jsString(value)));
			}
			if (values.length() > 0) {
				values.deleteCharAt(values.length() - 1);
			}
			command.script = String.format("javascript:helper.bridge.call(%s, {%s})", jsString("storage_update@" + referrer), values.toString());
			break;
		case 10: // bind
			break;
		case 11: // update_profile_icon
			params = QueryEncoder.parseQuery(parsed);
			referrer = params.get("referrer");
			command.script = String.format("javascript:helper.bridge.call(%s)", jsString("updated_profile@" + referrer));
			break;
		case 12: // update_profile_name
			params = QueryEncoder.parseQuery(parsed);
			referrer = params.get("referrer");
			command.script = String.format("javascript:helper.bridge.call(%s)", jsString("updated_profile@" + referrer));
			// Unlike the icon update, the name update also exposes its parsed query through
			// getParams.
			command.params = params;
			break;
		}
		return command;
	}

	/**
	 * Reports which advertised packages are installed. The ads value is URL-decoded and parsed as
	 * a JSON array, and each object with ad_id and package becomes {ad_id, is_installed}. Elements
	 * that are not objects are skipped, and invalid JSON gives a null script.
	 */
	private static final String buildCheckInstalledScript(Uri uri) {
		Map<String, String> params = QueryEncoder.parseQuery(uri);
		String referrer = params.get("referrer");
		if (referrer == null) {
			referrer = "";
		}
		String ads = Uri.decode(params.get("ads"));

		String script;
		try {
			JSONObject itemObj;
			JSONArray array = new JSONArray();
			JSONArray items = new JSONArray(ads);
			for (int i = 0, len = items.length(); i < len; i++) {
				itemObj = items.optJSONObject(i);
				if (itemObj != null) {
					String adId = itemObj.optString("ad_id");
					String packageName = itemObj.optString("package");
					if (adId != null && packageName != null) {
						JSONObject obj = new JSONObject();
						obj.put("ad_id", adId);
						obj.put("is_installed", Configuration.isInstalled(packageName));
						array.put(obj);
					}
				}
			}
			// An empty result still produces a callback with an empty array, so the page gets an
			// answer whenever the JSON parsed.
			if (array.length() <= 0) {
				script = String.format("javascript:helper.bridge.call(%s, [])", jsString("check_installed@" + referrer));
			} else {
				script = String.format("javascript:helper.bridge.call(%s, %s)", jsString("check_installed@" + referrer), jsLiteral(array.toString()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			script = null;
		}
		return script;
	}
	
	private static String jsString(String s) {
		return jsLiteral(JSONObject.quote(s));
	}

	private static String jsLiteral(String json) {
		return json.replace("%", "\\u0025")
				.replace(String.valueOf((char) 0x2028), "\\u2028")
				.replace(String.valueOf((char) 0x2029), "\\u2029");
	}

	public final int getType() {
		return type;
	}
	public final Map<String, String> getParams() {
		return params;
	}
	
	public final String getScript() {
		return script;
	}
}
