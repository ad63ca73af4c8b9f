package com.ibm.voice.server.media.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.voice.server.common.SessionDescription;

import java.util.List;

import org.junit.Test;

/** The phone's G.711 codecs and its session descriptions. */
public class G711CodecTest
{
  private static byte[] pcm(short[] samples)
  {
    byte[] b = new byte[samples.length * 2];
    for (int i = 0; i < samples.length; i++)
    {
      b[2 * i] = (byte)samples[i];
      b[2 * i + 1] = (byte)(samples[i] >> 8);
    }
    return b;
  }

  private static void roundTrip(int payloadType, int tolerancePercent)
  {
    short[] samples = {0, 1, -1, 100, -100, 1000, -1000, 8000, -8000, 32767, -32768};
    byte[] coded = new byte[samples.length];
    Codec codec = Codec.getCodec(payloadType);
    assertEquals(samples.length, codec.compress16to8(pcm(samples), 0, samples.length * 2, coded, 0, coded.length));
    byte[] out = new byte[samples.length * 2];
    assertEquals(out.length, codec.decompress8to16(coded, 0, coded.length, out, 0, out.length));
    for (int i = 0; i < samples.length; i++)
    {
      int back = (short)((out[2 * i] & 0xff) | (out[2 * i + 1] << 8));
      assertTrue(samples[i] + " came back as " + back, Math.abs(back - samples[i]) <= Math.max(16, Math.abs(samples[i]) * tolerancePercent / 100));
      assertTrue("sign of " + samples[i], samples[i] == 0 || back == 0 || (back < 0) == (samples[i] < 0));
    }
  }

  @Test
  public void muLawAndALawKeepTheSignalWithinTheirStepSize()
  {
    roundTrip(Codec.G711ULAW, 7);
    roundTrip(Codec.G711ALAW, 7);
    // the well-known codes of silence
    assertEquals((byte)0xff, G711ulawCodec.encode((short)0));
    assertEquals((byte)0xd5, G711alawCodec.encode((short)0));
  }

  @Test
  public void outputStopsAtTheEndOfTheTargetBuffer()
  {
    byte[] coded = new byte[4];
    assertEquals(2, Codec.getCodec(Codec.G711ULAW).compress16to8(new byte[20], 0, 20, coded, 2, 10));
    assertEquals(6, Codec.getCodec(Codec.G711ALAW).decompress8to16(new byte[10], 0, 10, new byte[6], 0, 6));
    assertNull(Codec.getCodec(3));
  }

  @Test
  public void aSessionDescriptionNamesTheMediaOfItsHost()
  {
    SessionDescription offer = SessionDescription.create("127.0.0.1", 4000, "codec=8&cn=86&dtmf=101");
    offer.add("i=ibm-uri file:/tmp/a.vxml");
    SessionDescription read = SessionDescription.create(offer.toString().getBytes());
    assertTrue(read.toString().indexOf("m=audio 4000 RTP/AVP 8 86 101") >= 0);
    assertTrue(read.toString().indexOf("i=ibm-uri file:/tmp/a.vxml") >= 0);
    assertEquals("rtp://127.0.0.1:4000", read.getMediaURI("127.0.0.1"));
    assertNull(read.getMediaURI("10.0.0.1"));
    // a media line with its own address overrides the session's
    SessionDescription answer = SessionDescription.create("c=IN IP4 127.0.0.1\r\nm=audio 5004 RTP/AVP 0\r\nc=IN IP4 127.0.0.2\r\n".getBytes());
    List media = answer.getMediaDescriptions();
    assertEquals(1, media.size());
    assertEquals("rtp://127.0.0.2:5004", answer.getMediaURI((String[])media.get(0)));
  }
}
