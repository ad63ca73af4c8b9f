/*
 * Records received G.711 audio into a 16-bit mono 8 kHz WAV file. processAudio expands each
 * payload to 16-bit samples and queues the result. A record thread takes buffers from the queue
 * and appends them to the file. start writes a header with placeholder sizes. When the thread
 * stops, it clears the queue, writes the real RIFF and data sizes from the final file length, and
 * closes the file.
 */
package com.ibm.vxi.media.rtp;

import com.ibm.voice.server.media.codec.Codec;
import com.ibm.vxi.utils.BlockingQueue;

import java.io.IOException;
import java.io.RandomAccessFile;

public class RTPMediaRecorder {
    
    /**
     * Carries decoded buffers from the caller of processAudio to the record thread.
     */
    private BlockingQueue queue= new BlockingQueue();
    private RandomAccessFile record_file = null;
    private RTPRecordThread thread = null;
    
    public void start(String file) throws IOException {
        //
        // a random access file lets the header sizes be rewritten on close
        //
        if (thread != null) {
            // The old thread is stopped and joined first, because on exit it rewrites the header
            // of, and closes, whatever record_file refers to. Replacing the field before that
            // would close the new file instead.
            thread.terminate();
            thread.waitFor();
        }
        record_file = new RandomAccessFile(file, "rw");
        writeAudioHeader();

        // After the join above, an old thread reports isTerminating, so every call reaches this
        // point and starts a fresh thread for the new file.
        boolean wasTerminating = false;
        if ((thread != null) && thread.isTerminating()) {
            thread.terminate();
            wasTerminating = true;
        }
        if (thread == null || wasTerminating) {
            thread = new RTPRecordThread(this, "rtpRecordThread");
            thread.start();
        }
    }
    
    /**
     * Returns at once. The header update and the close happen later on the record thread.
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

    public int processAudio(byte[] data, int offset, int len, int payloadType) {
        int count = 0;
        // Audio is dropped when no thread exists or the thread has finished. decompress8to16
        // writes two bytes for each input byte, so 160 G.711 bytes fill a 320-byte buffer.
        if (thread != null && !thread.terminated) {
            byte[] al = new byte[2 * len];
            count = Codec.getCodec(payloadType).decompress8to16(data, offset, len, al, 0, al.length);
            queue.addElement(al);
        }
        return count;
    }

    static class RTPRecordThread extends Thread {

        private boolean doTerminate = false;
        private boolean terminated = false;
        private final RTPMediaRecorder mediaRecorder;

        public RTPRecordThread(RTPMediaRecorder recorder, String name) {
            super(name);
            this.mediaRecorder = recorder;
            doTerminate = false;
            terminated = false;
        }

        public void run() {
            Object in = null;
            while (!doTerminate) {
                try {
                    in = mediaRecorder.queue.firstElement();
                    // Each buffer is written at the current file position, right after the header
                    // or the previous buffer.
                    mediaRecorder.record_file.write((byte[]) in);
                } catch (Exception e) {
                    System.out.println(new StringBuffer().append("Warning! ")
                            .append("RTPRecoder encountered error recording audio data, reason = ").append(e.getMessage()).toString());
                    e.printStackTrace();
                }
            }
            // Queued audio not yet written is discarded, then the header sizes are written and the
            // file is closed.
            mediaRecorder.flush();
            mediaRecorder.close();
            terminated = true;
        }

        public synchronized void terminate() {
            doTerminate = true;
            // The empty array adds no bytes when written. It gives the run loop an element to
            // take, after which the loop sees doTerminate.
            mediaRecorder.queue.addElement(new byte[0]);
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
    /**
     * Writes the 44-byte little-endian WAV header. The RIFF size at offset 4 and the data size at
     * offset 40 start as placeholders.
     */
    private void writeAudioHeader() {
        try {
            writeString(record_file, "RIFF");
            writeInt(record_file, 100); // Final file size not known yet,
                                        // placeholder updated on close
            writeString(record_file, "WAVEfmt ");
            writeInt(record_file, 16); // length of PCM format record is always 16
            writeShort(record_file, (short)1); // PCM format = 1
            writeShort(record_file, (short)1); // Mono = 1
            writeInt(record_file, 8000);
            writeInt(record_file, 16000); // (Sample Rate * BitsPerSample * Channels) / 8
            writeShort(record_file, (short)2); // (BitsPerSample * Channels) / 8
            writeShort(record_file, (short)16); // bits per Sample
            writeString(record_file, "data");
            writeInt(record_file, 136); // Data chunk size not known yet,
                                        // placeholder updated on close
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void updateAudioHeader() {
        try {
            // The RIFF size excludes the 8-byte tag and size field, and the data size excludes the
            // whole 44-byte header. A 16044-byte file gives 16036 at offset 4 and 16000 at offset
            // 40.
            long fileSize = record_file.length() - 8;
            long headerSize = 36;
            record_file.seek(4);
            writeInt(record_file, new Long(fileSize).intValue()); // Write size to RIFF header
            record_file.seek(40);
            writeInt(record_file, new Long(fileSize - headerSize).intValue()); // Write size to Subchunk2Size field
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void writeString(RandomAccessFile raf, String s) throws IOException {
        raf.write(s.getBytes());
    }

    /**
     * Writes the lowest byte first, as WAV requires, so 16000 (0x3E80) becomes 80 3E 00 00.
     */
    private void writeInt(RandomAccessFile raf, int i) throws IOException {
        raf.writeByte(i & 0xff);
        raf.writeByte((i & 0xff00) >> 8);
        raf.writeByte((i & 0xff0000) >> 16);
        raf.writeByte((i & 0xff000000) >> 24);

    }

    private void writeShort(RandomAccessFile raf, short s) throws IOException {
        raf.writeByte(s & 0xff);
        raf.writeByte((s & 0xff00) >> 8);
    }

    
    
    /*
     * Helpers used by the record thread once it stops: drop pending audio,
     * fix up the header sizes and close the file.
     */
    private void flush() {
        queue.clear();
    }

    /**
     * Synchronized on the recorder. record_file stays null afterwards until start opens another
     * file.
     */
    private synchronized void close() {
        try {
            updateAudioHeader();
            record_file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        record_file = null;
    }

}
