/*
 * Connects a TCP socket to a fixed host on the data port from the settings. On its own thread, it
 * reads packets made of a 14-byte header followed by a body whose size the header gives. A header
 * counts as data only when its first six bytes equal key; otherwise the code tries to realign it
 * on a later copy of the key. Packet parses the header and body. Frame or Doppler data goes to the
 * DataPacketListener, but only while GlobalVars.isLive is set. The handler gets message 0 after
 * connecting and message 1 when the loop ends, unless stopListening() has already cleared it.
 */
package com.obbebex.android.hermione.socket;

import android.os.Handler;

import com.obbebex.android.hermione.common.GlobalVars;
import com.obbebex.android.hermione.dao.HermioneDroidSettings;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.socket.packets.Packet;
import com.obbebex.android.hermione.utils.DEFINE;
import com.obbebex.android.hermione.utils.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

public class ScanDataListenerThread_bak extends Thread {

	private Socket socket;
	/**
	 * Volatile because stopListening() is called from another thread and the receive loop reads it
	 * on every pass.
	 */
	private volatile boolean stopListening = false;
	private DataPacketListener listener;
	InetAddress serverAddr;
	BufferedInputStream reader;
	ExecutorService service;
	private HermioneDroidSettings mSettings;

	int cnt = 0;
	boolean isTimeReset = true;
	PullerThread pThread;

	/**
	 * Six-byte marker that a valid header must begin with; it is compared byte by byte against the
	 * start of each 14-byte header.
	 */
	byte[] key = { 'H', 'C', 0x00, 0x01, 0x02, 0x00 };

	long curr_rectime = 0;

	Handler handler;

	public ScanDataListenerThread_bak(HermioneDroidSettings mSettings,
			DataPacketListener listener, Handler handler) {
		this.mSettings = mSettings;
		this.listener = listener;
		this.handler = handler;
	}

	public void setHandler(DataPacketListener listener, Handler handler) {
		this.listener = listener;
		this.handler = handler;
	}

	public boolean isConnected() {
		if (socket != null) {
			return socket.isConnected();
		} else {
			return false;
		}
	}

	@Override
	public void run() {
		super.run();

		Log.i("TimeCheck", "Scan Thread Start");
		processSocketData6();
		Log.e("TimeCheck", "Scan Thread End");
	}

	public boolean getStatus() {
		if (socket != null)
			return socket.isConnected();
		else
			return false;
	}
	
