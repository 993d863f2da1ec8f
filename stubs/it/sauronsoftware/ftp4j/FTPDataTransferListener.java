/*
 * Stand-in for the ftp4j library, which no package registry here serves. Own code written from
 * the app's calls (LoginActivity, FullSettingActivity, TestActivity, RecordPlayerActivity firmware
 * upload), not from the library's source: only the members the app uses.
 */
package it.sauronsoftware.ftp4j;

/** Progress of an upload, called on the thread that runs FTPClient.upload. */
public interface FTPDataTransferListener {
	void started();

	/** length bytes have been sent since the previous call. */
	void transferred(int length);

	void completed();

	void aborted();

	void failed();
}
