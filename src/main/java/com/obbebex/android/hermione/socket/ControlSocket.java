/*
 * Keeps one TCP control connection to a device server, runs it on its own thread, and turns the
 * server's replies into shared global state and Handler messages. run() connects, starts the scan
 * listener kept in GlobalVars.scanThread, sends the opening requests, then loops: it sends
 * keep-alives, polls for device information, and reads framed packets that processPacket routes to
 * the device or FPGA decoder. Outgoing packets go through SendData, which writes from a
 * short-lived thread under the writer's lock. The loop ends when isClose is set by setClose or
 * when an exception closes the streams; in both cases Controlhandler then receives handlerReturn,
 * unless it has been cleared.
 */
package com.obbebex.android.hermione.socket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import com.obbebex.android.hermione.common.GlobalVars;
import com.obbebex.android.hermione.dao.HermioneDroidSettings;
import com.obbebex.android.hermione.socket.packets.Packet;
import com.obbebex.android.hermione.utils.DEFINE;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.utils.Utils;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The thread is started once per connection; the command methods below only work while writer is
 * non-null, meaning between a successful connect in run() and the next close.
 */
public class ControlSocket extends Thread {
	ConnectivityManager conMgr;
	private Socket controlSocket;
	private BufferedInputStream reader;
	private DataOutputStream writer;

	/**
	 * The stop flag for the read loop in run(); volatile because setClose sets it from other
	 * threads.
	 */
	volatile boolean isClose = false;
	boolean isSendShutdown = false;
	byte[] nulldata = { 0x00 };
	/**
	 * Only ever reset to 0 here; nothing in this class increments it.
	 */
	int errorCnt = 0;

	/**
	 * start_check and end_check are reset by setInterval; run() also refreshes end_check on each
	 * loop pass.
	 */
	long start_check = System.currentTimeMillis();
	long end_check;

	private HermioneDroidSettings mSettings;
	boolean enableInterval = false;
	private ControlPacketListener control_listener;
	private DataPacketListener data_listener;
	Handler Controlhandler;
	Handler Scanhandler;
	Context ctx;
	/**
	 * The message code run() posts to Controlhandler when it exits; paths that know why the
	 * connection ended overwrite it first, so a plain exception keeps the last value set.
	 */
	int handlerReturn = DEFINE.CONTROL_H_RECONNECT;
	boolean isToSend = false;
	String TAG = "HC_mVoIP";

	/**
	 * Neither timer field is used in this class; keep-alives are timed inside the run() loop
	 * instead.
	 */
	private Timer mHeartbeatTimer;
	private TimerTask mHeartbeatTimerTask;
	boolean isTempComplete = false;
	/**
	 * Holds bytes that extractPacket found after a complete packet, waiting to be joined with the
	 * next chunk.
	 */
	byte[] tempData;
	byte[] sendData;
	/**
	 * Keep-alive rounds sent since the last inbound packet. The read loop and a keep-alive reply
	 * (device command 3) reset it to 0; the check in run() reconnects when it grows too large.
	 */
	int sendCnt = 0;
	/**
	 * While true, the keep-alive check tolerates up to 8 unanswered rounds instead of none; a
	 * firmware-update result packet (device command 6) sets it back to false.
	 */
	public boolean isFwUpdate = false;
	Message msg;

	/**
	 * Reports false before run() has created the socket and after a close has nulled it.
	 */
	public boolean isConnected() {
		if (controlSocket != null) {
			return controlSocket.isConnected();
		}
		return false;
	}

	/**
	 * Only stores references; nothing connects until start() runs run() on this thread.
	 */
	public ControlSocket(HermioneDroidSettings settings,
			ControlPacketListener control_listener,
			DataPacketListener data_listener, Handler handler,
			Handler scanHandler, Context context) {
		mSettings = settings;
		this.control_listener = control_listener;
		this.data_listener = data_listener;
		this.Controlhandler = handler;
		this.Scanhandler = scanHandler;
		ctx = context;
	}

	/**
	 * Rebinds the listeners and handlers on a live connection. If the scan listener is gone, the
	 * connection is treated as lost: SERVER_DISCONNECT is posted first and then setClose(false)
	 * clears Controlhandler, so the message must be sent before the close.
	 */
	public void setHandler(ControlPacketListener control_listener,
			DataPacketListener data_listener, Handler handler,
			Handler scanHandler, Context context) {
		this.control_listener = control_listener;
		this.data_listener = data_listener;
		this.Controlhandler = handler;
		this.Scanhandler = scanHandler;
		ctx = context;

		if (GlobalVars.scanThread != null) {
			GlobalVars.scanThread.setHandler(this.data_listener,
					this.Scanhandler);
		} else {
			handlerReturn = DEFINE.CONTROL_H_SERVER_DISCONNECT;
			{
				if (Controlhandler != null) {
					Log.e("PacketRecv",
							"Send CONTROL_H_SERVER_DISCONNECT  scanThread:"
									+ (GlobalVars.scanThread != null));
					Controlhandler.sendEmptyMessage(handlerReturn);
				} else {
					Log.e("PacketRecv", "Controlhandler NULL");
				}
			}
			setClose(false);
		}
	}

