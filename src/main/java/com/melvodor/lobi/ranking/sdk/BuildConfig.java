package com.melvodor.lobi.ranking.sdk;

/**
 * 自動生成されるクラスなので編集しないこと
 */
public final class BuildConfig {
	public final static boolean DEBUG = true;
}
