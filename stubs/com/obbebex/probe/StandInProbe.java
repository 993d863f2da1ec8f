/*
 * Stand-in for the ultrasound probe, the scanner device that the app drives over Wi-Fi. It is not
 * the device: it is a plain server written from the app's socket code (socket/ControlSocket,
 * socket/ScanDataListenerThread, socket/packets/Packet and CommandTable), so that the app can go
 * from login to a live image on this machine. It listens for the control connection (TCP 1234)
 * and the data connection (TCP 1235), answers each command with the reply the app reads, and while
 * live streams B-mode frames computed from a picture and from the depth, gain, TGC, dynamic range
 * and line density that the app last sent. On TCP 21 it serves the FTP upload of the firmware update
 * (FullSettingActivity, LoginActivity and TestActivity ftpUpload), keeps the files it receives and
 * answers the update command from them. With colour Doppler, PW or M-mode on, it adds that mode's
 * data, computed from the picture and from the ROI, gate, PRF and M line the app sent (modeData,
 * pwSound).
 */
package com.obbebex.probe;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

/**
 * Packets on both sockets have a 14-byte little-endian header: 'H' 'C', protocol 00 01, target,
 * session, packet type, body size; the body of a command is a u16 command code and its content.
 * Device commands (type 1) are answered with type 2, FPGA commands (type 3) with type 4, under the
 * same code. B-mode frames go out on the data socket as type 0x0100.
 */
public class StandInProbe {

	public static final int CONTROL_PORT = 1234;
	public static final int DATA_PORT = 1235;
	public static final int FTP_PORT = 21;

	/** Deepest depth the app sets (cm, TestActivity accepts 2 to 20): the whole picture's height. */
	static final int MAX_DEPTH = 20;
	/** Frames per second while live; reported in the device info. */
	static final int FPS = 15;
	/** Gain the app sends by default (GlobalVars.gain): the picture's own amplitude. */
	static final int UNIT_GAIN = 128;
	/** TGC (of 2047, as WriteDTGC sends it) and dynamic range (dB) that leave the picture as it is. */
	static final int UNIT_TGC = 1023, UNIT_DR = 66;

	private static final int DEVICE = 1, FPGA = 3, B_MODE_FRAME = 0x0100;
	private static final Pattern FW_IMAGE = Pattern.compile("image-(M[0-9.]+)-(\\d{4})(\\d{2})(\\d{2})");

	/** A command as received on the control socket: packet type (1 device, 3 FPGA), code, content. */
	public static final class Command {
		public final int type;
		public final int code;
		public final byte[] content;

		Command(int type, int code, byte[] content) {
			this.type = type;
			this.code = code;
			this.content = content;
		}

		@Override
		public String toString() {
			return (type == DEVICE ? "device " : "fpga ") + code + " " + Arrays.toString(content);
		}
	}

	private final String host;
	private final int controlPortAsked, dataPortAsked;
	private final byte[] picture;
	private final int width, height;
	private final List<Command> received = new ArrayList<Command>();

	// device state, changed by what the app writes
	private volatile boolean live;
	private volatile int lines = 128, samples = 1024, depth = MAX_DEPTH, gain = UNIT_GAIN;
	private volatile int framesSent;
	private volatile int[] tgc = { UNIT_TGC, UNIT_TGC, UNIT_TGC, UNIT_TGC };
	private volatile int dr = UNIT_DR;
	private int probeType = 0, freqIdx = 1;
	private byte[] name = pad("STAND-IN PROBE".getBytes(StandardCharsets.US_ASCII), 33);
	private byte[] wifi = new byte[66];
	private byte[] dopplerParam = new byte[29];
	// Doppler modes, as the app last set them: colour on (512), colour gain (524), the PW block
	// (16385: pw_on, scan_line, start depth, sample volume, prf, gain, ...) and the M block (20481)
	private volatile boolean colourOn;
	private volatile int cgain = 128;
	private volatile byte[] pw = new byte[15], mmode = new byte[8];
	/** The firmware the app bundles and its login check accepts (LoginActivity hHandler 28). */
	private String fwVersion = "M1.00.11", fwDate = "2020-04-09";

