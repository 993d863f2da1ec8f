/*
 * A TimerTask whose run calls a private method with an empty body.
 */
package com.obbebex.android.hermione.socket;

import java.util.TimerTask;

public class HeartbeatThread extends TimerTask
{

	private void sendHeartBeat()
	{

	}

	@Override
	public void run()
	{
		sendHeartBeat();
	}
}
