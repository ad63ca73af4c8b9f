package com.ibm.vxi.media.rtp;

import com.ibm.vxi.utils.BlockingQueue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Random;

/**
 * Provide transport of audio data over RTP network
 */
public class RTPMediaSender {

    // RTP sequence number to be tracked
    private short sSequenceNumber = 0;

    // RTP timestamp: the media clock in samples, 8000 a second for G.711 and telephone events
    private int rtpTimestamp = 0;

    // pseudo random generator
    static Random random = new Random();

    // the RTP header for data packets
    private byte[] RTPHEADER = null;

    // outgoing data queue
    private BlockingQueue queue = new BlockingQueue();

    // datagram packet containing RTP header plus data to be transported
    private DatagramPacket dpRTPPacket = null;
    
    // Socket on which we send RTP packets
    private DatagramSocket dgSock = null;

    // hold my thread
    private RTPSenderThread thread = null;
    
    // the owner of this object
    private RTPMediaModel model = null;
    
    // RTP send rate in msec
    private static int RTP_SEND_RATE = 20; // 20 ms sending rate
    private static int DTMF_PAYLOAD = 101; // RTP payload number for Telephony event RTP payload
    
    /**
     * Constructor
     * 
     */
    public RTPMediaSender(RTPMediaModel rtpModel) {
        model = rtpModel;
        // setupRTPHeader writes bytes 0 to 11, so the model's header size must be at least 12.
        RTPHEADER = new byte[model.getRtpPacketHeaderSize()];
        
        // open a datagram socket to send RTP packets
        // We need to use even numbered ports
        dgSock = RTPMediaSocket.openSocket();
        
        // pre-build the rtp header
        setupRTPHeader();        
    }