	/** The probe's FTP account: user root and the password the app gives. */
	private int ftpPortAsked = FTP_PORT;
	private String ftpPassword = "FTP_PASSWORD";
	private ServerSocket ftpServer;
	/** Files received over FTP, by path. */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	private volatile boolean running;
	private ServerSocket controlServer, dataServer;
	private volatile Socket control, data;
	private final List<Thread> threads = new ArrayList<Thread>();

	public StandInProbe(String host, int controlPort, int dataPort, byte[] gray, int width, int height) {
		this.host = host;
		this.controlPortAsked = controlPort;
		this.dataPortAsked = dataPort;
		this.picture = gray;
		this.width = width;
		this.height = height;
	}

	public StandInProbe(String host, int controlPort, int dataPort, BufferedImage picture) {
		this(host, controlPort, dataPort, gray(picture), picture.getWidth(), picture.getHeight());
	}

	/** Binds both ports (0 picks a free one, see controlPort() and dataPort()) and starts serving. */
	public synchronized void start() throws IOException {
		InetAddress address = InetAddress.getByName(host);
		controlServer = bind(address, controlPortAsked);
		dataServer = bind(address, dataPortAsked);
		ftpServer = bind(address, ftpPortAsked);
		running = true;
		synchronized (threads) {
			threads.clear();
		}
		spawn("probe-control", new Runnable() {
			public void run() {
				while (running) {
					try {
						final Socket s = controlServer.accept();
						close(control);
						control = s;
						spawn("probe-session", new Runnable() {
							public void run() {
								serve(s);
							}
						});
					} catch (IOException e) {
						return;
					}
				}
			}
		});
		spawn("probe-data", new Runnable() {
			public void run() {
				while (running) {
					try {
						Socket s = dataServer.accept();
						s.setTcpNoDelay(true);
						close(data);
						data = s;
					} catch (IOException e) {
						return;
					}
				}
			}
		});
		spawn("probe-frames", new Runnable() {
			public void run() {
				stream();
			}
		});
		spawn("probe-ftp", new Runnable() {
			public void run() {
				while (running) {
					try {
						final Socket s = ftpServer.accept();
						spawn("probe-ftp-session", new Runnable() {
							public void run() {
								ftp(s);
							}
						});
					} catch (IOException e) {
						return;
					}
				}
			}
		});
	}

