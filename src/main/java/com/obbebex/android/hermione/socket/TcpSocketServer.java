/*
 * Runs a TCP server on port 54321 that sends queued byte arrays to connected clients. run creates
 * the shared queue, then accepts connections until setClose, starting a ServerThread for each
 * client. Every ServerThread polls the same queue, so each packet goes to whichever client takes
 * it first, not to all of them. SendData adds under the queue lock with a cap of 50, and
 * ServerThreads drop packets older than 300 ms. setClose sets the volatile flag and closes the
 * listening socket, so a blocked accept throws and run ends.
 */
package com.obbebex.android.hermione.socket;

import com.obbebex.android.hermione.utils.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.ArrayList;

public class TcpSocketServer extends Thread {

    BufferedOutputStream out;
    /**
     * Static and replaced on each accept, so it refers only to the most recent client thread.
     */
    static ServerThread st;

    public volatile boolean isClose = false;

    private volatile ServerSocket server;

    Socket client = null;

    ArrayList<Socket> Clients;

    @Override
    public void run() {
        Log.e("TimeCheck", "TCP START ");
        // The queue exists only once run starts; a SendData call before that throws inside its try
        // and the data is lost.
        bufferQ = new ArrayDeque<>();
        try {
            ServerSocket serverSocket = new ServerSocket(ServerPort);
            server = serverSocket;
            // 3933480 is 30 × 131116, the FRAME_LENGTH constant.
            serverSocket.setReceiveBufferSize(3933480);
            System.out.println("Server ready..");

            while (!isClose) {

                // accept blocks, so isClose is checked only between connections; setClose relies
                // on closing the server socket to end the wait.
                Socket accepted = serverSocket.accept();
                if (accepted != null) {
                    Log.e("TimeCheck", "접속성공 : " + accepted.getInetAddress());

                    st = new ServerThread(accepted);
                    st.start();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeServer();
        }


        Log.e("TimeCheck", "TCP END ");
    }
    public void setClose()
    {
        isClose = true;
        closeServer();
    }

    /**
     * Reads the volatile field once into a local. It is called from both setClose and the finally
     * block, and closing an already closed ServerSocket has no effect.
     */
    private void closeServer() {
        ServerSocket s = server;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
    static final int FRAME_LENGTH = 131116;
    ArrayDeque<SendPacket> bufferQ;
    public static final String ServerIP = "192.168.10.11";
    public static final int ServerPort = 54321;

    class SendPacket{
        byte[] data;
        long currtime;
    }

    /**
     * When 50 packets are waiting, new data is dropped. Age is measured from the time taken here,
     * not from the currtime argument.
     */
    public void SendData(byte[] data, long currtime){
        try {
            synchronized (bufferQ) {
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

    class ServerThread extends Thread {

        static final int FRAME_LENGTH = 131116;
        Socket clientSocket;

        public ServerThread(Socket clientSoc) {
            this.clientSocket = clientSoc;
        }

        @Override
        public void run() {
            try {

                // Each client gets its own output buffer of the same 30-frame size.
                BufferedOutputStream out = new BufferedOutputStream(clientSocket.getOutputStream(), 3933480);

                // Spins without sleeping while the queue is empty and writes inside the lock, so
                // SendData and other client threads wait during a write. It stops on setClose or
                // when a write throws.
                while (!isClose) {
                    synchronized (bufferQ) {
                        SendPacket pp = bufferQ.poll();
                        if(pp!=null)
                        {
                            // Packets older than 300 ms when polled are logged and dropped. For
                            // example, one queued 450 ms earlier is never sent.
                            if(System.currentTimeMillis() - pp.currtime < 300) {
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
                System.out.println("WHILE END");
                out.close();
                clientSocket.close();
                System.out.println("ENDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDD");
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("ERRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRR");
            } finally {
                // Closes the client socket even after a failed write; a second close after a
                // normal stop has no effect.
                try {
                    clientSocket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
