package com.obbebex.android.hermione.utils;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.encode.H264FixedRateControl;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;
import org.opencv.core.Mat;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes RGB frames (OpenCV Mats of 3 channels) to an H.264 MP4 file with the jcodec encoder and
 * muxer. Each frame lasts the milliseconds it is added with.
 */
public class EncodeDecode {
	public String CodecName = Codec.H264.name();

	private final File mFile;
	private FileChannelWrapper mChannel;
	private MP4Muxer mMuxer;
	private MuxerTrack mTrack;
	private H264Encoder mEncoder;
	private Transform mToYuv;
	private Picture mRgb;
	private Picture mYuv;
	private long mPts = 0;
	private int mFrameNo = 0;

	public EncodeDecode(File file) {
		mFile = file;
	}

	/**
	 * Opens the file for frames of width x height. bitRate (bits per second) and frameRate set
	 * the bits each macroblock may take; a key frame comes every iFrameInterval seconds.
	 */
	public void Init1(int width, int height, int bitRate, int frameRate, int iFrameInterval)
			throws IOException {
		int macroblocks = ((width + 15) / 16) * ((height + 15) / 16);
		mEncoder = new H264Encoder(new H264FixedRateControl(bitRate / frameRate / macroblocks));
		mEncoder.setKeyInterval(Math.max(1, frameRate * iFrameInterval));
		mRgb = Picture.create(width, height, ColorSpace.RGB);
		mYuv = Picture.create(width, height, ColorSpace.YUV420J);
		mToYuv = ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420J);

		mChannel = NIOUtils.writableChannel(mFile);
		mMuxer = MP4Muxer.createMP4MuxerToChannel(mChannel);
		mTrack = mMuxer.addVideoTrack(Codec.H264,
				VideoCodecMeta.createSimpleVideoCodecMeta(new Size(width, height), ColorSpace.YUV420J));
	}

	/** Adds an RGB frame (3 bytes a pixel, of the size given to Init1) shown for durationMs. */
	public void AddImage(Mat rgb, int durationMs) throws IOException {
		byte[] pixels = mRgb.getPlaneData(0);
		rgb.get(0, 0, pixels);
		// jcodec keeps 8-bit samples as signed values around 0.
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = (byte) ((pixels[i] & 0xff) - 128);
		}
		mToYuv.transform(mRgb, mYuv);

		// A buffer of its own for each frame: the muxer keeps the parameter sets it finds in one.
		ByteBuffer out = ByteBuffer.allocate(mEncoder.estimateBufferSize(mYuv));
		VideoEncoder.EncodedFrame frame = mEncoder.encodeFrame(mYuv, out);
		mTrack.addFrame(Packet.createPacket(frame.getData(), mPts, 1000, durationMs, mFrameNo,
				frame.isKeyFrame() ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
		mPts += durationMs;
		mFrameNo++;
	}

	/** Writes the MP4 header and closes the file; true if it holds at least one frame. */
	public boolean FinishEnc() {
		try {
			if (mFrameNo > 0) {
				mMuxer.finish();
			}
			return mFrameNo > 0;
		} catch (IOException e) {
			Log.e("EncodeDecode", "FinishEnc: " + e);
			return false;
		} finally {
			NIOUtils.closeQuietly(mChannel);
		}
	}
}
