/*
 * Persists the GCM registration id and the plugin settings in the app's default SharedPreferences,
 * and reports whether the game process is running. A stored id counts as valid only while the
 * app's version code matches the one saved with it and its seven-day expiry has not passed;
 * otherwise getRegistrationId returns an empty string, so the controller registers again.
 * Preferences are reached two ways: through UnityPlayer.currentActivity, which yields nothing
 * without a Unity activity, or through a context the caller passes, as the broadcast receiver
 * does. Static fields cache the last values read and the last context used.
 */
package com.jalnelin.unity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.List;

/**
 * stores reg id in shared prefs when needed and provides method to retrieve again
 */
public class GCMUtils {
	
	public static final String GCM_DEBUG_TAG = "GCM DEBUG LOG";
	public static final String GAME_NOT_RUNNING = "Game Instance is null";
	/**
	 * Name of the Unity GameObject that receives UnitySendMessage callbacks; the scene needs an
	 * object with exactly this name.
	 */
	public static final String UNITY_GCM_LISTENER = "GCMEventListener";
	
	/**
	 * These keys live in the app's default preferences file, so they must not clash with keys
	 * other code stores there.
	 */
	private static final String PROPERTY_REG_ID = "registrationId";
	private static final String PROPERTY_APP_VERSION = "appVersionCode";
	private static final String PROPERTY_EXPIRED_TIME = "expiredTimeMilliSeconds";
	private static final String PROPERTY_SENDER_ID = "senderId";
	private static final String PROPERTY_NOTIFICATION_TITLE = "notificationTitle";
	private static final String PROPERTY_MAIN_ACTIVITY = "mainActivityConfig";
	private static final String PROPERTY_PUSH_NOTIFICATION_SETTING = "pushNotificationSetting";
	private static final String PROPERTY_SOUND_SETTING = "soundSetting";

	private static final String PROPERTY_SOUND_FILE_NAME_SETTING = "soundFileNameSetting";
	private static final String PROPERTY_VIBRATION_SETTING = "vibrationSetting";
	
	// Set to 7 days
	private static final long VALUE_EXPIRED_TIME = 7 * 24 * 60 * 60 * 1000;
	
	/**
	 * Set at class load and overwritten with whichever context a method last used; each method
	 * that reads it assigns it first.
	 */
	private static Context context = UnityPlayer.currentActivity;
	private static String registrationId = "";
	private static boolean isGameRunning = false;
	
	/**
	 * Cached setting values, starting true, returned by the plain getters when preferences cannot
	 * be reached.
	 */
	private static boolean pushNotificationSetting = true;
	private static boolean soundSetting = true;
	private static boolean vibrationSetting = true;
	private static String mainActivityConfig = "";
	
	public static void setRegistrationId(String regId) {
		SharedPreferences prefs = getGCMPreference();
		if(prefs != null){
	    	Editor editor = prefs.edit();
	    	editor.putString(PROPERTY_REG_ID, regId);
	    	editor.putInt(PROPERTY_APP_VERSION, getAppVersionCode());
	    	// Expiry is now plus 604,800,000 ms (7 × 24 × 60 × 60 × 1000), so an id stored at time
	    	// T counts as expired once the clock passes T plus seven days.
	    	long newExpiredTime = System.currentTimeMillis() + VALUE_EXPIRED_TIME;
	    	editor.putLong(PROPERTY_EXPIRED_TIME, newExpiredTime);
	        editor.commit();
		}
	}

	/**
	 * Clears the cached id first, so any failed check yields an empty string. Example: an id saved
	 * under version code 3 is dropped once the app reports 4, forcing a new registration. An id
	 * saved without a version reads as Integer.MIN_VALUE and fails the match too.
	 */
	public static String getRegistrationId() {
		registrationId = "";
		SharedPreferences prefs = getGCMPreference();
		if(prefs != null){
			registrationId = prefs.getString(PROPERTY_REG_ID, "");
			if(registrationId.length() == 0){
				Log.d(GCM_DEBUG_TAG, "RegistrationId is empty or null!");
				registrationId = "";
			} else {
				int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
				int currentVersion = getAppVersionCode();
			    if (registeredVersion != currentVersion || checkRegistrationExpired()) {
			        Log.d(GCM_DEBUG_TAG, "RegistrationId is already expired!");
					registrationId = "";
			    }
			} 
		}
	    return registrationId;
	}

