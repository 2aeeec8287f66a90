/*
 * Entry point called from Unity. Init records the sender id, notification title and tap-target
 * activity through GCMUtils, then checks the device and manifest with GCMRegistrar. When no valid
 * stored registration id exists, it registers with GCM on a background task, stores the result and
 * reports it to the Unity listener. The other methods persist or read the notification, sound and
 * vibration settings that GCMBroadcastReceiver reads when a message arrives.
 */
package com.jalnelin.unity;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class GCMController { 

	private GoogleCloudMessaging gcm;
	private Context context;
	private String  registrationId = "";
		
	public void Init(final String senderId, String title, String mainActivityConfig){
		
		// Init needs a current Unity activity: this context is used directly for the title
		// preference and the GCMRegistrar checks.
		this.context = UnityPlayer.currentActivity;
		
		GCMUtils.setSenderId(senderId);
		GCMUtils.setNotificationTitle(context, title);
		GCMUtils.setMainActivityConfig(mainActivityConfig);
		
		// Get GCM instance
		this.gcm = GoogleCloudMessaging.getInstance(this.context);
		
		// Make sure the device has the proper dependencies
		GCMRegistrar.checkDevice(context);
		 
		// Make sure the manifest was properly set
		GCMRegistrar.checkManifest(context);
		 
		// Get current registration Id if having one
		registrationId = GCMUtils.getRegistrationId();
		
		// No valid id stored: register in the background
		if (registrationId.length() == 0)
		{
			// An empty id also covers an id stored under another app version code or past its
			// seven-day expiry. The AsyncTask is built on the UI thread, so its progress and
			// post-execute callbacks run there while the blocking register call stays in
			// doInBackground.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					
					new AsyncTask<Void, String, String>(){
						
						String regStringResult = "";
	
						@Override
						protected String doInBackground(Void... params) {
							try	{
								// On IOException this stays empty, so onPostExecute neither stores
								// nor reports anything.
								regStringResult = gcm.register(senderId);
								
								// Update to publish progress
								publishProgress(registrationId);
							}
							catch (IOException e){
								
								if(GCMUtils.isGameRunning()){
						    		UnityPlayer.UnitySendMessage(GCMUtils.UNITY_GCM_LISTENER, "onRegisterError", e.getMessage());
						    	}
								
								e.printStackTrace();
							}
							
							return regStringResult;
						}
						
						@Override
						protected void onProgressUpdate(String... params){
							// Persist the new regID
							if(params[0].length() > 0){
								GCMUtils.setRegistrationId(params[0]);
							}
						}
						
						@Override
						protected void onPostExecute(String result){
							// Storing the id also stamps the current version code and a fresh
							// seven-day expiry, making later Init calls skip registration.
							if (result.length() > 0)
							{
								// Persist the new regID
								GCMUtils.setRegistrationId(result);
								
								Log.d(GCMUtils.GCM_DEBUG_TAG, result);
								
								// Notify Unity of the new registration id
								if(GCMUtils.isGameRunning()){
									UnityPlayer.UnitySendMessage(GCMUtils.UNITY_GCM_LISTENER, "onRegisterSucceed", result);
								}
								
							}
						}
						
					}.execute(null, null);
					
				}
			});
			
		}
	}
	
	/**
	 * Setters write only while a Unity activity is current; getters then return the last cached
	 * value, which starts as true.
	 */
	public void SetPushNotificationSetting(boolean isOn){
		GCMUtils.setPushNotificationSetting(isOn);
	}
	
	public boolean GetPushNotificationSetting(){
		return GCMUtils.getPushNotificationSetting();
	}
	
	public void SetSoundSetting(boolean isPlay){
		GCMUtils.setSoundSetting(isPlay);
	}
	
	public void SetSoundFileNameSetting(String soundFileName){
		GCMUtils.setSoundFileNameSetting(soundFileName);
	}
	
	public boolean GetSoundSetting(){
		return GCMUtils.getSoundSetting();
	}
	
	public void SetVibrationSetting(boolean isOn){
		GCMUtils.setVibrationSetting(isOn); 
	}
	
	public boolean GetVibrationSetting(){
		return GCMUtils.getVibrationSetting();
	}
}
