package com.ibm.vxi.media.rtp;

import com.ibm.voice.server.media.codec.Codec;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class RTPMediaPlayer {

    private AudioFormat inputFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 8000F, 16, 1, 2, 8000F, false);
    private AudioInputStream audioStream = null;
    private RTPMediaModel model = null;

    /**
     * Creates an RTPMediaPlayer for the given model.
     * 
     * @param model
     *            receives prompt messages and the playback-complete notice
     */

    public RTPMediaPlayer(RTPMediaModel model) {
        this.model = model;
    }

    /**
     * Opens the given audio file for playback, converted to 8 kHz 16-bit mono PCM.
     * 
     * @throws IOException
     */
    public void play(String fileName) throws IOException {
        AudioInputStream sourceStream = null;
        try {
            if (audioStream != null) {
                AudioInputStream previous = audioStream;
                audioStream = null;
                previous.close();
            }
            sourceStream = AudioSystem.getAudioInputStream(new File(fileName));
            audioStream = AudioSystem.getAudioInputStream(inputFormat, sourceStream);
        } catch (Exception e) {
            audioStream = null;
            if (sourceStream != null) {
                try {
                    sourceStream.close();
                } catch (IOException ignored) {
                }
            }
            model.setPromptMessage(new StringBuffer().append("Fatal error! ").append(
                    "RTPMediaPlayer encountered error opening the audio file, reason = ").append(e.getMessage())
                    .toString());
            e.printStackTrace();
        }
    }

    /**
     * Reads audio data from the opened file and compresses it into <code>inbuffer</code>, starting at offset
     * <code>offsetPos</code>. When the file is exhausted, the model is told that playback is complete.
     * 
     * @param inbuffer
     *            The buffer for acquiring the audio data
     * @param offsetPos
     *            The offset into the buffer at which to begin.
     * @param maxlen
     *            Passed on to the codec as the limit for the compressed data.
     * @param payloadType
     *            RTP payload type selecting the codec
     * 
     * @return the number of bytes produced by the codec
     */
    public int captureAudio(byte[] inbuffer, int offsetPos, int maxlen, int payloadType) {
        int bytes = 0;

        if (audioStream != null) {
            try {
                // Read raw audio data from the file
                byte[] inputBuffer = new byte[(maxlen - offsetPos) * 2]; 
                bytes = audioStream.read(inputBuffer, 0, inputBuffer.length);
                if (bytes <= 0) {
                    AudioInputStream finished = audioStream;
                    audioStream = null;
                    model.setAudioPlaybackComplete();
                    model.setPromptMessage("Audio playback is completed.");
                    finished.close();
                }
                bytes = Codec.getCodec(payloadType).compress16to8(inputBuffer, 0, bytes, inbuffer, offsetPos, maxlen);
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("Warning! RTPMicrophone ").append("encountered error capturing audio data, reason = ")
                        .append(e.getMessage()).toString());
                e.printStackTrace();
            }
        }
        return bytes;
    }
}
