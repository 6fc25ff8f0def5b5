/*
 * Reads all entries of the app's default SharedPreferences and returns them as a map of strings,
 * with booleans written as "1" or "0" and other values through toString.
 */
package com.cyvolio.aplyer.aplayerdemo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class PreferencesAttribute {
	private static String BoolToString(Boolean b)
	{
		return b?"1":"0";
	}
	public static Map<String,String> getPreferencesAll(Context c)
	{
		SharedPreferences sp =PreferenceManager.getDefaultSharedPreferences(c);
		return getPreferences(sp.getAll());
	}
	private static Map<String,String> getPreferences(Map<String,?> map)
	{
	     // A new HashMap, so changing the result leaves the stored preferences as they are.
	     Map<String, String> sf_map = new HashMap<String,String>();
	        for(Map.Entry<String,?> entry : map.entrySet()){
	        	String key = entry.getKey();
	        	Object value = entry.getValue();
	        	String s_v;
	        	// For example, true becomes "1" and the integer 42 becomes "42".
	        	if(value instanceof Boolean)
	        	{
	        		s_v = BoolToString((Boolean) value);
	        	}
	        	else
	        	{
	        		 s_v = value.toString();
	        	}
	            sf_map.put(key, s_v);
	        }
	     return sf_map;
	}
}
