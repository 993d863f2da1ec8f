/*
 * Receives framed ultrasound data over TCP on its own thread and hands decoded frames to a
 * DataPacketListener. After connecting it tunes the socket, sends handler message 0, drops
 * whatever is already buffered and asks the control socket for the probe type. The main loop reads
 * a 14-byte header, resynchronises on a 6-byte key when the header is misaligned, checks the body
 * size, reads the body and dispatches on packet and frame type. In PW or M mode the latest B-mode
 * image and received audio are held in pwFrameData and attached to the next PW or M-mode frame.
 * Message 1 goes to the handler when the loop ends, unless stopListening has cleared it.
 */
package com.obbebex.android.hermione.socket;

import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;

import com.obbebex.android.hermione.common.GlobalVars;
import com.obbebex.android.hermione.dao.HermioneDroidSettings;
import com.obbebex.android.hermione.socket.packets.DopplerParam;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.socket.packets.Packet;
import com.obbebex.android.hermione.utils.DEFINE;
import com.obbebex.android.hermione.utils.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;

public class ScanDataListenerThread extends Thread
{
	private HermioneDroidSettings mSettings;
	private Socket socket;
	private DataPacketListener listener;
	Handler handler;
	int cnt = 0;
	ExecutorService service ;

	int audioSample = 4000;

	AudioTrack mAudioTrack;
	boolean isTimeReset = true;
	/**
	 * Volatile so the loop sees a stop set from another thread. It is checked between packets
	 * and while a body is being read.
	 */
	private volatile boolean   stopListening = false;

	public ScanDataListenerThread(HermioneDroidSettings settings, DataPacketListener listener, Handler handler) {


		this.mSettings = settings;
		this.listener = listener;
		this.handler = handler;


	}

	public void setHandler(DataPacketListener listener, Handler handler) {
		this.listener = listener;
		this.handler = handler;
	}

	/**
	 * Socket.isConnected stays true after a socket has been closed, so this reports whether a
	 * connection was ever made while the field is set.
	 */
	public boolean isConnected() {
		if (this.socket != null) {
			return this.socket.isConnected();
		}

		return false;
	}

	@Override
	@RequiresApi(api = Build.VERSION_CODES.N)
	public void run() {
		super.run();

		Log.i("TimeCheck", "Scan Thread Start");

		processSocketData6();

		Log.e("TimeCheck", "Scan Thread End");
	}

	public boolean getStatus() {
		if (socket != null) {
			return socket.isConnected();
		}

		return false;
	}

