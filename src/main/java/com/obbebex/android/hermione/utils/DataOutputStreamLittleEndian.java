/*
 * Wraps a big-endian DataOutputStream so that ints, longs and shorts go out in little-endian
 * order. Scalar writes pass the value through ByteOrder.reverse before the wrapped stream writes
 * it.
 */
package com.obbebex.android.hermione.utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

class DataOutputStreamLittleEndian {
	
	private DataOutputStream systemStream;
	
	public DataOutputStreamLittleEndian(DataOutputStream systemStream) {
		this.systemStream = systemStream;
	}
	
	public void close() throws IOException {
		this.systemStream.close();
	}
	
	public void write(byte[] input) throws IOException {
		this.systemStream.write(input);
	}
	
	/**
	 * Writes four bytes per element, so {1} becomes 01 00 00 00, and an empty array writes
	 * nothing.
	 */
	public void write(int[] input) throws IOException {
		// ByteBuffer is big-endian by default, so it is set to little-endian to match
		// writeInt.
		ByteBuffer buffer = ByteBuffer.allocate(input.length * 4);
		buffer.order(java.nio.ByteOrder.LITTLE_ENDIAN);
		IntBuffer intBuffer = buffer.asIntBuffer();
		intBuffer.put(input);
		
		write(buffer.array());
	}
	
	public void writeInt(int input) throws IOException {
		this.systemStream.writeInt(ByteOrder.reverse(input));
	}
	
	public void writeLong(long input) throws IOException {
		this.systemStream.writeLong(ByteOrder.reverse(input));
	}
	
	public void writeShort(short input) throws IOException {
		this.systemStream.writeShort(ByteOrder.reverse(input));
	}
	
	/**
	 * writeBytes keeps only the low byte of each char, with no length prefix: "AB" writes 0x41
	 * 0x42.
	 */
	public void writeString(String input) throws IOException {
		this.systemStream.writeBytes(input);
	}
}
