/*
 * Stand-in for a sound card (see StandInMixerProvider): the clip. It holds its audio and plays it against the
 * clock, from its position to its end (or around its loop points), then stops with a STOP event as a real clip
 * does; what it played goes to the output file.
 */
package stubs.sound;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;

class StandInClip extends StandInLine implements Clip {

	private byte[] data = new byte[0];
	private int frames;
	private int loopStart;
	private int loopEnd = -1;
	private volatile int loops;
	/** where the clip stood when it last started */
	private long from;

	StandInClip(StandInMixerProvider.StandInMixer mixer, AudioFormat format) {
		super(mixer, Clip.class, format);
	}

	public void open(AudioFormat format, byte[] data, int offset, int bufferSize) throws LineUnavailableException {
		int length = bufferSize - bufferSize % format.getFrameSize();
		openLine(format, length);
		this.data = new byte[length];
		System.arraycopy(data, offset, this.data, 0, length);
		frames = length / format.getFrameSize();
		loopStart = 0;
		loopEnd = -1;
	}

	public void open(AudioInputStream stream) throws LineUnavailableException, IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = stream.read(b)) > 0;)
			out.write(b, 0, n);
		byte[] all = out.toByteArray();
		open(stream.getFormat(), all, 0, all.length);
	}

	public void start() {
		if (running || !open)
			return;
		from = getLongFramePosition();
		super.start();
		Thread t = new Thread(() -> {
			while (running) {
				long end = loops != 0 && loopEnd >= 0 ? loopEnd : frames;
				if (clock() < end) {
					pause();
				} else if (loops != 0) {
					played(data, (int) from * format.getFrameSize(), (int) (end - from) * format.getFrameSize());
					from = loopStart;
					setClock(loopStart);
					if (loops > 0)
						loops--;
				} else {
					stop();
				}
			}
		}, "Stand-in clip");
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		if (!running)
			return;
		long to = getLongFramePosition(); // kept before the STOP event, whose listeners may close the clip
		if (to > from)
			played(data, (int) from * format.getFrameSize(), (int) (to - from) * format.getFrameSize());
		super.stop();
	}

	public synchronized long getLongFramePosition() {
		return Math.min(clock(), frames);
	}

	public void setFramePosition(int frame) {
		setClock(Math.max(0, Math.min(frame, frames)));
		from = getLongFramePosition();
	}

	public void setMicrosecondPosition(long microseconds) {
		setFramePosition((int) (microseconds * format.getFrameRate() / 1e6));
	}

	public int getFrameLength() {
		return frames;
	}

	public long getMicrosecondLength() {
		return (long) (frames * 1e6 / format.getFrameRate());
	}

	public void setLoopPoints(int start, int end) {
		if (start < 0 || start >= Math.max(frames, 1) || end >= frames || (end >= 0 && end < start))
			throw new IllegalArgumentException("bad loop points " + start + ", " + end);
		loopStart = start;
		loopEnd = end;
	}

	public void loop(int count) {
		loops = count;
		start();
	}

	public void drain() {
		while (open && running && loops == 0 && clock() < frames)
			pause();
	}

	public void flush() {
	}

	public int available() {
		return 0;
	}

	public boolean isActive() {
		return running;
	}
}
