/*
 * Reads the total packet size, frame number and frame size from fixed offsets 8, 12 and 14 of a
 * packet header.
 */
package com.obbebex.android.hermione.socket.packets;

import com.obbebex.android.hermione.utils.Utils;

import java.util.Arrays;

public class ScanPacketHeader {

	public final byte[] headerSignature = {0x48,0x43,0x0,0x1,0x2,0x0,0x0,0x1,0x6,0x0,0x2,0x0,0x1,0x0,0x0,0x0,0x2,0x0};
	public int totalPacketSize;
	public short frameNumber;
	public int frameSize;
	
	// Fields are parsed only from an 18-byte header; each value is byte-reversed before conversion
	public ScanPacketHeader(byte[] header)
	{
		// Any other length, including an empty header, leaves all three fields at zero, and a null
		// header throws.
		if(header.length==18)
		{
			totalPacketSize=Utils.byteArrayToInt(Utils.reverse(Arrays.copyOfRange(header, 8, 12)));
			frameNumber=Utils.byteArrayToShort(Utils.reverse(Arrays.copyOfRange(header, 12, 14)));
			frameSize=Utils.byteArrayToInt(Utils.reverse(Arrays.copyOfRange(header, 14, 18)));
		}
	}
	
	
}
