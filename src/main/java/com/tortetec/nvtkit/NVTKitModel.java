package com.tortetec.nvtkit;

import java.io.InputStream;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.os.Handler;

import com.dorderex.supremo.entity.SendCmdParseEntity;
import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;

public class NVTKitModel {
	/** The camera's notification command; its messages reach the listener with this what. */
	public static final int WIFI_EVENT = 3020;
	private static final int EVENT_PORT = 3333;
	private static final Pattern STATUS = Pattern.compile("<Status>(.*?)</Status>");

	public static void setMovieRecordSize(String index) {
		SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2002&par=" + index, 2002);
	}

	/** The camera's status for the new exposure value, or null without a reply. */
	public static String setMovieEV(String value) {
		ParseResult p = SendCmdParseEntity.qryResult(SendCmdParseEntity.sendCommand(
				"http://192.168.1.254/?custom=1&cmd=2005&par=" + value, 2005));
		if (p == null)
			return null;
		return p.getStatus();
	}

	/** The handler set last: the one that gets the camera's notifications. */
	private static volatile Handler listener;
	private static Thread reader;

	/**
	 * Sets the handler that gets the camera's notifications (port 3333): one background reader
	 * posts each status, as text in msg.obj, to the handler set last. The reader ends quietly when
	 * the camera is unreachable or closes; the next call starts it again.
	 */
	public static synchronized void setWifiEventListener(Handler handler) {
		listener = handler;
		if (reader != null && reader.isAlive())
			return;
		reader = new Thread() {
			public void run() {
				String host = Util.getDeviceIP();
				if (host.indexOf(':') >= 0)
					host = host.substring(0, host.indexOf(':'));
				Socket socket = null;
				try {
					socket = new Socket(host, EVENT_PORT);
					InputStream in = socket.getInputStream();
					StringBuilder text = new StringBuilder();
					byte[] buf = new byte[1024];
					int n;
					while ((n = in.read(buf)) != -1) {
						text.append(new String(buf, 0, n, "UTF-8"));
						Matcher m = STATUS.matcher(text);
						int end = 0;
						while (m.find()) {
							listener.obtainMessage(WIFI_EVENT, m.group(1)).sendToTarget();
							end = m.end();
						}
						text.delete(0, end);
					}
				} catch (Exception e) {
				} finally {
					try {
						if (socket != null)
							socket.close();
					} catch (Exception e) {
					}
				}
			}
		};
		reader.start();
	}
}
