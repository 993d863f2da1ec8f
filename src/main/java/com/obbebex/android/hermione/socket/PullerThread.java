/*
 * Counts frames for an FPS display. Producers call addData, which queues a byte array under a lock
 * and sets the sampling interval. run checks the queue once per interval: if anything arrived
 * since the last tick, it counts one frame and TimeCheck5.DisplayFPS shows the running count. The
 * queue is then emptied, so several arrivals in one interval count once. StopThread(true) ends the
 * loop.
 */
package com.obbebex.android.hermione.socket;

import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.utils.TimeCheck5;

import java.util.ArrayDeque;
import java.util.concurrent.CopyOnWriteArrayList;

public class PullerThread extends Thread
{

	private DataPacketListener listener;

	CopyOnWriteArrayList<byte[]> buffer1;
	volatile boolean isStop = false;
	long ave = 0;
	long currtime;
	ArrayDeque<byte[]> buffer = new ArrayDeque<byte[]>();

	long wait;
	public PullerThread(DataPacketListener listener)
	{
		this.listener = listener;
		Log.e("TimeCheck", "Puller Created");
	}

	@Override
	public void run()
	{
		super.run();
		Log.e("TimeCheck", "Puller Start");
		long fps = 0;
		currtime = System.currentTimeMillis();
		long oneseccurr = System.currentTimeMillis();
		while (!isStop)
		{
			// wait 간격마다 버퍼에 데이터가 있으면 FPS 카운트
			if (System.currentTimeMillis() - currtime > wait)
			{
				boolean hasData;
				synchronized (buffer)
				{
					hasData = buffer.poll() != null;
					buffer.clear();
				}
				if (hasData)
				{
					fps++;
					TimeCheck5.DisplayFPS(1,fps);
				}
				
				currtime = System.currentTimeMillis();
			}
		}
	}

	public void addData(byte[] data , long wait)
	{
		this.wait = wait;
		synchronized (buffer)
		{
			buffer.add(data);
		}

		// Intervals above 150 ms or below 15 ms are logged and replaced by 50 ms; for example, a
		// wait of 200 gives ticks every 50 ms.
		if(this.wait > 150)
		{
			Log.e("DelayCheck","wait > 150ms : "+this.wait);
			this.wait = 50;
		}
		else if(this.wait < 15)
		{
			Log.e("DelayCheck","wait < 15ms : "+this.wait);
			this.wait = 50;
		}
	}

	public void StopThread(boolean stop)
	{
		isStop = stop;
	}
}
