package com.obbebex.android.hermione.socket;

/**
 * Callback through which the control socket reports an error while sending a command.
 */
public interface ControlPacketListener {
	void exceptionWhileSendingCommand(java.lang.Exception e);
}
