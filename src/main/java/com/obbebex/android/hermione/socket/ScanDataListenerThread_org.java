/*
 * Connects a TCP socket to a fixed host on the configured data port. On its own thread, it reads
 * 14-byte headers, each followed by a body of the size that header gives. Only the first two key
 * bytes are checked. A misaligned header is realigned on the last matching pair, or all buffered
 * input is drained when no pair is found. Parsed frames reach the DataPacketListener only while
 * GlobalVars.isLive is set. The handler gets message 0 after connecting and message 1 at the end,
 * unless stopListening() cleared it first.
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

public class ScanDataListenerThread_org extends Thread {

	private Socket socket;
	/**
	 * Volatile because stopListening() runs on another thread while the receive loop and the body
	 * wait both read it.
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

	byte[] key = { 'H', 'C', 0x00, 0x01, 0x02, 0x00 };

	long curr_rectime = 0;

	Handler handler;

	public ScanDataListenerThread_org(HermioneDroidSettings mSettings,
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
				// If the lookup or connect throws, socket stays null, so the isConnected() call
				// below throws into the outer catch. The thread then ends through finally and
				// still sends message 1 when a handler is set.
				socket = new Socket(serverAddr, mSettings.getmDataServerPort());

				// Both buffers are sized to three times DEFINE.FRAME_LENGTH.
				socket.setReceiveBufferSize(DEFINE.FRAME_LENGTH * 3);

				reader = new BufferedInputStream(socket.getInputStream(),
						DEFINE.FRAME_LENGTH * 3);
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
			// Static counters, so this reset affects every instance.
			fcnt = 0;
			tcnt = 0;
			procsum = 0;

			if (GlobalVars.controlSocket != null) {
				Packet p = new Packet();
				p.ReadProbeType();
				GlobalVars.controlSocket.SendData(p.toByte());
			}

			while (!stopListening) {
				// Requires strictly more than 14 buffered bytes before a header is read.
				if (reader.available() > 14) {
					byte[] b = new byte[14];
					reader.read(b);

					// only the first two key bytes are checked here
					if (b[0] != key[0] || b[1] != key[1]) {
						Log.e("PacketRecv", " HEADER ERROR");
						int key_index = -1;
						// Tests offsets 0 to 12 for the two-byte pair. Offset 0 cannot match after
						// the check above failed, so any hit is at 1 or higher, and the last hit
						// wins.
						for (int i = 0; i < b.length - 1; i++) {
							if (b[i] == key[0] && b[i + 1] == key[1]) {
								key_index = i;
							}
						}

						if (key_index != -1) {
							// Spins without sleeping until more than key_index bytes are buffered,
							// then shifts the header left and appends key_index new bytes.
							// Example: pair at offset 3 keeps bytes 3..13 as 0..10 and fills
							// 11..13 from the stream. The result is not rechecked, and Packet
							// parsing decides.
							while (true) {
								if (reader.available() > (b.length - (b.length - key_index))) {
									byte[] tmpbuf = new byte[(b.length - (b.length - key_index))];
									reader.read(tmpbuf);

									byte[] nb = new byte[b.length];
									System.arraycopy(b, key_index, nb, 0,
											b.length - key_index);
									System.arraycopy(tmpbuf, 0, nb, b.length - key_index,
											tmpbuf.length);
									b = nb;
									break;
								}
							}
						}else{
							// No pair in the header: everything buffered right now is discarded
							// before the next attempt.
							ClearBuffer();
							continue;
						}
					}
					Packet m_Packet;
					try {
						// A header that Packet cannot parse is skipped, and the loop reads the
						// next 14 bytes.
						m_Packet = new Packet(b, false, true);
					} catch (Exception e1) {
						e1.printStackTrace();
						continue;
					}

					int bsize;

					// Type and body size are read little-endian; a negative size is logged and the
					// header skipped.
					short packet_type = GlobalVars
							.byteArrayToShortL(m_Packet.getPacketType());
					bsize = GlobalVars.byteArrayToIntL(m_Packet.getBodySize());

					if (bsize < 0) {
						Log.e("PacketRecv", " body size error.");
						continue;
					}

					long stime = System.currentTimeMillis();

					/*
					 * Wait recieve Packet-Body for request Size
					 */
					while (!stopListening) {
						// Waits in 10 ms steps until strictly more than bsize bytes are buffered.
						// There is no timeout; only stopListening ends the wait early.
						if (reader.available() <= bsize) {
							Thread.sleep(10);
						} else {
							break;
						}
					}

					/*
					 * Wait recieve Packet-Body for request Size -- END
					 */
					if (stopListening) {
						break;
					}

					byte[] buffer = new byte[bsize];

					reader.read(buffer);

					m_Packet.ExtractBody(buffer);

						// Type 256 forwards FrameData as a plain frame, and type 258 branches on
						// FrameType. Other types are read and dropped.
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
								if(GlobalVars.isLive){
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
								if(GlobalVars.isLive){
									listener.imagePacketRecievedByte(fd,
											m_Packet.FrameTimeStamp);
								}
							}

						}
				} 

				// Pause between polls: 33 ms in live mode, 500 ms otherwise. A continue above
				// skips it.
				if(GlobalVars.isLive){
					Thread.sleep(33);
				}else{
					Thread.sleep(500);		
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
		reader = null;
		socket = null;
		Log.i("ERROR", "Scan Thread END");
		// Copies the field so that a concurrent stopListening() nulling it cannot land between the
		// null check and the send.
		Handler h = handler;
		if (h != null) {
			// 1: scan thread finished
			h.sendEmptyMessage(1);
			
		}
	}
	
	/**
	 * Reads and discards exactly what available() reports at this moment; bytes arriving later
	 * stay in the stream. Errors, including a null reader, are only printed.
	 */
	public void ClearBuffer(){
		try {
			Log.e("DelayCheck",
					" Scan Socket Clearing.... " + reader.available() + "    0");
			
			int available = reader.available();
			if(available >0){
				byte[] bf__ = new byte[available];
				reader.read(bf__);
			}
			Log.e("DelayCheck", " Scan Socket Cleared. " + reader.available());
		} catch (Exception e) {
			e.printStackTrace();
		}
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
