/*
 * Static entry points that forward to NendAdvUtil to show, hide or remove the banner. They return
 * immediately, because the view work is posted to the UI thread.
 */
package com.melvodor.util;

public class Util {

    public static final String TAG = "Util";
    
    /**
     * 显示或隐藏广告
     * 
     * @param isShow true：显示 false：隐藏
     */
    public static void ShowNendAdv(boolean isShow) {
        NendAdvUtil.ShowNendAdv(isShow);
    }
    
    /**
     * 退出广告
     */
    public static void DestroyNendAdv() {
        NendAdvUtil.Destroy();
    }
    
}
