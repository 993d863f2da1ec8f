/*
 * Stand-in for the ftp4j library, which no package registry here serves. Own code written from
 * the app's calls (LoginActivity, FullSettingActivity, TestActivity, RecordPlayerActivity firmware
 * upload), not from the library's source: only the members the app uses.
 */
package it.sauronsoftware.ftp4j;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A plain FTP client over one control connection: log in, set the transfer type, change
 * directory and store a file through a passive data connection.
 */
public class FTPClient {

	public static final int TYPE_BINARY = 2;

	private static final Pattern PASV_REPLY = Pattern.compile("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)");

	private Socket socket;
	private BufferedReader reader;
	private Writer writer;
	private int type;

	/** Opens the control connection and reads the server's greeting. */
	public void connect(String host, int port) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		if (isConnected()) {
			throw new IllegalStateException("Already connected");
		}
		socket = new Socket(host, port);
		reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		try {
			expect(readReply(), 2);
		} catch (IOException | FTPIllegalReplyException | FTPException e) {
			socket.close();
			socket = null;
			throw e;
		}
	}

	public void login(String username, String password) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		String reply = command("USER " + username);
		if (code(reply) == 331) {
			reply = command("PASS " + password);
		}
		expect(reply, 2);
	}

	/** Takes effect at the next upload: TYPE_BINARY sends the bytes as they are, any other ASCII. */
	public void setType(int type) {
		this.type = type;
	}

	public void changeDirectory(String path) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		expect(command("CWD " + path), 2);
	}

	/**
	 * Stores the file under its own name in the current directory. The listener hears started,
	 * transferred and completed, or failed when the transfer breaks (then the error is thrown).
	 */
	public void upload(File file, FTPDataTransferListener listener) throws IllegalStateException,
			IOException, FTPIllegalReplyException, FTPException {
		InputStream in = new FileInputStream(file);
		try {
			expect(command(type == TYPE_BINARY ? "TYPE I" : "TYPE A"), 2);
			String reply = expect(command("PASV"), 2);
			Matcher m = PASV_REPLY.matcher(reply);
			if (!m.find()) {
				throw new FTPIllegalReplyException(reply);
			}
			int dataPort = Integer.parseInt(m.group(5)) * 256 + Integer.parseInt(m.group(6));
			// The data connection goes to the host of the control connection.
			Socket data = new Socket(socket.getInetAddress(), dataPort);
			try {
				expect(command("STOR " + file.getName()), 1);
				listener.started();
				try {
					OutputStream out = data.getOutputStream();
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						listener.transferred(n);
					}
					out.flush();
					data.close();
					expect(readReply(), 2);
				} catch (IOException | FTPIllegalReplyException | FTPException e) {
					listener.failed();
					throw e;
				}
			} finally {
				data.close();
			}
			listener.completed();
		} finally {
			in.close();
		}
	}

	public boolean isConnected() {
		return socket != null;
	}

	/** Closes the control connection, first sending QUIT when sendQuitCommand is true. */
	public void disconnect(boolean sendQuitCommand) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		if (!isConnected()) {
			throw new IllegalStateException("Not connected");
		}
		try {
			if (sendQuitCommand) {
				expect(command("QUIT"), 2);
			}
		} finally {
			socket.close();
			socket = null;
		}
	}

	/** Sends one command line and returns the last line of the reply. */
	private String command(String line) throws IllegalStateException, IOException,
			FTPIllegalReplyException {
		if (!isConnected()) {
			throw new IllegalStateException("Not connected");
		}
		writer.write(line + "\r\n");
		writer.flush();
		return readReply();
	}

	/** Reads a reply, single or multi-line ("123-" ... "123 "), and returns its last line. */
	private String readReply() throws IOException, FTPIllegalReplyException {
		String line = reader.readLine();
		if (line == null) {
			throw new IOException("Connection closed by the server");
		}
		if (!line.matches("\\d{3}([ -].*)?")) {
			throw new FTPIllegalReplyException(line);
		}
		if (line.length() > 3 && line.charAt(3) == '-') {
			String end = line.substring(0, 3) + " ";
			do {
				line = reader.readLine();
				if (line == null) {
					throw new IOException("Connection closed by the server");
				}
			} while (!line.startsWith(end));
		}
		return line;
	}

	private static int code(String reply) {
		return Integer.parseInt(reply.substring(0, 3));
	}

	/** Returns the reply if its code starts with firstDigit, else throws it as an FTPException. */
	private static String expect(String reply, int firstDigit) throws FTPException {
		if (code(reply) / 100 != firstDigit) {
			throw new FTPException(code(reply), reply.length() > 4 ? reply.substring(4) : "");
		}
		return reply;
	}
}
