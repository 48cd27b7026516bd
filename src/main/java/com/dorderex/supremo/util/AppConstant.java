package com.dorderex.supremo.util;

import com.drarilor.supremo.R;

/**
 * Intent keys, result codes and preference names shared by the screens.
 */
public class AppConstant {

	/** Result codes of the pickers: neither RESULT_OK (-1) nor RESULT_CANCELED (0). */
	public static final int SELECT_OPTION_CODE = 1001;
	public static final int SELECT_MODE_CODE = 1002;

	public static final String MODE_KEY = "mode_key";
	public static final String OPTION_NAME_KEY = "option_name_key";
	public static final String OPTION_CURRENT_KEY = "option_current_key";
	public static final String SET_OPTION_KEY = "set_option_key";
	public static final String OPTION_COLOR_KEY = "option_color_key";
	public static final String OPTION_KEY = "option_key";
	public static final String OPTION_INDEX = "option_index";

	/** Colour resource ids of a selected and a plain label. */
	public static final int TEXT_COLOR_SELECT = R.color.orange;
	public static final int TEXT_COLOR_DEFAULT = R.color.white;

	/** Preferences file and keys of the background colour pair. */
	public static final String APPBGCOLOR = "app_bg_color";
	public static final String APPBGKEY = "app_bg_key";
	public static final String APPBGKEYLIGHT = "app_bg_key_light";
}
