package host;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The host's answer to WifiManager's hidden getWifiApState, which Robolectric leaves at 0: 11 is a
 * phone with its hotspot off, 13 one with it on.
 */
@Implements(WifiManager.class)
public class ShadowWifiAp extends ShadowWifiManager {
	public static int apState = 11;

	@Implementation
	protected int getWifiApState() {
		return apState;
	}
}