	protected void processSocketData6() {
		try {
			try {
				serverAddr = InetAddress.getByName("192.168.10.1");
				// If the lookup or connect throws, the exception is only printed and socket stays
				// null, so the isConnected() call below throws. The outer catch then ends the
				// thread through the finally block, still sending message 1 when a handler is set.
				socket = new Socket(serverAddr, mSettings.getmDataServerPort());

				// The kernel receive buffer and the stream buffer are both sized to ten times
				// DEFINE.FRAME_LENGTH, so several frames can queue while the loop sleeps.
				socket.setReceiveBufferSize(DEFINE.FRAME_LENGTH * 10);

				reader = new BufferedInputStream(socket.getInputStream(),
						DEFINE.FRAME_LENGTH * 10);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// init
			Log.i("TimeCheck", "Scan Thread Connect :" + socket.isConnected());
			if (socket.isConnected() && handler != null) {
				// 0: scan socket connected
				handler.sendEmptyMessage(0);
			}
			long curtime = System.currentTimeMillis();
			// These counters are static, so resetting them here clears them for every instance of
			// this class.
			fcnt = 0;
			tcnt = 0;
			procsum = 0;

			// Once the data socket is up, asks for the probe type over the control socket; skipped
			// when GlobalVars.controlSocket is null.
			if (GlobalVars.controlSocket != null) {
				Packet p = new Packet();
				p.ReadProbeType();
				GlobalVars.controlSocket.SendData(p.toByte());
			}

			while (!stopListening) {
				// Requires strictly more than 14 buffered bytes, so a header is not read until at
				// least one byte past it has arrived.
				if (reader.available() > 14) {
					boolean isData = true;
					byte[] buf = new byte[14];
					reader.read(buf);

					// the 14-byte header has to start with the full key
					for (int i = 0; i < key.length; i++) {
						if (buf[i] != key[i]) {
							isData = false;
						}
					}

					if (!isData) {
						// look for the key later in the header and realign on it
						int key_index = -1;
						// Tests every offset where all six key bytes fit (0 to 8); a later hit
						// overwrites an earlier one, so the last match in the header wins.
						for (int i = 0; i <= buf.length - key.length; i++) {
							if (buf[i] == key[0] && buf[i + 1] == key[1]
									&& buf[i + 2] == key[2]
									&& buf[i + 3] == key[3]
									&& buf[i + 4] == key[4]
									&& buf[i + 5] == key[5]) {
								key_index = i;
							}
						}

						if (key_index != -1) {
							while (true) {
								// The condition reduces to available() > key_index: the bytes
								// before the key are dropped, so key_index new bytes refill the
								// header. Example: key at offset 4 moves bytes 4..13 to 0..9 and
								// reads 4 bytes into 10..13.
								if (reader.available() > (buf.length - (buf.length - key_index))) {
									Log.e("PacketRecv",
											"idx:" + key_index
													+ "   buffer need Fix : "
													+ GlobalVars
															.byteArrayToHex(buf));
									byte[] buf4 = buf.clone();
									System.arraycopy(buf, key_index, buf4, 0,
											buf.length - key_index);
									buf = new byte[buf.length];
									System.arraycopy(buf4, 0, buf, 0,
											buf4.length);

									byte[] tmpbuf = new byte[(buf.length - (buf.length - key_index))];
									reader.read(tmpbuf);
									System.arraycopy(tmpbuf, 0, buf,
											buf.length - key_index,
											tmpbuf.length);

									// The realigned header is checked against the key again. Both
									// outcomes leave the wait loop, and isData alone decides
									// whether the header is parsed.
									isData = true;
									for (int i = 0; i < key.length; i++) {
										if (buf[i] != key[i]) {
											isData = false;
										}
									}
									if (isData) {
										Log.e("PacketRecv",
												"buffer Fixed : "
														+ GlobalVars
																.byteArrayToHex(buf));
										break;
									} else {
										break;
									}
								}
								if (stopListening) {
									break;
								}
								// While too few bytes are buffered, polls every 10 ms; a stop
								// request leaves isData false, so the header is dropped.
								Thread.sleep(10);
							}
						}
					}

					if (isData) {
						Packet m_Packet;
						try {
							// A header that Packet cannot parse is skipped, and the loop reads the
							// next 14 bytes.
							m_Packet = new Packet(buf, false, true);
						} catch (Exception e1) {
							e1.printStackTrace();
							continue;
						}

						int bsize;

						// Type and body size are read little-endian from the header; a negative
						// size is logged and the header skipped.
						short packet_type = GlobalVars
								.byteArrayToShortL(m_Packet.getPacketType());
						bsize = GlobalVars.byteArrayToIntL(m_Packet
								.getBodySize());

						if (bsize < 0) {
							Log.e("PacketRecv", " body size error.");
							continue;
						}

						// Labeled block: break boolean_brk jumps past the error path once the
						// whole body is buffered. In live mode it polls every 10 ms for about 100
						// ms; otherwise it gives up at once. Giving up logs and moves on to the
						// next header, so body bytes still in the stream are read next as header
						// bytes.
						boolean_brk: {

							/*
							 * Wait recieve Packet-Body for request Size
							 */
							long st_waiting = System.currentTimeMillis();
							while (true) {
								if (reader.available() >= bsize) {
									break boolean_brk;
								} else {
									if (GlobalVars.isLive) {
										if ((System.currentTimeMillis() - st_waiting) > 100) {
											break;
										}
										Thread.sleep(10);
									} else {
										break;
									}
								}
							}
							Log.e("PacketRecv", " body can't complete.");
							continue;
						}
						/*
						 * Wait recieve Packet-Body for request Size -- END
						 */

						byte[] buffer = new byte[bsize];

						reader.read(buffer);

						// Fills the frame fields on m_Packet that the branches below copy into
						// FrameData.
						m_Packet.ExtractBody(buffer);

						// Type 256 forwards FrameData as a plain frame, and type 258 branches on
						// FrameType. Any other type is read and dropped.
						if (packet_type == 256) {

							FrameData fd = new FrameData();
							fd.bdata = m_Packet.FrameData;
							if (GlobalVars.isLive) {

								listener.imagePacketRecievedByte(fd,
										m_Packet.FrameTimeStamp);

							}

						} else if (packet_type == 258) {
							// frame type 0 carries plain frame data, 1 carries Doppler data with its ROI
							FrameData fd = new FrameData();

							if (m_Packet.FrameType == 0) {
								fd.bdata = m_Packet.FrameData;
								if (GlobalVars.isLive) {

									listener.imagePacketRecievedByte(fd,
											m_Packet.FrameTimeStamp);

								}
							} else if (m_Packet.FrameType == 1) {
								fd.cdata = m_Packet.dopplerData;
								fd.ROI_Start_Scanline = m_Packet.ROI_Start_Scanline;
								fd.ROI_End_Scanline = m_Packet.ROI_End_Scanline;
								fd.ROI_Start_Depth = m_Packet.ROI_Start_Depth;
								fd.ROI_End_Depth = m_Packet.ROI_End_Depth;
								fd.ROI_Start_X_Pixel = m_Packet.ROI_Start_X_Pixel;
								fd.ROI_Start_Y_Pixel = m_Packet.ROI_Start_Y_Pixel;
								fd.ROI_End_X_Pixel = m_Packet.ROI_End_X_Pixel;
								fd.ROI_End_Y_Pixel = m_Packet.ROI_End_Y_Pixel;
								fd.ImageWidth = m_Packet.ImageWidth;
								fd.ImageHeight = m_Packet.ImageHeight;
								fd.FrameDataSize = m_Packet.FrameDataSize;
								fd.SteerAngle = m_Packet.SteerAngle;
								if (GlobalVars.isLive) {
									listener.imagePacketRecievedByte(fd,
											m_Packet.FrameTimeStamp);
								}
							}

						}
					} else {
						continue;
					}
				}

				// Pause between polls: 33 ms in live mode, 200 ms otherwise. The continue
				// statements above skip it, so the next header is tried without delay.
				if(GlobalVars.isLive){
                    Thread.sleep(33);
                }else{
                    Thread.sleep(200);
                }
			}

			reader.close();

			socket.close();
		} catch (Exception e) {
			Log.e("ERROR", "Thread Exception 1");
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (socket != null)
					socket.close();
				Log.i("ERROR", "Scan Thread Socket Close!!  FINALLY");

			} catch (IOException e) {
				e.printStackTrace();
				Log.e("ERROR", "Thread IOException 2");
			}
		}
		// Cleared after closing so that isConnected(), getStatus() and getAvailable() report no
		// connection once the thread ends.
		reader = null;
		socket = null;
		Log.i("ERROR", "Scan Thread END");
		if (handler != null) {
			// 1: scan thread finished
			handler.sendEmptyMessage(1);

		}
	}
	
	public void ClearBuffer(){
	}
	
	/**
	 * Returns the bytes buffered in the stream, or 0 when no reader is open or available() throws.
	 */
	public long getAvailable(){
		long avail = 0;
		if(reader!=null){
			try {
				avail = reader.available();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return avail;
	}

	/**
	 * Clears handler before raising the flag, so a stop made this way suppresses message 1 at
	 * thread end.
	 */
	public void stopListening() {
		handler = null;
		stopListening = true;
	}

	/**
	 * Only resets the flag; it cannot restart the loop once run() has returned.
	 */
	public void startListening() {
		stopListening = false;
	}

	public static long fcnt = 0;
	public static long procsum = 0;
	public static int tcnt = 0;
	public static short sqcnt = 0;

	public void setFreeze(boolean type) {
		isTimeReset = type;
	}

	public void setReset(boolean type) {
		isTimeReset = type;
	}

	public void setServerDetails(HermioneDroidSettings mSettings) {
		this.mSettings = mSettings;
	}

	

}
