/*
 * Stand-in for the ftp4j library, which no package registry here serves. Own code written from
 * the app's calls (LoginActivity, FullSettingActivity, TestActivity, RecordPlayerActivity firmware
 * upload), not from the library's source: only the members the app uses.
 */
package it.sauronsoftware.ftp4j;

/** The server sent a line that is not an FTP reply. */
public class FTPIllegalReplyException extends Exception {

	public FTPIllegalReplyException(String line) {
		super("Illegal FTP reply: " + line);
	}
}
