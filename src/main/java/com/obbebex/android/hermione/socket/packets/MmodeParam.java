/*
 * Holds an M-mode command type and four reserved bytes, all zero by default.
 */
package com.obbebex.android.hermione.socket.packets;

public class MmodeParam {

	public short cmd_type;
	public byte reserved_1 = 0;
	public byte reserved_2 = 0;
	public byte reserved_3 = 0;
	public byte reserved_4 = 0;
}
