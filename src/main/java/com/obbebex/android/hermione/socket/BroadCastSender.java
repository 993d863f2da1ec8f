/*
 * Runs one UDP thread on port 5050 that either broadcasts a byte buffer or reassembles one,
 * depending on GlobalVars.isClient. On the sending side, a buffer handed to SendData is split into
 * 4096-byte chunks, each sent with a 15-byte header; the last chunk is marked type 1. On the
 * receiving side, chunk payloads are copied into a 128 KiB buffer by sequence number, and the
 * final packet's parameters update GlobalVars. After every 32 counted packets the buffer is passed
 * to the DataPacketListener. setClose ends the loop, after which the pipes and socket are closed.
 */
package com.obbebex.android.hermione.socket;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.obbebex.android.hermione.common.GlobalVars;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.utils.Log;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * 패킷데이터 Broadcast전송쓰레드
 */
public class BroadCastSender extends Thread
{
	InetAddress BroadAddr;
	Context ctx;

	DatagramSocket broadSocket;

	PipedInputStream pin;
	PipedOutputStream pout;

	/**
	 * Set from another thread by setClose and volatile so run sees it; the receiving loop checks
	 * it only between datagrams, since receive blocks until one arrives.
	 */
	volatile boolean isClose=false;

	private DataPacketListener imagePacketListener;
	/**
	 * Single pending outgoing buffer: run clears it to null after each send, so a buffer replaced
	 * before run picks it up is never sent.
	 */
	byte[] sendData;
	ArrayDeque<byte[]> datadeq = new ArrayDeque<byte[]>();

	int [] tgc = new int[4];
	ByteBuffer buff;
	public BroadCastSender(Context ctx, DataPacketListener imagelistener)
	{
		this.ctx = ctx;
		imagePacketListener = imagelistener;
	}

	/**
	 * Has an effect only when GlobalVars.isClient is false; the receiving loop never reads
	 * sendData.
	 */
	public void SendData(byte[] data)
	{
		sendData = data;
	}

	public void setClose()
	{
		isClose=true;
	}