	/**
	 * Closes the connection from any thread. Everything runs under the writer's monitor, so it
	 * cannot interleave with a SendData write. If writer is already null, nothing is changed,
	 * isClose included. With bool true, a shutdown packet is written before closing.
	 * Controlhandler is nulled at the end, which stops run() from posting handlerReturn when it
	 * exits; callers that want a message post it themselves before calling this.
	 */
	public void setClose(boolean bool) {
		if (writer != null) {
			synchronized (writer) {
				try {

					if (writer != null) {

						if (bool) {
							// SendData's threads wait for this lock: the packets they hold (a
							// freeze) go first, then the shutdown is written here, before the close
							writer.wait(50);
							Packet shutdown = new Packet();
							shutdown.WriteShutdown();
							writer.write(shutdown.toByte());
							writer.flush();
							Thread.sleep(50);
						}

						// Stops the scan listener and clears the shared reference; setHandler and
						// sendLiveScanCommand test GlobalVars.scanThread for null to see whether a
						// connection exists.
						if (GlobalVars.scanThread != null) {
							GlobalVars.scanThread.stopListening();
						}
						GlobalVars.scanThread = null;

						GlobalVars.isReady = false;
						if (GlobalVars.scanHanlder != null) {
							GlobalVars.scanHanlder.sendEmptyMessage(3);
						}

						// Setting isClose here ends the read loop; run() then leaves through its
						// normal exit path or through an exception from the closed streams.
						isClose = true;

						if (writer != null)
							writer.close();

						if (controlSocket != null)
							controlSocket.close();

						writer = null;
						reader = null;
						controlSocket = null;
						Controlhandler = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("PacketRecv", "setClose Exception");
				}
			}
		}
	}

	/**
	 * The whole connection lifetime runs here. Two early returns, an unreachable host and a scan
	 * listener that failed to start, post CONTROL_H_RECONNECT and skip the shared exit code at the
	 * bottom. Every other path falls through to that code, which nulls the streams and posts
	 * handlerReturn.
	 */
	@Override
	public void run() {
		super.run();
		Log.i("PacketRecv", "Control Thread Start:" + mSettings.getmControlServerIp());
		try {

			// A one-second reachability probe comes first, so an absent server is reported without
			// waiting for a socket connect to time out.
			if (!InetAddress.getByName(mSettings.getmControlServerIp()).isReachable(1000)) {
				if (Controlhandler != null)
					Controlhandler.sendEmptyMessage(DEFINE.CONTROL_H_RECONNECT);
				return;
			}

			InetAddress serverAddr = InetAddress.getByName(mSettings.getmControlServerIp());
			controlSocket = new Socket(serverAddr,
					mSettings.getmControlServerPort());
			// Disables Nagle's algorithm, so the small control packets go out at once instead of
			// being batched.
			controlSocket.setTcpNoDelay(true);
			writer = new DataOutputStream(controlSocket.getOutputStream());
			// A 64 KiB buffer lets available() report a whole header or body once it has arrived,
			// which the polling reads below depend on.
			reader = new BufferedInputStream(controlSocket.getInputStream(),
					64 * 1024);

			long lastCheckTime = System.currentTimeMillis();
			Log.i("PacketRecv",
					"Control Thread Connect :" + controlSocket.isConnected());
			if (controlSocket.isConnected()) {
				GlobalVars.scanThread = new ScanDataListenerThread(mSettings,
						data_listener, Scanhandler);
				GlobalVars.scanThread.start();
				// Gives the scan listener 300 ms to come up before its status is checked; a false
				// status closes this connection and asks for a reconnect.
				Thread.sleep(300);
				Log.i("PacketRecv", "scanThread.getStatus() :"
						+ GlobalVars.scanThread.getStatus());
				if (Controlhandler != null) {
					if (!GlobalVars.scanThread.getStatus()) {
						writer.close();
						reader.close();
						controlSocket.close();
						Controlhandler.sendEmptyMessage(DEFINE.CONTROL_H_RECONNECT);
						return;
					}
				}

				// Marked ready before the first request is sent; later device replies (commands 1,
				// 3, 265, 266) set the flag again.
				GlobalVars.isReady = true;

				Packet read_probe = new Packet();
				read_probe.ReadProbeType();
				SendData(read_probe.toByte());

				// SendData writes from a separate thread per call, so the 10 ms sleeps space the
				// requests rather than leaving them to race for the writer's lock.
				Thread.sleep(10);
				Packet spec = new Packet();
				spec.WriteReadSpec();
				Log.e("PacketRecv", "SEND  READ SPEC:\n"
						+ GlobalVars.byteArrayToHex(spec.toByte()));
				SendData(spec.toByte());

				Thread.sleep(10);
				Packet spec2 = new Packet();
				spec2.WriteReadSpec();
				Log.e("PacketRecv", "SEND  READ SPEC:\n"
						+ GlobalVars.byteArrayToHex(spec2.toByte()));
				SendData(spec2.toByte());
			}

			long lastReadDeviceSendTime = 0;
			int read_probetype = 0;
			while (!isClose) {
				long curr = System.currentTimeMillis();
				end_check = System.currentTimeMillis();
				// Keep-alive round, roughly every 3 s. Before sending, it checks for silence.
				// Example: one keep-alive went out and no packet came back within the next ~3 s,
				// so sendCnt is 1 and the branch at sendCnt > 0 reconnects. During a firmware
				// update, nine unanswered rounds are allowed. A paused app reconnects once it has
				// been paused for more than 180000 ms.
				if (curr - lastCheckTime > 2987) {

					if (isFwUpdate) {
						if (sendCnt > 8) {
							handlerReturn = DEFINE.CONTROL_H_RECONNECT;
							if (Controlhandler != null) {
								Log.i("PacketRecv",
										"inner keepalive send CONTROL_H_RECONNECT");
								Controlhandler.sendEmptyMessage(handlerReturn);
							} else {
								Log.e("PacketRecv",
										"inner keepalive Controlhandler NULL");
							}
							setClose(false);
						}
					} else if (GlobalVars.isAppPause
							&& (System.currentTimeMillis() - GlobalVars.AppPauseTime > 180000)) {
						Log.e("PacketRecv", "App is sleepmode");
						handlerReturn = DEFINE.CONTROL_H_RECONNECT;
						if (Controlhandler != null) {
							Log.i("PacketRecv",
									"inner keepalive send CONTROL_H_RECONNECT");
							Controlhandler.sendEmptyMessage(handlerReturn);
						} else {
							Log.e("PacketRecv",
									"inner keepalive Controlhandler NULL");
						}
						setClose(false);
					} else if (sendCnt > 0) {
						handlerReturn = DEFINE.CONTROL_H_RECONNECT;
						if (Controlhandler != null) {
							Log.i("PacketRecv",
									"inner keepalive send CONTROL_H_RECONNECT");
							Controlhandler.sendEmptyMessage(handlerReturn);
						} else {
							Log.e("PacketRecv",
									"inner keepalive Controlhandler NULL");
						}
						setClose(false);
					}

					Log.i("PacketRecv", "Send Keep Alive");
					try {
						Packet keepAlive = new Packet();
						keepAlive.WriteKeepAlive();
						SendData(keepAlive.toByte());
					} catch (Exception e) {
						GlobalVars.isReady = false;
						if (GlobalVars.scanHanlder != null)
							GlobalVars.scanHanlder.sendEmptyMessage(3);
						errorCnt = 0;
						handlerReturn = DEFINE.CONTROL_H_SERVER_DISCONNECT;
						setClose(false);
						Log.e("PacketRecv", "ERR  Send Keep Alive");
					}

					sendCnt++;

					lastCheckTime = System.currentTimeMillis();
				}

				// About every 7 s a helper thread asks for device info, firmware version and spec,
				// 100 ms apart. lastReadDeviceSendTime starts at 0, so the first pass through the
				// loop sends them at once.
				if (curr - lastReadDeviceSendTime > 6987) {
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(100);
								Packet deviceInfo = new Packet();
								deviceInfo.WriteReadDevice();
								Log.e("PacketRecv", "SEND  READ DEVICE:\n"
										+ GlobalVars.byteArrayToHex(deviceInfo
												.toByte()));
								SendData(deviceInfo.toByte());

								Thread.sleep(100);
								Packet version = new Packet();
								version.WriteReadFw();
								Log.e("PacketRecv", "SEND  READ FW");
								SendData(version.toByte());

								Thread.sleep(100);
								Packet spec = new Packet();
								spec.WriteReadSpec();
								Log.e("PacketRecv", "SEND  READ SPEC:\n"
										+ GlobalVars.byteArrayToHex(spec
												.toByte()));
								SendData(spec.toByte());

							} catch (Exception e) {
								e.printStackTrace();
								Log.e("PacketRecv", "ERR  READ DEVICE");
							}
						}
					}.start();
					lastReadDeviceSendTime = System.currentTimeMillis();
				}

				// Polls instead of blocking, so the loop keeps doing its timed work while idle. A
				// packet is read only when more than 14 bytes are buffered, which is a full
				// 14-byte header plus at least one more byte.
				if (reader.available() > 14) {
					sendCnt = 0;
					byte[] headerLen = new byte[14];
					reader.read(headerLen);

					// Only the first two bytes of signPattern are compared here. On a mismatch,
					// the header is scanned for the last offset o where that two-byte pair starts,
					// and the header is realigned to begin there.
					if (headerLen[0] != signPattern[0]
							|| headerLen[1] != signPattern[1]) {
						Log.e("PacketRecv", " HEADER ERROR");
						int o = -1;
						for (int idx = 0; idx < headerLen.length - 1; idx++) {
							if (headerLen[idx] == signPattern[0]
									&& headerLen[idx + 1] == signPattern[1]) {
								o = idx;
							}
						}

						// If no signature pair is found, the 14 bytes are dropped and the loop
						// tries again with the next bytes.
						if (o == -1) {
							continue;
						}
						long syncWaitStart = System.currentTimeMillis();
						// The bound 14 - (14 - o) reduces to o, the number of bytes still missing
						// after the shift. Example: o = 4 keeps header bytes 4..13 as the first 10
						// bytes and then needs 4 more from the stream. It waits up to about 3 s
						// for them.
						while (reader.available() < 14 - (14 - o)) {
							if (isClose || System.currentTimeMillis() - syncWaitStart > 2987)
								throw new IOException("Control packet header incomplete");
							Thread.sleep(10);
						}

						byte[] shifted = new byte[14];
						System.arraycopy(headerLen, o, shifted, 0, 14 - o);
						headerLen = shifted;

						byte[] footer = new byte[14 - (14 - o)];

						reader.read(footer);
						System.arraycopy(footer, 0, headerLen, 14 - o, footer.length);
					}

					// The second argument builds the packet from the header alone; the body is
					// attached below once it has arrived.
					Packet p = new Packet(headerLen, false);

					GlobalVars.byteArrayToShortL(p.getPacketType());

					// The body length is decoded from the header. A negative length means a
					// corrupt header, so that header is dropped without reading a body.
					int l = (int) GlobalVars.byteArrayToIntL(p.getBodySize());
					if (l < 0) {
						Log.e("PacketRecv", " BODY SIZE ERROR");
						continue;
					}

					long bodyWaitStart = System.currentTimeMillis();
					// Waits until the whole body is buffered, so the read below can take it in one
					// call. If it does not arrive within about 3 s, or the socket is closing, an
					// exception ends the connection through the catch block.
					while (reader.available() < l) {
						if (isClose || System.currentTimeMillis() - bodyWaitStart > 2987)
							throw new IOException("Control packet body incomplete");
						Thread.sleep(10);
					}
					byte[] body = new byte[l];

					reader.read(body);
					p.setBody(body);
					processPacket(p);
					// Posts code 3 to the scan handler after each processed packet.
					if (GlobalVars.scanHanlder != null)
						GlobalVars.scanHanlder.sendEmptyMessage(3);
				} else {
					Thread.sleep(10);
				}

				// Runs once, on the first pass through the loop: it asks again for probe type and
				// spec, 20 ms apart.
				if (read_probetype == 0) {
					Packet read_probe1 = new Packet();
					read_probe1.ReadProbeType();
					SendData(read_probe1.toByte());
					Thread.sleep(20);

					Log.e("PacketRecv", "ReadProbe:" + GlobalVars.probetype);

					Packet spec2 = new Packet();
					spec2.WriteReadSpec();
					Log.e("PacketRecv", "SEND  READ SPEC:\n"
							+ GlobalVars.byteArrayToHex(spec2.toByte()));
					SendData(spec2.toByte());

					read_probetype = 1;
				}

			}

