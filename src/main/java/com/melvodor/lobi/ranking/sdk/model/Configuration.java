/*
 * Keeps the SDK's process-wide settings in one instance made when the class loads: the client id,
 * account base name, ad platform pair and server URL, the last defaulting to a fixed address.
 * setCliendId is the setup step. It needs the shared instance's context already set, may check
 * that the manifest routes the client's URL scheme to RankingActivity, and then opens the
 * key-value store. Static helpers ask the PackageManager about the host app and other packages.
 */
package com.melvodor.lobi.ranking.sdk.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.Uri.Builder;

import com.melvodor.lobi.ranking.sdk.NakamapRanking;
import com.melvodor.lobi.ranking.sdk.activity.RankingActivity;
import com.melvodor.lobi.ranking.sdk.storage.KeyValueStore;

import java.util.List;

public class Configuration {
	private static Configuration sInstance;
	private String mCliendId;
	private String mAccountBaseName;
	private String mAdPlatform;
	private String mAdPlatformId;
	private String mServerUrl = "https://thanks.lobi.co";

	static {
		sInstance = new Configuration();
	}

	/**
	 * Builds a VIEW intent for a URI that has only the scheme nakamapapp- plus the client id
	 * (client id abc gives nakamapapp-abc:) and lists every activity that can handle it. The check
	 * passes only if one of them is RankingActivity inside this app's own package; a handler in
	 * another app does not count. Otherwise it throws, with a manifest snippet for that scheme in
	 * the message.
	 */
	private static void checkIntentFilter(Context context, String clientId) {
		Intent target = new Intent(Intent.ACTION_VIEW);
		Builder builder = new Builder();
		builder.scheme("nakamapapp-" + clientId);
		Uri uri = builder.build();
		target.setData(uri);
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(target, 0);
		String pkg;
		String cls;
		boolean hit = false;
		for (ResolveInfo info : list) {
			pkg = info.activityInfo.packageName;
			cls = info.activityInfo.name;
			if (context.getPackageName().equals(pkg)) {
				if (RankingActivity.class.getCanonicalName().equals(cls)) {
					hit = true;
					break;
				}
			}
		}
		if (!hit) {
			throw new RuntimeException(
				String.format(
					"Please define intent-filter for com.melvodor.lobi.ranking.sdk.activity.RankingActivity in AndroidManifest.xml as folling.\n\n"
					+ "<activity\n"
					+ "    android:name=\"com.melvodor.lobi.ranking.sdk.activity.RankingActivity\"\n"
					+ "    android:configChanges=\"keyboard|keyboardHidden|orientation|screenSize\"\n"
					+ "    >\n"
					+ "    <intent-filter>\n"
					+ "        <action android:name=\"android.intent.action.VIEW\" />\n"
					+ "        <category android:name=\"android.intent.category.DEFAULT\" />\n"
					+ "        <category android:name=\"android.intent.category.BROWSABLE\" />\n"
					+ "        <data android:scheme=\"nakamapapp-%s\" />\n"
					+ "    </intent-filter>\n"
					+ "</activity>\n", clientId));
		}
	}
	
	public static Configuration currentConfiguration() {
		return sInstance;
	}
	
	/**
	 * Returns the versionName of this app's own package. If the lookup fails, it logs the error
	 * and returns the empty string.
	 */
	public static String getHostApplicationVersion() {
		String version = "";
		Context ctx = NakamapRanking.sharedInstance().getContext();
		PackageManager packageManager = ctx.getPackageManager();
		try {
			PackageInfo info = packageManager.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			version = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * A package counts as installed when getPackageInfo finds it; a NameNotFoundException is the
	 * not-installed signal.
	 */
	public static boolean isInstalled(String packageName) {
		Context ctx = NakamapRanking.sharedInstance().getContext();
		PackageManager packageManager = ctx.getPackageManager();
		try {
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (NameNotFoundException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * The ad platform and its id start unset until setAdPlatform supplies both together.
	 */
	public Configuration() {
		mAccountBaseName = "アカウント名";
		mAdPlatform = null;
		mAdPlatformId = null;
	}
	
	public String getAccountBaseName() {
		return mAccountBaseName;
	}

	public String getAdPlatform() {
		return mAdPlatform;
	}
	
	public String getAdPlatformId() {
		return mAdPlatformId;
	}

	public String getCliendId() {
		return mCliendId;
	}

	/**
	 * The address of the ranking API server, such as "https://host" or "http://127.0.0.1:8080";
	 * every request URL starts with it.
	 */
	public String getServerUrl() {
		return mServerUrl;
	}

	public void setServerUrl(String serverUrl) {
		mServerUrl = serverUrl;
	}

	public void setAccountBaseName(String accountBaseName) {
		mAccountBaseName = accountBaseName;
	}
	
	public void setAdPlatform(String platform, String id) {
		mAdPlatform = platform;
		mAdPlatformId = id;
	}
	
	/**
	 * Stores the id before checking the context, then verifies the intent filter, and only then
	 * opens the store file. With no context set it throws, so setContext on the shared instance
	 * must come first.
	 */
	public void setCliendId(String clientId) {
		mCliendId = clientId;
		Context ctx = NakamapRanking.sharedInstance().getContext();
		if (ctx == null) {
			throw new RuntimeException("NakamapRanking.sharedInstance().setContext() を最初に実行してください。");
		}
		checkIntentFilter(ctx, clientId);
		KeyValueStore.init(ctx, "lobi_ranking_sdk.sqlite");
	}

	/**
	 * Runs the same steps as the one-argument form, except that checkIntent false skips the
	 * manifest check.
	 */
	public void setCliendId(String clientId, boolean checkIntent) {
		mCliendId = clientId;
		Context ctx = NakamapRanking.sharedInstance().getContext();
		if (ctx == null) {
			throw new RuntimeException("NakamapRanking.sharedInstance().setContext() を最初に実行してください。");
		}
		if (checkIntent) {
			checkIntentFilter(ctx, clientId);
		}
		KeyValueStore.init(ctx, "lobi_ranking_sdk.sqlite");
	}
}
