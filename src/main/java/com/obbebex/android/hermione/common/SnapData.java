/*
 * Pairs a frame with its bitmap for a snapshot, copying the frame's buffers.
 */
package com.obbebex.android.hermione.common;

import android.graphics.Bitmap;

import com.obbebex.android.hermione.socket.packets.FrameData;

public class SnapData
{
	public FrameData rawData;
	public Bitmap bitmap;

	public SnapData(FrameData data, Bitmap bitmap)
	{
		// rawData is the passed frame itself, so each copy below replaces that frame's own
		// buffers; pwParam is copied only when pwdata or mdata exists and pwParam is set.
		rawData = data;
		rawData.makeSnapshotData(data, rawData);
		
		if(data.bdata != null)
			rawData.bdata = data.bdata.clone();
		if(data.cdata != null)
			rawData.cdata = data.cdata.clone();
		if(data.pwmBitmap != null )
			rawData.pwmBitmap = data.pwmBitmap.copy(data.pwmBitmap.getConfig(), true);
		
		if( data.pwdata != null  ){
			rawData.pwdata = data.pwdata.clone();
			
			if( rawData.pwParam != null )
				rawData.pwParam = data.pwParam.copy();
		}
		
		if( data.mdata != null ){
			rawData.mdata = data.mdata.clone();
			
			if( rawData.pwParam != null )
				rawData.pwParam = data.pwParam.copy();
		}
		this.bitmap = bitmap;
	}
}
