package com.ibm.voice.server.pt;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * An audio sink that stores audio received into a file in WAVE or AU format.
 * 
 */
public class AudioFileSink implements AudioSink {
    private static final int AU_MULAW = 1;
    private static final int AU_ALAW = 27;

    private static final int WAVE_MULAW = 65543;
    private static final int WAVE_ALAW = 65542;

    /**
     * AU header, 28 bytes, big-endian. The data size at offset 8 and the encoding at offset 12 are
     * patched later. The rate bytes 31, 64 give 31*256+64 = 8000. Each sink patches its own copy.
     */
    private byte[] auh = { (byte) '.', (byte) 's', (byte) 'n', (byte) 'd', 0,
            0, 0, 28, // header start + header size
            0, 0, 0, 0, // data size
            0, 0, 0, AU_MULAW, // format
            0, 0, 31, 64, // 8000 sps
            0, 0, 0, 1, // 1 channel
            (byte) 'i', (byte) 'b', (byte) 'm', (byte) 0 // info string

    };

    /**
     * WAVE header, 46 bytes, little-endian. The format tag is at offset 20 and the data size is in
     * the last four bytes. The rate bytes 0x40, 0x1F give 64+31*256 = 8000.
     */
    private byte[] wavh = { 'R', 'I', 'F', 'F', 36, 0, 0, 0, // Riff size (is
                                                              // filled in later)
            'W', 'A', 'V', 'E', 'f', 'm', 't', ' ', 0x12, 0, 0, 0, // Length of
                                                                    // FMT block
            6, 0, // Format: 6 = ALAW, 7 = ULAW, 65543 = private ULAW,
                  // 65542 = private ALAW
            1, 0, // Channels
            +0x40, +0x1F, 0, 0, // sample rate
            +0x40, +0x1F, 0, 0, // byte rate
            1, 0, // block alignment
            8, 0, // Bits per sample
            0, 0, // Extra fmt structure size
            'd', 'a', 't', 'a', 0, 0, 0, 0 // Data chunk and size;
    };

    public static final int WAVE_FORMAT = 1;
    public static final int AU_FORMAT = 2;

    private int fileFormat;

    private String fileName;

    /** FileOutputStream for audio data */
    private FileOutputStream fos;

    /** Number of bytes written to fos */
    private int bytes;

    /**
     * Create and open the audio file sink
     * 
     * @param fileName
     *                Name of drop file
     * @param fileFormat
     *                Format of file
     * @throws VtEx
     *                 If the file cannot be written
     */
    public AudioFileSink(String fileName, int fileFormat) throws VtEx {
        openFile(fileName, fileFormat);
    }

    /**
     * Open the audio sink, determining the file type from the suffix of the
     * name. If the name ends in ".au", it is an AU file, else it is a wave
     * file.
     */
    public AudioFileSink(String fileName) throws VtEx {
        int format = WAVE_FORMAT;
        try {
            // Names shorter than three characters throw and fall back to WAVE. The match is
            // case-sensitive, so ".AU" also gives WAVE.
            if (".au".equals(fileName.substring(fileName.length() - 3)))
                format = AU_FORMAT;
        } catch (IndexOutOfBoundsException e) {
            /* */
        }
        openFile(fileName, format);
    }

    private void openFile(String fileName, int fileFormat) throws VtEx {
        // Finishes any open file first so its header gets the final sizes.
        if (fos != null)
            end();
        this.fileName = fileName;
        try {
            fos = new FileOutputStream(this.fileName);
            // Any value other than AU_FORMAT is written as WAVE.
            if (fileFormat == AU_FORMAT) {
                this.fileFormat = AU_FORMAT;
                fos.write(auh);
            } else {
                this.fileFormat = WAVE_FORMAT;
                fos.write(wavh);
            }
        } catch (IOException e) {
            // Closes the stream if it was opened before the header write failed.
            end();
            throw new VtEx("CWVPT0007E", this.fileName);
        }
        // Counts audio bytes only; the header is not included.
        bytes = 0;
    }

    /**
     * Set the format for the drop file.
     */
    public void setFormat(int fmt) {

        // Only the in-memory header changes. It reaches the file when end() rewrites the header,
        // which happens only if audio was written. fmt 0 selects mu-law and any other value A-law.
        switch (fileFormat) {
        case WAVE_FORMAT:
            Rtp.leint(wavh, 20,
                    (fmt == 0) ? WAVE_MULAW : WAVE_ALAW);
            break;

        case AU_FORMAT:
            // Offset 12 is the AU encoding field.
            Rtp.beint(auh, 12, (fmt == 0) ? AU_MULAW
                    : AU_ALAW);
            break;
        }
    }

    /**
     * Store the given buffer as audio.
     */
    public void putBuffer(byte[] buf) {
        // After a write error fos is null, so later buffers are dropped and end() does nothing.
        if (fos == null || buf == null)
            return;
        try {
            fos.write(buf);
            bytes += buf.length;
        } catch (IOException e) {
            try {
                fos.close();
            } catch (IOException e2) {
            }
            fos = null;
        }
    }

    /**
     * Stop, i.e., finish the drop file.
     */
    public void end() {
        if (fos == null)
            return;
        try {
            fos.flush();
            // With no audio written, the header stays as first written, including its initial size
            // fields.
            if (bytes != 0) {
                switch (fileFormat) {
                case AU_FORMAT:
                    Rtp.beint(auh, 8, bytes);
                    // Seeks to offset 0 and overwrites the header in place; the length is
                    // unchanged because the header size is fixed.
                    fos.getChannel().position(0);
                    fos.write(auh);
                    break;
                case WAVE_FORMAT:
                    // The RIFF size counts everything after its own 8 bytes: 8000 audio bytes give
                    // 8000 + 46 - 8 = 8038.
                    Rtp.leint(wavh, wavh.length - 4, bytes);
                    Rtp.leint(wavh, 4, bytes + wavh.length - 8);
                    fos.getChannel().position(0);
                    fos.write(wavh);
                    break;
                }
            }
            // I/O errors are swallowed, but fos is still cleared so the file is finished only once
            // per open.
            fos.close();
        } catch (IOException e) {
            try {
                fos.close();
            } catch (IOException e2) {
            }
        }
        fos = null;
    }

    /**
     * Reopening uses the same name and truncates the earlier file. Failures are ignored and leave
     * the sink closed.
     */
    public void start() {
        if (fos == null) {
            try {
                openFile(this.fileName, this.fileFormat);
            } catch (Exception e) {
            }
        }
    }

    public String toString() {
        return "AudioFileSink[" + fileName + "]: " + bytes + " bytes, "
                + (fos == null ? "closed" : "open");
    }
}
