package com.dorderex.supremo.entity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import android.os.Looper;
import android.util.Xml;

import com.tortetec.util.FileItem;
import com.tortetec.util.ParseRecSizeResult;
import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;

/**
 * Sends the camera its commands over HTTP (?custom=1&cmd=N) and parses its XML replies. Every
 * parser returns null for a null or unreadable reply.
 */
public class SendCmdParseEntity {
	private static final String FACTORY_IP = "192.168.1.254";
	private static final int CONNECT_TIMEOUT = 3000;
	// Stopping a long recording makes the camera finish the clip before it answers.
	private static final int READ_TIMEOUT = 10000;

	/** GET of url at the camera's address; the reply body, or null on any failure. */
	public static String sendCommand(final String url, int cmd) {
		if (Looper.myLooper() != Looper.getMainLooper())
			return get(url);
		// On the main thread, where Android refuses network I/O, the request runs on a worker
		// thread that the caller waits for.
		final String[] reply = new String[1];
		Thread worker = new Thread() {
			public void run() {
				reply[0] = get(url);
			}
		};
		worker.start();
		try {
			worker.join();
		} catch (InterruptedException e) {
		}
		return reply[0];
	}

	private static String get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url.replace(FACTORY_IP, Util.getDeviceIP())).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/** The reply's leaf elements in order, as {name, text}; null if it does not parse or is empty. */
	private static List<String[]> readElements(String xml) {
		if (xml == null)
			return null;
		List<String[]> list = new ArrayList<String[]>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			String name = null;
			String text = null;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					name = parser.getName();
					text = null;
				} else if (event == XmlPullParser.TEXT) {
					text = parser.getText();
				} else if (event == XmlPullParser.END_TAG) {
					if (parser.getName().equals(name))
						list.add(new String[] { name, text == null ? "" : text.trim() });
					name = null;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			return null;
		}
		// No element at all (an empty body) is no reply either.
		return list.isEmpty() ? null : list;
	}

	/** The first Cmd, Status, Value and String of the reply; null without a Status. */
	private static ParseResult readFunction(String xml) {
		List<String[]> list = readElements(xml);
		if (list == null)
			return null;
		ParseResult result = new ParseResult();
		for (String[] e : list) {
			if (e[0].equals("Cmd") && result.getCmd() == null)
				result.setCmd(e[1]);
			else if (e[0].equals("Status") && result.getStatus() == null)
				result.setStatus(e[1]);
			else if (e[0].equals("Value") && result.getValue() == null)
				result.setValue(e[1]);
			else if (e[0].equals("String") && result.getString() == null)
				result.setString(e[1]);
		}
		if (result.getStatus() == null)
			return null;
		return result;
	}

	public static ParseResult qryResult(String xml) {
		return readFunction(xml);
	}

	public static ParseResult qryResultValue(String xml) {
		return readFunction(xml);
	}

	public static ParseResult qryResultString(String xml) {
		return readFunction(xml);
	}

	/** cmd 3029: SSID and PASSPHRASE. */
	public static ParseResult qryWifiResult(String xml) {
		List<String[]> list = readElements(xml);
		if (list == null)
			return null;
		ParseResult result = new ParseResult();
		for (String[] e : list) {
			if (e[0].equals("SSID"))
				result.setSSID(e[1]);
			else if (e[0].equals("PASSPHRASE"))
				result.setPASSPHRASE(e[1]);
		}
		return result;
	}

	/** cmd 3014: one result a Cmd/Status pair. */
	public static List<ParseResult> qryDeviceStatusListResult(String xml) {
		List<String[]> list = readElements(xml);
		if (list == null)
			return null;
		List<ParseResult> results = new ArrayList<ParseResult>();
		ParseResult current = null;
		for (String[] e : list) {
			if (e[0].equals("Cmd")) {
				current = new ParseResult();
				current.setCmd(e[1]);
				results.add(current);
			} else if (e[0].equals("Status") && current != null) {
				current.setStatus(e[1]);
			}
		}
		return results;
	}

	/** cmd 3030: the movie sizes, each a Name then its Index. */
	public static List<ParseRecSizeResult> qryRecSizeListResult(String xml) {
		List<String[]> list = readElements(xml);
		if (list == null)
			return null;
		List<ParseRecSizeResult> results = new ArrayList<ParseRecSizeResult>();
		String name = null;
		for (String[] e : list) {
			if (e[0].equals("Name")) {
				name = e[1];
			} else if (e[0].equals("Index")) {
				results.add(new ParseRecSizeResult(name, e[1]));
			}
		}
		return results;
	}

	/** cmd 3015: the files in the order of the reply. */
	public static ParseResult qryFileListResult(String xml) {
		List<String[]> list = readElements(xml);
		if (list == null)
			return null;
		List<FileItem> files = new ArrayList<FileItem>();
		FileItem item = null;
		for (String[] e : list) {
			if (e[0].equals("NAME")) {
				item = new FileItem();
				item.NAME = e[1];
				files.add(item);
			} else if (e[0].equals("FPATH") && item != null) {
				item.FPATH = e[1];
			} else if (e[0].equals("TIME") && item != null) {
				item.TIME = e[1];
			}
		}
		ParseResult result = new ParseResult();
		result.setFileItemList(files);
		return result;
	}

	/** cmd 1001: the count of photos that still fit. */
	public static PhotoResultEntuty qryTakePhotoResult(String xml) {
		List<String[]> list = readElements(xml);
		if (list == null)
			return null;
		String freepicnum = null;
		for (String[] e : list) {
			if (e[0].equals("FREEPICNUM"))
				freepicnum = e[1];
		}
		return new PhotoResultEntuty(freepicnum);
	}

	/** cmd 2019: the live view links. */
	public static Map<String, String> getLiveViewFMT(String xml) {
		List<String[]> list = readElements(xml);
		if (list == null)
			return null;
		Map<String, String> map = new HashMap<String, String>();
		for (String[] e : list) {
			if (e[0].equals("MovieLiveViewLink") || e[0].equals("PhotoLiveViewLink"))
				map.put(e[0], e[1]);
		}
		return map;
	}
}
