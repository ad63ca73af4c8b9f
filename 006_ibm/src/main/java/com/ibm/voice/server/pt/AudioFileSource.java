/*
 * Reads audio for playback from a file and hands it out in buffers of at most 1600 bytes. openFile
 * recognizes the format from the file's first four bytes: AU, WAVE, raw audio with a 16-byte
 * tagged header, or a DTMF text script. Failing that, it uses an alw or ulw name suffix. It leaves
 * the stream positioned at the audio data, with dataSize holding the data's length. getBuffer
 * consumes dataSize until it reaches zero, and end closes the stream; start reopens the file to
 * play it again. A DTMF script is parsed into one fixed buffer that is returned whole.
 */
package com.ibm.voice.server.pt;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An audio source that reads AU, WAVE, raw A-law/mu-law and DTMF files.
 */
public class AudioFileSource implements AudioSource {
    private static final int AU_MULAW = 1;
    private static final int AU_ALAW = 27;

    private static final int WAVE_MULAW = 65543;
    private static final int WAVE_ALAW = 65542;

    private static final int SND_S = 779316836; // ".snd"
    private static final int RIFF_S = 1380533830; // "RIFF"
    private static final int FMT_S = 1718449184; // "fmt "
    private static final int DATA_S = 1684108385; // "data"
    private static final int WAVE_S = 1463899717; // "WAVE"
    private static final int ALAW_S = 1095516503; // "ALAW"
    private static final int MULA_S = 1297435713; // "MULA"
    private static final int DTMF_S = 1146375494; // "DTMF"

    private FileInputStream aus; // input file
    private int format; // format of the audio data
    /**
     * Zero means exhausted or closed; getBuffer returns null in that state.
     */
    private int dataSize; // remaining bytes in file
    private int bufferSize; // size of buffers returned
    private String fileName;
    /**
     * Non-null only for DTMF files, where aus is null and this buffer is returned in a single
     * call.
     */
    private byte[] fixedBuffer = null; // DTMF hardcoded into a buffer

    /** Regular expression to pick off DTMF digits */
    final static Pattern pDtmfDigit = Pattern.compile(
            "(?:(\\d|[a-dA-DfF*#,p])\\s*(?:\\(\\s*(\\d+)(?:\\s*,\\s*(\\d+))?\\s*\\))?)"
                    + "|(?:\\(\\s*(\\d+)\\s*\\))|(;.*$)|\\s+",
            Pattern.MULTILINE);

    /**
     * Construct from a given file name
     * 
     * @param fileName
     *                Name of the file with audio data
     * @throws VtEx
     *                 If the file has incorrectly formatted audio data
     */
    public AudioFileSource(String fileName) throws VtEx {
        this.fileName = fileName;
        this.bufferSize = 1600;

        openFile();
    }

    /**
     * Create a DTMF buffer from DTMF digits. Each digit is represented as digit
     * (duration, amplitude). The duration is in milliseconds. If the duration
     * is not given, it defaults to 400 milliseconds; a missing amplitude
     * defaults to 0. A bare (duration) is a pause.
     * 
     * @param dtmf
     *                String of digits (described above)
     * @returns Byte buffer containing them in an internal format
     */
    private static byte[] parseDtmf(String dtmf) {
        ArrayList arr = new ArrayList();
        Matcher m = pDtmfDigit.matcher(dtmf);
        // Group 1 is a digit, with an optional (duration) or (duration, amplitude) in groups 2 and
        // 3. Group 4 is a bare (duration) pause. A semicolon starts a comment running to the end
        // of the line, and whitespace matches on its own.
        while (m.find()) {
            String dig = m.group(1);
            String amp = null;
            String dur;
            if (dig != null) {
                dur = m.group(2);
                amp = m.group(3);
            } else {
                dur = m.group(4);
                dig = new String("-"); // a pause
                // Comments and whitespace leave both digit and pause groups empty, so they add
                // nothing to the list.
                if (dur == null)
                    continue; // a comment or white space
            }
            // Each kept match adds exactly three entries (digit, duration, amplitude), with null
            // for a missing value. The list is therefore read in steps of three below.
            arr.add(dig.toUpperCase());
            arr.add(dur);
            arr.add(amp);
        }
        if (arr.size() == 0)
            return null;
        String[] els = (String[]) arr.toArray(new String[0]);
        // Each triple becomes a six-byte record: digit code, amplitude, then the duration written
        // at offset 2. For "1(200,5)2" the list is 1,200,5,2,null,null, giving 12 bytes. Record 0
        // holds code 1, amplitude 5 and duration 200; record 1, at offset 6, holds code 2,
        // amplitude 0 and duration 400.
        byte[] out = new byte[els.length * 2];
        for (int i = 0; i < els.length; i += 3) {
            // The code is the character's position in this table, so the pause marker gives 17 and
            // P gives 19. Once upper-cased, every character the regex admits is in the table.
            int dig = "0123456789*#ABCDF-,P".indexOf(els[i]);
            int dur = 400;
            int amp = 0;
            // A number too large for int throws here, and any value not yet parsed keeps its
            // default. A bad duration therefore also leaves the amplitude at 0.
            try {
                String durs = els[i + 1];
                if (durs != null)
                    dur = Integer.valueOf(durs);
                durs = els[i + 2];
                if (durs != null)
                    amp = Integer.valueOf(durs);
            } catch (NumberFormatException e) {
            }
            // The masks keep the code to five bits and the amplitude to six.
            out[i * 2] = (byte) (dig & 0x1F);
            out[i * 2 + 1] = (byte) (amp & 0x3F);
            Rtp.beint(out, i * 2 + 2, dur);
        }
        return out;
    }

