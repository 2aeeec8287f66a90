/*
 * Entry point holding one eagerly created instance that keeps the host Application. setContext
 * passes that Application on to the JNI layer and the bridge. The static checks report whether the
 * companion package is installed and whether an account is saved.
 */
package com.melvodor.lobi.ranking.sdk;

import android.app.Application;
import android.content.Context;

import com.melvodor.lobi.ranking.sdk.jni.LobiJni;
import com.melvodor.lobi.ranking.sdk.model.Account;
import com.melvodor.lobi.ranking.sdk.model.Configuration;
import com.melvodor.lobi.ranking.sdk.unity.LobiBridge;

/**
 * SDK全体のエントリポイント
 */
public final class NakamapRanking {

	/**
	 * なかまっぷがインストールされているかを返す
	 * @return 真偽値
	 */
	public static boolean isInstalled() {
		return Configuration.isInstalled("com.melvodor.nakamap");
	}

	/**
	 * アカウントが保存されているかを返す
	 * @return 真偽値
	 */
	public static boolean isReady() {
		// Ready means Account.load found a saved account. Whether it has a token is not checked
		// here.
		if (Account.load() == null) {
			return false;
		}

		return true;
	}

	/**
	 * シングルトンインスタンスを返す
	 * @return シングルトン
	 */
	public static NakamapRanking sharedInstance() {
		return sInstance;
	}

	/**
	 * このSDKを利用しているアプリのApplicationを返す
	 * @return Context
	 */
	public final Context getContext() {
		return mApplication;
	}

	/**
	 * このSDKを利用しているアプリのApplicationをセットする
	 * @param appContext Application
	 */
	public final void setContext(Application appContext) {
		// The Application is stored first, then given to LobiJni and then to LobiBridge.
		mApplication = appContext;

		// jniの初期化
		LobiJni.setContext(appContext);
		
		LobiBridge.init(appContext);
	}

	private NakamapRanking() {
	}

	private static NakamapRanking sInstance = new NakamapRanking();
	private Application mApplication;
}