	@Override
	public void run()
	{
		super.run();
		try
		{
			BroadAddr = InetAddress.getByName("192.168.10.255");
			// Both sides bind the same port, but only the sending side enables broadcast and
			// enlarges the send buffer.
			broadSocket = new DatagramSocket(5050);
			if(!GlobalVars.isClient) {
				broadSocket.setBroadcast(true);
				broadSocket.setSendBufferSize(65536);
			}
			broadSocket.setReceiveBufferSize(65536);
			pin = new PipedInputStream(131072);
			pout = new PipedOutputStream(pin);

			int seq = 0;
			// One full datagram: the 15-byte header plus a 4096-byte chunk.
			byte[] packet = new byte[4111];
			// 131072 = 32 × 4096, so sequence numbers 0 to 31 each map to one slot; the same array
			// is reused for every frame.
			byte[] recvord = new byte[131072];
			byte[] sendord = null;
			ByteBuffer buff = ByteBuffer.allocate(4111);

			DatagramPacket pack = new DatagramPacket(packet, packet.length, BroadAddr, 5050);

			pack.setAddress(BroadAddr);
			pack.setPort(5050);

			byte[] readbuff = new byte[4096];
			ByteBuffer sendMsg;
			short packnum = 0;
			int remain = 0;
			long mtimer = System.currentTimeMillis();

			WifiManager manager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);

			if(manager != null)
			{
				WifiManager.MulticastLock lock = manager.createMulticastLock("BroadCastSender");

				// Held only on the receiving side, so that the Wi-Fi stack passes incoming
				// broadcast datagrams up to this socket.
				if(GlobalVars.isClient) {
					lock.acquire();
				}

				mtimer = System.currentTimeMillis();
				int recvcnt = 0;
				while(!isClose)
				{
					if(!GlobalVars.isClient) {
						// Read once into a local so the whole pass works on one buffer even if
						// SendData replaces the field meanwhile.
						byte[] pending = sendData;
						if (pending != null) {
							long startTime = System.currentTimeMillis();
							try {
								sendMsg = ByteBuffer.wrap(pending);
								// Example: 10000 bytes go out as full chunks seq 0 and 1 (8192
								// bytes), then a type-1 packet seq 2 with the last 1808; exactly
								// 8192 bytes gives one full chunk and a type-1 packet carrying
								// 4096.
								remain = sendMsg.remaining();

								Log.e("PacketRecv", "remain: " +remain);
								seq = 0;
								// rewind sets the position to 0 without clearing, so each header
								// overwrites the previous packet's bytes in place.
								buff.rewind();
								// 헤더: "HeaL"(4) + 타입(1) + 순번(2) + 시간(8), 이후 4096 바이트 데이터
								while (remain > 4096) {
									buff.order(ByteOrder.BIG_ENDIAN);
									buff.put("HeaL".getBytes());
									buff.put((byte) 0);
									buff.putShort((short) seq);
									mtimer = System.currentTimeMillis();
									buff.putLong(mtimer);
									// Takes exactly 4096 bytes, which the loop condition
									// guarantees are present.
									sendMsg.get(readbuff);
									buff.put(readbuff);
									pack.setData(buff.array());
									pack.setLength(4111);
									broadSocket.send(pack);
									buff.rewind();
									seq++;
									// After 32767 seq wraps to -32768, which the receiver rejects
									// as negative.
									seq = (short) seq;
									remain = sendMsg.remaining();
								}
								remain = sendMsg.remaining();
								Log.e("PacketRecv", "seq: " + seq +"  remain:" +remain);
								buff.order(ByteOrder.BIG_ENDIAN);
								buff.put("HeaL".getBytes());
								buff.put((byte) 1);
								buff.putShort((short) seq);
								buff.putLong(System.currentTimeMillis());
								// For an empty input remain is 0, so a type-1, seq-0 header
								// followed only by zero padding is sent.
								byte[] readbuff1 = new byte[remain];
								sendMsg.get(readbuff1);
								byte[] tmp = new byte[4111];
								// 마지막 패킷은 앞의 15 바이트 헤더만 복사한 뒤 남은 데이터를 붙인다
								sendord = Arrays.copyOfRange(buff.array(), 0, 15);
								System.arraycopy(sendord, 0, tmp, 0, sendord.length);
								System.arraycopy(readbuff1, 0, tmp, sendord.length	, readbuff1.length);
								pack.setData(tmp);
								// remain is at most 4096, so 15 + remain always fits. The packet is
								// always sent at 4111 bytes with zero padding after the data.
								pack.setLength(tmp.length);
								broadSocket.send(pack);
								buff.rewind();
								Log.e("PacketRecv","send Time: " +(System.currentTimeMillis() - startTime));
							} catch (Exception e)
							{
								e.printStackTrace();
							}
							// Cleared even when a send threw, so a failed buffer is dropped, not
							// retried.
							sendData = null;
							mtimer = startTime;
						}
					}
					else // HostClient_Packet
					{
						try {
							broadSocket.receive(pack);
							Log.e("PacketRecv","recv Time: " +(System.currentTimeMillis() - mtimer));
							mtimer = System.currentTimeMillis();
							ByteBuffer b = ByteBuffer.wrap(pack.getData());
							b.order(ByteOrder.BIG_ENDIAN);
							byte[] packetID = new byte[4];
							b.get(packetID);
							String s = new String(packetID);
							// Datagrams without the tag are logged yet still count toward the
							// 32-packet delivery below.
							if ("HeaL".equals(s)) {
								int type = b.get();
								if(type == 0)
								{
									// 데이터 패킷타입
									packnum = b.getShort();
									long sentTime = b.getLong();
									Log.e("PacketRecv", "seq: " + packnum + "  time:" + (System.currentTimeMillis() - sentTime));
									// Keeps writes inside recvord: seq 32 would need bytes 131072
									// to 135167. The continue also skips the packet counter.
									if (packnum < 0 || (packnum + 1) * 4096 > recvord.length)
									{
										Log.e("PacketRecv", "seq err: " + packnum);
										continue;
									}
									// Copies the 4096 bytes after the 15-byte header into slot
									// packnum.
									b.get(recvord, packnum * 4096,
											4096);
								}
								else
								{
									// 데이터의 마지막 패킷타입
									packnum = b.getShort();
									long sentTime = b.getLong();
									Log.e("PacketRecv", "seq: " + packnum + "  time:" + (System.currentTimeMillis() - sentTime));
									// The last packet's payload is read as little-endian
									// parameters right after the big-endian header and is not
									// copied into recvord.
									b.order(ByteOrder.LITTLE_ENDIAN);
									float wout = b.getFloat();
									float hout = b.getFloat();
									int fl = (b.getInt());
									int depth = b.getInt();
									int tgc1 = b.getInt();
									int tgc2 = b.getInt();
									int tgc3 = b.getInt();
									int tgc4 = b.getInt();
									int cmap = b.getInt();
									int dr = b.getInt();
									int op = b.getInt();
									try{
										// fl is stored only within 1 to 19 and depth only within 1
										// to 20; dr and the four tgc values are stored unchecked.
										if(fl > 0 && fl < 20) GlobalVars.fl = fl;
										if(depth > 0 && depth <= 20) GlobalVars.depth = depth;
										GlobalVars.dr = dr;
										GlobalVars.tgc[0] = tgc1;
										GlobalVars.tgc[1] = tgc2;
										GlobalVars.tgc[2] = tgc3;
										GlobalVars.tgc[3] = tgc4;
									}
									catch(Exception e)
									{
										e.printStackTrace();
										continue;
									}
								}
							}
							else
							{
								Log.e("PacketRecv", "id err: " + new String(packetID));
							}

							// 32 패킷마다 한 프레임을 전달한다
							recvcnt++;
							// Delivery goes by count, not completeness: the 32nd counted packet
							// triggers it even if some slots were not refreshed. The listener gets
							// recvord itself, which later packets overwrite.
							if(recvcnt > 31)
							{
								try
								{
									FrameData data = new FrameData();
									data.bdata = recvord;
									imagePacketListener.imagePacketRecievedByte(data, 0);
									recvcnt = 0;
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}

				if (pout != null)
				{
					pout.close();
				}
				pout = null;

				if (pin != null)
				{
					pin.close();
				}
				pin = null;

				broadSocket.close();
				if(GlobalVars.isClient) {
					// Released only on the receiving side, matching the conditional acquire.
					lock.release();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
