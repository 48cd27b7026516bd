package com.tortetec.util;

import java.util.ArrayList;

/**
 * The choices of the camera menu. Each _index list holds, at the same position, the value the
 * camera takes for that choice. The lists are static and are refilled (not replaced) by every
 * new ProfileItem, so adapters built on them stay valid.
 */
public class ProfileItem {

	public static ArrayList<String> list_cyclic_rec = new ArrayList<String>();
	public static ArrayList<String> list_cyclic_rec_index = new ArrayList<String>();
	public static ArrayList<String> list_capturesize = new ArrayList<String>();
	public static ArrayList<String> list_capturesize_index = new ArrayList<String>();
	public static ArrayList<String> list_self_time = new ArrayList<String>();
	public static ArrayList<String> list_self_time_index = new ArrayList<String>();
	public static ArrayList<String> list_auto_power_off = new ArrayList<String>();
	public static ArrayList<String> list_auto_power_off_index = new ArrayList<String>();
	public static ArrayList<String> list_movie_gsensor_sens = new ArrayList<String>();
	public static ArrayList<String> list_movie_gsensor_sens_index = new ArrayList<String>();
	public static ArrayList<String> list_tvformat = new ArrayList<String>();
	public static ArrayList<String> list_set_auto_recording = new ArrayList<String>();
	public static ArrayList<String> list_dateimprint = new ArrayList<String>();

	public ProfileItem() {
		fill(list_cyclic_rec, list_cyclic_rec_index, new String[] { "OFF", "1 min", "3 min", "5 min" });
		fill(list_capturesize, list_capturesize_index,
				new String[] { "12M", "10M", "8M", "5M", "3M", "2M", "1.3M", "VGA" });
		fill(list_self_time, list_self_time_index, new String[] { "OFF", "2 S", "5 S", "10 S" });
		fill(list_auto_power_off, list_auto_power_off_index, new String[] { "OFF", "1 min", "3 min", "5 min" });
		fill(list_movie_gsensor_sens, list_movie_gsensor_sens_index, new String[] { "OFF", "Low", "Medium", "High" });
		fill(list_tvformat, null, new String[] { "NTSC", "PAL" });
		fill(list_set_auto_recording, null, new String[] { "OFF", "ON" });
		fill(list_dateimprint, null, new String[] { "OFF", "ON" });
	}

	/** Clears both lists and puts each name with its position as the camera's value. */
	private static void fill(ArrayList<String> names, ArrayList<String> indexes, String[] values) {
		names.clear();
		if (indexes != null) {
			indexes.clear();
		}
		for (int i = 0; i < values.length; i++) {
			names.add(values[i]);
			if (indexes != null) {
				indexes.add(String.valueOf(i));
			}
		}
	}
}