    private void openFile() throws VtEx {
        try {
            aus = new FileInputStream(fileName);
            long fileSize = aus.getChannel().size();
            // Files shorter than 24 bytes are rejected before any header is read; the AU path
            // reads 24 bytes in all.
            if (fileSize < 24)
                throw new VtEx("CWVPT0008E", fileName);

            long dataLoc = 0;
            byte[] buf = new byte[20];
            aus.read(buf);
            // The first four bytes, read big-endian, select the format. The 16 bytes after them
            // stay in buf for the header checks.
            switch (Rtp.beint(buf, 0)) {
            case SND_S: {
                dataLoc = Rtp.beint(buf, 4);
                // 24 header bytes have already been read, so dataLoc becomes only the remainder to
                // skip; a header offset of 28 leaves 4 bytes.
                dataLoc -= 24;
                dataSize = Rtp.beint(buf, 8);
                // A size in the header that is zero, negative or larger than the file is replaced
                // by everything after the header offset.
                if (dataSize <= 0 || dataSize > fileSize) {
                    dataSize = (int) (fileSize - dataLoc - 24);
                }
                format = Rtp.beint(buf, 12);
                byte[] ck = new byte[4];
                aus.read(ck);
                // Only mono audio at 8000 samples per second, in mu-law or A-law, is accepted. The
                // channel count is the extra four bytes just read into ck.
                if ((format != AU_MULAW && format != AU_ALAW)
                        || Rtp.beint(buf, 16) != 8000
                        || Rtp.beint(ck, 0) != 1) {
                    throw new VtEx("CWVPT0009E", fileName);
                }
                // The header code is mapped to the values getFormat reports: 0 for mu-law, 8 for
                // A-law.
                format = (byte) (format == AU_MULAW ? 0
                        : 8);
                break;
            }

            case ALAW_S: {
                format = 8;
                dataLoc = 16;

                // The stream is reopened at byte 0 so that skipping dataLoc lands just past the
                // 16-byte header.
                aus.close();
                aus = new FileInputStream(fileName);
                dataSize = (int) aus.getChannel().size() - 16;
                break;
            }

            case MULA_S: {
                format = 0;
                dataLoc = 16;

                aus.close();
                aus = new FileInputStream(fileName);
                dataSize = (int) aus.getChannel().size() - 16;
                break;
            }

            case RIFF_S: {
                if (Rtp.beint(buf, 8) != WAVE_S
                        || Rtp.beint(buf, 12) != FMT_S) {
                    throw new VtEx("CWVPT0008E", fileName);
                }

                // The fmt chunk length counts the 16 bytes read next. Anything beyond them, such
                // as 2 extra bytes when the length is 18, is skipped.
                int formatLen = Rtp.leint(buf, 16);
                formatLen -= 16;
                if (aus.read(buf, 0, 16) != 16) {
                    throw new VtEx("CWVPT0008E", fileName);
                }
                // The first int of the fmt body must match WAVE_MULAW or WAVE_ALAW, and the
                // second, the sample rate, must be 8000.
                format = Rtp.leint(buf, 0);
                if ((format != WAVE_MULAW && format != WAVE_ALAW)
                        || Rtp.leint(buf, 4) != 8000) {
                    throw new VtEx("CWVPT0009E", fileName);
                }
                if (formatLen != 0) {
                    aus.skip(formatLen);
                }
                // Walks the chunk headers until the data chunk, skipping every other chunk by its
                // declared length. Running out of file before a data chunk is found rejects the
                // file.
                for (;;) {
                    if (aus.read(buf, 0, 8) != 8) {
                        throw new VtEx("CWVPT0008E", fileName);
                    }
                    if (Rtp.beint(buf, 0) != DATA_S) {
                        aus.skip(Rtp.leint(buf, 4));
                        continue;
                    }
                    break;
                }
                dataSize = Rtp.leint(buf, 4);
                // The stream now sits at the start of the data, so nothing more is skipped.
                dataLoc = 0;
                format = (byte) (format == WAVE_MULAW ? 0
                        : 8);
                break;
            }

            case DTMF_S: {
                format = 101;
                dataLoc = 0;
                // The 16 bytes already read after the tag are the start of the script, so they are
                // joined with the rest of the file before parsing.
                String hdr = new String(buf, 4, buf.length - 4);
                byte[] rest = new byte[aus.available()];
                aus.read(rest);
                aus.close();
                // A null stream marks fixed-buffer mode for getBuffer and start.
                aus = null;
                fixedBuffer = parseDtmf(hdr + new String(rest, "UTF-8"));
                if (fixedBuffer == null)
                    throw new VtEx("CWVPT0008E", fileName);
                dataSize = fixedBuffer.length;
                break;
            }

            default: {
                // A file without a known tag is taken as raw audio only if its name ends in alw or
                // ulw, case-insensitively; the whole file is then data.
                if (fileName.length() > 3) {
                    String type = fileName.substring(fileName.length() - 3)
                            .toLowerCase();
                    dataLoc = 0; // raw files
                    aus.close();
                    aus = new FileInputStream(fileName);
                    dataSize = (int) aus.getChannel().size();
                    if (type.equals("alw")) {
                        format = 8;
                        dataLoc = 0;
                    } else if (type.equals("ulw")) {
                        format = 0;
                        dataLoc = 0;
                    } else
                        throw new VtEx("CWVPT0008E", fileName);
                } else
                    throw new VtEx("CWVPT0008E", fileName);

            }
            }

            // Skips the header bytes not yet consumed, so the first getBuffer returns audio.
            if (dataLoc != 0) {
                aus.skip(dataLoc);
            }
        } catch (VtEx e) {
            // A failure closes the stream and zeroes dataSize before the exception leaves, so no
            // open stream is left behind.
            end();
            throw e;
        } catch (IOException e) {
            end();
            // I/O errors are reported as a VtEx carrying the file name.
            throw new VtEx("CWVPT0003E", fileName);
        }
    }

