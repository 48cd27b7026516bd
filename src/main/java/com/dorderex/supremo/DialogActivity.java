/*
 * Shows a list of options passed in by the caller's intent and returns the picked one, or in
 * colour mode changes and saves the app's background colour. The title key and each option key are
 * looked up through LanguageStringUtil, and the raw key is shown whenever the lookup returns an
 * empty string. After the first layout the list is sized to the screen width minus 40 pixels and
 * capped at 480 pixels high. A tap either returns the index and raw key with SELECT_OPTION_CODE
 * and finishes, or, in colour mode, asks for confirmation and stores the chosen colour pair in
 * static fields and SharedPreferences.
 */
package com.dorderex.supremo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilor.supremo.R;
import com.dorderex.supremo.adapter.DialogListAdapter;
import com.dorderex.supremo.util.AppConstant;
import com.dorderex.supremo.util.LanguageStringUtil;
import com.dorderex.supremo.util.MyResources;
import com.dorderex.supremo.util.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class DialogActivity extends BaseActivity {

	private WindowManager mWindowManager = null;
	private List<String> dialogList;
	private List<String> labelList;
	private ListView dialog_list;
	private DialogListAdapter dialogAdapter;
	private TextView dialog_title;
	private DialogActivity mContext;
	private int displayWidth;
	private int paddingWidth = 40;
	private int maxListHeight = 480;
	boolean isColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity);
		initialize();
	}

	private void initialize() {
		mContext = this;

		// Registers this screen with CameraApplication; removeEventActivity is called after a
		// colour change is confirmed.
		CameraApplication.addEventActivity(mContext);

		mWindowManager = getWindowManager();
		Display display = mWindowManager.getDefaultDisplay();
		// 获取宽度像素点个数
		displayWidth = display.getWidth();

		LinearLayout app_bg = (LinearLayout) findViewById(R.id.app_bg);
		app_bg.setBackgroundColor(getResources().getColor(CameraApplication.BgColorLight));
		initView();
		initSetup();
	}

	private void initView() {
		dialog_title = (TextView) findViewById(R.id.set_title);
		dialog_list = (ListView) findViewById(R.id.set_list);
	}


	private void initSetup() {

		labelList = new ArrayList<String>();
		Intent it = this.getIntent();

		String titleKey = it.getStringExtra(AppConstant.OPTION_NAME_KEY);			//得到选项主页面传来的信息。

		String title = LanguageStringUtil.getRString(mContext, titleKey);	              //中英文的标题。
		dialog_title.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));

		// An empty lookup result means no localized string, so the key itself is shown.
		if (title.equals("")) {
			dialog_title.setText(titleKey);
		} else
			dialog_title.setText(title);
		
		

		isColor = it.getBooleanExtra(AppConstant.OPTION_COLOR_KEY, false);    //看是否是设置颜色

		// For a non-colour option the caller must pass SET_OPTION_KEY, or dialogList is null here.
		// In colour mode labelList stays empty and dialogList stays null.
		if (!isColor) {
			 // The raw keys are kept in dialogList because results return the key, not the
			 // translated label.
			 dialogList = (List<String>) it.getSerializableExtra(AppConstant.SET_OPTION_KEY);
			for (int i = 0; i < dialogList.size(); i++) {
				String content = LanguageStringUtil.getRString(mContext,
						dialogList.get(i));

				if (content.equals(""))
					labelList.add(dialogList.get(i));
				else
					labelList.add(content);
			}

		}
		

		// In colour mode the adapter gets an empty label list together with
		// CameraApplication.ListBg; the current-value extra may be null.
		dialogAdapter = new DialogListAdapter(mContext,
				labelList,
				CameraApplication.ListBg, it
						.getStringExtra(AppConstant.OPTION_CURRENT_KEY),
				isColor);
		dialog_list.setAdapter(dialogAdapter);
		dialog_list.setOnItemClickListener(new DialogClickListener());

		ViewTreeObserver vto2 = dialog_list.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself on its first call, so the sizing below runs only
				// once.
				dialog_list.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);

				// On a 1080-pixel-wide screen the list becomes 1040 pixels wide and its height
				// wraps the content.
				dialog_list.setLayoutParams(new LinearLayout.LayoutParams(
						displayWidth - paddingWidth,
						LinearLayout.LayoutParams.WRAP_CONTENT));

				// The height read here comes from the layout that just finished; if it is, say,
				// 600 pixels, the list is pinned to 480 and scrolls.
				if (dialog_list.getHeight() > maxListHeight) {
					dialog_list.setLayoutParams(new LinearLayout.LayoutParams(
							displayWidth - paddingWidth, maxListHeight));
				}

			}
		});

	}


	public class DialogClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,
								final int position, final long id) {
			//点击后的触发事件还是在这里判断的。

			Intent intent = new Intent();
			// In colour mode the position indexes ListBg and ListBgLight rather than dialogList.
			if (isColor) {
				showConfirmDialog(position);
			} else if (dialog_title
					.getText()
					.toString()
					.trim()
					.equals(LanguageStringUtil.getRString(mContext,
							"video_resolution"))) {
				// The video resolution branch returns exactly what the general branch below
				// returns.
				intent.putExtra(AppConstant.OPTION_INDEX, position);
			intent.putExtra(AppConstant.OPTION_KEY, dialogList
					.get(position));
			setResult(AppConstant.SELECT_OPTION_CODE, intent);
			finish();
		} else {
			intent.putExtra(AppConstant.OPTION_INDEX, position);
			intent.putExtra(AppConstant.OPTION_KEY, dialogList.get(position));
			setResult(AppConstant.SELECT_OPTION_CODE, intent);
			finish();

		}
		}
	}

	// 弹出切换颜色提示框
	private void showConfirmDialog(final int position) {
		Dialog dialog = new AlertDialog.Builder(mContext)

				.setMessage(
						MyResources.getString(mContext,
								R.string.base_color_change_msg))
				.setPositiveButton(
						MyResources.getString(mContext, R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								showToast(MyResources.getString(mContext,
										R.string.color_set_ok));
								showLoadingUtil();

								// Sets both the base and light colours from the same position so
								// the pair stays matched.
								CameraApplication.BgColor = CameraApplication.ListBg
										.get(position);

								CameraApplication.BgColorLight = CameraApplication.ListBgLight
										.get(position);

								SharedPreferences sharedPreferences = getSharedPreferences(
										AppConstant.APPBGCOLOR,
										Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences
										.edit();
								editor.putInt(AppConstant.APPBGKEY,
										CameraApplication.ListBg.get(position));
								editor.putInt(AppConstant.APPBGKEYLIGHT,
										CameraApplication.ListBgLight.get(position));
								// commit writes the prefs synchronously before the loading
								// indicator is hidden.
								editor.commit();

								hideLoadingUtil();
								CameraApplication.removeEventActivity();

							}
						})
				.setNegativeButton(MyResources.getString(mContext, R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		dialog.show();
	}

}
