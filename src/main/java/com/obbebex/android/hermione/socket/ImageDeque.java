/*
 * Pairs two bitmap queues of capacity 15 with a status code updated as they fill and drain. add
 * enqueues whichever bitmaps are non-null and sets status 3 once the bg queue holds 14 or more.
 * getBg and getData each poll one bitmap and set status 4 when their queue becomes empty. size
 * reports only the bg queue.
 */
package com.obbebex.android.hermione.socket;

import android.graphics.Bitmap;

import com.obbebex.android.hermione.utils.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class ImageDeque
{
	private static final long serialVersionUID = 2635677975460081302L;
	public int id;
	private int status;
	private int cnt=0;

	private BlockingQueue<Bitmap> bg = new ArrayBlockingQueue<Bitmap>(15);
	private BlockingQueue<Bitmap> data = new ArrayBlockingQueue<Bitmap>(15);

	public ImageDeque()
	{
		status = 0;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void clear()
	{
		this.bg.clear();
		this.data.clear();
	}

	/**
	 * ArrayBlockingQueue.add throws IllegalStateException when a queue already holds 15, so the
	 * queues must be drained before a 16th add.
	 */
	public void add(Bitmap bg, Bitmap data)
	{
		if(bg != null)
			this.bg.add(bg);
		if(data != null)
			this.data.add(data);
		if(this.bg.size() >= 14)
		{
			this.status = 3;
			Log.i("TimeCheck","buffer:"+id+" WRITE_DONE");
		}
	}
	
	public Bitmap getBg()
	{
		// poll returns null on an empty queue, and the status still becomes 4.
		Bitmap ret = this.bg.poll();
		
		if(this.bg.size() == 0)
		{
			this.status = 4;
			Log.i("TimeCheck","buffer:"+id+" READ_DONE");
		}
		return ret;
	}
	
	public Bitmap getData()
	{
		Bitmap ret = this.data.poll();
		
		if(this.data.size() == 0)
		{
			this.status = 4;
			Log.i("TimeCheck","buffer:"+id+" READ_DONE");
		}
		return ret;
	}

	public int size()
	{
		return this.bg.size();
	}

	public int getStatus()
	{
		return this.status;
	}

	public void setStatus(int stat)
	{
		this.status = stat;
	}
}
