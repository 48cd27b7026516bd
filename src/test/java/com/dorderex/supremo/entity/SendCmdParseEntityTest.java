/*
 * Robolectric tests of SendCmdParseEntity's XML parsers and of sendCommand. function builds a
 * well-formed Function reply from a command, a status and extra elements. Each parser is checked
 * on such replies, and each must return null, not throw, for every entry of BAD. The last test
 * sends a command through a live CameraHost and then to a local port with no listener, which must
 * give null within two seconds.
 */
package com.dorderex.supremo.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tortetec.util.FileItem;
import com.tortetec.util.ParseRecSizeResult;
import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import host.CameraHost;
import host.ShadowWifiAp;

/** The camera's XML replies, and the sending of commands. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWifiAp.class)
public class SendCmdParseEntityTest {
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";
	/**
	 * The entries are null, an empty string, a plain-text error, and a reply that is well formed
	 * until it breaks off inside the closing Status tag.
	 */
	private static final String[] BAD = { null, "", "Bad Request", HEAD + "<Function><Cmd>3019</Cmd><Status>0</Sta" };
	private CameraHost host;

	@After
	public void tearDown() {
		if (host != null)
			host.stop();
		// The device address is static, and clearing it keeps the dead port set in the last test
		// from reaching later tests.
		Util.setDeviceIP(null);
	}

	private static String function(String cmd, String status, String extra) {
		// E.g. function("3019", "0", "<Value>4</Value>") gives HEAD then
		// <Function><Cmd>3019</Cmd><Status>0</Status><Value>4</Value></Function>.
		return HEAD + "<Function><Cmd>" + cmd + "</Cmd><Status>" + status + "</Status>" + extra + "</Function>";
	}

	@Test
	public void functionRepliesGiveStatusValueAndString() {
		ParseResult r = SendCmdParseEntity.qryResult(function("3001", "-5", ""));
		assertEquals("3001", r.getCmd());
		assertEquals("-5", r.getStatus());
		assertEquals("4", SendCmdParseEntity.qryResultValue(function("3019", "0", "<Value>4</Value>")).getValue());
		assertEquals("FW 1.0", SendCmdParseEntity.qryResultString(function("3012", "0", "<String>FW 1.0</String>")).getString());
		// A reply without Value still parses, but its value stays null.
		assertNull(SendCmdParseEntity.qryResultValue(function("3019", "0", "")).getValue());
		for (String bad : BAD) {
			assertNull(SendCmdParseEntity.qryResult(bad));
			assertNull(SendCmdParseEntity.qryResultValue(bad));
			assertNull(SendCmdParseEntity.qryResultString(bad));
		}
	}

	@Test
	public void listRepliesGiveTheirEntriesInOrder() {
		List<ParseResult> status = SendCmdParseEntity.qryDeviceStatusListResult(
				function("3014", "0", "<Cmd>1002</Cmd><Status>2</Status><Cmd>2005</Cmd><Status>3</Status>"));
		// The entries are read from the end because the reply's own Cmd and Status may also appear
		// in the list: the last pair is 2005/3, and the one before has status 2.
		ParseResult last = status.get(status.size() - 1);
		assertEquals("2005", last.getCmd());
		assertEquals("3", last.getStatus());
		assertEquals("2", status.get(status.size() - 2).getStatus());

		List<ParseRecSizeResult> sizes = SendCmdParseEntity.qryRecSizeListResult(HEAD + "<LIST><Item><Name>1920x1080P30</Name>"
				+ "<Index>0</Index></Item><Item><Name>1280x720P60</Name><Index>1</Index></Item></LIST>");
		// Items come back in document order, with the name and index as text.
		assertEquals(2, sizes.size());
		assertEquals("1280x720P60", sizes.get(1).getName());
		assertEquals("1", sizes.get(1).getIndex());

		List<FileItem> files = SendCmdParseEntity.qryFileListResult(HEAD + "<LIST><ALLFile><File><NAME>a.JPG</NAME>"
				+ "<FPATH>A:\\CARDV\\PHOTO\\a.JPG</FPATH><SIZE>9</SIZE><TIME>2026/12/16 10:15:00</TIME></File></ALLFile>"
				+ "<ALLFile><File><NAME>b.MP4</NAME><FPATH>A:\\CARDV\\MOVIE\\b.MP4</FPATH><SIZE>9</SIZE>"
				+ "<TIME>2026/12/16 10:16:00</TIME></File></ALLFile></LIST>").getFileItemList();
		assertEquals(2, files.size());
		assertEquals("b.MP4", files.get(1).NAME);
		// SIZE is in the reply but has no field in FileItem, and the backslashes of FPATH are kept
		// as written.
		assertEquals("A:\\CARDV\\MOVIE\\b.MP4", files.get(1).FPATH);
		assertEquals("2026/12/16 10:16:00", files.get(1).TIME);
		// An empty LIST gives an empty list, not null; only the BAD replies give null.
		assertEquals(0, SendCmdParseEntity.qryFileListResult(HEAD + "<LIST></LIST>").getFileItemList().size());

		// FREEPICNUM is read even though it follows the File element, and it comes back as text.
		assertEquals("37", SendCmdParseEntity.qryTakePhotoResult(function("1001", "0", "<File><NAME>c.JPG</NAME>"
				+ "<FPATH>A:\\CARDV\\PHOTO\\c.JPG</FPATH></File><FREEPICNUM>37</FREEPICNUM>")).getFreepicnum());
		// The links come back in a map keyed by element name.
		Map<String, String> links = SendCmdParseEntity.getLiveViewFMT(function("2019", "0", "<MovieLiveViewLink>rtsp://h/liveview"
				+ "</MovieLiveViewLink><PhotoLiveViewLink>http://h/liveview.jpg</PhotoLiveViewLink>"));
		assertEquals("rtsp://h/liveview", links.get("MovieLiveViewLink"));
		assertEquals("http://h/liveview.jpg", links.get("PhotoLiveViewLink"));
		// An SSID that contains a space is kept whole.
		ParseResult wifi = SendCmdParseEntity.qryWifiResult(HEAD + "<LIST><SSID>CAM 1</SSID><PASSPHRASE>12345678</PASSPHRASE></LIST>");
		assertEquals("CAM 1", wifi.getSSID());
		assertEquals("12345678", wifi.getPASSPHRASE());

		for (String bad : BAD) {
			assertNull(SendCmdParseEntity.qryDeviceStatusListResult(bad));
			assertNull(SendCmdParseEntity.qryRecSizeListResult(bad));
			assertNull(SendCmdParseEntity.qryFileListResult(bad));
			assertNull(SendCmdParseEntity.qryTakePhotoResult(bad));
			assertNull(SendCmdParseEntity.getLiveViewFMT(bad));
			assertNull(SendCmdParseEntity.qryWifiResult(bad));
		}
	}

	@Test
	public void commandsGoToTheDeviceAddressAndADeadOneGivesNull() throws Exception {
		host = new CameraHost();
		String reply = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3001&par=0", 3001);
		assertEquals("0", SendCmdParseEntity.qryResult(reply).getStatus());
		// The reply's status 0 and the host's mode 0 show that the par 0 command reached the host
		// at the device address.
		assertEquals(0, host.camera.getMode());

		ServerSocket free = new ServerSocket(0);
		int dead = free.getLocalPort();
		// Binding port 0 takes a free port, and closing it leaves that port with no listener, so a
		// connection there is refused at once.
		free.close();
		Util.setDeviceIP("127.0.0.1:" + dead);
		long start = System.currentTimeMillis();
		assertNull(SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3001&par=1", 3001));
		// A refused connection must give null in under two seconds rather than waiting out a long
		// timeout.
		assertTrue(System.currentTimeMillis() - start < 2000);
		// The par 1 command went to the dead port, so the host's mode is still 0.
		assertEquals(0, host.camera.getMode());
	}
}