	/** Closes both ports and every connection; start() may be called again. */
	public synchronized void stop() {
		running = false;
		live = false;
		close(controlServer);
		close(dataServer);
		close(ftpServer);
		close(control);
		close(data);
		List<Thread> started;
		synchronized (threads) {
			started = new ArrayList<Thread>(threads);
		}
		for (Thread t : started) {
			try {
				t.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** The probe model it reports (272): 0 convex, 1 linear, 2 micro-convex. */
	public void setProbeType(int type) {
		probeType = type;
	}

	public int controlPort() {
		return controlServer.getLocalPort();
	}

	public int dataPort() {
		return dataServer.getLocalPort();
	}

	/** From the next start(): FTP on that port (0 a free one) instead of 21, root's password that one. */
	public void ftp(int port, String password) {
		ftpPortAsked = port;
		ftpPassword = password;
	}

	/** The firmware the probe reports (device 265) until an update replaces it. */
	public void firmware(String version, String date) {
		fwVersion = version;
		fwDate = date;
	}

	/** The file received over FTP under that path (as "/tmp/name"), or null. */
	public byte[] file(String path) {
		synchronized (files) {
			return files.get(path);
		}
	}

	/** Every command received so far, oldest first. */
	public List<Command> receivedCommands() {
		synchronized (received) {
			return new ArrayList<Command>(received);
		}
	}

	public boolean isLive() {
		return live;
	}

	public int framesSent() {
		return framesSent;
	}

	/** One session of the app: scan ready on connect, then one reply per command until shutdown. */
	void serve(Socket s) {
		live = false;
		try {
			s.setTcpNoDelay(true);
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			byte[] session = { (byte) 0xFF, (byte) 0xFF };
			out.write(packet(session, DEVICE + 1, body(1, new byte[] { 0 })));
			while (running) {
				byte[] header = new byte[14];
				in.readFully(header);
				if (header[0] != 'H' || header[1] != 'C')
					break;
				session = Arrays.copyOfRange(header, 6, 8);
				ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
				int type = h.getShort(8);
				byte[] body = new byte[h.getInt(10)];
				in.readFully(body);
				int code = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
				Command c = new Command(type, code, Arrays.copyOfRange(body, 2, body.length));
				synchronized (received) {
					received.add(c);
				}
				if (type == DEVICE && code == 5)
					break;
				byte[] reply = reply(c);
				if (reply != null)
					out.write(packet(session, type + 1, body(code, reply)));
			}
		} catch (IOException e) {
			// the app closed the link, or stop() did
		} finally {
			live = false;
			close(s);
			if (control == s) {
				close(data);
			}
		}
	}

	/** The content of the reply to a command, from the command and the state it leaves. */
	byte[] reply(Command c) {
		byte[] in = c.content;
		ByteBuffer b = ByteBuffer.wrap(in).order(ByteOrder.LITTLE_ENDIAN);
		if (c.type == DEVICE) {
			switch (c.code) {
			case 2: // LIVE 1 / FREEZE 0
				live = b.getShort(0) == 1;
				return in;
			case 6: { // firmware update: path of the uploaded image after one byte; fails unless held
				String path = new String(trim(Arrays.copyOfRange(in, 1, in.length)), StandardCharsets.US_ASCII);
				Matcher m = FW_IMAGE.matcher(path);
				boolean held = m.find() && file(path) != null;
				System.out.println("stand-in probe: update command for " + path + (held ? ": held, success" : ": not held, failure"));
				if (!held)
					return new byte[] { 1 };
				fwVersion = m.group(1);
				fwDate = m.group(2) + "-" + m.group(3) + "-" + m.group(4);
				return new byte[] { 0 };
			}
			case 256:
				return trim(name);
			case 257:
				name = pad(in, 33);
				return in;
			case 258:
				return wifi.clone();
			case 259:
				wifi = pad(in, 66);
				return in;
			case 265:
				return ByteBuffer.allocate(31).order(ByteOrder.LITTLE_ENDIAN)
						.put(pad(fwVersion.getBytes(StandardCharsets.US_ASCII), 15))
						.put(pad(fwDate.getBytes(StandardCharsets.US_ASCII), 10))
						.putShort((short) 0x300).putShort((short) 1) // chip id, chip version
						.put("01".getBytes(StandardCharsets.US_ASCII)).array(); // HW board version
			case 266:
				return ByteBuffer.allocate(130).order(ByteOrder.LITTLE_ENDIAN)
						.put(name).put(wifi).put((byte) 0) // name, SSID, key, AP mode
						.put(pad("00:00:00:00:00:00".getBytes(StandardCharsets.US_ASCII), 18))
						.put((byte) 0) // frames are not encoded
						.putFloat(100f).putFloat(0f).putShort((short) 30) // battery %, -, temperature
						.put((byte) FPS).array();
			case 8193: // multi-focus yes, Doppler yes, line density yes
				return pad(new byte[] { 1, 1, 1 }, in.length);
			default: // keep-alive 3 and the writes the app only logs: echoed
				return in;
			}
		}
		if (c.type == FPGA) {
			switch (c.code) {
			case 257:
				depth = b.getShort(0);
				return in;
			case 263: // depth, focus, DR, TGC ..., then 2, 256 lines?, 512 samples?
				depth = b.getShort(0);
				lines = in[19] == 1 ? 256 : 128;
				samples = in[20] == 1 ? 512 : 1024;
				dr = b.getShort(4);
				tgc = new int[] { b.getShort(8), b.getShort(10), b.getShort(12), b.getShort(14) };
				return in;
			case 265:
				dr = b.getShort(0);
				return in;
			case 280:
				tgc = new int[] { b.getShort(2), b.getShort(4), b.getShort(6), b.getShort(8) };
				return in;
			case 272:
				return new byte[] { (byte) probeType, 0 };
			case 273:
				probeType = in[0];
				return in;
			case 284:
				gain = in[1] & 0xFF;
				return in;
			case 291:
				return new byte[] { (byte) freqIdx, 0 };
			case 292:
				freqIdx = in[0];
				return in;
			case 512:
				colourOn = in[0] == 1;
				return in;
			case 513:
				return dopplerParam.clone();
			case 514:
				dopplerParam = pad(in, 29);
				return new byte[] { 0 };
			case 520:
				lines = in[1] == 1 ? 256 : 128;
				return in;
			case 522:
				samples = in[0] == 1 ? 512 : 1024;
				return in;
			case 524:
				cgain = in[0] & 0xFF;
				return new byte[] { 0 };
			case 16385:
				pw = pad(in, 15);
				return in;
			case 20481:
				mmode = pad(in, 8);
				return in;
			default: // focus 259/294 and the other writes: echoed
				return in;
			}
		}
		return null;
	}

	/**
	 * One FTP session: USER, PASS (root and the probe's password), TYPE, CWD, PASV, STOR into the
	 * current directory through the passive data connection, QUIT. The file is kept by its path.
	 */
	void ftp(Socket s) {
		ServerSocket pasv = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = s.getOutputStream();
			say(out, "220 stand-in probe");
			String user = "", dir = "/";
			boolean loggedIn = false;
			for (String line; (line = in.readLine()) != null;) {
				String verb = line.split(" ", 2)[0].toUpperCase(), arg = line.substring(Math.min(line.length(), verb.length() + 1));
				if (verb.equals("USER")) {
					user = arg;
					say(out, "331 password please");
				} else if (verb.equals("PASS")) {
					loggedIn = user.equals("root") && arg.equals(ftpPassword);
					say(out, loggedIn ? "230 logged in" : "530 login incorrect");
				} else if (verb.equals("QUIT")) {
					say(out, "221 bye");
					break;
				} else if (!loggedIn) {
					say(out, "530 not logged in");
				} else if (verb.equals("TYPE")) {
					say(out, "200 type " + arg);
				} else if (verb.equals("CWD")) {
					dir = (arg.startsWith("/") ? arg : dir + arg) + (arg.endsWith("/") ? "" : "/");
					say(out, "250 " + dir);
				} else if (verb.equals("PASV")) {
					close(pasv);
					pasv = new ServerSocket(0, 1, s.getLocalAddress());
					byte[] a = s.getLocalAddress().getAddress();
					int p = pasv.getLocalPort();
					say(out, "227 passive (" + (a[0] & 0xFF) + "," + (a[1] & 0xFF) + "," + (a[2] & 0xFF) + "," + (a[3] & 0xFF)
							+ "," + p / 256 + "," + p % 256 + ")");
				} else if (verb.equals("STOR") && pasv != null) {
					say(out, "150 send " + arg);
					ByteArrayOutputStream got = new ByteArrayOutputStream();
					Socket d = pasv.accept();
					InputStream din = d.getInputStream();
					byte[] buf = new byte[8192];
					for (int n; (n = din.read(buf)) != -1;)
						got.write(buf, 0, n);
					close(d);
					close(pasv);
					pasv = null;
					synchronized (files) {
						files.put(dir + arg, got.toByteArray());
					}
					CRC32 crc = new CRC32();
					crc.update(got.toByteArray());
					System.out.println("stand-in probe: received " + dir + arg + " (" + got.size() + " bytes, CRC-32 "
							+ String.format("%08x", crc.getValue()) + ")");
					say(out, "226 stored");
				} else {
					say(out, "502 not here");
				}
			}
		} catch (IOException e) {
			// the app closed the link, or stop() did
		} finally {
			close(pasv);
			close(s);
		}
	}

	private static void say(OutputStream out, String reply) throws IOException {
		out.write((reply + "\r\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** Sends a B-mode frame to the data connection every 1/FPS s while live. */
	void stream() {
		long t0 = System.currentTimeMillis();
		short frameNum = 0;
		while (running) {
			Socket s = data;
			if (live && s != null) {
				int l = lines, n = samples;
				byte[] f = frame(l, n);
				ByteBuffer b = ByteBuffer.allocate(10 + f.length).order(ByteOrder.LITTLE_ENDIAN);
				b.putShort(frameNum++).putInt((int) (System.currentTimeMillis() - t0))
						.putShort((short) l).putShort((short) n).put(f);
				try {
					s.getOutputStream().write(pwSound(System.currentTimeMillis() - t0)); // parked before the frame
					s.getOutputStream().write(packet(new byte[2], B_MODE_FRAME, b.array()));
					s.getOutputStream().write(modeData(f, l, n, frameNum, System.currentTimeMillis() - t0));
					framesSent++;
				} catch (IOException e) {
					close(s); // the app left; the next data connection replaces it
				}
			}
			try {
				Thread.sleep(1000 / FPS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * The current frame, lines x samples bytes, scan line by scan line: line i samples column
	 * i of the picture, sample j its row j of the depth's share of the height (depth/MAX_DEPTH of
	 * it, from the top); each value is scaled by gain/UNIT_GAIN and by the TGC of its quarter of the
	 * depth (tgc/UNIT_TGC), then spread about 128 by UNIT_DR/dynamic range, within 0..255.
	 */
	public byte[] frame() {
		return frame(lines, samples);
	}

	byte[] frame(int l, int n) {
		int g = gain, d = Math.max(1, dr);
		int[] t = tgc;
		int rows = Math.max(1, height * Math.max(1, Math.min(depth, MAX_DEPTH)) / MAX_DEPTH);
		byte[] f = new byte[l * n];
		for (int i = 0; i < l; i++) {
			int x = (2 * i + 1) * width / (2 * l);
			for (int j = 0; j < n; j++) {
				int y = (2 * j + 1) * rows / (2 * n);
				int v = (picture[y * width + x] & 0xFF) * g / UNIT_GAIN * t[j * 4 / n] / UNIT_TGC;
				f[i * n + j] = (byte) Math.max(0, Math.min(255, 128 + (v - 128) * UNIT_DR / d));
			}
		}
		return f;
	}

	/**
	 * The flow the Doppler modes see: the dark parts of the picture (below 64) hold blood turning
	 * about the picture's centre, faster with the heartbeat (0.8 s). Velocity toward the probe in
	 * cm/s at picture pixel (x, y) for a beam steered by deg degrees, at t ms; 0 where no blood.
	 */
	double velocity(int x, int y, double deg, long t) {
		if ((picture[y * width + x] & 0xFF) >= 64)
			return 0;
		double cm = (double) MAX_DEPTH / height, a = Math.toRadians(deg);
		double dx = (x - width / 2) * cm, dy = (y - height / 2) * cm;
		return 8 * (dx * Math.cos(a) - dy * Math.sin(a)) * (0.6 + 0.4 * Math.sin(2 * Math.PI * t / 800.0));
	}

	/** Signal strength of the blood at picture pixel (x, y), 0..1020, 0 outside the dark parts. */
	int blood(int x, int y) {
		return Math.max(0, 64 - (picture[y * width + x] & 0xFF)) * 4;
	}

	/** Picture pixel of scan line i (of 128) at depth mm, for the depth the app set. */
	int[] pixel(int i, int mm) {
		int rows = Math.max(1, height * Math.max(1, Math.min(depth, MAX_DEPTH)) / MAX_DEPTH);
		return new int[] { Math.min(width - 1, (2 * i + 1) * width / 256),
				Math.min(rows - 1, Math.max(0, mm * rows / (Math.max(1, depth) * 10))) };
	}

	/**
	 * What follows a B-mode frame while a Doppler mode is on: the colour frame (0x0102, FrameType
	 * 1) of the ROI, steer, PRF, threshold and colour gain last sent; the PW spectrum (0x0104) at
	 * the gate; the M-mode columns (0x0106) of the M line, four per frame.
	 */
	byte[] modeData(byte[] f, int l, int n, int frameNum, long t) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] dp = dopplerParam, p = pw, m = mmode;
		int d10 = Math.max(1, depth) * 10;
		if (colourOn) {
			ByteBuffer q = ByteBuffer.wrap(dp).order(ByteOrder.LITTLE_ENDIAN);
			int l0 = dp[0] & 0xFF, l1 = Math.min(127, dp[1] & 0xFF), d0 = dp[2] & 0xFF, d1 = Math.min(d10, dp[3] & 0xFF);
			int prf = Math.max(1, q.getShort(6) & 0xFFFF), threshold = dp[14] & 0xFF, steer = dp[26];
			int x0 = l0 * l / 128, x1 = (l1 + 1) * l / 128 - 1, y0 = d0 * n / d10, y1 = Math.min(n - 1, d1 * n / d10);
			int h = x1 - x0 + 1, w = (y1 - y0) / 4 + 1;
			if (h > 0 && w > 0) {
				double nyquist = 11000.0 / prf; // cm/s: 27.5 at PRF 400, as the app's scale reads it
				byte[] c = new byte[h * w];
				long sum = 0;
				for (int i = 0; i < h; i++)
					for (int k = 0; k < w; k++) {
						int[] xy = pixel((x0 + i) * 128 / l, (y0 + 4 * k) * d10 / n);
						if (blood(xy[0], xy[1]) * cgain / 128 <= threshold)
							continue;
						int v = (int) Math.round(velocity(xy[0], xy[1], steer == 1 ? -15 : steer == 2 ? 15 : 0, t) / nyquist * 127);
						c[i * w + k] = (byte) v; // past the Nyquist velocity the value wraps (aliasing)
						sum += c[i * w + k];
					}
				ByteBuffer b = ByteBuffer.allocate(37 + c.length).order(ByteOrder.LITTLE_ENDIAN);
				b.put(new byte[] { 1, 1, 0, 1, (byte) l0, (byte) l1, (byte) d0, (byte) d1, (byte) steer }).putShort((short) frameNum)
						.putShort((short) h).putShort((short) w).putShort((short) x0).putShort((short) y0)
						.putShort((short) x1).putShort((short) y1).putShort((short) 1).putInt((int) t)
						.putInt(c.length).putInt((int) (sum / c.length)).put(c);
				out.write(packet(new byte[2], 0x0102, b.array()), 0, b.capacity() + 14);
			}
		}
		if (p[0] == 1) {
			double[] g = gate(t);
			int bin = (int) Math.round(-g[0] / (10.0 * Math.max(1, p[4])) * 64); // Nyquist 10 cm/s per PRF step
			byte[] col = new byte[256];
			double peak = Math.min(255, g[1] * (p[5] & 0xFF) / 50); // PW gain 50 is the blood's own strength
			for (int k = 0; k < 128; k++) { // bins: 0 still, 1..63 away (shown below the baseline), 64..127 toward
				int d = Math.floorMod(k - bin, 128), dist = Math.min(d, 128 - d);
				col[2 * k] = (byte) Math.min(255, peak * Math.max(0, 1 - dist / 6.0) + (k * 7 + frameNum * 13) % 16);
			}
			ByteBuffer b = ByteBuffer.allocate(26 + 256).order(ByteOrder.LITTLE_ENDIAN);
			b.put((byte) 2).put(new byte[5]).putInt((int) t).put(new byte[12]).putInt(256).put(col);
			out.write(packet(new byte[2], 0x0104, b.array()), 0, b.capacity() + 14);
		}
		if (m[0] == 1) {
			int line = Math.min(l - 1, (m[1] & 0xFF) * l / 128), gain = m[2] & 0xFF, reject = (m[3] & 0xFF) * 4;
			byte[] cols = new byte[4096];
			for (int c = 0; c < 4; c++) {
				int shift = (int) Math.round(20 * Math.sin(2 * Math.PI * (t + c * 1000 / FPS / 4) / 1000.0));
				for (int j = 0; j < 1024; j++) {
					int v = (f[line * n + Math.min(n - 1, Math.max(0, (j + shift) * n / 1024))] & 0xFF) * gain / 50;
					cols[c * 1024 + j] = (byte) (v < reject ? 0 : Math.min(255, v));
				}
			}
			ByteBuffer b = ByteBuffer.allocate(26 + 4096).order(ByteOrder.LITTLE_ENDIAN);
			b.put((byte) 4).put(m[1]).put((byte) frameNum).putShort((short) 1024).put((byte) 4).putInt(1000 / FPS / 4)
					.putInt((int) t).put(new byte[8]).putInt(4096).put(cols);
			out.write(packet(new byte[2], 0x0106, b.array()), 0, b.capacity() + 14);
		}
		return out.toByteArray();
	}

	/** Velocity (cm/s) and blood strength at the PW gate: line, start depth + half the sample volume. */
	double[] gate(long t) {
		byte[] p = pw;
		int[] xy = pixel(p[1] & 0xFF, (p[2] & 0xFF) + (p[3] & 0xFF) / 2);
		return new double[] { velocity(xy[0], xy[1], p[7], t), blood(xy[0], xy[1]) };
	}

	private double soundPhase;

	/**
	 * The PW sound (0x0105) of one frame time at 4000 samples/s, sent before the frame so that the
	 * app attaches it: a tone whose pitch follows the velocity at the gate, on the left channel for
	 * flow toward the probe and on the right for flow away; float samples, left half then right.
	 */
	byte[] pwSound(long t) {
		byte[] p = pw;
		if (p[0] != 1)
			return new byte[0];
		double[] g = gate(t);
		int rate = 4000, k = rate / FPS;
		double hz = Math.min(1.0, Math.abs(g[0]) / (10.0 * Math.max(1, p[4]))) * rate / 2, amp = Math.min(1.0, g[1] / 512);
		ByteBuffer b = ByteBuffer.allocate(24 + 8 * k).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 3).put(new byte[15]).putInt(rate).putInt(8 * k);
		float[] s = new float[k];
		for (int i = 0; i < k; i++) {
			soundPhase += 2 * Math.PI * hz / rate;
			s[i] = (float) (amp * Math.sin(soundPhase));
		}
		for (int ch = 0; ch < 2; ch++)
			for (int i = 0; i < k; i++)
				b.putFloat((ch == 0) == (g[0] >= 0) ? s[i] : 0f);
		return packet(new byte[2], 0x0105, b.array());
	}

	/** A plain picture computed from coordinates: brightness falling with depth, a dark circle. */
	public static byte[] testPicture(int width, int height) {
		byte[] p = new byte[width * height];
		int r = Math.min(width, height) / 4;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int dx = x - width / 2, dy = y - height / 2;
				p[y * width + x] = (byte) (dx * dx + dy * dy < r * r ? 16 : 230 - 180 * y / height);
			}
		}
		return p;
	}

	static byte[] gray(BufferedImage image) {
		int w = image.getWidth(), h = image.getHeight();
		byte[] p = new byte[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int rgb = image.getRGB(x, y);
				p[y * w + x] = (byte) ((((rgb >> 16) & 0xFF) * 299 + ((rgb >> 8) & 0xFF) * 587 + (rgb & 0xFF) * 114) / 1000);
			}
		}
		return p;
	}

	static byte[] body(int code, byte[] content) {
		return ByteBuffer.allocate(2 + content.length).order(ByteOrder.LITTLE_ENDIAN)
				.putShort((short) code).put(content).array();
	}

	/** Header 'H' 'C', protocol 00 01, target client 02 00, session, type, body size; then body. */
	static byte[] packet(byte[] session, int type, byte[] body) {
		return ByteBuffer.allocate(14 + body.length).order(ByteOrder.LITTLE_ENDIAN)
				.put(new byte[] { 'H', 'C', 0, 1, 2, 0 }).put(session)
				.putShort((short) type).putInt(body.length).put(body).array();
	}

	static byte[] pad(byte[] b, int length) {
		return Arrays.copyOf(b, length);
	}

	static byte[] trim(byte[] b) {
		int n = 0;
		while (n < b.length && b[n] != 0)
			n++;
		return Arrays.copyOf(b, n);
	}

	private static ServerSocket bind(InetAddress address, int port) throws IOException {
		ServerSocket s = new ServerSocket();
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress(address, port));
		return s;
	}

	private void spawn(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		synchronized (threads) {
			threads.add(t);
		}
		t.start();
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** StandInProbe [picture file | -] [address] [control port] [data port] [FTP port] [FTP password] [firmware] */
	public static void main(String[] args) throws Exception {
		String host = args.length > 1 ? args[1] : "127.0.0.1";
		int cp = args.length > 2 ? Integer.parseInt(args[2]) : CONTROL_PORT;
		int dp = args.length > 3 ? Integer.parseInt(args[3]) : DATA_PORT;
		StandInProbe probe;
		if (args.length > 0 && !args[0].equals("-")) {
			BufferedImage image = ImageIO.read(new File(args[0]));
			if (image == null)
				throw new IOException("not a picture: " + args[0]);
			probe = new StandInProbe(host, cp, dp, image);
		} else {
			probe = new StandInProbe(host, cp, dp, testPicture(256, 512), 256, 512);
		}
		if (args.length > 4)
			probe.ftp(Integer.parseInt(args[4]), args.length > 5 ? args[5] : probe.ftpPassword);
		if (args.length > 6)
			probe.firmware(args[6], probe.fwDate);
		probe.start();
		System.out.println("stand-in probe on " + host + ": control " + probe.controlPort() + ", data " + probe.dataPort() + ", FTP " + probe.ftpServer.getLocalPort());
		Thread.sleep(Long.MAX_VALUE);
	}
}
