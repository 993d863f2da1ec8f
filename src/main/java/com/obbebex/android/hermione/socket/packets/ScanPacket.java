/*
 * Keeps its own copy of a packet body. Of the header fields, only body size and checksum have
 * accessors, and setBody stores the caller's array as is.
 */
package com.obbebex.android.hermione.socket.packets;

import java.util.Arrays;

public class ScanPacket {

	byte[] ProtocolVersion;
	byte[] Identifier;
	byte[] TartgetId;
	byte[] BodySize;
	byte[] PacketType;
	byte[] Checksum;
	byte[] Body;
	
	public ScanPacket(byte[] body)
	{
		// A null body throws here.
		Body=Arrays.copyOfRange(body, 0, body.length);
		
	}
	
	public byte[] getBodySize(){
		return BodySize;
	}
	
	public void setBodySize(byte[] bodysize){
		BodySize=bodysize;
	}
	
	
	public byte[] getBody(){
		return Body;
	}
	
	public void setBody(byte[] body){
		Body=body;
	}
	
	public byte[] getChecksum(){
		return Checksum;
	}
	
	public void setChecksum(byte[] checksum){
		Checksum=checksum;
	}
	
	
	
}
