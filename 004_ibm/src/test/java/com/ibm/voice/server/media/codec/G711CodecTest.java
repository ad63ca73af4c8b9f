/*
 * Encodes and decodes sample values with both G.711 codecs and tests their buffer limits. It also
 * round-trips a session description through its text, and drives the RTP model against a loopback
 * UDP socket to read the payload types and timestamps of the packets it sends.
 */
package com.ibm.voice.server.media.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.voice.server.common.SessionDescription;
import com.ibm.vxi.media.rtp.RTPMediaModel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

/** The phone's G.711 codecs, its session descriptions and the RTP packets it sends. */
public class G711CodecTest
{
  /**
   * Packs the samples as little-endian 16-bit PCM, low byte first, which is the layout the codecs
   * read.
   */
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

  /**
   * Each result must lie within max(16, |sample| * percent / 100); at 7 %, 100 may be off by 16
   * and 32767 by 2293.
   */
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
      // Rebuilds each decoded sample from its two bytes; the short cast keeps its sign.
      int back = (short)((out[2 * i] & 0xff) | (out[2 * i + 1] << 8));
      assertTrue(samples[i] + " came back as " + back, Math.abs(back - samples[i]) <= Math.max(16, Math.abs(samples[i]) * tolerancePercent / 100));
      // A zero on either side passes, because mu-law decodes the sample 1 as 0.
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
    // The 20 bytes are 10 samples and mBufferLength is 10, but the 4-byte target from position 2
    // holds only 2 codes, so the result is 2.
    assertEquals(2, Codec.getCodec(Codec.G711ULAW).compress16to8(new byte[20], 0, 20, coded, 2, 10));
    // Ten codes fit only 3 samples into a 6-byte output, so 6 bytes are written.
    assertEquals(6, Codec.getCodec(Codec.G711ALAW).decompress8to16(new byte[10], 0, 10, new byte[6], 0, 6));
    assertNull(Codec.getCodec(3));
  }

  @Test
  public void aSessionDescriptionNamesTheMediaOfItsHost()
  {
    // With codec 8, cn 86 and dtmf 101 the media line lists all three, and the line added after it
    // must survive printing and parsing.
    SessionDescription offer = SessionDescription.create("127.0.0.1", 4000, "codec=8&cn=86&dtmf=101");
    offer.add("i=ibm-uri file:/tmp/a.vxml");
    SessionDescription read = SessionDescription.create(offer.toString().getBytes());
    assertTrue(read.toString().indexOf("m=audio 4000 RTP/AVP 8 86 101") >= 0);
    assertTrue(read.toString().indexOf("i=ibm-uri file:/tmp/a.vxml") >= 0);
    // Only the session-level address is given here, so the lookup by host finds it; any other host
    // gives null.
    assertEquals("rtp://127.0.0.1:4000", read.getMediaURI("127.0.0.1"));
    assertNull(read.getMediaURI("10.0.0.1"));
    // a media line with its own address overrides the session's
    SessionDescription answer = SessionDescription.create("c=IN IP4 127.0.0.1\r\nm=audio 5004 RTP/AVP 0\r\nc=IN IP4 127.0.0.2\r\n".getBytes());
    List media = answer.getMediaDescriptions();
    assertEquals(1, media.size());
    assertEquals("rtp://127.0.0.2:5004", answer.getMediaURI((String[])media.get(0)));
  }

  @Test
  public void rtpTimestampsCountSamplesAt8000AStep() throws Exception
  {
    // 60 ms of audio played to the far end, then the keys 1 1
    File wav = File.createTempFile("prompt", ".wav");
    wav.deleteOnExit();
    AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
    // 960 bytes are 480 frames of 16-bit mono at 8000 Hz, which is 60 ms, or three 20 ms packets.
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[960]), format, 480), AudioFileFormat.Type.WAVE, wav);
    DatagramSocket far = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    // receive throws after 5 s instead of waiting forever for a packet that never comes.
    far.setSoTimeout(5000);
    RTPMediaModel model = new RTPMediaModel("rtpm.properties");
    model.reInvite("127.0.0.1", far.getLocalPort());
    model.startPlayback(wav.getPath());
    model.startSending();
    long[] stamps = new long[5];
    for (int i = 0; i < stamps.length; i++)
    {
      if (i == 3)
      {
        model.sendDTMF(1);
        model.sendDTMF(1);
      }
      DatagramPacket p = new DatagramPacket(new byte[200], 200);
      far.receive(p);
      byte[] b = p.getData();
      // The payload type is the low 7 bits of the second header byte, with the marker bit masked
      // off: 0 for the three audio packets and 101 for the two key packets.
      assertEquals(i < 3 ? 0 : 101, b[1] & 0x7f);
      // Bytes 4 to 7 hold the timestamp big-endian; 0xffL keeps the top byte from making the value
      // negative.
      stamps[i] = ((b[4] & 0xffL) << 24) | ((b[5] & 0xff) << 16) | ((b[6] & 0xff) << 8) | (b[7] & 0xff);
    }
    model.stopSending();
    far.close();
    // 160 samples an audio packet, and each key event in the 20 ms it is sent in
    for (int i = 1; i < stamps.length; i++)
      assertEquals(160, stamps[i] - stamps[i - 1]);
  }
}
