package com.tortetec.util;

import java.io.File;
import java.util.regex.Pattern;

import android.content.Context;
import android.os.Environment;

public class Util {
	private static final String LOCAL_ROOT = Environment.getExternalStorageDirectory().getPath() + "/DCIM/supremo";
	public static String local_photo_path = LOCAL_ROOT + "/photo";
	public static String local_movie_path = LOCAL_ROOT + "/movie";
	public static String local_thumbnail_path = LOCAL_ROOT + "/thumbnail";

	/** Live view links, filled from the camera's 2019 reply. */
	public static String movie_url;
	public static String photo_url;

	/** The camera's factory address; runs and tests set the system property camera.ip (host:port). */
	private static final String DEFAULT_DEVICE_IP = "192.168.1.254";
	private static String deviceIP;

	public static void checkLocalFolder() {
		new File(local_photo_path).mkdirs();
		new File(local_movie_path).mkdirs();
		new File(local_thumbnail_path).mkdirs();
	}

	/** True when word stands in text as a whole word: "a.JPG" has "JPG", "aJPG" has not. */
	public static boolean isContainExactWord(String text, String word) {
		return Pattern.compile("\\b" + Pattern.quote(word) + "\\b").matcher(text).find();
	}

	/** The camera's address (host or host:port): set by setDeviceIP, else camera.ip, else the default. */
	public static String getDeviceIP() {
		if (deviceIP != null)
			return deviceIP;
		return System.getProperty("camera.ip", DEFAULT_DEVICE_IP);
	}

	public static void setDeviceIP(String ip) {
		deviceIP = ip;
	}

	public static String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}
}
