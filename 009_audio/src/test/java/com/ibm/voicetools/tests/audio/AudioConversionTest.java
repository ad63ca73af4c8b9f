/*
 * Checks the u-law and A-law codecs sample by sample, and AudioFormatConverter on files in a
 * temporary folder. The tone helper builds one second of a 440 Hz, 16-bit little-endian tone, wav
 * wraps it in a WAV file through Java Sound, and sample reads one sample back. Decoded audio is
 * compared with the input only within a tolerance that grows with the sample's size. The converter
 * is driven to headerless .ulw and .alw, to AU and back to linear, and its failures are checked as
 * returned status codes.
 */
package com.ibm.voicetools.tests.audio;

import static org.junit.Assert.assertEquals;

import com.ibm.voicetools.audio.AudioConstants;
import com.ibm.voicetools.audio.AudioFormatConverter;
import com.ibm.voicetools.audio.FastCodec;
import com.ibm.voicetools.audio.alawCodec;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The u-law and A-law codecs and the converter's WAV, AU, .ulw and .alw paths. */
public class AudioConversionTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** A second of a 440 Hz tone, 16-bit little-endian mono. */
	static byte[] tone(int rate) {
		// Two bytes a sample, with rate samples, so one second at that rate.
		byte[] b = new byte[rate * 2];
		for (int i = 0; i < rate; i++) {
			// For example, with rate 8000 and i 5 the angle is about 1.728 radians and the sample
			// about 11852. An amplitude of 12000 stays well inside the 16-bit range.
			int v = (int) (12000 * Math.sin(2 * Math.PI * 440 * i / rate));
			// Low byte first, then the high byte: little-endian.
			b[2 * i] = (byte) v;
			b[2 * i + 1] = (byte) (v >> 8);
		}
		return b;
	}

	static File wav(File f, byte[] pcm, int rate) throws Exception {
		// Signed and not big-endian, to match tone; the frame count is bytes / 2.
		AudioFormat format = new AudioFormat(rate, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2),
				AudioFileFormat.Type.WAVE, f);
		return f;
	}

	static short sample(byte[] b, int i) {
		// The low byte is masked so its sign is not extended, while the high byte keeps the sign.
		// For example, 0x9c, 0xff gives 0x009c | 0xff00, which is -100.
		return (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
	}

	@Test
	public void muLawCodecFollowsG711() {
		FastCodec codec = new FastCodec();
		// Four samples: 0, 0x7fff (32767), 0x8000 (-32768) and 100.
		byte[] linear = { 0, 0, (byte) 0xff, 0x7f, 0, (byte) 0x80, 100, 0 };
		byte[] ulaw = new byte[4];
		// 8 linear bytes give 4 u-law bytes.
		assertEquals(4, codec.compress16to8(linear, 0, 8, ulaw, 0, 4));
		assertEquals((byte) 0xff, ulaw[0]); // silence
		assertEquals((byte) 0x80, ulaw[1]); // loudest positive
		assertEquals((byte) 0x00, ulaw[2]); // loudest negative
		byte[] back = new byte[8];
		assertEquals(8, codec.ulaw2linear(ulaw, 0, 4, back, 0, 8));
		assertEquals(0, sample(back, 0));
		// 0x80 inverts to segment 7, step 15: (15 << 3) + 132 = 252, shifted by 7 is 32256, minus
		// 132 is 32124, the largest value the decoder gives.
		assertEquals(32124, sample(back, 1));
		assertEquals(-32124, sample(back, 2));
		// The tolerance of 4 allows for the step size near zero.
		assertEquals(100, sample(back, 3), 4);
	}

	@Test
	public void aLawCodecRoundTrip() {
		alawCodec codec = new alawCodec();
		byte[] pcm = tone(8000);
		byte[] alaw = new byte[8000];
		// 16000 linear bytes give 8000 A-law bytes, one a sample.
		assertEquals(8000, codec.compress16to8(pcm, 0, pcm.length, alaw, 0, alaw.length));
		byte[] back = new byte[16000];
		assertEquals(16000, codec.decompress8to16(alaw, 0, alaw.length, back, 0, back.length));
		// Checks every 97th sample, allowing a sixteenth of its size plus 300.
		for (int i = 0; i < 8000; i += 97)
			assertEquals(sample(pcm, i), sample(back, i), Math.abs(sample(pcm, i)) / 16 + 300);
		// quiet samples keep their low byte: 100 and -100 come back within the lowest segment's step
		codec.compress16to8(new byte[] { 100, 0, (byte) 0x9c, (byte) 0xff }, 0, 4, alaw, 0, 2);
		codec.decompress8to16(alaw, 0, 2, back, 0, 4);
		assertEquals(100, sample(back, 0), 16);
		assertEquals(-100, sample(back, 1), 16);
	}

	@Test
	public void wavToUlawAndBack() throws Exception {
		byte[] pcm = tone(8000);
		File in = wav(dir.newFile("in.wav"), pcm, 8000);
		File ulw = new File(dir.getRoot(), "in.ulw");
		AudioFormatConverter toUlaw = new AudioFormatConverter(in.getPath(), ulw.getPath(), AudioFormatConverter.AUDIO_ULW_FORMAT);
		assertEquals(AudioConstants.AUDIO_NO_ERROR, toUlaw.convert());
		assertEquals(8000, ulw.length()); // headerless, a byte a sample

		File wav = new File(dir.getRoot(), "back.wav");
		assertEquals(AudioConstants.AUDIO_NO_ERROR,
				new AudioFormatConverter(ulw.getPath(), wav.getPath(), AudioFormatConverter.AUDIO_WAVE_FORMAT).convert());
		AudioInputStream s = AudioSystem.getAudioInputStream(wav);
		assertEquals(AudioFileFormat.Type.WAVE, AudioSystem.getAudioFileFormat(wav).getType());
		assertEquals(8000f, s.getFormat().getSampleRate(), 0);
		assertEquals(8000, s.getFrameLength());
		byte[] back = new byte[16000];
		new DataInputStream(s).readFully(back);
		// For u-law the test allows a sixteenth of the sample plus 40.
		for (int i = 0; i < 8000; i += 89)
			assertEquals(sample(pcm, i), sample(back, i), Math.abs(sample(pcm, i)) / 16 + 40);
	}

	@Test
	public void elevenKilohertzWavToAuKeepsItsRate() throws Exception {
		File in = wav(dir.newFile("in.wav"), tone(11025), 11025);
		File au = new File(dir.getRoot(), "out.au");
		// Asked for the ULW format with a .au name, the converter writes a file with a header, as
		// the reads below show.
		AudioFormatConverter c = new AudioFormatConverter(in.getPath(), au.getPath(), AudioFormatConverter.AUDIO_ULW_FORMAT);
		assertEquals(AudioConstants.AUDIO_NO_ERROR, c.convert());
		// mu-law bytes behind a 24-byte .snd header that names encoding 1 (mu-law) and the input's rate
		DataInputStream h = new DataInputStream(new FileInputStream(au));
		// The AU header words in order: the magic, a data offset of 24, a data size of 11025 (one
		// byte a sample for one second), encoding 1 and the rate.
		assertEquals(0x2e736e64, h.readInt());
		assertEquals(24, h.readInt());
		assertEquals(11025, h.readInt());
		assertEquals(1, h.readInt());
		assertEquals(11025, h.readInt());
		h.close();
		AudioFormat f = AudioSystem.getAudioInputStream(au).getFormat();
		assertEquals(AudioFormat.Encoding.ULAW, f.getEncoding());
		assertEquals(11025f, f.getSampleRate(), 0);
	}

	@Test
	public void wavToAlawAndBack() throws Exception {
		byte[] pcm = tone(8000);
		File in = wav(dir.newFile("in.wav"), pcm, 8000);
		File alw = new File(dir.getRoot(), "in.alw");
		assertEquals(AudioConstants.AUDIO_NO_ERROR,
				new AudioFormatConverter(in.getPath(), alw.getPath(), AudioFormatConverter.AUDIO_ALW_FORMAT).convert());
		assertEquals(8000, alw.length());
		// Input and output are the same path, but only getAudioInputStream is called, so nothing
		// is written.
		AudioFormatConverter decode = new AudioFormatConverter(alw.getPath(), alw.getPath(), AudioFormatConverter.AUDIO_ALW_FORMAT);
		AudioInputStream s = decode.getAudioInputStream(alw.getPath());
		assertEquals(8000, s.getFrameLength());
		byte[] back = new byte[16000];
		new DataInputStream(s).readFully(back);
		for (int i = 0; i < 8000; i += 97)
			assertEquals(sample(pcm, i), sample(back, i), Math.abs(sample(pcm, i)) / 16 + 300);
	}

	@Test
	public void aMuLawWavIsConvertedWhole() throws Exception {
		// a telephone recording: u-law in a WAV file, decoded to linear before it is compressed again
		byte[] ulaw = new byte[8000];
		// Compresses the tone to give the u-law data of the WAV file.
		new FastCodec().compress16to8(tone(8000), 0, 16000, ulaw, 0, 8000);
		File in = dir.newFile("phone.wav");
		// One byte a frame, 8000 frames a second, 8000 frames.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(ulaw),
				new AudioFormat(AudioFormat.Encoding.ULAW, 8000, 8, 1, 1, 8000, false), 8000), AudioFileFormat.Type.WAVE, in);
		File ulw = new File(dir.getRoot(), "phone.ulw");
		File alw = new File(dir.getRoot(), "phone.alw");
		assertEquals(AudioConstants.AUDIO_NO_ERROR, new AudioFormatConverter(in.getPath(), ulw.getPath(), AudioFormatConverter.AUDIO_ULW_FORMAT).convert());
		assertEquals(AudioConstants.AUDIO_NO_ERROR, new AudioFormatConverter(in.getPath(), alw.getPath(), AudioFormatConverter.AUDIO_ALW_FORMAT).convert());
		assertEquals(8000, ulw.length());
		assertEquals(8000, alw.length());
	}

	@Test
	public void failuresComeBackAsStatusCodes() throws Exception {
		File missing = new File(dir.getRoot(), "missing.wav");
		// the input cannot be read: no stream, code 12
		assertEquals(12, new AudioFormatConverter(missing.getPath(), dir.getRoot() + "/x.ulw", 3).convert());
		// a target with no file type
		File ulw = dir.newFile("a.ulw");
		Files.write(ulw.toPath(), new byte[800]);
		// The 800 bytes can be read, but a .pcm target fails with a different code than a missing
		// input does.
		assertEquals(13, new AudioFormatConverter(ulw.getPath(), dir.getRoot() + "/x.pcm", AudioFormatConverter.AUDIO_PCM).convert());
		assertEquals(11, AudioFormatConverter.saveAudioStreamToFile(null, dir.getRoot() + "/x.wav", 2));
		assertEquals(12, AudioFormatConverter.saveByteArrayToFile(new byte[4], 0, dir.getRoot() + "/x.ulw", 8000));
		// a text file is no audio: the linear reader fails
		File text = dir.newFile("notaudio.wav");
		Files.write(text.toPath(), "not audio".getBytes());
		assertEquals(12, new AudioFormatConverter(text.getPath(), dir.getRoot() + "/y.ulw", 3).convert());
		assertEquals("The audio file was saved", AudioConstants.getErrorMessage(AudioConstants.AUDIO_FILE_SAVED));
		// An unknown code's message carries the number itself.
		assertEquals("Unknown error 99", AudioConstants.getErrorMessage(99));
	}
}
