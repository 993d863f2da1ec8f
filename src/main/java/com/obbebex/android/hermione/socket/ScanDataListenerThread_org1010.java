/*
 * Connects to the scan data server on the port given by the settings and tells the handler it is
 * connected. It then polls the socket for 14-byte headers, realigns on the two-byte marker when a
 * header is out of place, and reads the body whose size the header gives. Packets of type 256 and
 * 258 become FrameData objects, which go to the DataPacketListener only while GlobalVars.isLive is
 * set. The loop runs until stopListening() sets a volatile flag or the stream ends early. The
 * socket and reader are then closed and nulled, and message 1 is sent if a handler is still set.
 * isConnected, getStatus and getAvailable read that shared socket and reader from other threads.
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

@SuppressWarnings("deprecation")
public class ScanDataListenerThread_org1010 extends Thread {
	
	private HermioneDroidSettings mSettings;
	private Socket socket;
	/**
	 * Volatile so that a stop requested from another thread is seen by the read loop, which checks
	 * it on each pass and while waiting for bytes.
	 */
	private volatile boolean stopListening = false;
    BufferedInputStream reader;
	private DataPacketListener listener;
    Handler handler;

    InetAddress serverAddr;

    ExecutorService service;
	PullerThread pThread;

    int cnt = 0;
    
    boolean isTimeReset = true;

	/**
	 * Only the first two bytes are compared, as the header marker and in the realignment scan.
	 */
	byte[] key = new byte[] { (byte) 0x48, (byte) 0x43, (byte) 0x00, (byte) 0x01, (byte) 0x02, (byte) 0x00 };


	long curr_rectime = 0;

    
	/**
	 * Only stores its collaborators; no connection is made until the thread runs.
	 */
	public ScanDataListenerThread_org1010(HermioneDroidSettings settings, DataPacketListener li, Handler ha) {
		this.mSettings = settings;
		this.listener = li;
        this.handler = ha;

	}
	public void setHandler(DataPacketListener li, Handler ha)
	{
		this.listener = li;
		this.handler = ha;
	}
	/**
	 * Returns false before run() has connected and again after it ends, because the socket is set
	 * back to null at the end of processSocketData6.
	 */
	public boolean isConnected()
	{
		if(socket!=null)
		{
			return socket.isConnected();
		}
		return false;
	}
	@Override
	public void run() {
		super.run();
		Log.i("TimeCheck", "Scan Thread Start");
        processSocketData6();

        Log.e("TimeCheck", "Scan Thread End");
	}
	
	public boolean getStatus(){
		if(socket!=null)
		{
			return socket.isConnected();
		}
		return false;
	}
	
	 /**
	  * Static, so all instances share them; processSocketData6 sets the first three back to zero
	  * each time it starts.
	  */
	 public static long fcnt = 0;
	 public static int tcnt = 0;
	 public static long procsum = 0;
    public static short sqcnt = 0;
	
	 protected void processSocketData6() {
	     try {
         try {
	           	 // If connecting fails, the exception is only printed here, and the next use of
	           	 // socket or reader throws into the outer catch, which still closes what exists
	           	 // and sends message 1.
	           	 serverAddr = InetAddress.getByName("192.168.10.1");
            	 socket = new Socket(serverAddr, mSettings.getmDataServerPort());
                 // The receive buffer holds three frames, the same limit the body-size check below
                 // uses.
                 socket.setReceiveBufferSize(DEFINE.FRAME_LENGTH*3);

                 reader = new BufferedInputStream(socket.getInputStream(),DEFINE.FRAME_LENGTH*3);
			       
	             } catch (IOException ex) {
	                 ex.printStackTrace();
	             }
	        	 Log.i("TimeCheck", "Scan Thread Connect :" + socket.isConnected());
	             // Message 0 tells the handler the data socket is up; message 1 is sent when the
	             // thread ends.
	             if(socket.isConnected()&&handler!=null) {
	            	 handler.sendEmptyMessage(0);
	             }
	                  long time =System.currentTimeMillis();
	        		  	fcnt = 0;
	        		  	tcnt = 0;
	        		  	procsum = 0;
	        		  	
	        		  	
	        		  	// Before any data is read, a probe-type request packet is sent over the
	        		  	// shared control socket, when one exists.
	        		  	if(GlobalVars.controlSocket!=null) {
	                        Packet t = new Packet();					
	                        t.ReadProbeType();
	                        GlobalVars.controlSocket.SendData(t.toByte());
	                    }

	                 while (!stopListening) {
	                	 
	                	 
	                     // Acts only when a full header is already buffered; otherwise the pass
	                     // goes straight to the sleep below.
	                     if (reader.available()>=14) {

	                            byte[] LenBuff = new byte[14];
	                            reader.read(LenBuff);
	                            
	                        	            
	                            if (LenBuff[0] != key[0] || LenBuff[1] != key[1]) {

	                                Log.e("PacketRecv", " HEADER ERROR");
	                                

	                                boolean success = false;
	                                int nPosisionSep = -1;
	                                byte[] rest = null;
	                                // Scans every adjacent pair and keeps the last match. Position
	                                // 0 cannot match because the check above just failed, so
	                                // nPosisionSep is between 1 and 12.
	                                for (int h = 0; h < LenBuff.length -1; h++) {
	                                    if (LenBuff[h] == key[0] && LenBuff[h + 1] == key[1]) {
	                                        success = true; nPosisionSep = h;
	                                    }
	                                }
	                                if (success) {
	                                    while (!stopListening) {
	                                        // 14 - (14 - n) is simply n, so this spins until more
	                                        // than n bytes are buffered, for the n bytes that
	                                        // complete the shifted header.
	                                        if (reader.available() > 14 - (14 - nPosisionSep)) {
	                                            byte[] head = LenBuff;
	                                            LenBuff = new byte[14];
	                                            rest = new byte[14 - (14 - nPosisionSep)];
	                                            reader.read(rest);
	                                            
	                                            
	                                            
	                                            // Rebuilds the header from the marker on. For n = 4,
	                                            // head[6..13] (8 bytes) goes to LenBuff[2..9] and
	                                            // the 4 new bytes go to LenBuff[10..13].
	                                            LenBuff[0] = key[0];
	                                            LenBuff[1] = key[1];
	                                            System.arraycopy(head, nPosisionSep + 2, LenBuff, 2, 12 - nPosisionSep);
	                                            System.arraycopy(rest, 0, LenBuff, 14 - nPosisionSep, rest.length);
	                                            
	                                            
	                                            break;
	                                        }
	                                    }
	                                } else {
	                                    // No marker anywhere in the 14 bytes: drops what is
	                                    // buffered now and restarts the loop, skipping the sleep.
	                                    ClearBuffer();
	                                    continue;

	                                }

	                                

	                            }
 
	                            Packet packet = null;
	                            
	                            try {
	                                // A header that Packet rejects is thrown away and reading goes
	                                // on with the next 14 bytes.
	                                packet = new Packet(LenBuff, false,true);
	                            } catch (Exception ex) {
	                                ex.printStackTrace();
	                                continue;
	                            }

	                            short packetType = GlobalVars.byteArrayToShortL(packet.getPacketType());
								int bodySize = GlobalVars.byteArrayToIntL(packet.getBodySize());
								// A size outside 0 to three frames counts as corrupt, and the
								// buffered bytes are dropped. A size of 0 passes and gives an
								// empty body.
								if (bodySize < 0 || bodySize > DEFINE.FRAME_LENGTH * 3) {
									Log.e("PacketRecv", " BODY SIZE ERROR : " + bodySize);
									ClearBuffer();
									continue;
								}

	                            time =System.currentTimeMillis();


	                            
	                            byte[] bodyBuff = new byte[bodySize];
	                            int bodyRead = 0;
	                            // A single read may return fewer bytes than asked, so it repeats
	                            // until the body is full, the stream ends (-1) or a stop is
	                            // requested.
	                            while (bodyRead < bodySize && !stopListening) {
	                                    int n = reader.read(bodyBuff, bodyRead, bodySize - bodyRead);
	                                    if (n < 0) break;
	                                    bodyRead += n;
	                            }
	                            // A short body means end of stream or a stop, so the outer loop is
	                            // left and the socket is closed.
	                            if (bodyRead < bodySize) break;
	                            packet.ExtractBody(bodyBuff);

	                            // Type 256 carries only plain image data; the body of any type
	                            // other than 256 or 258 is read and then discarded.
	                            if (packetType == 256) {

	                                FrameData frame = new FrameData();
	                                frame.bdata = packet.FrameData;
	                                
	                                if(GlobalVars.isLive)
	                                {
	                                	listener.imagePacketRecievedByte(frame, packet.FrameTimeStamp);
	                                }
	                                
	                            } else if (packetType == 258){

	                                FrameData frame = new FrameData();

	                                // FrameType 0 is passed on like type 256. FrameType 1 also
	                                // carries Doppler data with its ROI bounds, image size and
	                                // steer angle. Any other FrameType sends nothing.
	                                if (packet.FrameType == 0) {
	                                    frame.bdata = packet.FrameData;
	                                    if(GlobalVars.isLive)
	    	                                {
	    	                                	listener.imagePacketRecievedByte(frame, packet.FrameTimeStamp);
	    	                                }
	                                } else if (packet.FrameType == 1) {

	                                    frame.cdata = packet.dopplerData;
	                                    frame.ROI_Start_Scanline = packet.ROI_Start_Scanline;
	                                    frame.ROI_End_Scanline = packet.ROI_End_Scanline;
	                                    frame.ROI_Start_Depth = packet.ROI_Start_Depth;
	                                    frame.ROI_End_Depth = packet.ROI_End_Depth;
	                                    frame.ROI_Start_X_Pixel = packet.ROI_Start_X_Pixel;
	                                    frame.ROI_Start_Y_Pixel = packet.ROI_Start_Y_Pixel;
	                                    frame.ROI_End_X_Pixel = packet.ROI_End_X_Pixel;
	                                    frame.ROI_End_Y_Pixel = packet.ROI_End_Y_Pixel;
	                                    frame.ImageWidth = packet.ImageWidth;
	                                    frame.ImageHeight = packet.ImageHeight;
	                                    frame.FrameDataSize = packet.FrameDataSize;
	                                    frame.SteerAngle = packet.SteerAngle;
	                                    if(GlobalVars.isLive)
	    	                                {
	    	                                	listener.imagePacketRecievedByte(frame, packet.FrameTimeStamp);
	    	                                }

	                                }


	                                

	                            }

	                        }

	                     // The sleep sets the polling rate at about 33 ms while live and 500 ms
	                     // otherwise; the continue paths above skip it.
	                     if(GlobalVars.isLive){
	                     Thread.sleep(33);
	                     }
	                     else
	                     {
	                     	Thread.sleep(500);
	                     } 
	                     }

	                 // Closes on a normal stop; the finally block closes both again, and a second
	                 // close has no further effect.
	                 reader.close();
	                 socket.close();

	                }
	                catch (Exception e){
	                	Log.e("ERROR", "Thread Exception 1");
	                    e.printStackTrace();

	                }
	                finally {
						try {
							if(reader!=null) {
								reader.close();
                            }
							if(socket!=null) {
								socket.close();
                            }
							Log.i("ERROR", "Scan Thread Socket Close!!  FINALLY");
						} catch (IOException e) {
							e.printStackTrace();
                            Log.e("ERROR", "Thread IOException 2");
                        }
	                }
	                // Nulling makes isConnected and getStatus return false and getAvailable return
	                // 0 after the thread ends.
	                reader = null;
	                socket= null;
	                Log.i("ERROR", "Scan Thread END");
	                // No message is sent after stopListening(), because it clears the handler
	                // first.
	                if (handler != null) {
	                    handler.sendEmptyMessage(1);
                    }
	     }

	 /**
	  * Returns the bytes that can be read without blocking, or 0 when there is no reader or the
	  * query throws.
	  */
	 public long getAvailable()
	{
		try {

			if (reader != null) {
				return reader.available();
            }
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return 0;
	}

    /**
     * The handler is cleared before the flag is set, so the end-of-thread message 1 is not sent
     * when the stop was asked for.
     */
    public void stopListening() {
        this.handler = null;
        stopListening = true;
    }




	/**
	 * Only clears the flag; it does not restart a loop that has already ended.
	 */
	public void startListening() {

		stopListening = false;
	}

	/**
	 * setFreeze and setReset write the same field, isTimeReset.
	 */
	public void setFreeze(boolean b) {

		this.isTimeReset = b;
	}

	public void setReset(boolean b) {

		this.isTimeReset = b;
	}


	public void setServerDetails(HermioneDroidSettings mSettings) {
		this.mSettings = mSettings;
	}

	/**
	 * Drops only the bytes buffered at this moment; bytes that arrive later stay in the stream.
	 * Any exception is printed and swallowed.
	 */
	public void ClearBuffer() {
		try {

			Log.e("DelayCheck", " Scan Socket Clearing.... " + reader.available() + "    " + 0);
			int len = reader.available();
			if (len > 0) {
				byte[] clear = new byte[len];

				reader.read(clear);
			}

			Log.e("DelayCheck", " Scan Socket Cleared. " + reader.available());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
