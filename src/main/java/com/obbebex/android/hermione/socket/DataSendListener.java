package com.obbebex.android.hermione.socket;

/**
 * Receives the data that a send task is to pass on, and the errors met while doing so.
 */
public interface DataSendListener {
	void SendData(byte[] data, long currtime);
	void exceptionWhileProcessingThePacket(Exception e);
}
