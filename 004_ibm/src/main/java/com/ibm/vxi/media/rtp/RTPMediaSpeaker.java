package com.ibm.vxi.media.rtp;

import com.ibm.voice.server.media.codec.Codec;
import com.ibm.vxi.utils.BlockingQueue;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Provide play back of received media data over RTP
 * <b>Important Note:</b> A compiled dependency exists on <code>Java Sound</code>.
 */
public class RTPMediaSpeaker {

    // Queue used to hold audio data pending play
    private BlockingQueue queue = new BlockingQueue();

    // audio format object that models incoming RTP audio data
    private AudioFormat speakerFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 8000.0F, 16, 1, 2, 8000.0F,
            false);

    // Java Sound audio OUT device
    private SourceDataLine speakerLine = null;

    // hold my thread
    private RTPSpeakerThread thread = null;

    // define the threading model for this object
    /**
     * speaker processing thread
     */
    static class RTPSpeakerThread extends Thread {

        private final RTPMediaSpeaker owner;

        private volatile boolean doTerminate;

        private boolean terminated;

        public RTPSpeakerThread(RTPMediaSpeaker speaker, String name) {
            super(name);
            owner = speaker;
            doTerminate = false;
            terminated = false;
        }

        public void run() {
            byte[] audioData = null;
                       
            // speaker thread logic
            while (!doTerminate) {
                // If the line failed to open, each iteration throws, and the error is logged
                // here.
                try {                    
                    audioData = (byte[]) owner.queue.firstElement();
                    // SourceDataLine.write blocks until the line accepts the data, so this loop
                    // runs at playback speed.
                    owner.speakerLine.write(audioData,
                                            0, 
                                            audioData.length);
                } catch (Exception e) {
                    System.out
                            .println("Warning! RTPSpeaker encountered error processing audio data, reason = "
                                    + e.getMessage());
                    e.printStackTrace();
                }
            } // while

            // all done, clean up now
            owner.queue.clear();
            // release the audio device; the next start opens it again
            owner.speakerLine.close();
            owner.speakerLine = null;

            terminated = true;
        } // run

        public synchronized void terminate() {
            doTerminate = true;
            // wake the thread if it is waiting for queued audio
            owner.queue.addElement(new byte[0]);
            notifyAll();
        }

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

    } // speaker thread

    /**
     * Constructor
     * 
     */
    public RTPMediaSpeaker() {
        // Line errors are only logged, so the object can exist without a usable speaker line.
        try {

            // create Java Sound player now
            initSpeakerLine();
            

        } catch (Exception e) {
            System.out
                    .println("Fatal error! RTPSpeaker encountered error opening data line, reason = "
                            + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * start the RTPSpeaker
     */
    public void start() throws LineUnavailableException {
        boolean restart = false;
        // if the thread has already been stopped
        if (thread != null && thread.isTerminating()) {
            thread.terminate();
            thread.waitFor();
            restart = true;
        }

        if (thread == null || restart) {
            initSpeakerLine();
            thread = new RTPSpeakerThread(this, "rtpSpeakerThread");
            thread.start();
        }
    }

    /**
     * stop the RTPSpeaker
     */
    public void stop() {
        if (thread != null) {
            thread.terminate();
        }
    }

    /**
     * is RTPSpeaker thread active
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
     * process the audio data
     * 
     * @param data byte array containing audio data
     * @param offset of <code>data</code> where audio data starts
     * @param length of <code>data</code> to process
     * @param codecType byte type of codec in use
     * @return int value equal to number of bytes processed
     */
    public int processAudio(byte[] data, int offset, int length, int codecType) {
        
        int byteCount = 0; // assume no output

        // Decoding 8-bit samples to 16-bit doubles the size. For example, 160 coded bytes become
        // 320 PCM bytes.
        byte[] audioInputData = new byte[length * 2];

        // uncompress the data using codec
        Codec audioEngine = Codec.getCodec(codecType);

        // convert to PCM16
        byteCount = audioEngine.decompress8to16(data, offset, length,
                audioInputData, 0, audioInputData.length);

        // queue up it for play
        queue.addElement(audioInputData);
        
        // This returns the decoder's byte count. The queued buffer is always length * 2 bytes.
        return byteCount;
    }

    private void initSpeakerLine() throws LineUnavailableException {

        
        // This makes repeat calls harmless once a line is open.
        if (speakerLine != null) {
            return;
        }

        // The Class object is looked up once and cached in the static field.
        DataLine.Info info = new DataLine.Info(sourceDataLineClass
                != null ? sourceDataLineClass
                : (sourceDataLineClass = loadClass("javax.sound.sampled.SourceDataLine")), speakerFormat);
        speakerLine = (SourceDataLine) AudioSystem.getLine(info);
        // The format is 8 kHz, 16-bit, mono, 2-byte frames, which is 16000 bytes per second. A
        // 320-byte buffer therefore holds 20 ms.
        speakerLine.open(speakerFormat, speakerLine.getBufferSize());

        // The master gain is set only when the line supports it.
        if (speakerLine.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
            FloatControl gainControl = (FloatControl) speakerLine
                    .getControl(FloatControl.Type.MASTER_GAIN);
            gainControl.setValue(gainControl.getMaximum());
        }

        speakerLine.start();
        
        // note that the open call may stall and not return.  Is this a problem?
        // also if no speaker was found - what happens?!
    }

    // Dynamic-link helper
    static Class sourceDataLineClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as an Error, so callers catching Exception do not catch
            // it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
