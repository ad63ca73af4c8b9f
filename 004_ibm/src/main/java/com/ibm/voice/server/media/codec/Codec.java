/*
 * Keeps one shared codec instance for each of two RTP payload types, G.711 mu-law (0) and A-law
 * (8). Subclasses convert 16-bit sample buffers to 8-bit ones and back. Each conversion method
 * takes a source and a destination buffer, each with a position and a length, and returns an int.
 */
package com.ibm.voice.server.media.codec;

public abstract class Codec
{
  public static final int G711ULAW = 0;
  public static final int G711ALAW = 8;
  public static final int[] PAYLOAD_TYPES = {Codec.G711ULAW, Codec.G711ALAW};

  public abstract int compress16to8(byte[] iBuffer, int iBufferPos, int iBufferLength, byte[] mBuffer, int mBufferPos, int mBufferLength);
  public abstract int decompress8to16(byte[] mBuffer, int mBufferPos, int mBufferLength, byte[] oBuffer, int oBufferPos, int oBufferLength);

  /**
   * Each call for payload type 0 or 8 returns the same static instance. Any other type gives null,
   * so callers must check the result.
   */
  public static Codec getCodec(int payloadType)
  {
    switch (payloadType)
    {
      case Codec.G711ULAW:
        return g711ulaw;
      case Codec.G711ALAW:
        return g711alaw;
      default:
        return null;
    }
  }

  private static final Codec g711ulaw = new G711ulawCodec();
  private static final Codec g711alaw = new G711alawCodec();
}
