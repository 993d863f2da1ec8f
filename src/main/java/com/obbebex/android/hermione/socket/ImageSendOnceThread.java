/*
 * A thread whose run passes num to workend.WorkEnd; the constructor stores nothing from its Socket
 * argument.
 */
package com.obbebex.android.hermione.socket;

import com.obbebex.jnimodule.ImageDecoder;

import java.net.Socket;

public class ImageSendOnceThread extends Thread
{

	@SuppressWarnings("unused")
	private DataPacketListener mImagePacketListener;
	private ImageDecoder jni;
	private byte[] mJpegLSBuffer;
	Socket socket;
	int num;

	WorkEndListener workend;

	public ImageSendOnceThread(Socket client)
	{
	}

	@Override
	public void run()
	{
		workend.WorkEnd(num);
	}

}
