/*
 * A plain stand-in for the Wi-Fi dash camera (a device): not a rebuilt camera, only the commands
 * the app sends and the replies SendCmdParseEntity parses, for runs and tests on this machine.
 *
 * It listens on 127.0.0.1 only: HTTP commands and files on the port it is given, notifications on
 * port 3333. It keeps its state (the settings reported by 3014, mode, recording, Wi-Fi name and
 * passphrase, its clock) and a card folder (CARD/CARDV/MOVIE, CARD/CARDV/PHOTO), and computes every
 * reply from them. Clips are made with ffmpeg, photos and thumbnails with javax.imageio.
 *
 * The HTTP side is a small server on a ServerSocket, one request a connection: the app also sends
 * "GET //?custom=1&cmd=3005..." and com.sun.net.httpserver finds no context for that path.
 *
 * By hand: java stubs/standin/CameraStandIn.java PORT CARD_FOLDER, then run the app with
 * -Dcamera.ip=127.0.0.1:PORT.
 */
package standin;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class CameraStandIn {
	public static final String HOST = "127.0.0.1";
	public static final int EVENT_PORT = 3333;
	/** Card space that one second of video takes (for 2009). */
	public static final long BYTES_PER_SECOND = 1500000L;
	/** Card space that one photo takes (for 1003 and FREEPICNUM). */
	public static final long BYTES_PER_PHOTO = 800000L;
	public static final String FIRMWARE = "STANDIN-CAM-1.0";
	/** 3022: 1 TV out + 16 G-sensor. */
	public static final int CAPABILITY = 17;
	/** 3019: 0 full. */
	public static final int BATTERY = 0;
	/** 3030: the movie sizes, Index = position. */
	public static final String[] MOVIE_SIZES = { "1920x1080P30", "1280x720P60", "1280x720P30", "848x480P30" };
	public static final int PHOTO_WIDTH = 1280;
	public static final int PHOTO_HEIGHT = 720;
	public static final int THUMBNAIL_WIDTH = 160;   // 4001
	public static final int SCREENNAIL_WIDTH = 320;  // 4002

	public static final int OK = 0;
	public static final int REFUSED = -1;            // bad par, no such file, ffmpeg failed
	public static final int REFUSED_RECORDING = -5;  // mode change or photo while recording
	public static final int REFUSED_UNKNOWN = -256;  // unknown command

	/** The stored settings: cmd, default, highest par. */
	private static final int[][] SETTINGS = {
			{ 1002, 0, 7 },  // photo size
			{ 1004, 0, 3 },  // self-timer
			{ 2002, 0, MOVIE_SIZES.length - 1 },  // movie size
			{ 2003, 0, 3 },  // loop length, 0 off
			{ 2004, 1, 1 },  // WDR
			{ 2005, 3, 6 },  // exposure, 3 is 0 EV
			{ 2006, 0, 1 },  // motion detection
			{ 2007, 1, 1 },  // audio
			{ 2008, 1, 1 },  // date imprint
			{ 2011, 2, 3 },  // G-sensor sensitivity
			{ 2012, 0, 1 },  // auto-record
			{ 3007, 0, 3 },  // auto power-off
			{ 3009, 0, 1 },  // TV format
	};

	private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";

	private final int port;
	private final File card;
	private final File movieDir;
	private final File photoDir;

	private final Map<Integer, Integer> settings = new TreeMap<Integer, Integer>();
	private int mode = 1;
	private boolean recording;
	private long recordStartReal;
	private long recordStartCamera;
	private String ssid = "STANDIN-CAM";
	private String passphrase = "12345678";
	private String newSsid;
	private String newPassphrase;
	/** Camera clock minus host clock, in ms (set by 3005/3006). */
	private long clockOffset;

	private ServerSocket httpServer;
	private ServerSocket eventServer;
	private final List<Socket> eventClients = new ArrayList<Socket>();

	public CameraStandIn(int port, File card) {
		this.port = port;
		this.card = card;
		this.movieDir = new File(card, "CARDV/MOVIE");
		this.photoDir = new File(card, "CARDV/PHOTO");
		for (int[] s : SETTINGS)
			settings.put(s[0], s[1]);
	}

	public static void main(String[] args) throws IOException {
		final CameraStandIn camera = new CameraStandIn(Integer.parseInt(args[0]), new File(args[1]));
		camera.start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				camera.stop();
			}
		});
		System.out.println("camera stand-in on " + HOST + ":" + args[0] + " (events on " + EVENT_PORT + "), card " + args[1]);
	}

	public void start() throws IOException {
		movieDir.mkdirs();
		photoDir.mkdirs();
		httpServer = bind(port);
		eventServer = bind(EVENT_PORT);
		new Thread("standin-http") {
			public void run() {
				try {
					while (true) {
						final Socket s = httpServer.accept();
						new Thread("standin-request") {
							public void run() {
								serve(s);
							}
						}.start();
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}.start();
		Thread events = new Thread("standin-events") {
			public void run() {
				try {
					while (true) {
						Socket s = eventServer.accept();
						synchronized (eventClients) {
							eventClients.add(s);
						}
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		};
		events.setDaemon(true);
		events.start();
	}

	/** Notifies 6 (Wi-Fi going down), then closes every socket so both ports are free again. */
	public void stop() {
		notify(6);
		synchronized (eventClients) {
			for (Socket s : eventClients)
				closeQuietly(s);
			eventClients.clear();
		}
		closeQuietly(eventServer);
		closeQuietly(httpServer);
	}

	/** Writes one notification with this status to every connected client. */
	public void notify(int status) {
		byte[] msg = (XML_HEAD.trim() + "<Function><Cmd>3020</Cmd><Status>" + status + "</Status></Function>").getBytes();
		synchronized (eventClients) {
			for (int i = eventClients.size() - 1; i >= 0; i--) {
				try {
					OutputStream out = eventClients.get(i).getOutputStream();
					out.write(msg);
					out.flush();
				} catch (IOException e) {
					closeQuietly(eventClients.remove(i));
				}
			}
		}
	}

	public synchronized Integer getSetting(int cmd) {
		return settings.get(cmd);
	}

	public synchronized int getMode() {
		return mode;
	}

	public synchronized boolean isRecording() {
		return recording;
	}

	public synchronized String getSSID() {
		return ssid;
	}

	public synchronized String getPassphrase() {
		return passphrase;
	}

	// ---- HTTP

	private static ServerSocket bind(int port) throws IOException {
		ServerSocket s = new ServerSocket();
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress(InetAddress.getByName(HOST), port));
		return s;
	}

	private static void closeQuietly(java.io.Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
		}
	}

	/** One request: "GET target HTTP/1.x" and headers; answered, then the connection closes. */
	private void serve(Socket s) {
		try {
			InputStream in = s.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1) {
				head.write(c);
				byte[] b = head.toByteArray();
				int n = b.length;
				if (n >= 4 && b[n - 4] == '\r' && b[n - 3] == '\n' && b[n - 2] == '\r' && b[n - 1] == '\n')
					break;
			}
			String[] lines = head.toString("ISO-8859-1").split("\r\n");
			String[] request = lines[0].split(" ");
			String host = HOST + ":" + port;
			for (String line : lines) {
				if (line.toLowerCase().startsWith("host:"))
					host = line.substring(5).trim();
			}
			String target = request[1];
			String path = target;
			Map<String, String> query = new HashMap<String, String>();
			int q = target.indexOf('?');
			if (q >= 0) {
				path = target.substring(0, q);
				for (String pair : target.substring(q + 1).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0)
						query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			OutputStream out = s.getOutputStream();
			String cmd = "1".equals(query.get("custom")) ? query.get("cmd") : null;
			if (path.replace("/", "").isEmpty()) {
				if (cmd == null)
					send(out, 404, "text/plain", "not found".getBytes());
				else
					send(out, 200, "text/xml", command(Integer.parseInt(cmd), query.get("par"), query.get("str"), host).getBytes("UTF-8"));
			} else {
				File f = cardFile(URLDecoder.decode(path, "UTF-8").substring(1));
				if (f == null || !f.isFile())
					send(out, 404, "text/plain", "not found".getBytes());
				else if ("4001".equals(cmd) || "4002".equals(cmd))
					send(out, 200, "image/jpeg", thumbnail(f, "4001".equals(cmd) ? THUMBNAIL_WIDTH : SCREENNAIL_WIDTH));
				else
					sendFile(out, f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(s);
		}
	}

	private static void send(OutputStream out, int code, String type, byte[] body) throws IOException {
		out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		out.write(body);
		out.flush();
	}

	private static void sendFile(OutputStream out, File f) throws IOException {
		String type = f.getName().toUpperCase().endsWith(".JPG") ? "image/jpeg" : "video/mp4";
		out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + f.length()
				+ "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		Files.copy(f.toPath(), out);
		out.flush();
	}

	/** A card path ("CARDV/MOVIE/x.MP4" or "A:\CARDV\MOVIE\x.MP4") as a file of MOVIE or PHOTO, else null. */
	private File cardFile(String path) {
		if (path.startsWith("A:\\"))
			path = path.substring(3);
		File f = new File(card, path.replace('\\', '/'));
		File parent = f.getParentFile();
		if (parent == null || !(parent.equals(movieDir) || parent.equals(photoDir)))
			return null;
		return f;
	}

	// ---- commands

	private static String function(int cmd, int status, String more) {
		return XML_HEAD + "<Function><Cmd>" + cmd + "</Cmd><Status>" + status + "</Status>" + more + "</Function>";
	}

	private static String value(int cmd, long value) {
		return function(cmd, OK, "<Value>" + value + "</Value>");
	}

	private static Integer number(String par) {
		try {
			return Integer.valueOf(par);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private String command(int cmd, String par, String str, String host) throws Exception {
		if (cmd == 2001 && "0".equals(par))
			return stopRecording();
		synchronized (this) {
			Integer p = number(par);
			for (int[] s : SETTINGS) {
				if (s[0] == cmd) {
					if (p == null || p < 0 || p > s[2])
						return function(cmd, REFUSED, "");
					settings.put(cmd, p);
					return function(cmd, OK, "");
				}
			}
			switch (cmd) {
			case 1001:
				return takePhoto();
			case 1003:
				return value(cmd, card.getUsableSpace() / BYTES_PER_PHOTO);
			case 2001:
				if (p == null || p != 1)
					return function(cmd, REFUSED, "");
				if (!recording) {
					recording = true;
					recordStartReal = System.currentTimeMillis();
					recordStartCamera = cameraMillis();
				}
				return function(cmd, OK, "");
			case 2009:
				return value(cmd, card.getUsableSpace() / BYTES_PER_SECOND);
			case 2019:
				return function(cmd, OK, "<MovieLiveViewLink>rtsp://" + host + "/liveview</MovieLiveViewLink>"
						+ "<PhotoLiveViewLink>http://" + host + "/liveview.jpg</PhotoLiveViewLink>");
			case 3001:
				if (p == null || p < 0 || p > 2)
					return function(cmd, REFUSED, "");
				if (recording && p != mode)
					return function(cmd, REFUSED_RECORDING, "");
				mode = p;
				return function(cmd, OK, "");
			case 3003:
			case 3004:
				if (str == null || str.isEmpty())
					return function(cmd, REFUSED, "");
				if (cmd == 3003)
					newSsid = str;
				else
					newPassphrase = str;
				return function(cmd, OK, "");
			case 3005:
			case 3006:
				return setClock(cmd, str);
			case 3010:
				if (p == null || p != 1)
					return function(cmd, REFUSED, "");
				for (File f : cardFiles())
					f.delete();
				return function(cmd, OK, "");
			case 3012:
				return function(cmd, OK, "<String>" + FIRMWARE + "</String>");
			case 3014: {
				StringBuilder b = new StringBuilder();
				for (Map.Entry<Integer, Integer> e : settings.entrySet())
					b.append("<Cmd>").append(e.getKey()).append("</Cmd><Status>").append(e.getValue()).append("</Status>");
				return function(cmd, OK, b.toString());
			}
			case 3015:
				return fileList();
			case 3016:
				return function(cmd, OK, "");
			case 3017:
				return value(cmd, card.getUsableSpace());
			case 3018:
				// Wi-Fi restart: clients hear 6, then the new name and passphrase hold.
				notify(6);
				if (newSsid != null)
					ssid = newSsid;
				if (newPassphrase != null)
					passphrase = newPassphrase;
				newSsid = null;
				newPassphrase = null;
				return function(cmd, OK, "");
			case 3019:
				return value(cmd, BATTERY);
			case 3022:
				return value(cmd, CAPABILITY);
			case 3024:
				return value(cmd, card.isDirectory() ? 1 : 0);
			case 3029:
				return XML_HEAD + "<LIST><SSID>" + ssid + "</SSID><PASSPHRASE>" + passphrase + "</PASSPHRASE></LIST>";
			case 3030: {
				StringBuilder b = new StringBuilder(XML_HEAD + "<LIST>");
				for (int i = 0; i < MOVIE_SIZES.length; i++)
					b.append("<Item><Name>").append(MOVIE_SIZES[i]).append("</Name><Index>").append(i).append("</Index></Item>");
				return b.append("</LIST>").toString();
			}
			case 4003: {
				File f = str == null ? null : cardFile(str);
				if (f == null || !f.isFile() || !f.delete())
					return function(cmd, REFUSED, "");
				return function(cmd, OK, "");
			}
			default:
				return function(cmd, REFUSED_UNKNOWN, "");
			}
		}
	}

	/** 2001 par=0: the clip (ffmpeg, seconds recorded, at least 1) is in MOVIE before the reply. */
	private String stopRecording() throws Exception {
		long seconds;
		long start;
		File clip;
		synchronized (this) {
			if (!recording)
				return function(2001, OK, "");
			recording = false;
			seconds = Math.max(1, Math.round((System.currentTimeMillis() - recordStartReal) / 1000.0));
			start = recordStartCamera;
			clip = new File(movieDir, fileName(start, "MP4"));
		}
		// Written beside the folders first, so a file list never shows a half-written clip.
		File tmp = new File(card, "." + clip.getName());
		int exit = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error",
				"-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=320x180:rate=30",
				"-f", "lavfi", "-i", "sine=duration=" + seconds,
				"-c:v", "libx264", "-preset", "ultrafast", "-g", "30", "-c:a", "aac", "-shortest", tmp.getPath())
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
		if (exit != 0 || !tmp.isFile()) {
			tmp.delete();
			return function(2001, REFUSED, "");
		}
		Files.move(tmp.toPath(), clip.toPath(), StandardCopyOption.REPLACE_EXISTING);
		clip.setLastModified(start);
		return function(2001, OK, "");
	}

	/** 1001: a drawn JPEG into PHOTO; refused while recording. */
	private String takePhoto() throws IOException {
		if (recording)
			return function(1001, REFUSED_RECORDING, "");
		long now = cameraMillis();
		File f = new File(photoDir, fileName(now, "JPG"));
		BufferedImage img = new BufferedImage(PHOTO_WIDTH, PHOTO_HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setPaint(new GradientPaint(0, 0, new Color(40, 90, 160), 0, PHOTO_HEIGHT, new Color(200, 200, 180)));
		g.fillRect(0, 0, PHOTO_WIDTH, PHOTO_HEIGHT);
		g.setColor(new Color(60, 60, 60));
		g.fillRect(0, PHOTO_HEIGHT * 2 / 3, PHOTO_WIDTH, PHOTO_HEIGHT / 3);
		// a marker that moves with the clock's seconds, so two photos differ
		int second = (int) (now / 1000 % 60);
		g.setColor(Color.ORANGE);
		g.fillOval(PHOTO_WIDTH * second / 60, PHOTO_HEIGHT / 4, PHOTO_HEIGHT / 6, PHOTO_HEIGHT / 6);
		g.dispose();
		ImageIO.write(img, "jpg", f);
		f.setLastModified(now);
		return function(1001, OK, "<File><NAME>" + f.getName() + "</NAME><FPATH>" + fpath(f) + "</FPATH></File>"
				+ "<FREEPICNUM>" + card.getUsableSpace() / BYTES_PER_PHOTO + "</FREEPICNUM>");
	}

	/** 3005 str y-M-d or 3006 str H:m:s: the camera clock moves to it, the other half kept. */
	private String setClock(int cmd, String str) {
		try {
			String[] f = str.split(cmd == 3005 ? "-" : ":");
			LocalDateTime now = LocalDateTime.ofInstant(Instant.ofEpochMilli(cameraMillis()), ZoneId.systemDefault());
			int a = Integer.parseInt(f[0].trim());
			int b = Integer.parseInt(f[1].trim());
			int c = Integer.parseInt(f[2].trim());
			LocalDateTime set = cmd == 3005 ? LocalDate.of(a, b, c).atTime(now.toLocalTime())
					: now.toLocalDate().atTime(LocalTime.of(a, b, c));
			clockOffset = set.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() - System.currentTimeMillis();
			return function(cmd, OK, "");
		} catch (Exception e) {
			return function(cmd, REFUSED, "");
		}
	}

	/** 3015: every file of MOVIE and PHOTO, oldest first. */
	private String fileList() {
		SimpleDateFormat time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		StringBuilder b = new StringBuilder(XML_HEAD + "<LIST>");
		for (File f : cardFiles()) {
			b.append("<ALLFile><File><NAME>").append(f.getName()).append("</NAME><FPATH>").append(fpath(f))
					.append("</FPATH><SIZE>").append(f.length()).append("</SIZE><TIME>")
					.append(time.format(new Date(f.lastModified()))).append("</TIME></File></ALLFile>");
		}
		return b.append("</LIST>").toString();
	}

	private List<File> cardFiles() {
		List<File> files = new ArrayList<File>();
		for (File dir : new File[] { movieDir, photoDir }) {
			File[] list = dir.listFiles();
			if (list != null) {
				for (File f : list) {
					if (f.isFile())
						files.add(f);
				}
			}
		}
		files.sort(new Comparator<File>() {
			public int compare(File x, File y) {
				int c = Long.compare(x.lastModified(), y.lastModified());
				return c != 0 ? c : x.getName().compareTo(y.getName());
			}
		});
		return files;
	}

	private String fpath(File f) {
		return "A:\\CARDV\\" + f.getParentFile().getName() + "\\" + f.getName();
	}

	private long cameraMillis() {
		return System.currentTimeMillis() + clockOffset;
	}

	/** yyyy_MMdd_HHmmss_NNN.EXT by the camera clock; NNN one past the highest on the card. */
	private String fileName(long millis, String ext) {
		int highest = 0;
		for (File f : cardFiles()) {
			String n = f.getName();
			int dot = n.lastIndexOf('.');
			if (dot > 3) {
				Integer k = number(n.substring(dot - 3, dot));
				if (k != null && k > highest)
					highest = k;
			}
		}
		return new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date(millis))
				+ String.format("_%03d.", highest % 999 + 1) + ext;
	}

	/** 4001/4002: a small JPEG of a photo (scaled) or of a clip's first frame (ffmpeg). */
	private static byte[] thumbnail(File f, int width) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (f.getName().toUpperCase().endsWith(".JPG")) {
			BufferedImage src = ImageIO.read(f);
			int height = Math.max(1, src.getHeight() * width / src.getWidth());
			BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.drawImage(src, 0, 0, width, height, null);
			g.dispose();
			ImageIO.write(img, "jpg", out);
			return out.toByteArray();
		}
		File tmp = File.createTempFile("standin-thumb", ".jpg");
		try {
			new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-i", f.getPath(), "-frames:v", "1",
					"-vf", "scale=" + width + ":-2", tmp.getPath())
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
			return Files.readAllBytes(tmp.toPath());
		} finally {
			tmp.delete();
		}
	}
}
