/*
 * Stand-in for a sound card (see StandInMixerProvider): the recording line. It hands out, as fast as a real
 * microphone delivers it, the WAV file named by -Dvoicetools.audio.input converted to the line's format, then
 * silence; without the setting, silence.
 */
package stubs.sound;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

class CaptureLine extends StandInLine implements TargetDataLine {

	/** frames handed out since the line opened */
	private long read;
	private InputStream input;

	CaptureLine(StandInMixerProvider.StandInMixer mixer, AudioFormat format) {
		super(mixer, TargetDataLine.class, format);
	}

	public void open(AudioFormat format) throws LineUnavailableException {
		open(format, 0);
	}

	public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
		if (open)
			return;
		String name = System.getProperty("voicetools.audio.input");
		if (name != null) {
			try {
				AudioInputStream in = AudioSystem.getAudioInputStream(new File(name));
				input = in.getFormat().matches(format) ? in : AudioSystem.getAudioInputStream(format, in);
			} catch (Exception e) {
				throw (LineUnavailableException) new LineUnavailableException(
						"stand-in sound device: cannot record from " + name + ": " + e).initCause(e);
			}
		}
		openLine(format, bufferSize);
		read = 0;
	}

	public void open() throws LineUnavailableException {
		open(format, 0);
	}

	public void close() {
		super.close();
		try {
			if (input != null)
				input.close();
		} catch (IOException e) {
		}
		input = null;
	}

	public int read(byte[] b, int off, int len) {
		int frameSize = format.getFrameSize();
		// A len that is not a whole number of frames is rounded down to whole frames here, whereas
		// Java Sound's TargetDataLine.read throws IllegalArgumentException for such a length.
		long frames = len / frameSize;
		while (open && running && clock() - read < frames)
			pause();
		int n = (int) Math.max(0, Math.min(frames, clock() - read)) * frameSize;
		int got = 0;
		try {
			for (int r; input != null && got < n && (r = input.read(b, off + got, n - got)) > 0;)
				got += r;
		} catch (IOException e) {
			input = null;
		}
		byte silence = format.getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED) ? (byte) 0x80 : 0;
		for (int i = got; i < n; i++)
			b[off + i] = silence;
		synchronized (this) {
			read += n / frameSize;
		}
		return n;
	}

	public long getLongFramePosition() {
		return clock();
	}

	public void drain() {
	}

	public synchronized void flush() {
		read = clock();
	}

	public int available() {
		return (int) Math.min(bufferSize, (clock() - read) * format.getFrameSize());
	}

	public boolean isActive() {
		return running;
	}
}
