/*
 * Writes one byte array on its own thread to a uniquely named .jpeg file under the snapshot video
 * path, and passes any exception to the DataPacketListener instead of rethrowing it.
 */
package com.obbebex.android.hermione.socket;

import com.obbebex.android.hermione.GlobalVariables;
import com.obbebex.android.hermione.utils.FileUtils;

public class SaveImageThread extends Thread
{

	private DataPacketListener mImagePacketListener;
	private byte[] mRawData;


	public SaveImageThread(DataPacketListener mImagePacketListener, byte[] rawData)
	{
		this.mImagePacketListener = mImagePacketListener;
		this.mRawData = rawData;
	}

	@Override
	public void run()
	{
		try
		{

			FileUtils.saveBytes(GlobalVariables.getSnapshotVideoPath(), FileUtils.generateUniqueID()+".jpeg", mRawData);
		} catch (Exception e)
		{
			mImagePacketListener.exceptionWhileProcessingThePacket(e);
		}
	}
}
