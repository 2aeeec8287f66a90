/*
 * Static bridge to a native library that is loaded when the class initializes.
 * generatePostScoreHash forwards its string arguments, plus the Context stored by setContext, to
 * the native implementation and returns its result. Until setContext is called, the native call
 * receives a null context.
 */
package com.melvodor.lobi.ranking.sdk.jni;

import android.content.Context;

public class LobiJni {
    static {
        // This runs once, on first use of the class; if the library cannot be loaded, class
        // initialization fails.
        System.loadLibrary("lobi");
    }
    
    private static Context context = null;
    
    public static String generatePostScoreHash(String client_id, String play_result_id, String timestamp, String score, String nonce, String sdkToken) {
        return generatePostScoreHashImpl(context, client_id, play_result_id, timestamp, score, nonce, sdkToken);
    }
    
    public static void setContext(Context ctx) {
        context = ctx;
    }
    
    private static native String generatePostScoreHashImpl(Context ctx, String client_id, String play_result_id, String timestamp, String score, String nonce, String sdkToken);
}
