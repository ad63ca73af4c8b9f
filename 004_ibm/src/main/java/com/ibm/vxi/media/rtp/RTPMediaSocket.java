package com.ibm.vxi.media.rtp;

import java.net.DatagramSocket;
import java.net.SocketException;

class RTPMediaSocket {

    // get next open UDP port for RTP packets
    private static int RTP_LISTENING_PORT = 35000;
    
    // UDP buffer size
    private static int buffer_size=1*1024*1024;
    
    // open a port and set the buffer size
    static DatagramSocket openSocket(int portNumber) throws SocketException {
        DatagramSocket dsock = null;
        dsock = new DatagramSocket(portNumber);
        dsock.setReceiveBufferSize(buffer_size);
        return dsock;

    }
    
    // get an open Datagram socket for RTP media
    static DatagramSocket openSocket() {
        // This retries until some port opens, stepping two ports each time. If every even port in
        // range is taken, it never returns.
        while (true) {
            try {
                return openSocket(RTP_LISTENING_PORT);
            } catch (SocketException e) {
                searchNextOpenPort();
            }
        }
    }

    private static void searchNextOpenPort() {
        // we use even port numbers between 35000 to 65000
        RTP_LISTENING_PORT = RTP_LISTENING_PORT + 2;
        // After 65000 the search wraps back to 35000.
        if (RTP_LISTENING_PORT > 65000) {
            RTP_LISTENING_PORT = 35000;
        }
    }

}
