package com.dorderex.supremo.util.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilor.supremo.R;
import com.dorderex.supremo.CameraApplication;

/**
 * Common screen helpers: title, background colour, loading dialog, toasts.
 */
public class BaseActivity extends Activity {

	private ProgressDialog loadingDialog;

	/** Sets the title bar text, when the layout has one. */
	public void initializeTitle(String title, int flag) {
		TextView titleText = (TextView) findViewById(R.id.title_text);
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	/** Paints view app_bg with the chosen background colour. */
	public void initBg() {
		findViewById(R.id.app_bg).setBackgroundColor(getResources().getColor(CameraApplication.BgColor));
	}

	public void showLoadingUtil() {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getString(R.string.please_wait));
			loadingDialog.setCancelable(false);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void hideLoadingUtil() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** Thread.sleep for Runnables, without the checked exception. */
	public void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