	public static void setSenderId(String senderId) {
		SharedPreferences prefs = getGCMPreference();
		if(prefs != null){
	    	Editor editor = prefs.edit();
	    	editor.putString(PROPERTY_SENDER_ID, senderId);
	        editor.commit();
		}
	}
	
	/**
	 * Uses the passed context directly, so it works without going through the current-activity
	 * lookup.
	 */
	public static void setNotificationTitle(Context inputContext, String title) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(inputContext);
    	Editor editor = prefs.edit();
    	editor.putString(PROPERTY_NOTIFICATION_TITLE, title);
        editor.commit();
	}
	
	/**
	 * An empty or never-stored title falls back to the app's app_name string resource.
	 */
	public static String getNotificationTitle(Context inputContext) {
		String title = "";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(inputContext);
		if(prefs != null){
			title = prefs.getString(PROPERTY_NOTIFICATION_TITLE, "");
		}
		if(title.length() == 0){
			int app_name_id = inputContext.getResources().getIdentifier("app_name", "string", inputContext.getPackageName());
			title = inputContext.getResources().getString(app_name_id);
		}
	    return title;
	}
	
	/**
	 * Returns Integer.MIN_VALUE when no Unity activity is current. A NameNotFoundException for the
	 * app's own package is rethrown unchecked.
	 */
	public static int getAppVersionCode() {
	    try {
	    	context = UnityPlayer.currentActivity;
	    	if(context != null){
				PackageInfo packageInfo = context.getPackageManager()
				        .getPackageInfo(context.getPackageName(), 0);
				return packageInfo.versionCode;
	    	} else {
	    		return Integer.MIN_VALUE;
	    	}
	    } catch (PackageManager.NameNotFoundException e) {
	        // should never happen
	        throw new RuntimeException("GCM Exception - Can not get the package name: " + e);
	    }
	}
	
	/**
	 * A missing expiry reads as -1, so an id with no stored expiry counts as expired; with no
	 * reachable preferences the answer is false.
	 */
	public static boolean checkRegistrationExpired(){
		SharedPreferences prefs = getGCMPreference();
		if (prefs != null){
			long currentTime = System.currentTimeMillis();
			long expiredTimeMilliseconds = prefs.getLong(PROPERTY_EXPIRED_TIME, -1);
			if(currentTime > expiredTimeMilliseconds)
				return true;
		}
		return false;
	}

	/**
	 * The receiver later reads this through its own context to pick the activity a notification
	 * tap opens.
	 */
	public static void setMainActivityConfig(String mainActivity) {
		mainActivityConfig = mainActivity;
		SharedPreferences prefs = getGCMPreference();
		if(prefs != null){
	    	Editor editor = prefs.edit();
	    	editor.putString(PROPERTY_MAIN_ACTIVITY, mainActivityConfig);
	        editor.commit();
		}
	}

	/**
	 * The Unity proxy activity is the default only when the key was never stored. The result is
	 * empty only for a null context.
	 */
	public static String getMainActivityConfig(Context inputContext) {
		mainActivityConfig = "";
		SharedPreferences prefs = getGCMPreferenceByContext(inputContext);
		if(prefs != null){
			mainActivityConfig = prefs.getString(PROPERTY_MAIN_ACTIVITY, "com.unity3d.player.UnityPlayerProxyActivity");
		}
	    return mainActivityConfig;
	}
	
	/**
	 * Returns null when no Unity activity is current; every caller checks for that and skips its
	 * read or write.
	 */
	private static SharedPreferences getGCMPreference(){
		context = UnityPlayer.currentActivity;
		if(context != null)
			return PreferenceManager.getDefaultSharedPreferences(context);
		else 
			return null;
	}
	
	/**
	 * Lets code without a Unity activity, such as the broadcast receiver, reach the same default
	 * preference file.
	 */
	private static SharedPreferences getGCMPreferenceByContext(Context inputContext){
		context = inputContext;
		if(context != null)
			return PreferenceManager.getDefaultSharedPreferences(context);
		else 
			return null;
	}
	
	/**
	 * True when a Unity activity is current and a running process has the app's package name;
	 * false with no current activity, even if the process is alive.
	 */
	public static boolean isGameRunning(){
		isGameRunning = false;
		context = UnityPlayer.currentActivity;
		if(context != null){
			ActivityManager gameActivityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processInfoList = gameActivityMgr.getRunningAppProcesses();
			for(ActivityManager.RunningAppProcessInfo runningAppProcessInfo : processInfoList){
				if(runningAppProcessInfo.processName.equals(context.getPackageName())){
					isGameRunning = true;
				}
			}
		}
		return isGameRunning;
	}

	public static void setPushNotificationSetting(boolean isOn){
		SharedPreferences prefs = getGCMPreference();
		if(prefs != null){
	    	Editor editor = prefs.edit();
	    	editor.putBoolean(PROPERTY_PUSH_NOTIFICATION_SETTING, isOn);
	        editor.commit();
		}
	}
	
	public static boolean getPushNotificationSetting(){
		SharedPreferences prefs = getGCMPreference();
		if(prefs != null){
			pushNotificationSetting = prefs.getBoolean(PROPERTY_PUSH_NOTIFICATION_SETTING, true);
		}
    	return pushNotificationSetting;
	}
	
	/**
	 * Defaults to true for a null context or unreachable preferences, and otherwise refreshes the
	 * cached value; the sound and vibration variants follow the same pattern.
	 */
	public static boolean getPushNotificationSettingByContext(Context inputContext){
		boolean isOn = true;
		context = inputContext;
		if(context != null){
			SharedPreferences prefs = getGCMPreferenceByContext(context);
			if(prefs != null){
				pushNotificationSetting = prefs.getBoolean(PROPERTY_PUSH_NOTIFICATION_SETTING, true);
				isOn = pushNotificationSetting;
			}
		}
    	return isOn;
	}
	
	public static void setSoundSetting(boolean isPlay){
		SharedPreferences prefs = getGCMPreference();
		if(prefs != null){
	    	Editor editor = prefs.edit();
	    	editor.putBoolean(PROPERTY_SOUND_SETTING, isPlay);
	        editor.commit();
		}
	}
	
	public static void setSoundFileNameSetting(String soundFileName){
		SharedPreferences prefs = getGCMPreference();
		if(prefs != null){
	    	Editor editor = prefs.edit();
	    	editor.putString(PROPERTY_SOUND_FILE_NAME_SETTING, soundFileName);
	        editor.commit();
		}
	}
	
	public static boolean getSoundSetting(){
		SharedPreferences prefs = getGCMPreference();
		if(prefs != null){
			soundSetting = prefs.getBoolean(PROPERTY_SOUND_SETTING, true);
		}
    	return soundSetting;
	}
	
	public static boolean getSoundSettingByContext(Context inputContext){
		boolean isPlay = true;
		context = inputContext;
		if(context != null){
			SharedPreferences prefs = getGCMPreferenceByContext(context);
			if(prefs != null){
				soundSetting = prefs.getBoolean(PROPERTY_SOUND_SETTING, true);
				isPlay = soundSetting;
			}
		}
    	return isPlay;
	}
	
	/**
	 * An empty result, including when nothing was stored, tells the receiver to play no sound.
	 */
	public static String getSoundFileNameSettingByContext(Context inputContext){
		context = inputContext;
		if(context != null){
			SharedPreferences prefs = getGCMPreferenceByContext(context);
			if(prefs != null){
			    return prefs.getString(PROPERTY_SOUND_FILE_NAME_SETTING, "");
			}else return "";
		} else return "";
	}
	
	public static void setVibrationSetting(boolean isOn){
		SharedPreferences prefs = getGCMPreference();
		if(prefs != null){
	    	Editor editor = prefs.edit();
	    	editor.putBoolean(PROPERTY_VIBRATION_SETTING, isOn);
	        editor.commit();
		}
	}
	
	public static boolean getVibrationSetting(){
		SharedPreferences prefs = getGCMPreference();
		if(prefs != null){
			vibrationSetting = prefs.getBoolean(PROPERTY_VIBRATION_SETTING, true);
		}
    	return vibrationSetting;
	}
	
	public static boolean getVibrationSettingByContext(Context inputContext){
		boolean isOn = true;
		context = inputContext;
		if(context != null){
			SharedPreferences prefs = getGCMPreferenceByContext(context);
			if(prefs != null){
				vibrationSetting = prefs.getBoolean(PROPERTY_VIBRATION_SETTING, true);
				isOn = vibrationSetting;
			}
		}
    	return isOn;
	}
}
