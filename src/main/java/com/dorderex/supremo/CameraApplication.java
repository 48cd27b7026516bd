package com.dorderex.supremo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.drarilor.supremo.R;
import com.dorderex.supremo.util.AppConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The application: keeps the open screens, the chosen background colours and the work folders.
 */
public class CameraApplication extends Application {

	private static CameraApplication instance;
	private Context appContext;
	private Activity currentApp;
	private List<Activity> activityList = new LinkedList<Activity>();
	private static List<Activity> eventActivityList = new LinkedList<Activity>();

	/** Colour resource ids of the background and of its lighter partner (dialogs). */
	public static int BgColor;
	public static int BgColorLight;
	/** Background choices: the same index in both lists is one dark/light pair. */
	public static List<Integer> ListBg = new ArrayList<Integer>();
	public static List<Integer> ListBgLight = new ArrayList<Integer>();

	public static boolean isNotT5 = false;
	public static boolean isOpenMsgUpload = false;
	public static String BaiDuLocation = "";
	public static String CAMERA_FILTER = "";
	/** Folders for compressed clips and for trimmed clips. */
	public static String Cpath;
	public static String Vpath;
	public static final String fileAddMP4 = ".MP4";
	public static final String fileAddMov = ".MOV";

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		ListBg.clear();
		ListBgLight.clear();
		ListBg.add(R.color.black);
		ListBgLight.add(R.color.black_light);
		ListBg.add(R.color.gray_deep);
		ListBgLight.add(R.color.gray_dark);
		ListBg.add(R.color.blue);
		ListBgLight.add(R.color.blue_text);

		// DialogActivity saves the chosen pair here.
		SharedPreferences sp = getSharedPreferences(AppConstant.APPBGCOLOR, Context.MODE_PRIVATE);
		BgColor = sp.getInt(AppConstant.APPBGKEY, ListBg.get(0));
		BgColorLight = sp.getInt(AppConstant.APPBGKEYLIGHT, ListBgLight.get(0));

		Cpath = makeFolder("compress");
		Vpath = makeFolder("trim");
	}

	private String makeFolder(String name) {
		File dir = new File(getExternalFilesDir(null), name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static CameraApplication getInstance() {
		return instance;
	}

	public void setAppContext(Context context) {
		appContext = context;
	}

	public void setCurrentApp(Activity activity) {
		currentApp = activity;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** Finishes every activity added with addActivity. */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	public static void addEventActivity(Activity activity) {
		eventActivityList.add(activity);
	}

	/** Finishes every activity added with addEventActivity. */
	public static void removeEventActivity() {
		for (Activity activity : eventActivityList) {
			activity.finish();
		}
		eventActivityList.clear();
	}
}
