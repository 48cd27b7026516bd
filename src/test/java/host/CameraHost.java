package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.tortetec.util.Util;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.CameraStandIn;

/**
 * The phone and its camera for a run or a test: the camera stand-in on a free loopback port with
 * a card folder, the app's device address pointed at it, and the phone on the camera's Wi-Fi.
 */
public class CameraHost {
	public final File card;
	public final CameraStandIn camera;
	public final int port;

	public CameraHost() throws Exception {
		card = Files.createTempDirectory("card").toFile();
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		camera = new CameraStandIn(port, card);
		camera.start();
		System.setProperty("camera.ip", "127.0.0.1:" + port);
		Util.setDeviceIP(null);
		ShadowWifiAp.apState = 11;
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("CAM-STANDIN");
		shadowOf(info).setBSSID("02:00:00:aa:bb:cc");
		shadowOf(wifi).setConnectionInfo(info);
	}

	public File movieFolder() {
		return new File(card, "CARDV/MOVIE");
	}

	public File photoFolder() {
		return new File(card, "CARDV/PHOTO");
	}

	/** Runs the main looper until the condition holds; fails after the time bound. */
	public static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	public void stop() {
		camera.stop();
	}
}
