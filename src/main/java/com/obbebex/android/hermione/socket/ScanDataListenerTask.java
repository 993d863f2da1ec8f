/*
 * Connects to the configured data server and keeps draining its stream without using the bytes,
 * running as an AsyncTask. Once connected it sends message 0 to the handler, then loops until
 * stopListening is called, closes the stream and socket, shuts down the executor and sends message
 * 1. An IOException is stored during the background work and later passed to the listener in
 * onPostExecute.
 */
package com.obbebex.android.hermione.socket;

import android.os.AsyncTask;
import android.os.Handler;

import com.obbebex.android.hermione.dao.HermioneDroidSettings;
import com.obbebex.android.hermione.utils.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScanDataListenerTask extends AsyncTask<String, Void, String>
{
	private HermioneDroidSettings mSettings;
	private Socket socket;
	private DataPacketListener listener;
	private volatile boolean stopListening = false;

	private boolean pauseListening = false;
	private boolean exceptionOccured = false;
	private boolean isClose = false;
	private Exception exception;
	Handler handler;
	int cnt = 0;
	ExecutorService service ;
	InetAddress serverAddr;
	public ScanDataListenerTask(HermioneDroidSettings settings, DataPacketListener listener, Handler handler)
	{
		this.mSettings = settings;
		this.listener = listener;
		this.handler = handler;

		service = Executors.newFixedThreadPool(50);
	}

	@Override
	protected String doInBackground(String... params) {
		Log.i("TimeCheck","Scan Thread Start");
		processSocketData6();
		return null;
	}

	BufferedInputStream reader ;
	protected void processSocketData6() {
		try {
			serverAddr = InetAddress.getByName(mSettings.getmDataServerIp());

			socket = new Socket(serverAddr, mSettings.getmDataServerPort());


//  buffered를 하지 않으면 스트림을 한번읽을때마다 read 시스템콜을 날려서 CPU를 소모한다.
			reader = new BufferedInputStream(socket.getInputStream());

			Log.i("TimeCheck","Scan Thread Connect :" + socket.isConnected());
			if (socket.isConnected() == true) {
				handler.sendEmptyMessage(0);
			}

			// Whenever more than 131090 bytes are buffered, one chunk of up to that size is read
			// and thrown away so the socket does not back up; otherwise the loop spins without
			// sleeping until the volatile flag is set from another thread.
			while (!stopListening) {
				if (reader.available() > 131090) {
					byte[] clearbuf = new byte[131090];
					reader.read(clearbuf);
				}
			}

			reader.close();
			socket.close();
		} catch(IOException e) {
			Log.e("TimeCheck", "Thread IOException 1");
			exceptionOccured = true;
			exception = e;
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) reader.close();
				if (socket != null) socket.close();

				Log.i("TimeCheck","Scan Thread Socket Close!!");

			} catch (IOException e) {
				e.printStackTrace();
				Log.e("TimeCheck", "Thread IOException 2");
			}

		}

		reader = null;

		socket = null;

		Log.i("TimeCheck","Scan Thread END");
		service.shutdownNow();

		// Message 1 is sent after the socket is closed, on both normal and failed runs.
		handler.sendEmptyMessage(1);
	}







	@Override
	protected void onPostExecute(String res) {
		// Runs on the UI thread after doInBackground, so the listener gets the stored exception
		// there.
		if(exceptionOccured == true){
			listener.exceptionWhileProcessingThePacket(exception);
		}
		super.onPostExecute(res);
	}

	public void stopListening(){
		this.stopListening = true;
	}
	
	public void startListening(){
		this.stopListening = false;
	}

	public void closeListening(){
		this.isClose = true;
	}

	
	public void setServerDetails(HermioneDroidSettings settings){
		mSettings = settings;
	}

}
