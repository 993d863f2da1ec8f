/*
 * Stand-in for the ftp4j library, which no package registry here serves. Own code written from
 * the app's calls (LoginActivity, FullSettingActivity, TestActivity, RecordPlayerActivity firmware
 * upload), not from the library's source: only the members the app uses.
 */
package it.sauronsoftware.ftp4j;

/** The server answered a command with an error reply. */
public class FTPException extends Exception {

	public FTPException(int code, String message) {
		super(code + " " + message);
	}
}
