/*
 * Robolectric tests of ConnectActivity, with hotspot calls going through ShadowWifiAp. setUp
 * starts a CameraHost and builds the screen, then each test taps the connect button and polls for
 * the background outcome with CameraHost.waitFor. Each test then checks which activity was
 * started, if any, and what the status text shows. Back is checked on its own.
 */
package com.dorderex.supremo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.TextView;

import com.drarilor.supremo.R;
import com.tortetec.example.VideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import host.CameraHost;
import host.ShadowWifiAp;

/** The connect screen: Connect opens the live view, or says why it cannot; Back ends the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWifiAp.class)
public class ConnectActivityTest {
	private CameraHost host;
	private ConnectActivity connect;

	@Before
	public void setUp() throws Exception {
		// isFirst is static, so a value left by an earlier test would carry over into this build.
		ConnectActivity.isFirst = false;
		host = new CameraHost();
		connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Runs after every test, including aSilentCameraFailsAfterTheRetries, which has already
		// stopped the host.
		host.stop();
	}

	private String info() {
		return ((TextView) connect.findViewById(R.id.tvConnecting)).getText().toString();
	}

	@Test
	public void connectOpensTheLiveView() throws Exception {
		connect.findViewById(R.id.wifi_connect).performClick();
		// peek leaves the started intent queued, so the assertion below can still take it with
		// getNextStartedActivity.
		CameraHost.waitFor("the live view to start", 20000, () -> shadowOf(connect).peekNextStartedActivity() != null);
		assertEquals(VideoActivity.class.getName(), shadowOf(connect).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSecondTapWhileConnectingOpensTheLiveViewOnce() throws Exception {
		connect.findViewById(R.id.wifi_connect).performClick();
		connect.findViewById(R.id.wifi_connect).performClick();
		// Here getNextStartedActivity takes the first start off the queue, so the final check sees
		// only a second start.
		CameraHost.waitFor("the live view to start", 20000, () -> shadowOf(connect).getNextStartedActivity() != null);
		Thread.sleep(1000);
		// The sleep gives a second connect attempt time to finish, and idling the main looper runs
		// what it posted, so a duplicate start would be queued before the assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(connect).getNextStartedActivity());
	}

	@Test
	public void aSilentCameraFailsAfterTheRetries() throws Exception {
		// With the host stopped, no reply comes, so every retry fails.
		host.stop();
		connect.findViewById(R.id.wifi_connect).performClick();
		String failed = connect.getString(R.string.connect_camera_failed);
		CameraHost.waitFor("the failure", 20000, () -> info().equals(failed));
		assertNull(shadowOf(connect).getNextStartedActivity());
		// after the last retry a tap tries again
		connect.findViewById(R.id.wifi_connect).performClick();
		// Idling runs the tap's posted work, which puts the connecting text back before the next
		// failure replaces it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(connect.getString(R.string.connect_camera), info());
		CameraHost.waitFor("the failure again", 20000, () -> info().equals(failed));
	}

	@Test
	public void withWifiOffTheHintShows() {
		WifiManager wifi = (WifiManager) connect.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi off, the tap shows the timeout hint at once, so this test needs no waiting.
		wifi.setWifiEnabled(false);
		connect.findViewById(R.id.wifi_connect).performClick();
		ShadowAlertDialog hint = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(connect.getString(R.string.dialog_timeout), hint.getMessage().toString());
		assertEquals(connect.getString(R.string.searching_camera_failed), info());
		assertNull(shadowOf(connect).getNextStartedActivity());
	}

	@Test
	public void backEndsTheApp() {
		connect.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(connect.isFinishing());
		// ShadowProcess records the kill rather than ending the test JVM, so the test can assert
		// that Back both finishes the screen and kills the process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
