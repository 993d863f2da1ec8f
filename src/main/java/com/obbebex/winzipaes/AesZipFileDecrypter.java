package com.obbebex.winzipaes;

import de.idyl.winzipaes.impl.AESDecrypter;
import de.idyl.winzipaes.impl.ExtRandomAccessFile;

import java.io.File;
import java.io.IOException;

/**
 * The served WinZipAES decrypter (de.idyl.winzipaes) for an archive that starts zipOffset bytes
 * into the file, after a header of the app's own (CompressionUtilV3.zip writes the header, then
 * the zip). The zip's own offsets count from its start, so every read is moved by zipOffset.
 */
public class AesZipFileDecrypter extends de.idyl.winzipaes.AesZipFileDecrypter {

	public AesZipFileDecrypter(File zipFile, AESDecrypter decrypter, long zipOffset)
			throws IOException {
		// The super constructor finds the end-of-directory record by its position in the file.
		super(zipFile, decrypter);
		raFile.close();
		raFile = new OffsetFile(zipFile, zipOffset);
		dirOffsetPos -= zipOffset;
	}

	/** Positions are taken from the start of the zip, offset bytes into the file. */
	private static class OffsetFile extends ExtRandomAccessFile {
		private final long offset;

		OffsetFile(File file, long offset) throws IOException {
			super(file);
			this.offset = offset;
		}

		@Override
		public byte[] readByteArray(long pos, int length) throws IOException {
			return super.readByteArray(pos + offset, length);
		}

		@Override
		public long readLong(long pos) throws IOException {
			return super.readLong(pos + offset);
		}

		@Override
		public int readInt(long pos) throws IOException {
			return super.readInt(pos + offset);
		}

		@Override
		public short readShort(long pos) throws IOException {
			return super.readShort(pos + offset);
		}

		@Override
		public byte readByte(long pos) throws IOException {
			return super.readByte(pos + offset);
		}

		@Override
		public void seek(long pos) throws IOException {
			super.seek(pos + offset);
		}

		@Override
		public long getFilePointer() throws IOException {
			return super.getFilePointer() - offset;
		}
	}
}
