/*
 * For the szysx build only, reads fontsize from the data preferences with a default of 70 and
 * writes it back with a synchronous commit, so a missing key ends up stored as 70.
 */
package com.velnero.custom;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnero.play.MGplayer;

public class szysx {
	public static void start(final Context context) {
		if (!MGplayer.custom().equals("szysx"))
			return;

		int i_fontsize = MGplayer.MyGetSharedPreferences(context, "data", 0)
				.getInt("fontsize", 70);

		SharedPreferences.Editor editor = MGplayer.MyGetSharedPreferences(context, "data", 0)
				.edit();
		editor.putInt("fontsize", i_fontsize);
		editor.commit();
	}

}
