package com.ibm.vxi.media.rtp;

import com.ibm.voice.server.media.codec.Codec;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.TargetDataLine;

/**
 * The phone's microphone: captures 8 kHz 16-bit mono audio from the Java Sound input line and encodes it
 * with the codec of the RTP payload type, for the RTP sender. The line is opened on first capture and
 * closed when talking stops.
 */
public class RTPMediaMicrophone
{
  private final RTPMediaModel model;
  private final AudioFormat microphoneFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 8000.0F, 16, 1, 2, 8000.0F, false);
  private TargetDataLine microphoneLine = null;

  public RTPMediaMicrophone(RTPMediaModel model)
  {
    this.model = model;
  }

  public void close()
  {
    if (microphoneLine != null)
    {
      microphoneLine.close();
      microphoneLine = null;
    }
  }

  /**
   * Fills inbuffer from offsetPos up to maxlen with coded audio and returns the number of bytes, or 0 when
   * no input line can be had.
   */
  public int captureAudio(byte[] inbuffer, int offsetPos, int maxlen, int payloadType)
  {
    try
    {
      if (microphoneLine == null)
      {
        TargetDataLine line = AudioSystem.getTargetDataLine(microphoneFormat);
        line.open(microphoneFormat, Math.max(model.getMicrophoneBufferSize(), 2 * maxlen));
        line.start();
        microphoneLine = line;
      }
      byte[] pcm = new byte[(maxlen - offsetPos) * 2];
      int bytes = microphoneLine.read(pcm, 0, pcm.length);
      return Codec.getCodec(payloadType).compress16to8(pcm, 0, bytes, inbuffer, offsetPos, maxlen);
    }
    catch (Exception e)
    {
      model.setPromptMessage("Microphone is not available: " + e.getMessage());
      return 0;
    }
  }
}