    /**
     * Until this first runs, dpRTPPacket is null and the sender thread sends nothing. Each call
     * rebuilds the packet for the model's current remote host and port.
     */
    public void processReinvite() {
        String message="Reinvite from "+model.getRemoteHost()
                +" port "+model.getRemotePort();
        model.setPromptMessage(message) ;  
        
        // If the host cannot be resolved, the assignment never happens and the previous
        // destination packet stays in use.
        try {
            byte[] rtpData = new byte[getRTPDataSize()];
            dpRTPPacket = new DatagramPacket(rtpData, rtpData.length,
                    InetAddress.getByName(model.getRemoteHost()),
                    model.getRemotePort());
        } catch (Exception e) {
            System.out
                    .println("Fatal error! failure in updating RTP sink address to: ");
            System.out.println(model.getRemoteHost() + "/"
                    + model.getRemotePort() + " . Reason = " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void sendDTMF(int digit){
        byte[] rtpData = new byte[model.getRtpPacketHeaderSize()+4];
        // A DTMF packet has a 4-byte payload after the header. Bytes 2 and 3 stay zero from array
        // creation.
        addRTPHeader(rtpData,4,DTMF_PAYLOAD);
        // define the RTP 4 byte payload
        rtpData[model.getRtpPacketHeaderSize()] = new Integer(digit&0xFF).byteValue();
        // the default end bit byte setting is 0x80=10000000
        rtpData[model.getRtpPacketHeaderSize()+1] = new Integer(0x80&0xFF).byteValue();
        // This goes into the same queue as audio, so it is sent in order and at the same 20 ms
        // pacing.
        queue.addElement(rtpData);
    }

    /**
     * start the RTPSender
     */
    public void start() {
        // A terminating thread is replaced by a new one. The new thread shares this sender's queue
        // and socket.
        boolean restart = false;
        // if the thread has already been stopped
        if (thread != null && thread.isTerminating()) {
            thread.terminate();
            thread.waitFor();
            restart = true;
        }

        if (thread == null || restart) {
            thread = new RTPSenderThread(this, "rtpSenderThread");
            thread.start();
        }
    }

    /**
     * stop the RTPSender
     */
    public void stop() {
        if (thread != null) {
            thread.terminate();
        }
    }

    /**
     * is RTPSender thread active
     * 
     * @return true if active
     */
    public boolean isActive() {
        boolean active = false;

        if (thread != null && !thread.isTerminating()) {
            active = true;
        }
        return active;
    }

    /**
     * Sender processing thread
     */
    static class RTPSenderThread extends Thread {

        private final RTPMediaSender owner;

        private volatile boolean doTerminate;

        private boolean terminated;

        public RTPSenderThread(RTPMediaSender sender, String name) {
            super(name);
            owner = sender;
            doTerminate = false;
            terminated = false;
        }

        public void run() {
            byte[] rtpPacket = null;
            // SendTime starts one interval in the past, so the first packet goes out without
            // sleeping.
            long currentTime,SendTime=System.currentTimeMillis()-RTP_SEND_RATE;
            
            // Sender thread logic
            while (!doTerminate) {
                try {
                    if (owner.queue.getSize() > 0) {
                    
                        rtpPacket = (byte[])owner.queue.firstElement();
                        
                        if (owner.dpRTPPacket != null) {
                            
                            // set data
                            owner.dpRTPPacket.setData(rtpPacket);
                            
                            // set the packet size, could be less than total
                            int packetSize = rtpPacket.length;
                            if (packetSize != owner.getRTPDataSize()){
                                owner.dpRTPPacket.setLength(packetSize);
                            }
                            
                            currentTime = System.currentTimeMillis();
                            // This keeps sends at least RTP_SEND_RATE apart. If the last send was
                            // 5 ms ago, the thread sleeps 15 ms.
                            if (currentTime-SendTime<RTP_SEND_RATE){
                                // delay sending RTP packet to stay on the 20 msec send rate
                                Thread.sleep(RTP_SEND_RATE-(currentTime-SendTime));
                            }
                            SendTime=System.currentTimeMillis();                            
                            // send it off to RTP network
                            owner.dgSock.send(owner.dpRTPPacket);
                        }
                    }
                    // The queue is refilled from capture only once it is empty, so anything
                    // already queued, DTMF included, is sent first.
                    // Checked under the model's lock, which terminate() also takes, so a stop
                    // cannot slip in before the capture wait and leave the thread waiting there.
                    if (owner.queue.getSize() == 0) {
                        synchronized (owner.model) {
                            if (!doTerminate) {
                                owner.fetchData();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Errors, including an interrupted sleep, are logged and the loop keeps going.
                    // Only terminate() ends it.
                    System.out
                            .println("Warning! RTPSender encountered error processing outgoing data, reason = "
                                    + e.getMessage());
                    e.printStackTrace();
                }
            } // while

            // all done, clean up now
            owner.queue.clear();

            terminated = true;
        } // run method

        /**
         * run() only checks the flag between iterations, so a blocked send or capture finishes
         * first.
         */
        public synchronized void terminate() {
            // wake the thread if it waits in the model's capture for talk or playback
            synchronized (owner.model) {
                doTerminate = true;
                owner.model.notifyAll();
            }
            notifyAll();
        }

        /**
         * This returns true as soon as a stop is requested, even if run() has not exited yet.
         */
        public synchronized boolean isTerminating() {
            return (doTerminate || terminated);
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

    } // sender thread

    private void fetchData() {

        // Each fetch captures at most one packet's worth of payload.
        byte[] audio = new byte[getRTPDataSize()];
        
        int numBytesCaptured = 0;
        
        // get codec type from owner
        int codecType = model.getRtpSendCodec();
        
        // call to the vxi capture
        numBytesCaptured=model.captureAudio(audio, 0, audio.length, codecType);

        // perform packeting
        packData(audio, numBytesCaptured, codecType);
    }

    private void packData(byte[] data, int length, int codecType) {
        
        int packetLength = 0;
        int remains = length;
                
        // we need to packet our data into RTP packets
        while (remains > 0) {
            try {
                int dataOffset = 0;

                // calculate chunk of audio data to place in packet
                packetLength = (remains < getRTPDataSize()) ? remains : getRTPDataSize();

                byte[] rtpData = new byte[packetLength +
                                          model.getRtpPacketHeaderSize()];
                
                // pack RTP header data
                addRTPHeader(rtpData,packetLength, codecType);
                
                // append data
                System.arraycopy(data, dataOffset, rtpData, model.getRtpPacketHeaderSize(),
                        packetLength);
                
                // add the new packet to the output queue
                queue.addElement(rtpData);
                // update counters
                remains -= packetLength;
                dataOffset += packetLength;

            } catch (Exception e) {
                System.out
                        .println("Warning! RTPSender encountered error processing outgoing data, reason = "
                                + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    // initialize the RTP header with mostly static values
    // NOTE: needs to field checked for endiness
    private final void setupRTPHeader() {
        
        // grab a 32 bit number, signature 
        int ssrc = random.nextInt();
        
        // The SSRC is chosen once per sender instance. Bytes 4 to 7 stay zero until addRTPHeader
        // fills them.
        RTPHEADER[0] = (byte) 0x80; // version (1) = 2; padding, extension,
                                    // csrc count all = 0
        RTPHEADER[1] = (byte) 0x00; // payload (2 - 8) = 0, will take on other
        // values during a conversation
        
        // sequence number
        RTPHEADER[2] = (byte) (0xFF & (sSequenceNumber >> 8));
        RTPHEADER[3] = (byte) (0xFF & sSequenceNumber);
        
        // note time stamp will be us incrementing this value also
        
        // ssrc bytes
        RTPHEADER[8] = (byte) ((ssrc >> 24) & 0xFF);
        RTPHEADER[9] = (byte) ((ssrc >> 16) & 0xFF);
        RTPHEADER[10] = (byte) ((ssrc >> 8) & 0xFF);
        RTPHEADER[11] = (byte) (ssrc & 0xFF);
    }

    private final synchronized void addRTPHeader(byte[] buffer, int payloadSize, int payloadType) {
        
        // set payload
        RTPHEADER[1] = (new Integer(payloadType)).byteValue();
        
        // set sequence number
        RTPHEADER[2] = (byte) (0xFF & (sSequenceNumber >> 8));
        RTPHEADER[3] = (byte) (0xFF & sSequenceNumber);
        
        // sSequenceNumber is a short, so 32767 + 1 becomes -32768. The two bytes written above
        // still read 0x8000, so the 16-bit sequence wraps as expected.
        ++sSequenceNumber;
        
        // set timestamp
        int timestamp = rtpTimestamp;
        // A G.711 payload holds one sample a byte; a DTMF event takes the send interval it goes out in.
        rtpTimestamp += (payloadType == DTMF_PAYLOAD) ? RTP_SEND_RATE * 8 : payloadSize;
        RTPHEADER[4] = (byte) ((timestamp >> 24) & 0x000000FF);
        RTPHEADER[5] = (byte) ((timestamp >> 16) & 0x000000FF);
        RTPHEADER[6] = (byte) ((timestamp >> 8) & 0x000000FF);
        RTPHEADER[7] = (byte) (timestamp & 0x000000FF);
        
        // copy it all
        System.arraycopy(RTPHEADER, 0, buffer, 0, model.getRtpPacketHeaderSize());
    }

    
    private int getRTPDataSize() {
        // This is the payload bytes per packet. For example, a 172-byte packet with a 12-byte
        // header gives 160.
        return (model.getRtpPacketSize()-model.getRtpPacketHeaderSize());
    }
}
