/*
 * Sends byte arrays queued by other threads to a fixed TCP endpoint on port 7777. SendData, the
 * DataSendListener callback, adds to a queue capped at 50 entries. The run loop polls that queue
 * under the same lock, writes and flushes each packet younger than one second, and drops older
 * ones. The handler gets message 981 with this task when it is built and message 982 when
 * stopListening is called, so it must not be null. compress is a separate helper that deflates a
 * whole buffer.
 */
package com.obbebex.android.hermione.socket;

import android.os.Handler;
import android.os.Message;

import com.obbebex.android.hermione.utils.DEFINE;
import com.obbebex.android.hermione.utils.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.zip.Deflater;

public class ScanDataSendTask extends Thread implements DataSendListener {

    private Socket socket;
    /**
     * Volatile so that stopListening() from another thread ends the send loop.
     */
    private volatile boolean stopListening = false;

    private DataPacketListener listener;
    Handler handler;
    BufferedOutputStream out;
    BufferQueue bufferque;

    private boolean pauseListening = false;
    /**
     * Set with the caught exception when connecting or writing fails, after which the thread ends.
     */
    private boolean exceptionOccured = false;
    private Exception exception;

    ArrayDeque<SendPacket> bufferQ;

    public ScanDataSendTask(Handler ha) {
        this.handler = ha;
        Message msg = new Message();
        msg.what = 981;
        msg.obj = this;
        this.handler.sendMessage(msg);

        bufferQ = new ArrayDeque<>();

    }

    @Override
    public void run() {

        Log.e("TimeCheck", "ScanDataSendTask");

        processSocketData();


        // The thread was built without a Runnable, so Thread.run adds nothing after
        // processSocketData returns.
        super.run();
    }


    byte[] buffer = null;
    boolean isSend = false;
    boolean send = true;

    static int SEND_FRAME_SIZE = DEFINE.RECORD_FRAME_SIZE + 8;

    protected void processSocketData() {


        try {

            Log.e("TimeCheck", "ScanDataSendTask processSocketData");

            InetAddress serverAddr = InetAddress.getByName("203.0.113.10");
            socket = new Socket(serverAddr, 7777);

            // The socket buffer and the stream buffer each hold ten record frames.
            socket.setSendBufferSize(DEFINE.RECORD_FRAME_SIZE*10);

            BufferedOutputStream out = new BufferedOutputStream(socket.getOutputStream(),DEFINE.RECORD_FRAME_SIZE*10);



            // The loop spins without sleeping while the queue is empty. Writes happen inside the
            // lock, so SendData callers wait while a packet is being written.
            while (!stopListening) {
                synchronized (bufferQ) {
                    SendPacket pp = bufferQ.poll();
                    if(pp!=null)
                    {
                        // Age is counted from when SendData queued the packet. A packet queued at
                        // t and polled at t + 1200 ms is logged and dropped.
                        if(System.currentTimeMillis() - pp.currtime < 1000) {
                            Log.v("SendData", "SendData Sended...remain:" + bufferQ.size()+"   cdata:"+pp.data.length);
                            out.write(pp.data);
                            out.flush();
                        }
                        else
                        {
                            Log.e("SendData", " time over : "+(System.currentTimeMillis()- pp.currtime));
                        }
                    }
                }
            }




            Log.i("TimeCheck", "socket End");
            out.close();
            socket.close();



        } catch (Exception ex) {
            Log.e("TimeCheck", "ExCEPTION");
            exceptionOccured = true;
            exception = ex;
            ex.printStackTrace();
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
    /**
     * Deflates the whole input at BEST_SPEED into zlib-format bytes, taking the output in
     * 1024-byte chunks until the deflater finishes. end() frees its native memory.
     */
    public static byte[] compress(byte[] data) throws IOException {
        Deflater deflater = new Deflater();
        deflater.setLevel(Deflater.BEST_SPEED);
        deflater.setInput(data);


        deflater.finish();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            outputStream.write(buffer, 0, count);
        }
        outputStream.close();
        deflater.end();
        byte[] zipData = outputStream.toByteArray();
        return zipData;
    }
    /**
     * Posts message 982 before setting the flag, so the handler is told even while the loop is
     * still busy writing.
     */
    public void stopListening() {
        Message msg = new Message();
        msg.what = 982;
        msg.obj = this;
        this.handler.sendMessage(msg);

        stopListening = true;
    }


    class SendPacket{
        byte[] data;
        long currtime;
    }

    @Override
    public void SendData(byte[] data, long currtime) {
        try {
            synchronized (bufferQ) {
                // When 50 packets are waiting, new data is dropped silently. The stored timestamp
                // is taken here, not from the currtime argument.
                if(bufferQ.size()<50) {
                    SendPacket p = new SendPacket();
                    p.data = data;
                    p.currtime = System.currentTimeMillis();
                    bufferQ.add(p);
                }

            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void exceptionWhileProcessingThePacket(Exception e) {


    }


}