			// Normal exit after isClose was set: a shutdown packet is queued, and the writer is
			// flushed and closed after a 50 ms pause.
			Packet shutdown = new Packet();
			shutdown.WriteShutdown();
			SendData(shutdown.toByte());
			writer.flush();
			Thread.sleep(50);

			if (writer != null)
				writer.close();

			if (reader != null) {
				// Reads and discards whatever is still buffered before the input stream is closed.
				byte[] buff = new byte[reader.available()];
				reader.read(buff);
				reader.close();
			}

			if (controlSocket != null)
				controlSocket.close();

			Log.i("PacketRecv", "Control Thread Socket Close!!");

		} catch (Exception e) {
			// Any failure lands here, including the timeouts thrown by the header and body waits.
			// The streams are closed where they still exist, and execution then continues to the
			// shared exit code.
			e.printStackTrace();
			Log.e("PacketRecv", "Control Thread EXCEPTION 1");
			try {
				if (writer != null) {
					writer.close();
				}
				if (reader != null) {
					byte[] buff = new byte[reader.available()];
					reader.read(buff);
					reader.close();
				}
				if (controlSocket != null) {
					controlSocket.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				Log.e("PacketRecv", "Control Thread EXCEPTION 2");
			}

		}

		// Shared exit code: clears the connection fields, marks the link not ready, and reports
		// handlerReturn to Controlhandler if it has not been cleared.
		writer = null;
		reader = null;
		controlSocket = null;

		isClose = true;
		GlobalVars.isReady = false;

		if (GlobalVars.scanHanlder != null)
			GlobalVars.scanHanlder.sendEmptyMessage(3);

		if (Controlhandler != null)
			Controlhandler.sendEmptyMessage(handlerReturn);
		Log.i("PacketRecv", "Control Thread End");
	}

	/**
	 * Each call starts its own thread, so callers never block on the socket. A write takes the
	 * writer's lock, which serialises it with other writes and with setClose. Write errors are
	 * printed only, so a caller cannot tell that a send failed. When writer is null the data is
	 * dropped.
	 */
	public void SendData(final byte[] data) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				isToSend = true;
				try {
					if (writer != null && data != null) {
						synchronized (writer) {
							writer.write(data);
							writer.flush();
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * toMode 0 sends a line-density packet and records the expected line count: 128 when onff is
	 * 0, otherwise 256. Any other toMode sends a line-sample packet and records the sample count:
	 * 1024 when onff is 0, otherwise 512. These values are applied to GlobalVars only when the
	 * device acknowledges with FPGA command 520 or 522.
	 */
	public void ChangeLineDensity(final int toMode, final byte onff) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				Log.e("PacketRecv", "ChangeLineDensity mode:" + toMode
						+ "  onoff:" + onff);
				// Starts from the current global values, so the field that is not being changed
				// keeps its applied value.
				line = GlobalVars.lines;
				sample = GlobalVars.samples;
				if (toMode == 0) {
					Packet line = new Packet();
					line.WriteLineDensity(onff);
					if (onff == 0)
						ControlSocket.this.line = 128;
					else
						ControlSocket.this.line = 256;
					SendData(line.toByte());
				} else {
					Packet sample = new Packet();
					sample.WriteLineSample(onff);
					if (onff == 0)
						ControlSocket.this.sample = 1024;
					else
						ControlSocket.this.sample = 512;
					SendData(sample.toByte());
				}

			}
		};
		new Thread(run).start();
	}

	/**
	 * Switches the device to live mode on a background thread. It clears the scan buffer, asks for
	 * probe type and spec, sends live mode (type 1), then un-freezes and resets the scan listener.
	 * Any exception, including a scan listener that is null at ClearBuffer, is treated as a lost
	 * server: SERVER_DISCONNECT is posted, then the connection is closed.
	 */
	public void sendLiveScanCommand() {
		Log.e("PacketRecv", "Send COMMAND_LIVE_SCANDATA");
		Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					GlobalVars.scanThread.ClearBuffer();
					Packet read_probe = new Packet();
					read_probe.ReadProbeType();
					SendData(read_probe.toByte());

					Thread.sleep(100);
					Packet spec2 = new Packet();
					spec2.WriteReadSpec();
					Log.e("PacketRecv", "SEND  READ SPEC:\n"
							+ GlobalVars.byteArrayToHex(spec2.toByte()));
					SendData(spec2.toByte());

					Thread.sleep(100);
					Packet live = new Packet();
					short type = (short) 0x01;
					live.WriteLiveMode(type);
					SendData(live.toByte());
					// Records the moment live mode was requested in GlobalVars.startt.
					GlobalVars.startt = System.currentTimeMillis();
					if (GlobalVars.scanThread != null) {
						GlobalVars.scanThread.setFreeze(false);
						GlobalVars.scanThread.setReset(true);
					}
					Thread.sleep(100);

				} catch (Exception e) {
					e.printStackTrace();
					handlerReturn = DEFINE.CONTROL_H_SERVER_DISCONNECT;
					if (Controlhandler != null) {
						Log.i("PacketRecv",
								"Send CONTROL_H_SERVER_DISCONNECT");
						Controlhandler.sendEmptyMessage(handlerReturn);
					} else {
						Log.e("PacketRecv", "Controlhandler NULL");
					}
					setClose(false);
					Log.e("PacketRecv", "ERR  Send COMMAND_LIVE_SCANDATA");
				}
			}
		};
		new Thread(run).start();
	}

	/**
	 * Runs on the caller's thread. It queues live mode 0 and marks the scan listener frozen and
	 * reset at once, without waiting for the packet to be written.
	 */
	public void sendFreezeScanCommand() {
		Log.e("PacketRecv", "Send COMMAND_FREEZE_SCANDATA");
		try {
			Packet live = new Packet();
			short type = (short) 0x00;
			live.WriteLiveMode(type);
			SendData(live.toByte());
			if (GlobalVars.scanThread != null) {
				GlobalVars.scanThread.setFreeze(true);
				GlobalVars.scanThread.setReset(true);
			}

		} catch (Exception e) {
			e.printStackTrace();
			setClose(false);
			Log.e("PacketRecv", "ERRR COMMAND_FREEZE_SCANDATA");
		}
	}

	/**
	 * Formats bytes as two-digit lower-case hex, each followed by a space, with a newline after
	 * every 20th byte. Example: {0x0A, 0xFF} gives "0a ff ". Prefixing "0" and keeping the last
	 * two characters pads single digits, so "0a" stays "0a" and "0ff" becomes "ff". Returns null,
	 * not "", for null or empty input.
	 */
	public static String byteArrayToHex(byte[] a) {
		if (a == null || a.length == 0)
			return null;
		StringBuffer sb = new StringBuffer(a.length * 2);
		String tmp;
		int cnt = 1;
		for (int j = 0; j < a.length; j++) {
			tmp = "0" + Integer.toHexString(a[j] & 0xff);
			sb.append(tmp.substring(tmp.length() - 2)).append(" ");
			if (cnt % 20 == 0) {
				sb.append("\n");
			}
			cnt++;
		}

		return sb.toString();
	}

	/**
	 * Splits a raw chunk into a packet. It finds the full six-byte signPattern and reads the body
	 * length l from header bytes 10..13, so the packet spans pos to pos + 14 + l. Bytes before the
	 * signature complete a pending tempData packet, and bytes after the packet are kept in
	 * tempData. Example: with the signature at 0, l = 10 and a 40-byte chunk, the packet is bytes
	 * 0..23 and bytes 24..39 become tempData. Returns null when there is no signature or an
	 * exception occurs.
	 */
	Packet extractPacket(byte[] data) {
		try {
			int l = 0;
			int pos = Utils.indexOf(data, signPattern);
			if (pos == -1) {
				Log.e("PacketRecv", "ERR  EXTRACT PACKET inner:" + pos);
				return null;
			}
			int pos2 = pos + 14;

			byte[] header = Arrays.copyOfRange(data, pos, pos2);
			l = (int) GlobalVars.byteArrayToIntL(Arrays.copyOfRange(header,
					10, 14));

			if (pos > 0 && tempData != null) {

				// append the bytes before the signature to the pending partial packet
				tempData = Arrays.copyOf(tempData, tempData.length + pos);
				System.arraycopy(data, 0, tempData, tempData.length - pos, pos);
				Packet p = new Packet(tempData);
				processPacket(p);
				tempData = null;
			}

			// Leftover bytes are saved only when tempData is empty at this point, so an earlier
			// leftover is never overwritten.
			if (l + 14 < data.length - pos && tempData == null) {
				isTempComplete = false;
				tempData = Arrays.copyOfRange(data, pos2 + l, data.length);
			}
			return new Packet(Arrays.copyOfRange(data, pos, pos2 + l));
		} catch (Exception e) {
			Log.e("PacketRecv", "ERR  EXTRACT PACKET");
			return null;
		}

	}

	/**
	 * Routes a packet by its two type bytes; other types are ignored. Exceptions from the
	 * decoders, such as an index past the end of a short body, are caught and logged here, so one
	 * bad packet does not end the read loop.
	 */
	void processPacket(Packet packet) {
		try {
			byte[] packetType = packet.getPacketType();

			// [2, 0]: device response, [4, 0]: FPGA response
			if (packetType[0] == 2 && packetType[1] == 0) {
				processDeviceResponse(packet);
			} else if (packetType[0] == 4 && packetType[1] == 0) {
				processFPGAResponse(packet);
			}
		} catch (Exception e) {
			Log.e("PacketRecv", "ERR  PROCESS PACKET");
			e.printStackTrace();
		}

	}

	/**
	 * line and sample hold the values requested by ChangeLineDensity; they become the global
	 * values only when the matching acknowledgement arrives.
	 */
	boolean readProbetype = false;
	public int line = 128;
	public int sample = 1024;
	short fps = 15;

	/**
	 * Decodes an FPGA reply. Body bytes 0..1 are a type field, and the payload starts at body byte
	 * 2. The command type selects the layout; most branches update GlobalVars and notify a handler
	 * with a message code. Cases 2, 259, 294, 257, 520 and 522 use Controlhandler without a null
	 * check.
	 */
	void processFPGAResponse(Packet packet) {
		byte[] org_body = packet.getBody();
		byte[] type = Arrays.copyOfRange(org_body, 0, 2);

		Message msg;

		switch (packet.getCommandType()) {
		case 2:
			byte[] reg_content = Arrays.copyOfRange(org_body, 2,
					org_body.length);
			// The register value is taken from payload bytes 2..3 and passed on as a hex string,
			// for example "01 2c ".
			byte[] reg_value = { reg_content[2], reg_content[3] };
			Log.i("PacketRecv",
					"SERVER READ_REG body :" + GlobalVars.byteArrayToHex(org_body));
			Log.i("PacketRecv",
					"SERVER READ_REG type :" + GlobalVars.byteArrayToHex(type));
			String reg_hex = GlobalVars.byteArrayToHex(reg_value);
			Log.i("PacketRecv", "SERVER READ_REG val  :" + reg_hex);
			msg = new Message();
			msg.what = 33;
			msg.obj = reg_hex;
			Controlhandler.sendMessage(msg);
			break;
		case 259:
			Log.i("PacketRecv",
					"SERVER WRITE_FOCAL body :" + GlobalVars.byteArrayToHex(org_body));
			Log.i("PacketRecv", "SERVER WRITE_FOCAL type :" + GlobalVars.byteArrayToHex(type));
			byte[] org_content = Arrays.copyOfRange(org_body, 2,
					org_body.length);
			GlobalVars.fl = GlobalVars.byteArrayToShortL(org_content);
			msg = new Message();
			msg.what = 3;
			msg.arg1 = GlobalVars.fl;
			Controlhandler.sendMessage(msg);
			break;
		case 294:
			Log.i("PacketRecv",
					"SERVER WRITE_MULTI_FOCAL body :" + GlobalVars.byteArrayToHex(org_body));
			Log.i("PacketRecv", "SERVER WRITE_MULTI_FOCAL type :" + GlobalVars.byteArrayToHex(type));

			byte[] multifoucas = Arrays.copyOfRange(org_body, 2,
					org_body.length);
			msg = new Message();
			msg.what = 61;
			// Two 16-bit values from payload bytes 0..1 and 2..3 are passed as arg1 and arg2.
			msg.arg1 = GlobalVars.byteArrayToShortL(Arrays.copyOfRange(
					multifoucas, 0, 2));
			msg.arg2 = GlobalVars.byteArrayToShortL(Arrays.copyOfRange(
					multifoucas, 2, 4));
			Controlhandler.sendMessage(msg);
			break;
		case 257:
			Log.i("PacketRecv", "SERVER WRITE_DEPTH body :" + GlobalVars.byteArrayToHex(org_body));
			Log.i("PacketRecv", "SERVER WRITE_DEPTH type :" + GlobalVars.byteArrayToHex(type));

			byte[] org_content2 = Arrays.copyOfRange(org_body, 2,
					org_body.length);
			Log.i("PacketRecv",
					"SERVER WRITE_DEPTH content  :"
							+ GlobalVars.byteArrayToHex(org_content2));
			Log.i("PacketRecv",
					"SERVER WRITE_DEPTH content L :"
							+ GlobalVars.byteArrayToShortL(org_content2));
			GlobalVars.depth = GlobalVars.byteArrayToShortL(org_content2);
			msg = new Message();
			msg.what = 5;
			msg.arg1 = GlobalVars.depth;
			Controlhandler.sendMessage(msg);
			Log.i("PacketRecv",
					"DepthChange L :" + GlobalVars.byteArrayToShortL(org_content2));
			break;
		case 263:
			Log.i("PacketRecv",
					"SERVER_RETURN FPGA_WRITE_APP_SETTING body :"
							+ GlobalVars.byteArrayToHex(org_body));
			Log.i("PacketRecv",
					"SERVER_RETURN FPGA_WRITE_APP_SETTING type :"
							+ GlobalVars.byteArrayToHex(type));
			break;
		case 272:
			byte[] org_content_probetype = Arrays.copyOfRange(org_body, 2,
					org_body.length);
			byte probetype = org_content_probetype[0];
			// A changed probe type sets isChangeDensity. If the scan handler is null, the method
			// returns before marking readProbetype and logging.
			if (probetype != GlobalVars.probetype) {
				GlobalVars.isChangeDensity = true;
			}
			GlobalVars.probetype = probetype;
			if (GlobalVars.scanHanlder == null)
				return;
			GlobalVars.scanHanlder.sendEmptyMessage(13001);
			this.readProbetype = true;

			Log.i("PacketRecv",
					"SERVER FPGA_READ_PROBE_TYPE content  :"
							+ GlobalVars.byteArrayToHex(org_content_probetype));
			Log.i("PacketRecv",
					"SERVER FPGA_READ_PROBE_TYPE content L :"
							+ GlobalVars.byteArrayToShortL(org_content_probetype));
			Log.i("PacketRecv", "SERVER FPGA_READ_PROBE_TYPE probetype :" + probetype);
			break;

		case 273:
			byte[] org_content_wprobetype = Arrays.copyOfRange(org_body, 2,
					org_body.length);
			// The first payload byte is set to 0 before it is stored, so probetype becomes 0 here
			// whatever value the device sent.
			org_content_wprobetype[0] = 0x00;
			GlobalVars.probetype = org_content_wprobetype[0];
			Log.i("PacketRecv",
					"SERVER FPGA_WRITE_PROBE_TYPE content  :"
							+ GlobalVars.byteArrayToHex(org_content_wprobetype));
			Log.i("PacketRecv",
					"SERVER FPGA_WRITE_PROBE_TYPE content L :"
							+ GlobalVars.byteArrayToShortL(org_content_wprobetype));
			Log.i("PacketRecv", "SERVER FPGA_WRITE_PROBE_TYPE probetype :" + GlobalVars.probetype);
			break;
		case 292:
			byte[] org_content_freq = Arrays.copyOfRange(org_body, 2,
					org_body.length);
			Log.i("PacketRecv",
					"SERVER FPGA_WRITE_FREQUENCY content  :"
							+ GlobalVars.byteArrayToHex(org_content_freq));
			Log.i("PacketRecv",
					"SERVER FPGA_WRITE_FREQUENCY content L :"
							+ GlobalVars.byteArrayToShortL(org_content_freq));
			Log.i("PacketRecv", "SERVER FPGA_WRITE_FREQUENCY freqIdx :" + GlobalVars.freqIdx);
			Packet read_freq = new Packet();
			read_freq.ReadFrequency();
			// A write-frequency acknowledgement triggers a read-frequency request; its reply (case
			// 291) stores freqIdx from the first payload byte.
			SendData(read_freq.toByte());
			break;
		case 291:
			byte[] org_content_wfreq = Arrays.copyOfRange(org_body, 2,
					org_body.length);
			GlobalVars.freqIdx = org_content_wfreq[0];
			Log.i("PacketRecv",
					"SERVER FPGA_READ_FREQUENCY content  :"
							+ GlobalVars.byteArrayToHex(org_content_wfreq));
			Log.i("PacketRecv",
					"SERVER FPGA_READ_FREQUENCY content L :"
							+ GlobalVars.byteArrayToShortL(org_content_wfreq));
			Log.i("PacketRecv", "SERVER FPGA_READ_FREQUENCY freqIdx :" + GlobalVars.freqIdx);
			break;
		case 520:
			Log.i("PacketRecv",
					"SERVER_RETURN FPGA_WRITE_LINE_DENSITY body :"
							+ GlobalVars.byteArrayToHex(org_body));
			Log.i("PacketRecv",
					"SERVER_RETURN FPGA_WRITE_LINE_DENSITY type :"
							+ GlobalVars.byteArrayToHex(type));
			byte[] org_content_line_dens = Arrays.copyOfRange(org_body, 2,
					org_body.length);
			// The new line count comes from the field set by ChangeLineDensity, not from the reply
			// body. The frame length is recomputed as lines × samples plus the frame header.
			// Example: 256 lines × 1024 samples gives 262144 plus FRAME_HEADER_LENGTH.
			GlobalVars.lines = line;
			GlobalVars.linesb = line;
			DEFINE.ChangeFrameLength((GlobalVars.lines * GlobalVars.samples)
					+ DEFINE.FRAME_HEADER_LENGTH);
			GlobalVars.isChangeDensity = true;
			msg = new Message();
			msg.what = 51;
			this.Controlhandler.sendMessage(msg);
			Log.e("PacketRecv",
					"SERVER FPGA_WRITE_LINE_DENSITY content :"
							+ GlobalVars.byteArrayToHex(org_content_line_dens));
			break;
		case 522:
			Log.i("PacketRecv",
					"SERVER FPGA_WRITE_LINE_SAMPLE body :"
							+ GlobalVars.byteArrayToHex(org_body));
			Log.i("PacketRecv",
					"SERVER FPGA_WRITE_LINE_SAMPLE type :"
							+ GlobalVars.byteArrayToHex(type));
			byte[] org_content_sample = Arrays.copyOfRange(org_body, 2,
					org_body.length);
			GlobalVars.samples = sample;
			GlobalVars.samplesb = sample;
			DEFINE.ChangeFrameLength((GlobalVars.lines * GlobalVars.samples)
					+ DEFINE.FRAME_HEADER_LENGTH);
			GlobalVars.isChangeDensity = true;
			msg = new Message();
			msg.what = 51;
			this.Controlhandler.sendMessage(msg);
			Log.e("PacketRecv",
					"SERVER FPGA_WRITE_LINE_SAMPLE content :"
							+ GlobalVars.byteArrayToHex(org_content_sample));
			break;
		case 514:
			byte[] org_content_doppler_param = Arrays.copyOfRange(org_body, 2,
					org_body.length);
			// Payload byte 0 equal to 0 means success. Either way, the parameters are read back so
			// the box below is drawn from the device's own values.
			if (org_content_doppler_param[0] == (byte) 0x00) {
				Log.i("PacketRecv", " FPGA_WRITE_DOPPLER_PARAM: SUCCESS");
			} else {
				Log.e("PacketRecv", " FPGA_WRITE_DOPPLER_PARAM: FAIL");
			}

			Packet readdopplerparam2 = new Packet();
			readdopplerparam2.ReadDopplerParam();
			SendData(readdopplerparam2.toByte());
			break;
		case 513:
			byte[] org_content_doppler_param_r = Arrays.copyOfRange(org_body,
					2, org_body.length);
			// Fixed offsets in the payload: bytes 0..5 are single-byte fields, and 8..9 is
			// start_offset as a 16-bit value. Bytes 6..7 are copied into reserved and not used,
			// and byte 14 is skipped. Bytes 19..20 and 22..23 are further 16-bit values. The
			// payload must have at least 29 bytes.
			GlobalVars.dopplerParam.roi_start_scanline = org_content_doppler_param_r[0];
			GlobalVars.dopplerParam.roi_end_scanline = org_content_doppler_param_r[1];
			GlobalVars.dopplerParam.roi_start_depth = org_content_doppler_param_r[2];
			GlobalVars.dopplerParam.roi_end_depth = org_content_doppler_param_r[3];
			GlobalVars.dopplerParam.c_mode_ensemble_num = org_content_doppler_param_r[4];
			GlobalVars.dopplerParam.c_mode_burst_num = org_content_doppler_param_r[5];
			byte[] reserved = { org_content_doppler_param_r[6],
					org_content_doppler_param_r[7] };

			byte[] bstart_offset = { org_content_doppler_param_r[8],
					org_content_doppler_param_r[9] };
			GlobalVars.dopplerParam.start_offset = GlobalVars
					.byteArrayToShortL(bstart_offset);

			GlobalVars.dopplerParam.tx_b_sum_data = org_content_doppler_param_r[10];
			GlobalVars.dopplerParam.tx_c_sum_data = org_content_doppler_param_r[11];
			GlobalVars.dopplerParam.b_mode_active = org_content_doppler_param_r[12];
			GlobalVars.dopplerParam.c_mode_active = org_content_doppler_param_r[13];
			GlobalVars.dopplerParam.down_sample_mode = org_content_doppler_param_r[15];
			GlobalVars.dopplerParam.interleave_mode = org_content_doppler_param_r[16];
			GlobalVars.dopplerParam.interleave_scanlines = org_content_doppler_param_r[17];
			GlobalVars.dopplerParam.doppler_mode = org_content_doppler_param_r[18];

			byte[] brepeat_count = { org_content_doppler_param_r[19],
					org_content_doppler_param_r[20] };
			GlobalVars.dopplerParam.c_mode_repeat_count = GlobalVars
					.byteArrayToShortL(brepeat_count);
			GlobalVars.dopplerParam.b_mode_burst_num = org_content_doppler_param_r[21];
			byte[] bb_mode_prf = { org_content_doppler_param_r[22],
					org_content_doppler_param_r[23] };
			GlobalVars.dopplerParam.b_mode_prf = GlobalVars
					.byteArrayToShortL(bb_mode_prf);
			GlobalVars.dopplerParam.df_table_sample_index = org_content_doppler_param_r[24];
			GlobalVars.dopplerParam.df_table_depth_index = org_content_doppler_param_r[25];
			GlobalVars.dopplerParam.steer_degree = org_content_doppler_param_r[26];
			GlobalVars.dopplerParam.run_device_doppler = org_content_doppler_param_r[27];
			GlobalVars.dopplerParam.roi_size = org_content_doppler_param_r[28];
			Log.i("PacketRecv",
					" FPGA_READ_DOPPLER_PARAM_steer_degree:"
							+ GlobalVars.dopplerParam.steer_degree);

			Log.e("PacketRecv",
					"FPGA_READ_DOPPLER_PARAM  sl:"
							+ (GlobalVars.dopplerParam.roi_start_scanline & 0xff));
			Log.e("PacketRecv",
					"FPGA_READ_DOPPLER_PARAM  el:"
							+ (GlobalVars.dopplerParam.roi_end_scanline & 0xff));
			Log.e("PacketRecv",
					"FPGA_READ_DOPPLER_PARAM  sd:"
							+ (GlobalVars.dopplerParam.roi_start_depth & 0xff));
			Log.e("PacketRecv",
					"FPGA_READ_DOPPLER_PARAM  ed:"
							+ (GlobalVars.dopplerParam.roi_end_depth & 0xff));
			// Masking with 0xff reads the ROI bytes as unsigned, so a stored byte of -56 is passed
			// as 200.
			GlobalVars.jni.moveColorBox(
					(GlobalVars.dopplerParam.roi_start_scanline & 0xff),
					(GlobalVars.dopplerParam.roi_start_depth & 0xff),
					(GlobalVars.dopplerParam.roi_end_scanline & 0xff),
					(GlobalVars.dopplerParam.roi_end_depth & 0xff));

			// Notifies GlobalVars.controlHander, not this instance's Controlhandler.
			GlobalVars.controlHander.sendEmptyMessage(58);
			break;
		case 524:
			Log.i("PacketRecv",
					" FPGA_WRITE_CGAIN_body:" + GlobalVars.byteArrayToHex(org_body));
			byte[] org_content_cgain = Arrays.copyOfRange(org_body, 2,
					org_body.length);
			if (org_content_cgain[0] == (byte) 0x00) {
				Log.i("PacketRecv", " FPGA_WRITE_CGAIN: SUCCESS");
			} else {
				Log.e("PacketRecv", " FPGA_WRITE_CGAIN: FAIL");
			}
			break;
		case 512:
			byte[] org_content_foot = Arrays.copyOfRange(org_body, 2,
					org_body.length);
			break;
		default:
			break;
		}
	}

	/**
	 * Decodes a device reply, with the same layout of a 2-byte type field followed by a payload.
	 * Several branches post to GlobalVars.controlHander or GlobalVars.FwUpHandler without a null
	 * check.
	 */
	void processDeviceResponse(Packet packet) {
		byte org_body[] = packet.getBody();
		byte[] type = Arrays.copyOfRange(org_body, 0, 2);
		byte[] content = Arrays.copyOfRange(org_body, 2, org_body.length);

		switch (packet.getCommandType()) {
		case 8:
			Log.e("PacketRecv",
					"DEVICE_KEY_EVENT :" + GlobalVars.byteArrayToHex(content) + ":::");
			// Only a key event whose payload begins 0x03 0x01 is handled. It posts 36 while live,
			// and 34 when not live and the main screen is not paused.
			if (content[0] == 0x03 && content[1] == 0x01) {
				if (GlobalVars.isLive)
					GlobalVars.controlHander.sendEmptyMessage(36);
				else if (!GlobalVars.isMainPause)
					GlobalVars.controlHander.sendEmptyMessage(34);
			}
			break;
		case 8193:
			Log.i("PacketRecv",
					"SERVER Device READ_SPECINFO body :"
							+ GlobalVars.byteArrayToHex(org_body));
			Log.i("PacketRecv",
					"SERVER Device READ_SPECINFO type :"
							+ GlobalVars.byteArrayToHex(type));
			msg = new Message();
			msg.what = 59;
			// Only the first three bytes of the 10-byte array are filled, from body bytes 2..4.
			// Each one equal to 1 sets the matching availability flag, and any other value clears
			// it.
			byte[] spec = new byte[10];
			spec[0] = org_body[2];
			spec[1] = org_body[3];
			spec[2] = org_body[4];
			msg.obj = spec;
			if (spec[0] == 1) {
				GlobalVars.isMultiFocusAvailable = true;
			} else {
				GlobalVars.isMultiFocusAvailable = false;
			}

			if (spec[1] == 1) {
				GlobalVars.isDopplerAvailable = true;
			} else {
				GlobalVars.isDopplerAvailable = false;
			}
			if (spec[2] == 1) {
				GlobalVars.isLineDensityAvailable = true;
			} else {
				GlobalVars.isLineDensityAvailable = false;
			}
			Log.i("PacketRecv",
					"SERVER Device READ_SPECINFO return :" + spec[0] + " "
							+ spec[1] + " " + spec[2]);
			this.Controlhandler.sendMessage(msg);
			break;
		case 1:
			Log.e("PacketRecv", "SERVER_RETURN  DEVICE_SCAN_READY :" + GlobalVars.byteArrayToHex(org_body)+" content[0]:"+content[0]);
			// A payload of 0 means the device is ready; any other value is handled as a server
			// disconnect, and the message is posted before setClose clears Controlhandler.
			if (content[0] == 0) {
				GlobalVars.isReady = true;
				Controlhandler.sendEmptyMessage(28);
			} else {
				GlobalVars.isReady = false;
				if (GlobalVars.scanHanlder != null)
					GlobalVars.scanHanlder.sendEmptyMessage(3);
				handlerReturn = DEFINE.CONTROL_H_SERVER_DISCONNECT;
				if (Controlhandler != null) {
					Log.i("PacketRecv",
							"Send CONTROL_H_SERVER_DISCONNECT");
					Controlhandler.sendEmptyMessage(handlerReturn);
				} else {
					Log.e("PacketRecv", "Controlhandler NULL");
				}
				setClose(false);
			}

			break;
		case 3:
			Log.i("PacketRecv", "SERVER_RETURN  DEVICE_KEEP_ALIVE");
			sendCnt = 0;
			GlobalVars.isReady = true;
			break;
		case 2:
			Log.i("PacketRecv", "SERVER_RETURN  DEVICE_SCAN");
			Log.e("PacketRecv","DEVICE_SCAN :"+GlobalVars.byteArrayToHex(content)+"::::"+GlobalVars.byteArrayToShortL(content));
			break;
		case 5:
			Log.i("PacketRecv", "SERVER_RETURN  DEVICE_APP_SHUTDOWN");
			GlobalVars.isReady = false;
			// A shutdown announced by the device closes the link unless isSendShutdown is set.
			if (!this.isSendShutdown) {
				GlobalVars.isReady = false;
				if (GlobalVars.scanHanlder != null)
					GlobalVars.scanHanlder.sendEmptyMessage(3);
				handlerReturn = DEFINE.CONTROL_H_SERVER_DISCONNECT;
				if (Controlhandler != null) {
					Log.i("PacketRecv",
							"Send CONTROL_H_SERVER_DISCONNECT");
					Controlhandler.sendEmptyMessage(handlerReturn);
				} else {
					Log.e("PacketRecv", "Controlhandler NULL");
				}
				setClose(false);
			}
			break;
		case 266:
			Log.i("PacketRecv", "SERVER_RETURN  DEVICE_READ_DEVICE_INFO");
			GlobalVars.isReady = true;
			// Fixed payload layout, which needs at least 130 bytes. Name, SSID and key are 33-byte
			// fields at 0, 33 and 66, with NUL characters stripped. Byte 99 is the mode flag,
			// bytes 100..117 the MAC, and byte 118 the encode mode. Bytes 119..122 hold the
			// battery as a float, 123..126 a float that is read and discarded, 127..128 the
			// temperature as a short, and byte 129 the frame rate.
			byte[] org_device_name = Arrays.copyOfRange(content, 0, 33);
			GlobalVars.device_name = new String(org_device_name);
			GlobalVars.device_name = GlobalVars.device_name.replaceAll(
					new String(this.nulldata), "");

			byte[] org_ssid = Arrays.copyOfRange(content, 33, 66);
			GlobalVars.ssid = new String(org_ssid);
			GlobalVars.ssid = GlobalVars.ssid.replaceAll(new String(
					this.nulldata), "");

			byte[] org_ssid_key = Arrays.copyOfRange(content, 66, 99);
			GlobalVars.ssid_key = new String(org_ssid_key);
			GlobalVars.ssid_key = GlobalVars.ssid_key.replaceAll(new String(
					this.nulldata), "");

			// Only the value 0 changes mode; other values leave the previous string in place.
			if (content[99] == 0x00) {
				GlobalVars.mode = "AP MODE";
			}
			int batteryValue;
			byte[] org_mac = Arrays.copyOfRange(content, 100, 118);
			GlobalVars.mac = new String(org_mac);
			GlobalVars.mac = GlobalVars.mac.replaceAll(
					new String(this.nulldata), "");

			if (content[118] == 0x00) {
				GlobalVars.encode_mode = "NO";
			} else if (content[118] == 0x01) {
				GlobalVars.encode_mode = "JPEG-LS";
			} else if (content[118] == 0x02) {
				GlobalVars.encode_mode = "BMP";
			}

			try {
				ByteBuffer bb = ByteBuffer.allocate(4);
				bb.order(ByteOrder.LITTLE_ENDIAN);

				byte[] org_battery = Arrays.copyOfRange(content, 119, 123);
				bb = ByteBuffer.wrap(org_battery);
				bb.order(ByteOrder.LITTLE_ENDIAN);
				// The little-endian float is rounded and clamped to 0..100. Example: 87.6 becomes
				// 88, and 103.2 becomes 100.
				batteryValue = Math.round(bb.getFloat());
				if (batteryValue >= 100)
					batteryValue = 100;
				if (batteryValue <= 0)
					batteryValue = 0;
				GlobalVars.battery = batteryValue + "";

				bb.clear();

				bb = ByteBuffer.wrap(content, 123, 4);
				bb.order(ByteOrder.LITTLE_ENDIAN);
				bb.getFloat();
				bb.clear();

				bb = ByteBuffer.allocate(2);
				bb = ByteBuffer.wrap(content, 127, 2);
				bb.order(ByteOrder.LITTLE_ENDIAN);
				GlobalVars.temperature = (int) bb.getShort() + "";
				bb.clear();
				// The frame-rate byte is signed, so values above 127 would print as negative
				// numbers.
				GlobalVars.framerate = content[129] + "fps";

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("PacketRecv", "ERR  READ_DEVICE_INFO");
			}

			break;
		case 256:
			Log.i("PacketRecv", "SERVER_RETURN  DEVICE_READ_DEVICE_NAME:"
					+ GlobalVars.byteArrayToHex(content) + "::");
			GlobalVars.device_name = new String(content);
			break;
		case 257:
			Log.i("PacketRecv", "SERVER_RETURN  DEVICE_WRITE_DEVICE_NAME:"
					+ new String(content));
			break;
		case 260:
			Log.i("PacketRecv", "SERVER_RETURN  DEVICE_READ_ENCODE_IMAGE");
			break;
		case 261:
			Log.i("PacketRecv", "SERVER_RETURN  DEVICE_WRITE_ENCODE_IMAGE");
			break;
		case 265:
			Log.i("PacketRecv", "SERVER_RETURN  DEVICE_READ_FW_VERSION");
			GlobalVars.isReady = true;
			try {
				Log.i("PacketRecv", "SERVER FW TXT :" + new String(content));

				// Sequential layout of 31 bytes: the version text is the first 15 bytes, of which
				// the first 8 characters are kept. Then come a 10-byte UTF-8 date, a 2-byte chip
				// ID, a 2-byte chip version and a 2-byte hardware-board version. A shorter payload
				// throws on get and is logged by the catch.
				ByteBuffer buf = ByteBuffer.wrap(content);
				buf.order(ByteOrder.LITTLE_ENDIAN);
				byte[] fw = new byte[15];

				buf.get(fw);
				GlobalVars.fw_version = new String(fw);

				GlobalVars.fw_version = GlobalVars.fw_version.substring(0, 8);
				Log.e("PacketRecv", "fw_version :" + GlobalVars.fw_version
						+ ":");

				// Probe types 0 to 3 pick a fixed name; any other value leaves fw_pname unchanged.
				if (GlobalVars.probetype == 0) {
					GlobalVars.fw_pname = "S300C";
				} else if (GlobalVars.probetype == 1) {
					GlobalVars.fw_pname = "S300L";
				} else if (GlobalVars.probetype == 2) {
					GlobalVars.fw_pname = "S300MC";
				} else if (GlobalVars.probetype == 3) {
					GlobalVars.fw_pname = "S300P";
				}

				byte[] strDate = new byte[10];
				buf.get(strDate);
				GlobalVars.fw_date = new String(strDate, "UTF-8");
				Log.e("PacketRecv", "fw_date :" + GlobalVars.fw_date);

				byte[] byteChipID = new byte[2];
				buf.get(byteChipID);
				GlobalVars.chipId = byteChipID;

				byte[] byteChipVer = new byte[2];
				buf.get(byteChipVer);
				GlobalVars.chipVersion = byteChipVer;

				byte[] strHWBVer = new byte[2];
				buf.get(strHWBVer);
				GlobalVars.HWBVersion = new String(strHWBVer);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("PacketRecv", "ERR  READ_FW VERSION");
			}

			break;
		case 6:
			Log.i("PacketRecv", "SERVER_RETURN  RETURN_FW_UPDATE:"
					+ GlobalVars.byteArrayToHex(content));

			// Payload byte 0 equal to 0 reports success (42) and anything else reports an error
			// (44). Both carry the payload as hex, and both end the firmware-update keep-alive
			// tolerance.
			if (content[0] == 0) {

				Log.e("FW_UPDATE", "SUCCESS :" + GlobalVars.byteArrayToHex(content));
				msg = new Message();
				msg.what = 42;
				msg.obj = GlobalVars.byteArrayToHex(content);
				GlobalVars.FwUpHandler.sendMessage(msg);
			} else {

				Log.e("FW_UPDATE", "ERROR :" + GlobalVars.byteArrayToHex(content));
				msg = new Message();
				msg.what = 44;
				msg.obj = GlobalVars.byteArrayToHex(content);
				GlobalVars.FwUpHandler.sendMessage(msg);
			}
			isFwUpdate = false;
			break;
		case 262:
			Log.i("PacketRecv", "SERVER_RETURN  DEVICE_READ_BATTERY");
			break;
		case 263:
			Log.i("PacketRecv", "SERVER_RETURN  DEVICE_READ_TEMPERATURE");
			break;
		case 258:
			Log.i("PacketRecv", "SERVER_RETURN  DEVICE_READ_WIFI_SETUP");
			Log.i("PacketRecv",
					"SERVER " + content.length + " ssid:"
							+ new String(Arrays.copyOfRange(content, 0, 33)));
			// Unlike command 266, these 33-byte fields keep any trailing NUL characters.
			GlobalVars.ssid = new String(Arrays.copyOfRange(content, 0, 33));
			Log.i("PacketRecv",
					"SERVER " + content.length + " ssid_key:****");
			GlobalVars.ssid_key = new String(
					Arrays.copyOfRange(content, 33, 66));
			break;
		case 259:
			Log.i("PacketRecv", "SERVER_RETURN  DEVICE_WRITE_WIFI_SETUP");
			break;
		case 264:
			Log.i("PacketRecv", "SERVER_RETURN  DEVICE_READ_WIFI_MAC");
			break;
		case 268:
			Log.e("PacketRecv", "SERVER_RETURN  DEVICE_READ_FRAMERATE:"
					+ GlobalVars.byteArrayToHex(content));

			break;
		case 269:
			Log.e("PacketRecv", "SERVER_RETURN  DEVICE_WRITE_FRAMERATE:"
					+ GlobalVars.byteArrayToHex(content));
			break;
		case 255:
			Log.i("PacketRecv", "SERVER_RETURN  DEVICE_EMERGENCY :" + content[0]);
			msg = new Message();
			msg.what = 53;
			// The first payload byte is boxed as a Byte for the message's obj.
			msg.obj = content[0];
			GlobalVars.controlHander.sendMessage(msg);
			break;
		default:
			break;
		}
	}

	/**
	 * Packs the first four address bytes into an int with byte 0 lowest. Example: bytes {1, 2, 3,
	 * 4} give 0x04030201. Returns -1 when the name cannot be resolved.
	 */
	public static int lookupHost(String hostname) {
		InetAddress inetAddress;
		try {
			inetAddress = InetAddress.getByName(hostname);
		} catch (UnknownHostException e) {
			Log.e("PacketRecv", "ERR  LOOKUP HOST");
			return -1;
		}
		byte[] addrBytes;
		int addr;
		addrBytes = inetAddress.getAddress();
		addr = ((addrBytes[3] & 0xff) << 24) | ((addrBytes[2] & 0xff) << 16)
				| ((addrBytes[1] & 0xff) << 8) | (addrBytes[0] & 0xff);
		return addr;
	}

	/**
	 * GlobalVars.scanHanlder must be set before this is called. Enabling also resets both check
	 * timestamps to now.
	 */
	public void setInterval(boolean val) {
		if (val) {
			start_check = System.currentTimeMillis();
			end_check = System.currentTimeMillis();
			GlobalVars.scanHanlder.sendEmptyMessage(12350);
		} else {
			GlobalVars.scanHanlder.sendEmptyMessage(12351);
		}
		enableInterval = val;

		Log.e("TimeCheck", "setInterval : " + enableInterval);
	}

	void CheckNetwork() {

	}

	/**
	 * The six signature bytes that start every control packet header. extractPacket searches for
	 * all six, while the read loop in run() checks only the first two.
	 */
	byte[] signPattern = new byte[]{(byte) 0x48, (byte) 0x43, (byte) 0x00,
			(byte) 0x01, (byte) 0x02, (byte) 0x00 };
}
