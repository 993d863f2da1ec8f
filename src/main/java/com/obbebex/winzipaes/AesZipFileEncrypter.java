package com.obbebex.winzipaes;

import android.os.Handler;
import android.os.Message;

import de.idyl.winzipaes.impl.AESEncrypter;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The served WinZipAES encrypter (de.idyl.winzipaes) with the add() that CompressionUtilV3 calls:
 * it also reports the backup's progress to a Handler while the entry is read, in the messages
 * CompressionUtilV3.zip2 sends (what 0, "Backup progressing...", entry count/total, percent of
 * sizePack bytes), one every 41 * 2048 bytes.
 */
public class AesZipFileEncrypter extends de.idyl.winzipaes.AesZipFileEncrypter {
	private static final int PROGRESS_STEP = 41 * 2048;

	/** Bytes read for all entries added so far: one encrypter writes one backup. */
	private long procSize = 0;
	private long lastReport = 0;

	public AesZipFileEncrypter(OutputStream outStream, AESEncrypter encrypter) throws IOException {
		super(outStream, encrypter);
	}

	public void add(String name, InputStream is, String password, final int count,
			final int total, final long sizePack, final Handler handler) throws IOException {
		add(name, new FilterInputStream(is) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				int cnt = super.read(b, off, len);
				if (cnt > 0) {
					procSize += cnt;
					if (procSize - lastReport >= PROGRESS_STEP) {
						Message msg = new Message();
						msg.what = 0;
						double percentage = (double) (procSize / 1024f) / (sizePack / 1024f) * 100.0;
						msg.obj = "Backup progressing...\n" + count + " / " + total + "\n"
								+ String.format("%.2f", percentage) + "%";
						handler.sendMessage(msg);
						lastReport = procSize;
					}
				}
				return cnt;
			}
		}, password);
	}
}
