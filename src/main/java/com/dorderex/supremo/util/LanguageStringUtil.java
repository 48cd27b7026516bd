package com.dorderex.supremo.util;

import android.content.Context;

public class LanguageStringUtil {

	/** String resource names of the modes, indexed by SelectModeActivity's code minus one. */
	public static String[] modeArr = { "mode_video", "mode_time_lapse", "mode_photo", "mode_burst",
			"mode_self_timer", "mode_photo_burst", "mode_edit", "mode_freedom", "slowmotion",
			"loop_recording" };

	/** The string resource of that name, or "" when there is none. */
	public static String getRString(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		if (id == 0) {
			return "";
		}
		return context.getResources().getString(id);
	}
}
