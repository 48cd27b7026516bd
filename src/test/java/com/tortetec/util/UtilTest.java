/*
 * Checks two Util helpers under Robolectric: isContainExactWord matches a word only whole and in
 * its exact case, and getDeviceIP prefers an explicit setting, then the camera.ip system property,
 * then a fixed default.
 */
package com.tortetec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.ShadowWifiAp;

/** File-type word matching and the device address setting. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWifiAp.class)
public class UtilTest {

	@After
	public void tearDown() {
		// The system property is global to the JVM, and the setting is cleared too, so neither
		// carries an address into the next test.
		System.clearProperty("camera.ip");
		Util.setDeviceIP(null);
	}

	@Test
	public void exactWordMatchesWholeWordsInTheirCase() {
		assertTrue(Util.isContainExactWord("a.JPG", "JPG"));
		assertFalse(Util.isContainExactWord("aJPG", "JPG"));
		assertTrue(Util.isContainExactWord("http://x", "http"));
		assertFalse(Util.isContainExactWord("a.JPG", "jpg"));
		assertFalse(Util.isContainExactWord("a.MP4", "JPG"));
	}

	@Test
	public void deviceAddressIsTheSettingThenThePropertyThenTheFactoryOne() {
		System.clearProperty("camera.ip");
		Util.setDeviceIP(null);
		assertEquals("192.168.1.254", Util.getDeviceIP());
		System.setProperty("camera.ip", "127.0.0.1:8080");
		assertEquals("127.0.0.1:8080", Util.getDeviceIP());
		Util.setDeviceIP("10.0.0.7");
		assertEquals("10.0.0.7", Util.getDeviceIP());
		// Clearing the setting with null falls back to the property again, not to the default.
		Util.setDeviceIP(null);
		assertEquals("127.0.0.1:8080", Util.getDeviceIP());
	}
}
