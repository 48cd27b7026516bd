/*
 * Tests MenuActivity, which shows and changes camera settings, against a CameraHost. The areas
 * covered are rows loaded from the camera, a checkbox, a list choice, formatting the card, dialogs
 * that must close once the camera stops answering, and the password change. setUp stops the VLC
 * player and zeroes static fields of VideoActivity and MenuActivity, because static values outlive
 * each test. openMenu treats the system-version row showing CameraStandIn.FIRMWARE as the sign
 * that every row has been filled.
 */
package com.tortetec.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorderex.supremo.entity.SendCmdParseEntity;
import com.drarilor.supremo.R;
import com.tortetec.util.ProfileItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.vlc.util.VLCInstance;

import java.io.File;

import host.CameraHost;
import host.ShadowWifiAp;
import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWifiAp.class)
public class MenuActivityTest {
	private CameraHost host;

	@Before
	public void setUp() throws Exception {
		VLCInstance.getLibVlcInstance().stop();
		VideoActivity.selfParam = 0;
		VideoActivity.burstParam = 0;
		MenuActivity.isSet = false;
		host = new CameraHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** MenuActivity as VideoActivity's button_menu starts it, with its rows loaded. */
	private MenuActivity openMenu() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class).putExtra("networkCaching", 300);
		final MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
		// The system-version row is taken as the last row to be filled, so waiting on it stands
		// for all the others.
		CameraHost.waitFor("the last row", 5000, () -> VideoActivityTest.text(menu, R.id.textView_system_version).equals(CameraStandIn.FIRMWARE));
		return menu;
	}

	private static void set(int cmd, int par) {
		// Changes a camera setting before the menu opens through the same SendCmdParseEntity
		// sender the app uses, passing cmd both in the query and as the second argument.
		SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=" + cmd + "&par=" + par, cmd);
	}

	@Test
	public void loadsEveryRowFromTheCamera() throws Exception {
		set(2003, 2);
		set(1004, 3);
		set(3007, 1);
		set(2011, 3);
		set(3009, 1);
		set(2012, 1);
		// Only now is the menu opened, so every row must reflect the six values just sent.
		MenuActivity menu = openMenu();
		assertEquals("CAM-STANDIN", VideoActivityTest.text(menu, R.id.textView_camera_info_SSID));
		assertEquals("********", VideoActivityTest.text(menu, R.id.textView_camera_info_pwd));
		assertEquals(menu.getString(R.string.sd_inserted), VideoActivityTest.text(menu, R.id.textView_card_info_state));
		// Each list row shows the list entry at the index that was sent: cmd 2003 par 2 gives
		// list_cyclic_rec index 2, 1004 par 3 gives list_self_time index 3, and so on for the next
		// three rows.
		assertEquals(ProfileItem.list_cyclic_rec.get(2), VideoActivityTest.text(menu, R.id.textView_record_info_cyclicRecord));
		assertEquals(ProfileItem.list_self_time.get(3), VideoActivityTest.text(menu, R.id.self_timer));
		assertEquals(ProfileItem.list_auto_power_off.get(1), VideoActivityTest.text(menu, R.id.textView_adv_setting_auto_shotdown));
		assertEquals(ProfileItem.list_movie_gsensor_sens.get(3), VideoActivityTest.text(menu, R.id.textView_adv_setting_Gsensor));
		assertEquals(ProfileItem.list_tvformat.get(1), VideoActivityTest.text(menu, R.id.textView_adv_setting_TVformat));
		// The movie size was not sent, so this is the camera's own value.
		assertEquals("1080P 30fps", VideoActivityTest.text(menu, R.id.textView_record_info_recSize));
		assertTrue(((CheckBox) menu.findViewById(R.id.checkBox_autoRecord)).isChecked());
		assertFalse(((CheckBox) menu.findViewById(R.id.CheckBox_motionDetect)).isChecked());
		assertTrue(((CheckBox) menu.findViewById(R.id.CheckBox_audio)).isChecked());
		assertTrue(((CheckBox) menu.findViewById(R.id.CheckBox_time)).isChecked());
		assertTrue(((CheckBox) menu.findViewById(R.id.CheckBox_WDR)).isChecked());
		assertFreeSpaceRule(VideoActivityTest.text(menu, R.id.textView_card_info_space), host.card.getUsableSpace());
	}

	/**
	 * The 3017 bytes in the largest of KB / MB / GB that gives at least 1, up to two decimals. Only
	 * the stand-in's real free space can be shown, so its text is read back against the bytes.
	 */
	private static void assertFreeSpaceRule(String shown, double bytes) {
		String[] parts = shown.split(" ");
		assertEquals(shown, 2, parts.length);
		double number = Double.parseDouble(parts[0]);
		// The exponent is "KB MB GB".indexOf(unit) / 3 + 1: KB is at 0, MB at 3 and GB at 6,
		// giving divisors 1024, 1024^2 and 1024^3. An unknown unit gives -1, and -1 / 3 + 1 is 1,
		// so the check below has to reject it.
		double unit = Math.pow(1024, "KB MB GB".indexOf(parts[1]) / 3 + 1);
		assertTrue(shown, "KB MB GB".contains(parts[1]) && parts[1].length() == 2);
		// Together with the next check, this keeps the largest unit that still gives at least 1:
		// below 1 only in KB, and 1024 or more only in GB.
		assertTrue(shown, number >= 1 || parts[1].equals("KB"));
		assertTrue(shown, number < 1024 || parts[1].equals("GB"));
		assertTrue(shown, parts[0].matches("\\d+(\\.\\d{1,2})?"));
		// The allowed gap is 0.005 for rounding to two decimals plus 1% of the value. For example,
		// 5 GB free gives 5.0 and accepts 4.945 to 5.055.
		assertEquals(shown, bytes / unit, number, 0.005 + bytes / unit * 0.01);
	}

	@Test
	public void toggleListChoiceAndFormatChangeTheCamera() throws Exception {
		// An empty file on the card gives the format something it must remove.
		new File(host.photoFolder(), "2026_1216_101500_001.JPG").createNewFile();
		MenuActivity menu = openMenu();
		menu.findViewById(R.id.CheckBox_audio).performClick();
		CameraHost.waitFor("audio off on the camera", 5000, () -> host.camera.getSetting(2007) == 0);

		menu.findViewById(R.id.textView_adv_setting_auto_shotdown).performClick();
		// Item 2 is the third row of the list dialog. Both the camera's setting 3007 and the row's
		// text must change to that index.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		CameraHost.waitFor("power-off 2 on the camera", 5000, () -> host.camera.getSetting(3007) == 2);
		assertEquals(ProfileItem.list_auto_power_off.get(2), VideoActivityTest.text(menu, R.id.textView_adv_setting_auto_shotdown));

		menu.findViewById(R.id.textView_card_format).performClick();
		// Formatting first asks for confirmation; only the positive button clears the card.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		CameraHost.waitFor("an empty card", 5000, () -> host.photoFolder().list().length == 0);
	}

	@Test
	public void aSilentCameraClosesTheLoadingDialog() throws Exception {
		MenuActivity menu = openMenu();
		// The dialog shown while the menu loaded, kept so that later dialogs can be told apart
		// from it by identity.
		Dialog loaded = ShadowDialog.getLatestDialog();
		host.stop();
		menu.findViewById(R.id.CheckBox_audio).performClick();
		// Runs the main thread's pending work, so the dialog the click opens is shown before it is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog toggling = ShadowDialog.getLatestDialog();
		assertTrue(toggling != loaded);
		CameraHost.waitFor("the toggle's dialog to close", 5000, () -> !toggling.isShowing());

		// A second menu is built from the same intent while the camera is silent, and its loading
		// dialog must close as well.
		Robolectric.buildActivity(MenuActivity.class, menu.getIntent()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading != toggling);
		CameraHost.waitFor("the loading dialog to close", 5000, () -> !loading.isShowing());
	}

	@Test
	public void passwordNeedsEightCharactersThenRestartsAndExits() throws Exception {
		MenuActivity menu = openMenu();
		AlertDialog edit = enterPassword(menu, "1234567");
		// Seven characters are refused with a toast, and no confirmation follows: the edit dialog
		// is still the latest one.
		assertTrue(ShadowToast.showedToast(menu.getString(R.string.password_limit_ntk)));
		assertSame(edit, ShadowAlertDialog.getLatestAlertDialog());

		// Eight characters lead to a confirmation. Its positive button must end the menu and leave
		// the new passphrase on the camera.
		edit = enterPassword(menu, "abcd1234");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm != edit);
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		CameraHost.waitFor("the restart and exit", 10000, menu::isFinishing);
		assertEquals("abcd1234", host.camera.getPassphrase());
	}

	private static AlertDialog enterPassword(MenuActivity menu, String password) throws Exception {
		menu.findViewById(R.id.textView_camera_info_pwd).performClick();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(edit).getView()).setText(password);
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The edit dialog closes on both the refused and the accepted entry, which is why the
		// caller compares against the latest dialog instead.
		CameraHost.waitFor("the dialog to close", 2000, () -> !edit.isShowing());
		return edit;
	}
}
