/*
 * At application start-up, reads client_id and account_base_name from the manifest meta-data and
 * passes them to Nakamap.setup before any activity runs. If the package's own info cannot be
 * found, it throws an exception that lists the meta-data tags required.
 */
package com.melvodor.template;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.melvodor.nakamap.sdk.Nakamap;
import com.melvodor.nakamap.sdk.exception.NakamapIllegalStateException;

public class NakamapSDKApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			String clientId = applicationInfo.metaData.getString("client_id");
			String accountBaseName = applicationInfo.metaData.getString("account_base_name");
			Nakamap.setup(getApplicationContext(), clientId, accountBaseName); // 初期化
			// This return skips the throw below, so the throw is reached only after a
			// NameNotFoundException has been caught.
			return;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		throw new NakamapIllegalStateException("you shoud define\n"
				+ "<meta-data android:value=\"foo\" android:name=\"client_id\" />\n"
				+ "<meta-data android:value=\"bar\" android:name=\"account_base_name\" />\n"
				+ " in AndroidManifest.xml");
	}
}
