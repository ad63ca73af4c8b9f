package com.ibm.voice.server.media.codec;

/**
 * G.711 mu-law (RTP payload type 0): 16-bit little-endian linear PCM to 8-bit codes and back.
 */
public class G711ulawCodec extends Codec
{
  private static final int BIAS = 0x84;
  private static final int CLIP = 32635;

  /** Encodes iBufferLength bytes of PCM from iBufferPos; returns the number of codes written. */
  public int compress16to8(byte[] iBuffer, int iBufferPos, int iBufferLength, byte[] mBuffer, int mBufferPos, int mBufferLength)
  {
    int count = Math.min(Math.min(iBufferLength / 2, mBufferLength), mBuffer.length - mBufferPos);
    for (int i = 0; i < count; i++)
    {
      int p = iBufferPos + 2 * i;
      mBuffer[mBufferPos + i] = encode((short)((iBuffer[p] & 0xff) | (iBuffer[p + 1] << 8)));
    }
    return count;
  }

  /** Decodes mBufferLength codes from mBufferPos; returns the number of PCM bytes written. */
  public int decompress8to16(byte[] mBuffer, int mBufferPos, int mBufferLength, byte[] oBuffer, int oBufferPos, int oBufferLength)
  {
    int count = Math.min(Math.min(mBufferLength, oBufferLength / 2), (oBuffer.length - oBufferPos) / 2);
    for (int i = 0; i < count; i++)
    {
      int sample = decode(mBuffer[mBufferPos + i]);
      oBuffer[oBufferPos + 2 * i] = (byte)sample;
      oBuffer[oBufferPos + 2 * i + 1] = (byte)(sample >> 8);
    }
    return 2 * count;
  }

  static byte encode(short pcm)
  {
    int sample = pcm;
    int sign = (sample >> 8) & 0x80;
    if (sign != 0)
    {
      sample = -sample;
    }
    if (sample > CLIP)
    {
      sample = CLIP;
    }
    sample += BIAS;
    int exponent = 7;
    for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1)
    {
      exponent--;
    }
    int mantissa = (sample >> (exponent + 3)) & 0x0f;
    return (byte)~(sign | (exponent << 4) | mantissa);
  }

  static short decode(byte code)
  {
    int u = ~code & 0xff;
    int exponent = (u >> 4) & 0x07;
    int sample = ((((u & 0x0f) << 3) + BIAS) << exponent) - BIAS;
    return (short)((u & 0x80) != 0 ? -sample : sample);
  }
}
