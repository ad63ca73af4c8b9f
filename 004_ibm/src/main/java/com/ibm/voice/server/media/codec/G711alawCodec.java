package com.ibm.voice.server.media.codec;

/**
 * G.711 A-law (RTP payload type 8): 16-bit little-endian linear PCM to 8-bit codes and back.
 */
public class G711alawCodec extends Codec
{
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
    int sample = pcm >> 3;
    int sign = 0x80;
    if (sample < 0)
    {
      sample = -sample - 1;
      sign = 0;
    }
    int code;
    if (sample < 32)
    {
      code = sample >> 1;
    }
    else
    {
      int segment = 1;
      while (segment < 7 && (sample >> (segment + 5)) != 0)
      {
        segment++;
      }
      code = (segment << 4) | ((sample >> segment) & 0x0f);
    }
    return (byte)((sign | code) ^ 0x55);
  }

  static short decode(byte code)
  {
    int a = (code ^ 0x55) & 0xff;
    int segment = (a >> 4) & 0x07;
    int sample = ((a & 0x0f) << 4) + 8;
    if (segment != 0)
    {
      sample = (sample + 0x100) << (segment - 1);
    }
    return (short)((a & 0x80) != 0 ? sample : -sample);
  }
}
