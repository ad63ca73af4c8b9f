/*
 * Receives RTP packets on the model's local UDP port in a background thread and routes each one by
 * payload type. G.711 audio goes to the model's processAudio, and the configured re-invite type
 * updates the model's remote host and port. start creates a thread only when none exists or the
 * current one is stopping. The thread opens its socket and buffer in its constructor, so a bind
 * failure is thrown to whoever calls start. stop closes the socket, which ends the blocking
 * receive.
 */
package com.ibm.vxi.media.rtp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class RTPMediaReceiver {

    /***************************************************************************
     * 
     * Constructors and member variables
     * 
     **************************************************************************/

    public RTPMediaReceiver(RTPMediaModel model) {
        this.model = model;
    }

    /***************************************************************************
     * 
     * receive RTP packets according to the model settings
     * 
     **************************************************************************/

    public synchronized void start() throws Exception {
        // A stopping or finished thread is terminated again, which closes its socket, and is then
        // replaced. A running thread is kept, so repeated start calls never open a second socket.
        boolean wasTerminating = false;
        if (thread != null && thread.isTerminating()) {
            thread.terminate();
            wasTerminating = true;
        }
        if (thread == null || wasTerminating) {
            // The socket opens in the thread constructor, so the old socket is already closed by
            // the terminate above before the new one binds the port.
            thread = new RTPReceiverThread(this, "rtpReiverThread");
            thread.start();
        }
    }

    /**
     * The thread reference is kept. isActive returns false from now on, and the next start
     * replaces the thread.
     */
    public void stop() {
        if (thread != null) {
            thread.terminate();
        }
    }

    public boolean isActive() {
        boolean result = false;
        if (thread != null && !thread.isTerminating()) {
            result = true;
        }
        return result;
    }

    /***************************************************************************
     * 
     * The receiving thread
     * 
     **************************************************************************/
    static class RTPReceiverThread extends Thread {

        private DatagramSocket listenPort = null;
        /**
         * doTerminate is set by terminate from other threads. terminated is set by run once it
         * leaves its loop.
         */
        private boolean doTerminate = false;
        private boolean terminated = false;
        /**
         * One packet and its buffer are reused for every receive. This works because
         * processRTPPacket finishes on this same thread before the next receive.
         */
        DatagramPacket packet = null;
        private final RTPMediaReceiver mediaReceiver;

        public RTPReceiverThread (RTPMediaReceiver receiver, String name) {
            super(name);
            this.mediaReceiver = receiver;
            listenPort = null;
            doTerminate = false;
            terminated = false;
            packet = null;
            try {
                listenPort = RTPMediaSocket.openSocket(receiver.model.getLocalPort());
                packet = new DatagramPacket(new byte[receiver.model.getRtpPacketSize()], receiver.model.getRtpPacketSize());
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("Fatal Error! ").append(
                        "failure in openning socket to send RTP packets. Reason = ").append(e.getMessage()).toString());
                e.printStackTrace();
                // Rethrown so that RTPMediaReceiver.start, and then the model's startReceiving,
                // see the failure instead of getting a thread with no socket.
                throw new IllegalStateException("failure in opening socket to receive RTP packets", e);
            }
        }

        public void run() {
            // Block until a datagram packet is received from UDP socket.
            try {
                while (!doTerminate) {
                    listenPort.receive(packet);
                    mediaReceiver.iPacketsReceived++;
                    try {
                        // An error in one packet is logged and the loop keeps receiving.
                        mediaReceiver.processRTPPacket(packet);
                    } catch (Exception e) {
                        System.out.println(new StringBuffer().append("Warning! ").append(
                                "failure in processing received RTP packet. Reason = ").append(e.getMessage()).toString());
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // terminate closes the socket, which makes receive throw. doTerminate keeps that
                // expected exit from printing an error.
                if (!doTerminate) {
                    System.out.println(new StringBuffer().append("Fatal error!!! ").append(
                            "failure in receiving RTP packets. Reason = ").append(e.getMessage()).toString());
                    e.printStackTrace();
                }
            }

            // Closing here also covers exits caused by errors, where terminate was never called.
            listenPort.close();
            packet = null;
            terminated = true;

        }

        /**
         * Closing the socket is what unblocks a pending receive. Setting the flag alone would not
         * end run.
         */
        public synchronized void terminate() {
            doTerminate = true;
            listenPort.close();
            notifyAll();
        }

        public synchronized boolean isTerminating() {
            return doTerminate || terminated;
        }

        public synchronized void waitFor() {
            if (!terminated) {
                try {
                    join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /***************************************************************************
     * 
     * Packet processing like parsing, decoding and passing on to the audio out
     * converter
     * 
     **************************************************************************/

    private void processRTPPacket(DatagramPacket thePacket) throws IOException {
        byte[] theData = thePacket.getData();
        int theDataLen = thePacket.getLength();

        // The second header byte holds the marker in its top bit and the payload type in its low
        // seven bits, so 0x88 gives marker 1 and type 8. Bytes 2 and 3 are the big-endian sequence
        // number, so 0x01 0x02 gives 258.
        int header0 = theData[1] & 0xff;
        int thePayloadMarker = (header0 & 0x80) >>> 7;
        int thePayloadType = header0 & 0x7f;
        int theSeqNum = ((theData[2] & 0xff) << 8) | (theData[3] & 0xff);
        int theRTPHeaderLen = model.getRtpPacketHeaderSize();

        // The value is only stored here; nothing compares it with later packets.
        iExpectedSeqNum = theSeqNum + 1;

        // payload types 8 (A-law) and 0 (u-law) carry audio
        if (thePayloadType == 8 || thePayloadType == 0) {
            // Payload length is the datagram length minus the 12-byte header, so a 172-byte packet
            // yields 160 audio bytes.
            processAudio(theData, theRTPHeaderLen, theDataLen - theRTPHeaderLen, thePayloadType);
        }
        else if (thePayloadType == model.getREINVITE_PAYLOAD()) {
            processReInvite(theData, theRTPHeaderLen, theDataLen - theRTPHeaderLen);
        }
    }

    private void processAudio(byte[] data, int offset, int len, int payloadType)
            throws IOException {
        model.processAudio(data, offset, len, payloadType);
    }

    private void processReInvite(byte[] data, int offset, int len)
            throws IOException {

        // The payload needs eight bytes: a four-byte big-endian port, then four address bytes.
        // Bytes 00 00 13 88 give port 5000, and the next four bytes become a dotted string of
        // their unsigned values.
        if (len < 8) {
            System.out.println("Warning! Received an re-inviate RTP msg, but it's format is not recognized.");
        } else {

            int thePort = ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                    | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
            int theIP0 = data[offset + 4] & 0xff;
            int theIP1 = data[offset + 5] & 0xff;
            int theIP2 = data[offset + 6] & 0xff;
            int theIP3 = data[offset + 7] & 0xff;

            String remoteHost = (new StringBuffer().append(theIP0).append(".")
                    .append(theIP1).append(".")
                    .append(theIP2).append(".")
                    .append(theIP3).toString());

            // This runs on the receiver thread, so the sender learns of the new peer from this
            // thread.
            model.reInvite(remoteHost, thePort);
        }
    }

    /**
     * Incremented by the receiver thread. It is visible within the package.
     */
    int iPacketsReceived = 0;

    int iExpectedSeqNum = 0;

    private RTPMediaModel model = null;

    private RTPReceiverThread thread = null;

}