    /**
     * Get a buffer with audio data, or a DTMF digit, or a pause.
     * 
     * @returns buffer, or null when no data is left.
     */
    public byte[] getBuffer() {
        if (dataSize == 0)
            return null;

        int nBytes;
        byte[] buf = null;
        // In DTMF mode the whole parsed script is returned in one call, and the source is then
        // exhausted.
        if (aus == null) {
            buf = fixedBuffer;
            dataSize = 0;
        } else {
            // Each call returns up to bufferSize bytes. With 4000 bytes of data the calls yield
            // 1600, 1600 and 800 bytes, then null.
            nBytes = Math.min(bufferSize, dataSize); // remaining data
            buf = new byte[nBytes];
            try {
                aus.read(buf);
                dataSize -= nBytes;
            } catch (IOException e) {
                // A read error ends the source, and this call returns null.
                dataSize = 0;
                buf = null;
            }
        }

        // The stream is closed as soon as the last bytes are handed out, not on the following
        // call.
        if (dataSize == 0)
            end();

        return buf;
    }

    public void start() {
        // An exhausted source whose stream is still open is closed first, so openFile works on a
        // fresh stream.
        if (dataSize == 0 && aus != null)
            end();
        // Any null stream triggers a reopen, so a played file restarts from its beginning and a
        // DTMF script is parsed again. Failures here are ignored.
        if (aus == null) {
            try {
                openFile();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Close the audio file.
     */
    public void end() {
        if (aus != null) {
            try {
                aus.close();
            } catch (IOException e) {
                /* */
            }
            aus = null;
        }
        // Zeroing dataSize makes getBuffer return null until start reopens the file.
        dataSize = 0;
    }

    /**
     * Get the audio data format: 0 for mu-law, 8 for A-law, 101 for DTMF.
     */
    public int getFormat() {
        return format;
    }
}
