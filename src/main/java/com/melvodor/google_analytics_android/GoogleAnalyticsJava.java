/*
 * Wraps the Google Analytics tracker in a single shared object that a Unity host can call by
 * reflection-friendly methods. Construction finds the current Activity through the UnityPlayer
 * class and takes the GoogleAnalytics instance from it. init then builds the tracker, and every
 * send or read goes through that tracker, so init must succeed before any other call.
 */
package com.melvodor.google_analytics_android;

import android.app.Activity;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.lang.reflect.Field;

public class GoogleAnalyticsJava {
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	
	private static GoogleAnalyticsJava _instance = null;
	/**
	 * Creates the shared object lazily on first call, and later calls return that same object.
	 */
	public static GoogleAnalyticsJava instance()
	{
		if(_instance==null)
			_instance = new GoogleAnalyticsJava(); 
		
		return _instance;
	}
	
	/**
	 * Works only if the constructor found an Activity. Otherwise it logs and mGaTracker stays
	 * null, and every later tracker call then fails with a NullPointerException.
	 */
	public void init(String trackingID, String appScreen)
	{
		if(mGaInstance!=null){
			mGaTracker = mGaInstance.getTracker(trackingID);
			mGaTracker.setAppScreen(appScreen);
		}else{
			Log.i("gajava", "mGaInstane is NULL" );
		}
	}
	
	public void sendView()
	{
		mGaTracker.sendView();
	}
	
	public void sendViewScreen(String screenID)
	{
		mGaTracker.sendView(screenID);
	}
	
	public void sendEvent(String category, String action, String label, String value)
	{
		// Long.decode takes decimal, "0x" or "#" hex and leading-zero octal, so "010" becomes 8
		// and "0x10" becomes 16. Text that isn't a number throws NumberFormatException before
		// anything is sent.
		Long lValue = Long.decode(value);
		mGaTracker.sendEvent(category, action, label, lValue);
	}
	
	public String getValue(String key)
	{
		return mGaTracker.get(key);
	}
	
	//---------- inits and getActivity for unity use
	public GoogleAnalyticsJava() {
	    // A null Activity leaves mGaInstance null, which makes init only log.
	    Activity activity = getActivity();
	    if (activity != null) {
	    	mGaInstance = GoogleAnalytics.getInstance(activity);
	    	if(mGaInstance==null)
	    		Log.i("native", "mGaInstance is NULL ");
	    }
	}
	private Class<?> _unityPlayerClass;
	private Field _unityPlayerActivityField;

	/**
	 * Looks up the public currentActivity field on UnityPlayer by reflection and reads it. Any
	 * failure is logged and yields null.
	 */
	private Activity getActivity() {
	    try {
	        _unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
	        _unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
	    } catch (ClassNotFoundException ex) {
	        Log.i("GoogleAnalytics", "could not find UnityPlayer class: " + ex.getMessage());
	    } catch (NoSuchFieldException ex) {
	        Log.i("GoogleAnalytics", "could not find currentActivity field: " + ex.getMessage());
	    } catch (Exception ex) {
	        Log.i("GoogleAnalytics", "unkown exception occurred locating getActivity(): " + ex.getMessage());
	    }

	    if (_unityPlayerActivityField != null) {
	        try {
	        return (Activity)_unityPlayerActivityField.get(_unityPlayerClass);
	        } catch (Exception ex) {
	            Log.i("GoogleAnalytics", "error getting currentActivity: " + ex.getMessage());
	        }
	    }

	    return null;
	}
}
