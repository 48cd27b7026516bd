/*
 * Robolectric tests of DialogActivity, the option picker. open builds it with an option name, the
 * current value and the raw entries as extras, and tap clicks one row. The tests then read the
 * result code and the returned entry and index. A tap returns SELECT_OPTION_CODE with the raw
 * entry, not its localized label, and Back returns RESULT_CANCELED. The colour test checks that a
 * chosen colour is saved, that CameraApplication.onCreate restores it, and that a newly built
 * screen paints its background with it.
 */
package com.dorderex.supremo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.dorderex.supremo.util.AppConstant;
import com.drarilor.supremo.R;
import com.tortetec.example.SelectModeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

import host.ShadowWifiAp;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWifiAp.class)
public class DialogActivityTest {

	/** The picker as the live view's delay button opens it in self-timer mode. */
	private static DialogActivity open(String current) {
		// The cast requires the test application to be CameraApplication; any other class would
		// throw ClassCastException here.
		CameraApplication app = (CameraApplication) RuntimeEnvironment.getApplication();
		Intent it = new Intent(app, DialogActivity.class)
				.putExtra(AppConstant.OPTION_NAME_KEY, app.getString(R.string.setting_self_timer))
				.putExtra(AppConstant.OPTION_CURRENT_KEY, current)
				.putExtra(AppConstant.SET_OPTION_KEY, new ArrayList<String>(Arrays.asList("off", "3 S", "5 S")));
		// setup() runs create, start and resume, so the list is filled before a test taps it.
		return Robolectric.buildActivity(DialogActivity.class, it).setup().get();
	}

	private static ListView tap(Activity picker, int row) {
		ListView list = (ListView) picker.findViewById(R.id.set_list);
		// performItemClick needs a row view: getView with a null convertView builds a fresh one,
		// and the row's position also serves as its id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return list;
	}

	private static String label(ListView list, int row) {
		// Reads the label a row shows, which can differ from the entry the picker returns.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.text1)).getText().toString();
	}

	@Test
	public void aTapReturnsTheEntryAndItsIndexAndBackReturnsNoChoice() {
		DialogActivity picker = open("off");
		// A floating window means the picker is shown as a dialog, not full screen.
		assertTrue(picker.getWindow().isFloating());
		tap(picker, 2);
		ShadowActivity shadow = shadowOf(picker);
		assertTrue(picker.isFinishing());
		assertEquals(AppConstant.SELECT_OPTION_CODE, shadow.getResultCode());
		assertEquals("5 S", shadow.getResultIntent().getStringExtra(AppConstant.OPTION_KEY));
		// Row 2 of {"off", "3 S", "5 S"} is "5 S", so the entry and its index agree.
		assertEquals(2, shadow.getResultIntent().getIntExtra(AppConstant.OPTION_INDEX, -1));

		picker = open("3 S");
		picker.onBackPressed();
		assertTrue(picker.isFinishing());
		// Back sets no result, so the code stays at the default RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		assertNotEquals(AppConstant.SELECT_OPTION_CODE, shadowOf(picker).getResultCode());
	}

	@Test
	public void theReturnedValueIsTheRawEntryBehindALocalizedLabel() {
		DialogActivity picker = open("3 S");
		ListView list = tap(picker, 0);
		// Row 0 shows the localized R.string.off, while the result below still carries the raw
		// "off"; callers must compare raw entries, not labels.
		assertEquals(picker.getString(R.string.off), label(list, 0));
		assertEquals("3 S", label(list, 1));
		assertEquals("off", shadowOf(picker).getResultIntent().getStringExtra(AppConstant.OPTION_KEY));
		assertEquals(0, shadowOf(picker).getResultIntent().getIntExtra(AppConstant.OPTION_INDEX, -1));
	}

	@Test
	public void theChosenColourIsKeptAcrossAStart() {
		CameraApplication app = (CameraApplication) RuntimeEnvironment.getApplication();
		Intent it = new Intent(app, DialogActivity.class).putExtra(AppConstant.OPTION_NAME_KEY, "colour")
				.putExtra(AppConstant.OPTION_COLOR_KEY, true);
		// With OPTION_COLOR_KEY set, the rows are colours, and row 2 is the one the check below
		// expects to be R.color.blue.
		DialogActivity picker = Robolectric.buildActivity(DialogActivity.class, it).setup().get();
		tap(picker, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button saves the choice, and idling the looper lets posted work finish
		// before isFinishing is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(picker.isFinishing());

		// Resetting the static colour to the first list entry means onCreate must read the saved
		// choice back to reach blue.
		CameraApplication.BgColor = CameraApplication.ListBg.get(0);
		app.onCreate();
		assertEquals(R.color.blue, CameraApplication.BgColor);
		SelectModeActivity screen = Robolectric.buildActivity(SelectModeActivity.class).setup().get();
		// getColor turns the resource id into the ARGB value that the background ColorDrawable
		// must hold.
		assertEquals(app.getColor(R.color.blue), ((ColorDrawable) screen.findViewById(R.id.app_bg).getBackground()).getColor());
	}
}
