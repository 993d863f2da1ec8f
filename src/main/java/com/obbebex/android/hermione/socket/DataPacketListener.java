/*
 * Callback contract through which socket threads hand results to a consumer: bitmaps, FrameData
 * payloads, raw byte arrays, exceptions and a depth value; one method returns a byte array.
 */
package com.obbebex.android.hermione.socket;

import android.graphics.Bitmap;

import com.obbebex.android.hermione.socket.packets.FrameData;

public interface DataPacketListener {
	void imagePacketRecieved(Bitmap imgdata);
	void imagePacketRecievedByte(FrameData frameData, int originalOffsetofData);
	void pwPacketRecievedByte(FrameData frameData, long offsetfWrite);
	void RecordDataRecieved(byte[] bdata);
	void RecordDataRecieved(FrameData dscdata);
	byte[] frameAveDataRecieved(byte[] framedata, byte[] ave);
	void exceptionWhileProcessingThePacket(java.lang.Exception e);
	void requestChangeDepth(double depthValue);
}
