/*
 * Handles incoming GCM broadcasts. It reads the push, sound and vibration settings through the
 * broadcast's context and classifies the intent with GoogleCloudMessaging.getMessageType.
 * Send-error, deleted and message events go to the Unity listener object whenever GCMUtils reports
 * the game running. For a normal message with notifications enabled, it posts a status-bar
 * notification built from the intent's "message" extra, then plays the configured asset sound and
 * vibrates if those settings allow. The mediaPlayer field is shared by PlaySoundOnPush and
 * releasePlayer, so a new sound stops a playing one instead of overlapping it.
 */
package com.jalnelin.unity;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	
	private NotificationManager notificationsManager;
	private MediaPlayer mediaPlayer;
	
	private boolean pushNotificationSetting = true;
	private boolean soundSetting = true;
	private boolean vibrationSetting = true;
	private String soundFileName = "";
	
	@Override
	public void onReceive(Context context, Intent intent) {	
		
		// Settings are read through the broadcast's context, not UnityPlayer.currentActivity, so
		// they load even with no Unity activity; each defaults to true when never stored.
		boolean isGameRunning = GCMUtils.isGameRunning();
		this.pushNotificationSetting = GCMUtils.getPushNotificationSettingByContext(context);
		this.soundSetting = GCMUtils.getSoundSettingByContext(context);
		this.vibrationSetting = GCMUtils.getVibrationSettingByContext(context);
		
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		String messageType = gcm.getMessageType(intent);
		
		if(GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)){
			
			if(isGameRunning){
				// The first argument names the Unity GameObject and the second the method called
				// on it; the third is fixed text, not message content.
				UnityPlayer.UnitySendMessage(GCMUtils.UNITY_GCM_LISTENER, "onMessageSendError", "message has been sent error");
	    	}
	    	else{
	    		Log.d(GCMUtils.GCM_DEBUG_TAG, GCMUtils.GAME_NOT_RUNNING);
	    	 }
			
		}
		else if(GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)){
			
			if(isGameRunning){
				UnityPlayer.UnitySendMessage(GCMUtils.UNITY_GCM_LISTENER, "onMessageDelete", "message has been deleted");
			}
			else{
				Log.d(GCMUtils.GCM_DEBUG_TAG, GCMUtils.GAME_NOT_RUNNING);
		    }
			
		}
		else if(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)){
			
			if(isGameRunning){
	    		UnityPlayer.UnitySendMessage(GCMUtils.UNITY_GCM_LISTENER, "onMessageSucceed", "message has been sent succeefully");
	    	}
	    	else{
	    		Log.d(GCMUtils.GCM_DEBUG_TAG, GCMUtils.GAME_NOT_RUNNING);
	    	 }
			
			// Unity was told above whatever this setting says; only the notification, sound and
			// vibration depend on it, and sound and vibration also need their own settings.
			if(this.pushNotificationSetting){				
				String message = intent.getStringExtra("message");
	        	PushNotificationsToBar(context, message);
	        	if(this.soundSetting){
					PlaySoundOnPush(context);
				}
				if(this.vibrationSetting){
					DeviceVibration(context);
				}
			}
			else{
				Log.d(GCMUtils.GCM_DEBUG_TAG, "Push notification setting - OFF");
				Log.d(GCMUtils.GCM_DEBUG_TAG, String.valueOf(intent.getStringExtra("message")));
			}
		}
		
		// Set after every branch, including message types none of the branches match.
		this.setResultCode(Activity.RESULT_OK);
	}
	
	@SuppressWarnings("deprecation")
	private void PushNotificationsToBar(Context context, String message){
		
		this.notificationsManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
		
		// Looked up by name at runtime because the icon is a resource of the host app's package.
		int iconId = context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName());  
		String mainActivityConfig = GCMUtils.getMainActivityConfig(context);
		
        Notification notification = new Notification(iconId, message, System.currentTimeMillis());  
        Intent notificationIntent = new Intent();  
        // The class name comes from the stored main-activity setting, or the Unity proxy activity
        // when none was stored.
        notificationIntent.setClassName(context, mainActivityConfig);  
        // Brings an existing instance of the activity forward and clears activities above it,
        // instead of stacking a new one on each tap.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);  
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);  
        
        notification.setLatestEventInfo(context, GCMUtils.getNotificationTitle(context), message, pendingIntent);  
        notification.flags |= Notification.FLAG_AUTO_CANCEL;  
        // Id 0 is reused for every push, so a new message replaces the previous notification
        // rather than adding another.
        this.notificationsManager.notify(0, notification);
		
	}
	
	private void PlaySoundOnPush(Context context){
		
		// A player that has finished playing has released itself; one still playing is released here.
		if(mediaPlayer != null && mediaPlayer.isPlaying())
		{
		    mediaPlayer.stop();
		    mediaPlayer.release();
		}
		
		mediaPlayer = new MediaPlayer();
		
		try{
			
			soundFileName = GCMUtils.getSoundFileNameSettingByContext(context);
			
			// An empty file name means no sound is configured: nothing plays, and the player is released.
			if(!"".equals(soundFileName)){
				AssetFileDescriptor afd = context.getAssets().openFd(soundFileName);
				if(afd != null){
					try{
						mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						mediaPlayer.prepare();
						mediaPlayer.setVolume(1.0f, 1.0f);
						mediaPlayer.setLooping(false);
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer player) {
								releasePlayer(player);
							}
						});
						mediaPlayer.start();
					} finally {
						// Closed in finally so a failure in setDataSource or prepare does not
						// leave the asset descriptor open.
						afd.close();
					}
				}
			}
			else{
				releasePlayer(mediaPlayer);
			}
			
		} catch(IOException e){
			// A missing asset makes openFd throw and lands here; the new player is released and
			// the field cleared.
			releasePlayer(mediaPlayer);
		    e.printStackTrace();
		}

	}
	
	/**
	 * Clears the field only when it still points at this player, so a completion callback from an
	 * earlier sound leaves a newer player in place.
	 */
	private void releasePlayer(MediaPlayer player){
		player.release();
		if(mediaPlayer == player){
			mediaPlayer = null;
		}
	}
	
	private void DeviceVibration(Context context){
		
		PackageManager packageManager = context.getPackageManager();
		
		// Check VIBRATE permission
		 int res = packageManager.checkPermission(Manifest.permission.VIBRATE, context.getPackageName());
		 // Vibrating only when VIBRATE is granted avoids the SecurityException vibrate would
		 // otherwise throw.
		 if (res == PackageManager.PERMISSION_GRANTED) {
		     Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		     if(vibrator!=null) { 
		         // Runs the vibrator once for 1000 ms, one second.
		         vibrator.vibrate(1000);
		     }
		    			 
		 }
		
	}
	
}