	InetAddress serverAddr;
	BufferedInputStream reader ;
	/**
	 * Holds the latest B-mode image and any accumulated audio while PW or M mode is on; PW and
	 * M-mode packets take these over and then reset it to an empty FrameData.
	 */
	FrameData pwFrameData;
	PullerThread pThread;
	int bufferSize;
	@RequiresApi(api = Build.VERSION_CODES.N)
	protected void processSocketData6() {
		try {

			// Connection errors are only printed here; if the connect fails, socket stays null,
			// the call below throws a NullPointerException and the outer catch ends the thread.
			try
			{
				serverAddr = InetAddress.getByName(mSettings.getmDataServerIp());

				socket = new Socket(serverAddr, mSettings.getmDataServerPort());


				// The receive buffer and the stream buffer both hold ten frames.
				socket.setReceiveBufferSize(DEFINE.FRAME_LENGTH*10);
				socket.setTcpNoDelay(true);
				// Reads block for at most one second, and isEndOfStream depends on this to return.
				socket.setSoTimeout(1000);
				// 0x10 is the IP low-delay type-of-service bit.
				socket.setTrafficClass(0x10);




				reader = new BufferedInputStream(socket.getInputStream(), DEFINE.FRAME_LENGTH*10);


			}
			catch(IOException e)
			{
				e.printStackTrace();
			}


			boolean connectState = socket.isConnected();
			Log.i("TimeCheck","Scan Thread Connect :" + socket.isConnected());
			if ( (connectState == true) && (handler != null) ) {
				handler.sendEmptyMessage(0);
			}



			long st = System.currentTimeMillis();
			// These counters are static, so starting a new listener resets them for every
			// instance.
			fcnt = tcnt = 0;
			procsum = 0;

			// 처음 버퍼를 비운다.
			int clearSize = reader.available();
			Log.e("PacketRecv", "clearSize:" + clearSize);

			// Discards the bytes already queued at start-up so parsing begins on fresh data; with
			// nothing buffered this reads zero bytes.
			byte[] clearbuf = new byte[ clearSize ];
			reader.read(clearbuf);

			// PROBE TYPE 받아온다.
			if ( GlobalVars.controlSocket != null)
			{
				Packet ppt = new Packet();
				ppt.ReadProbeType();
				GlobalVars.controlSocket.SendData(ppt.toByte());
			}

			int STRSIZE = 14;
			byte[] header = null;
			byte[] key  = new byte[] { 'H', 'C', 0, 1, 2, 0 };

			while(stopListening == false)
			{
				// A header is only read once all 14 bytes are buffered; otherwise the else branch
				// waits.
				if (reader.available() >= STRSIZE)
				{
					if (header == null) {
						header = new byte[STRSIZE];
						reader.read(header);
					}

        			boolean strresult = true;
        			for (int i = 0; i < key.length; i++) {
        				if (header[i] != key[i]) {
        					strresult = false;
						}
        			}

        			// When the key is not at offset 0, the 14 bytes are searched for it at offsets
        			// 0 to 8 and the last match is kept.
        			if (strresult == false) {
						Log.e("PacketRecv", " HEADER ERROR");

        				int keyIndex = -1;
						for (int i = 0; i <= header.length - 6; i++) {

							if (header[i] == key[0] && header[i+1] == key[1] && header[i+2] == key[2]
									&& header[i+3] == key[3] && header[i+4] == key[4] &&  header[i+5] == key[5]) {
								keyIndex = i;
							}

						}

						// With no key anywhere in these bytes, they are dropped and the next 14
						// bytes are tried.
						if (keyIndex == -1) {
							header = null;
							continue;
						}

						// Waits, polling every millisecond, until more than 14 bytes are buffered
						// before refilling the header.
						while(reader.available() <= STRSIZE && stopListening == false) {
							sleep(1);
						}
						if (stopListening) {
							break;
						}

						// Shift the header so it starts at the found key, then fill the rest from the stream.
						byte tempArr[] = header.clone();

						// For example, with the key at offset 4, header[4..13] moves to positions
						// 0 to 9, and 4 bytes from the stream fill positions 10 to 13.
						System.arraycopy(header, keyIndex, tempArr, 0, STRSIZE - keyIndex);

						header = new byte[STRSIZE];

						System.arraycopy(tempArr, 0, header, 0, tempArr.length);

						byte temp[] = new byte[STRSIZE-(STRSIZE - keyIndex)];
						reader.read(temp);

						System.arraycopy(temp,0,header,STRSIZE - keyIndex, temp.length);

						// The refilled header must still start with the key, or it is dropped.
						boolean strresult2 = true;
						for (int i = 0; i < key.length; i++) {
							if (header[i] != key[i]) {
								strresult2 = false;
							}
						}

						if (strresult2 == false) {
							header = null;
							continue;
						}


					}
					Packet packet = null;
					try {
						// A header that Packet cannot parse is discarded, and scanning continues
						// with the next bytes.
						packet = new  Packet(header,false,true);
					}
					catch (Exception e) {
						e.printStackTrace();
						header = null;
						continue;
					}

					short ptype = (short)GlobalVars.byteArrayToShortL(packet.getPacketType());
					int bodySize = GlobalVars.byteArrayToIntL(packet.getBodySize());

					// Bodies outside 0 to 265000 bytes are treated as a bad header, and the stream
					// is read as a new header from here.
					if (bodySize < 0 || bodySize > 265000) {
						header = null;
						continue;
					}

					// For example, with bodySize 1000 and 600 bytes available, 600 are read; if
					// 700 are available on the next pass, only the missing 400 are taken.
					ByteBuffer bodybuf = ByteBuffer.allocate(bodySize);
						int readlen = 0;
						// Assembles the body by polling available(). Each pass takes at most what
						// is still missing, so the next packet's bytes stay in the stream.
						// Stream errors and end of stream end the thread; a stop request leaves
						// the loop before the body is complete.
						while(readlen < bodySize && stopListening == false) {
							try {


								int datalen = reader.available();
								// The IOException is caught by the outer catch, which closes the
								// socket and ends the thread.
								if (datalen == 0 && isEndOfStream()) {
									throw new IOException("end of stream");
								}
								if ( (readlen+datalen) > bodySize) {
									datalen = bodySize - readlen;
								}

								byte[] data = new byte[datalen];
								reader.read(data);

								bodybuf.put(data);
								readlen += datalen;


								// The 2 ms pause lets more data arrive between polls; an interrupt
								// is printed and polling continues.
								sleep(2);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
						// Only a stop request leaves the loop early, so an incomplete body ends
						// the thread instead of being parsed.
						if (readlen < bodySize) {
							break;
						}

					packet.ExtractBody(bodybuf.array());

					// Type 0x100 carries one B-mode frame; it goes straight to the listener unless
					// PW or M mode is on, where it replaces pwFrameData and keeps that object's
					// audio.
					if (ptype == 0x100 && packet.isErrorPacket == false) { // packet = SINGLE FRAME
/////////////////////////////////////////////////////////////////////////////////////////////////////////////
//  B-Mode Single Frame
/////////////////////////////////////////////////////////////////////////////////////////////////////////////
					 	FrameData singleData = new FrameData();
					 	singleData.bdata = packet.FrameData;
						singleData.Scanlines = packet.Scanlines;
						singleData.Samples = packet.Samples;
						singleData.ProbeType = GlobalVars.probetype;
						singleData.PresetName = GlobalVars.lastPresetName;
						singleData.FreqIdx = (GlobalVars.freqIdx);
						singleData.FrameNum = packet.FrameNum;
						singleData.timestamp = packet.FrameTimeStamp;

						if(GlobalVars.isLive == true) {

							if(singleData.bdata != null){

								if(GlobalVars.isPWmode == false && GlobalVars.isMmode == false){

									listener.imagePacketRecievedByte(singleData, packet.FrameTimeStamp);

								}else{
									if (pwFrameData != null) {
										if (pwFrameData.pwsound != null) {
											singleData.pwsound = pwFrameData.pwsound;
											singleData.pwSoundSample = pwFrameData.pwSoundSample;
										}
									}
									pwFrameData = singleData;
								}
							}

						}

					} else if (ptype >= 0x102 && packet.isErrorPacket == false) {


/////////////////////////////////////////////////////////////////////////////////////////////////////////////
//  B-Mode, Continuous Doppler, PW-Mode, Audio, one packet이 끝나면 handler에 class data를 넘김.
/////////////////////////////////////////////////////////////////////////////////////////////////////////////
 						FrameData streamData = new FrameData();

						// B-MODE
						if (packet.FrameType == 0) {

							streamData.bdata = packet.FrameData;
							streamData.Scanlines = packet.Scanlines;
							streamData.Samples = packet.Samples;

							streamData.ProbeType = GlobalVars.probetype;
							streamData.PresetName = GlobalVars.lastPresetName;
							streamData.FreqIdx = GlobalVars.freqIdx;


							streamData.isDopplerMode = GlobalVars.dopplerParam.isDoppler;
							streamData.FrameTimeStamp = packet.FrameTimeStamp;


							if(GlobalVars.isLive == true) {

								if(streamData.bdata != null){

									if(!GlobalVars.isPWmode && !GlobalVars.isMmode){

										listener.imagePacketRecievedByte(streamData, packet.FrameTimeStamp);

									}else{
											if (pwFrameData != null && pwFrameData.pwsound != null) {
												streamData.pwsound = pwFrameData.pwsound;
												streamData.pwSoundSample = pwFrameData.pwSoundSample;
											}
										pwFrameData = streamData;
									}
								}
							}
						}
						// CONTINUOUS
						else if (packet.FrameType == 1) {
							// Colour frames are dropped unless Doppler is on; the current global
							// Doppler settings are copied into a new DopplerParam for this frame.
							if(GlobalVars.dopplerParam.isDoppler == true){

								streamData.cdata = packet.dopplerData;
								streamData.dataUnit = packet.dataUnit;

								streamData.ROI_Start_Scanline = packet.ROI_Start_Scanline;
								streamData.ROI_End_Scanline = packet.ROI_End_Scanline;
								streamData.ROI_Start_Depth = packet.ROI_Start_Depth;
								streamData.ROI_End_Depth =  packet.ROI_End_Depth;

								streamData.ROI_Start_X_Pixel = packet.ROI_Start_X_Pixel;
								streamData.ROI_Start_Y_Pixel = packet.ROI_Start_Y_Pixel;
								streamData.ROI_End_X_Pixel = packet.ROI_End_X_Pixel;
								streamData.ROI_End_Y_Pixel =  packet.ROI_End_Y_Pixel;

								streamData.ImageWidth = packet.ImageWidth;
								streamData.ImageHeight = packet.ImageHeight;
								streamData.FrameDataSize = packet.FrameDataSize;

								streamData.ProbeType = GlobalVars.probetype;
								streamData.PresetName = GlobalVars.lastPresetName;
								streamData.FreqIdx = GlobalVars.freqIdx;

								streamData.cgain = GlobalVars.dopplerParam.cgain;

								streamData.dopplerParam = new DopplerParam();
								streamData.dopplerParam.cgain =GlobalVars.dopplerParam.cgain;
								streamData.dopplerParam.app_b_threashold =GlobalVars.dopplerParam.app_b_threashold;
								streamData.dopplerParam.c_mode_threashold =GlobalVars.dopplerParam.c_mode_threashold;
								streamData.dopplerParam.c_mode_prf =GlobalVars.dopplerParam.c_mode_prf;
								streamData.dopplerParam.roi_size =GlobalVars.dopplerParam.roi_size;
								streamData.dopplerParam.steer_degree =GlobalVars.dopplerParam.steer_degree;
								streamData.dopplerParam.seek_c_mode_prf =GlobalVars.dopplerParam.seek_c_mode_prf;

								streamData.isDopplerMode =GlobalVars.dopplerParam.isDoppler;
								streamData.dopplerParam.dopplerInvert =GlobalVars.dopplerParam.dopplerInvert;

								if(GlobalVars.isLive == true) {

									if(streamData.cdata != null){

										listener.imagePacketRecievedByte(streamData, packet.FrameTimeStamp);

									}
								}

							}

						}
						// PW
						else if (packet.FrameType == 2) {
							if(GlobalVars.isPWmode == true){

								streamData.pwdata = packet.pwData;

								streamData.FrameTimeStamp = 20;
								// fcnt is a static counter shared by PW and M-mode frames.
								streamData.fcnt = fcnt++;


								// A stored image is moved to this PW frame along with any stored
								// audio; with no image, stored audio alone is moved. In either
								// case pwFrameData is reset so nothing is delivered twice.
								if(pwFrameData != null){
									if (pwFrameData.bdata != null) {

										streamData.bdata = pwFrameData.bdata;
										streamData.Scanlines = pwFrameData.Scanlines;
										streamData.Samples = pwFrameData.Samples;

										streamData.ProbeType = pwFrameData.ProbeType;
										streamData.PresetName = pwFrameData.PresetName;
										streamData.FreqIdx = pwFrameData.FreqIdx;

										streamData.isDopplerMode = pwFrameData.isDopplerMode;
										streamData.FrameTimeStamp = pwFrameData.FrameTimeStamp;

										if (pwFrameData.pwsound != null) {
											streamData.pwsound = pwFrameData.pwsound;
											streamData.pwSoundSample = pwFrameData.pwSoundSample;
										}

										pwFrameData = new FrameData();
									}else if (pwFrameData != null) {
										if (pwFrameData.pwsound != null) {
											streamData.pwsound = pwFrameData.pwsound;
											streamData.pwSoundSample = pwFrameData.pwSoundSample;

											pwFrameData = new FrameData();
										}
									}
								}


								// The timestamp is replaced by the local receive time; the
								// packet's own timestamp still goes to the listener as the second
								// argument.
								streamData.now = System.currentTimeMillis();
								streamData.FrameTimeStamp = streamData.now;


								if(GlobalVars.isLive == true) {

									if(streamData.pwdata != null){

										listener.pwPacketRecievedByte(streamData, packet.FrameTimeStamp);

									}
								}

							}
						}
						// AUDIO
						else if (packet.FrameType == 3) {
							// Audio is not sent to the listener here; it is saved in pwFrameData
							// until the next PW frame picks it up.
							if(GlobalVars.isPWmode == true){
								streamData.pwsound = packet.pwSound;
								streamData.pwSoundSample = packet.pwSoundSample;


								if(GlobalVars.isLive == true) {

									if(streamData.pwsound != null){

										if( (GlobalVars.isPWmode == true) || (GlobalVars.isMmode == true)){

											if (pwFrameData != null) {
												if (pwFrameData.pwsound != null) {
													// Appends the new samples to the stored audio: 400
													// stored bytes plus 200 new ones give a 600-byte
													// array, and the sample rate is taken from the
													// newest packet.
													byte[] temp = pwFrameData.pwsound.clone();

													pwFrameData.pwsound = new byte[temp.length + streamData.pwsound.length];
													pwFrameData.pwSoundSample = streamData.pwSoundSample;
													System.arraycopy(temp, 0, pwFrameData.pwsound, 0, temp.length);
													System.arraycopy(streamData.pwsound, 0, pwFrameData.pwsound, temp.length, streamData.pwsound.length);
												} else {
													// With no stored audio, this packet replaces
													// pwFrameData, including any image stored there
													// without audio.
													pwFrameData = streamData;
												}
											} else {
												pwFrameData = streamData;
											}


										}

									}
								}
							}
						}
						// M-Mode
						else if (packet.FrameType == 4) {
							// M-mode takes over only a stored image, not stored audio, and resets
							// pwFrameData only when it held an image.
							if(GlobalVars.isMmode == true){

								streamData.mdata = packet.mData;
								streamData.m_Scan_Line = packet.m_Scan_Line;
								streamData.m_Continuous_Count =	packet.m_Continuous_Count;
								streamData.m_Sample_Num  = packet.m_Sample_Num;
								streamData.m_Line_Num = packet.m_Line_Num;
								streamData.m_interval = packet.m_interval;
								streamData.m_Packet_Timestamp = packet.m_Packet_Timestamp ;
								streamData.m_Packet_DataSize = packet.m_Packet_DataSize;

								streamData.FrameTimeStamp = 20;
								streamData.fcnt = fcnt++;

								if(pwFrameData != null){
									if (pwFrameData.bdata != null) {

										streamData.bdata = pwFrameData.bdata;
										streamData.Scanlines = pwFrameData.Scanlines;
										streamData.Samples = pwFrameData.Samples;

										streamData.ProbeType = pwFrameData.ProbeType;
										streamData.PresetName = pwFrameData.PresetName;
										streamData.FreqIdx = pwFrameData.FreqIdx;

										streamData.isDopplerMode = pwFrameData.isDopplerMode;
										streamData.FrameTimeStamp = pwFrameData.FrameTimeStamp;

										pwFrameData = new FrameData();
									}
								}


								streamData.now = System.currentTimeMillis();
								streamData.FrameTimeStamp = streamData.now;


								if(GlobalVars.isLive == true) {

									if(streamData.mdata != null){

										listener.pwPacketRecievedByte(streamData, packet.FrameTimeStamp);

									}
								}
							}

						}

					}

					// Clearing the header makes the next pass read a fresh one; the pause is 1 ms
					// while live and 50 ms otherwise.
					header = null;
					if (GlobalVars.isLive == true) {
						Thread.sleep(1);
					}
					else {
						Thread.sleep(50);
					}

				} else {
                    				header = null;
                    				// isEndOfStream blocks for up to the one-second socket
                    				// timeout, and it is checked only when nothing is buffered.
                    				if (reader.available() == 0 && isEndOfStream()) {
                    					break;
                    				}
                    				if (GlobalVars.isLive == true) {
                    					Thread.sleep(1);
                    				}
                    				else {
                    					Thread.sleep(50);
                    				}

				}

			}

			reader.close();
			socket.close();

			if (mAudioTrack != null) {
				mAudioTrack.stop();
				mAudioTrack.release();
				mAudioTrack = null;
			}
		} catch(Exception e) {
			Log.e("ERROR", "Thread Exception 1");
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) reader.close();
				if (socket != null) socket.close();

				Log.i("ERROR","Scan Thread Socket Close!!  FINALLY");

			} catch (IOException e) {
				e.printStackTrace();
				Log.e("ERROR", "Thread IOException 2");
			}

		}

		reader = null;

		socket = null;

		Log.i("ERROR","Scan Thread END");

		// Reads handler once, so stopListening setting it to null from another thread cannot take
		// effect between the check and the call.
		Handler endHandler = handler;
		if (endHandler != null) {
			endHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Upsamples by linear interpolation: the ratio is 2 for 3000, otherwise the integer result of
	 * 4000 / frequency (1000 gives 4, 1500 gives 2). For example, input [0, 4] with frequency 2000
	 * gives [0, 2, 0, 0], because the last ratio entries are never filled. A frequency of 0 throws
	 * ArithmeticException, and one above 4000 gives an empty array.
	 */
	float[] resample(float[] input, int ninput, int frequency) {

		float[] output;

		// Upsamples by linear interpolation between neighbouring samples.
		float ratio = (frequency == 3000) ? 2f : (4000 / frequency);

		output = new float[input.length * (int)ratio];

		for(int i=0 ; i<ninput-1 ; i++) {
			for(int j=0 ; j<ratio ; j++) {
				output[(int)(i*ratio)+j] = (input[i]*(ratio-j)/ratio)+(input[i+1]*j/ratio);
			}
		}

		return output;
	}


	int ccnt = 0;
       public static long fcnt = 0;
    public static int tcnt = 0;
    public static short sqcnt = 0;

    byte[] key  = new byte[] { 'H', 'C', 0, 1, 2, 0 };
    long recvTime = 0;
    public static long procsum = 0;
    long curr_rectime = 0;
	/**
	 * Peeks one byte: -1 means the peer closed the stream; otherwise reset returns the byte to the
	 * stream. A timeout means the socket is still open but no data came within one second, so it
	 * returns false.
	 */
	private boolean isEndOfStream() throws IOException {
		reader.mark(1);
		try {
			if (reader.read() == -1) {
				return true;
			}
			reader.reset();
		} catch (SocketTimeoutException e) {
			// No data arrived within the timeout.
		}
		return false;
	}

	/**
	 * Returns 0 when there is no reader or available() fails.
	 */
	public long getAvailable() {
		long num = 0;

		if (reader != null) {
			try {
				num = reader.available();
			}
			catch (Exception e) {
				e.printStackTrace();
				num = 0;
			}
		}
		else {
			num = 0;
		}

		return (num);
	}

	/**
	 * The handler is cleared before the flag is set, so a requested stop sends no end message.
	 */
	public void stopListening(){
		this.handler = null;
		this.stopListening = true;
	}
	
	public void startListening(){
		this.stopListening = false;
	}

	public void ClearBuffer(){
	}

	public void setFreeze(boolean freeze){
		isTimeReset = freeze;
	}

	public void setReset(boolean freeze){
		isTimeReset = freeze;
	}

	
	public void setServerDetails(HermioneDroidSettings settings){
		mSettings = settings;
	}

}
