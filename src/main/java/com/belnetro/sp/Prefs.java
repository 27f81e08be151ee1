package com.belnetro.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Handling several types of preference data.
 *<BR><BR>
 * Storing data: <BR>
 * String: setMyStringPref(context, "text","ID", "preferenceName")<br>
 * Integer: setMyIntPref(context, 3,"ID", "preferenceName")<br>
 * Boolean: setMyBooleanPref(context, true,"ID", "preferenceName")<br><br>
 * Retrieving data from saved preferences: <BR>
 * String: getMyStringPref(context, "ID", "preferenceName", "defaultName")<br>
 * Integer: getMyIntPref(context, "ID", "preferenceName", 0)<br>
 * Boolean: getMyBooleanPref(context, "ID", "preferenceName", false)<br><br>
 * 
 */
public class Prefs {
	
	/**
	 * Retrieves the Preferences Object for the specific group of preferences.
	 * @param context - Activity
	 * @param preferenceName - Key TEXT for the group of preferences
	 * @return SharedPreferences - Object containing all the values for the preferences
	 */
	private static SharedPreferences getPrefs(Context context, String preferenceName){
	    // Each preferenceName is its own private file, so the same ID in "defValues" and in
	    // "lastValues" holds two independent values.
	    return context.getSharedPreferences(preferenceName, context.MODE_PRIVATE);
	}
	
	/**
	 * Retrieves String Value based on the Key-->"ID"
	 * @param context - Activity
	 * @param ID - Key for the value
	 * @param preferenceName - Specific group of preferences
	 * @param DEF_ID - Default String return value
	 * @return String value
	 */
	public static String getMyStringPref(Context context, String ID, String preferenceName, String DEF_ID)
    {
		return getPrefs(context,preferenceName).getString(ID, DEF_ID);
    }

	/**
	 * Stores String Value based on the Key-->"ID"
	 * @param context - Activity
	 * @param value - Value to be stored
	 * @param ID - Key for the value
	 * @param preferenceName - Specific group of preferences
	 */
	public static void setMyStringPref(Context context, String value, String ID, String preferenceName)
    {    	
		// commit() writes before returning, so a read straight after sees the value. Its success
		// result is dropped here.
		getPrefs(context,preferenceName).edit().putString(ID, value).commit();
    }

	/**
	 * Retrieves Integer Value based on the Key-->"ID"
	 * @param context - Activity
	 * @param ID - Key for the value
	 * @param preferenceName - Specific group of preferences
	 * @param DEF_ID - Default Integer return value
	 * @return Integer value
	 */
    public static int getMyIntPref(Context context, String ID,String preferenceName, int DEF_ID)
    {
		// The default comes back only when ID is absent. A value stored under ID with another type
		// makes SharedPreferences throw ClassCastException.
		return getPrefs(context,preferenceName).getInt(ID, DEF_ID);
    }

	/**
	 * Stores Integer Value based on the Key-->"ID"
	 * @param context - Activity
	 * @param value - Value to be stored
	 * @param ID - Key for the value
	 * @param preferenceName - Specific group of preferences
	 */
	public static void setMyIntPref(Context context, int value, String ID, String preferenceName)
    {    	
		// Same write behaviour as setMyStringPref: synchronous, with the result dropped.
		getPrefs(context,preferenceName).edit().putInt(ID, value).commit();
    }

	/**
	 * Retrieves Boolean Value based on the Key-->"ID"
	 * @param context - Activity
	 * @param ID - Key for the value
	 * @param preferenceName - Specific group of preferences
	 * @param DEF_ID - Default Boolean return value
	 * @return Boolean value
	 */
    public static boolean getMyBooleanPref(Context context, String ID,String preferenceName, boolean DEF_ID)
    {
		// As with getMyIntPref, the default applies only to a missing ID, not to one stored with
		// another type.
		return getPrefs(context,preferenceName).getBoolean(ID, DEF_ID);
    }

	/**
	 * Stores Boolean Value based on the Key-->"ID"
	 * @param context - Activity
	 * @param value - Value to be stored
	 * @param ID - Key for the value
	 * @param preferenceName - Specific group of preferences
	 */
	public static void setMyBooleanPref(Context context, boolean value, String ID, String preferenceName)
    {    	
		getPrefs(context,preferenceName).edit().putBoolean(ID, value).commit();
    }

}
