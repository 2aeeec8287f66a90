/*
 * Resolves the host app's resources by name at runtime through Unity's current activity, returning
 * ids for layouts, drawables and any other resource type. It also reads declare-styleable int
 * arrays from the app's R$styleable class by reflection.
 */
package com.melvodor.ss.textinput;

import android.content.Context;
import android.content.res.Resources;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

public class UnityHelper {
    
    private static Resources getRes(){
    	return UnityPlayer.currentActivity.getResources();
    }
    
    private static String getPack(){
    	return UnityPlayer.currentActivity.getPackageName();
    }
    
    public static int[] getStyleableArray(String name){
    	return getResourceDeclareStyleableIntArray(UnityPlayer.currentActivity, name);
    }
    
	public static int getLayoutId(String layout) {
	    // Resources.getIdentifier returns 0 when no resource of that name and type exists.
	    return  getRes().getIdentifier(layout, "layout", getPack());
	}
	
	public static int getDrawableId(String drawable){
		return  getRes().getIdentifier(drawable, "drawable", getPack());
	}

	public static int getIdentifier(String name, String defType) {
	    return  getRes().getIdentifier(name, defType, getPack());
	}
	
	// looks up a declare-styleable array in the app's R class by field name
	public static final int[] getResourceDeclareStyleableIntArray(Context context, String name)
	{
	    try {
	        // Any failure, such as a missing R class, is swallowed and yields null, just like a
	        // name with no matching field.
	        Field[] fields = Class.forName(context.getPackageName() + ".R$styleable").getFields();
	        for (Field f : fields) {
	            if (f.getName().equals(name))
	            {
	            	return (int[])f.get(null);
	            }
	        }
	    } catch (Throwable t) {
	    	
	    }
	    return null;
	}
}
