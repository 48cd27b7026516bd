/*
 * Each test resets shared static state through VideoActivityTest.reset and starts a CameraHost. It
 * mostly reaches the live view through ConnectActivity, as VideoActivityTest.launch does. Progress
 * dialogs are recognised by the text of their message view, compared with a string resource.
 * tearDown waits for the app's threads, stops the host and sets ShadowWifiAp.apState back to 11,
 * since the hotspot tests change it.
 */
package com.tortetec.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorderex.supremo.ConnectActivity;
import com.drarilor.supremo.R;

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
import org.robolectric.shadows.ShadowWifiInfo;

import host.CameraHost;
import host.ShadowWifiAp;

/** The live view's link to the camera: its Wi-Fi going down, the phone's Wi-Fi icon, Back, and the phone's hotspot mode. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWifiAp.class)
public class VideoActivityLinkTest {
	private CameraHost host;

	@Before
	public void setUp() throws Exception {
		VideoActivityTest.reset();
		host = new CameraHost();
	}

	@After
	public void tearDown() throws Exception {
		VideoActivityTest.settle();
		host.stop();
		ShadowWifiAp.apState = 11;
	}

	/** The progress dialog showing with this message, or false. */
	private static boolean showing(int message) {
		// Only the most recent dialog is checked.
		return showing(ShadowDialog.getLatestDialog(), message);
	}

	private static boolean showing(Dialog d, int message) {
		// A dialog counts only if it is a ProgressDialog and is showing; any other kind or a
		// closed one gives false.
		if (!(d instanceof ProgressDialog) || !d.isShowing())
			return false;
		TextView text = (TextView) d.findViewById(android.R.id.message);
		// The message is read from the framework's message view and compared with the string
		// resolved in the dialog's own context.
		return text != null && text.getText().toString().equals(d.getContext().getString(message));
	}

	@Test
	public void theCamerasWifiGoingDownShowsTheDisconnectDialogOnTheOpenLiveViewOnly() throws Exception {
		// A first live view is started and finished, so a second VideoActivity exists afterwards;
		// the final loop requires the dialog to belong to the open one only.
		VideoActivityTest.launch().finish();
		VideoActivity video = VideoActivityTest.launch();
		// notified until the live view's listener has connected and the dialog shows
		CameraHost.waitFor("the disconnect dialog", 20000, () -> {
			// The notification is sent again on every poll, so it counts once the listener is
			// connected.
			host.camera.notify(6);
			return showing(R.string.disconnect_msg);
		});
		// Half a second, then the queued main-thread work, so any dialog a finished activity would
		// show has had time to appear before the loop checks.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (showing(d, R.string.disconnect_msg))
				assertSame(video, ((ContextWrapper) d.getContext()).getBaseContext());
	}

	/** The phone's Wi-Fi as the live view's signal receiver next reads it: on an access point or not. */
	private static void wifi(VideoActivity video, String bssid) {
		WifiManager manager = (WifiManager) video.getSystemService(Context.WIFI_SERVICE);
		// The new WifiInfo has this BSSID, which may be null, and RSSI -45. It is set on the
		// shadowed manager, and an RSSI_CHANGED broadcast makes the receiver read it.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setRssi(-45);
		shadowOf(manager).setConnectionInfo(info);
		video.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		// Runs the receiver on the main thread before the caller checks the icon.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theWifiIconShowsOnlyTheCurrentState() throws Exception {
		VideoActivity video = VideoActivityTest.launch();
		ImageView level = (ImageView) video.findViewById(R.id.wifi_level);
		wifi(video, null);
		// With no BSSID, the background is the no_wifi drawable.
		assertEquals(R.drawable.no_wifi, shadowOf(level.getBackground()).getCreatedFromResId());
		wifi(video, "02:00:00:aa:bb:cc");
		// With a BSSID at -45 the background becomes wifi_signal_4, and the image's own drawable
		// stays null, so the background alone shows the state.
		assertEquals(R.drawable.wifi_signal_4, shadowOf(level.getBackground()).getCreatedFromResId());
		assertNull(level.getDrawable());
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		VideoActivity video = VideoActivityTest.launch();
		video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(video.getString(R.string.stop_camera_connect), shadowOf(ask).getMessage().toString());
		// The Back key only opens the question; the activity ends only after the positive button.
		assertFalse(video.isFinishing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		CameraHost.waitFor("the live view to end", 5000, video::isFinishing);
	}

	/** The Connect tap, then the live view started with the phone's hotspot on. */
	private void launchOnHotspot(String savedMac) throws Exception {
		// 13 is the hotspot state this shadow reports for the Connect tap; tearDown sets 11 again.
		ShadowWifiAp.apState = 13;
		// Saves the camera's MAC where the app keeps it. A null value removes the key in
		// SharedPreferences, which is the case without a saved camera; commit writes it before the
		// Connect tap.
		RuntimeEnvironment.getApplication().getSharedPreferences("device_info", Context.MODE_PRIVATE).edit()
				.putString("device_mac", savedMac).commit();
		ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
		connect.findViewById(R.id.wifi_connect).performClick();
		// peek leaves the intent queued, so getNextStartedActivity can still take it.
		CameraHost.waitFor("the live view to start", 20000, () -> shadowOf(connect).peekNextStartedActivity() != null);
		Robolectric.buildActivity(VideoActivity.class, shadowOf(connect).getNextStartedActivity()).setup();
	}

	@Test
	public void onHotspotACameraMissingFromTheClientsIsPoweredOff() throws Exception {
		// The saved MAC is one the test expects to be missing from the hotspot's clients, which
		// must lead to the power-off dialog.
		launchOnHotspot("02:00:00:de:ad:01");
		CameraHost.waitFor("the power-off dialog", 20000, () -> showing(R.string.camera_poweroff));
	}

	@Test
	public void onHotspotWithoutASavedCameraTheLinkIsDown() throws Exception {
		launchOnHotspot(null);
		// Without a saved MAC there is no camera to look for, and the disconnect dialog shows
		// instead.
		CameraHost.waitFor("the disconnect dialog", 20000, () -> showing(R.string.disconnect_msg));
	}
}
