/*
 * Stand-in for a sound card (see StandInMixerProvider): the playback line. It takes what is written as fast as
 * a real device would play it (one buffer ahead of the clock) and keeps it for the output file.
 */
package stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

class PlaybackLine extends StandInLine implements SourceDataLine {

	/** frames written since the line opened */
	private long written;

	PlaybackLine(StandInMixerProvider.StandInMixer mixer, AudioFormat format) {
		super(mixer, SourceDataLine.class, format);
	}

	void openLine(AudioFormat format, int bufferSize) throws LineUnavailableException {
		if (!open)
			written = 0;
		super.openLine(format, bufferSize);
	}

	public void open(AudioFormat format) throws LineUnavailableException {
		openLine(format, 0);
	}

	public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
		openLine(format, bufferSize);
	}

	public int write(byte[] b, int off, int len) {
		int frameSize = format.getFrameSize();
		int done = 0;
		len -= len % frameSize;
		while (done < len && open) {
			if (running && clock() > written)
				setClock(written); // the device ran dry: it goes on from what it has
			int room = bufferSize - (int) (written - getLongFramePosition()) * frameSize;
			if (room < frameSize) {
				pause();
				continue;
			}
			int n = Math.min(room, len - done);
			played(b, off + done, n);
			synchronized (this) {
				written += n / frameSize;
			}
			done += n;
		}
		return done;
	}

	public synchronized long getLongFramePosition() {
		return Math.min(clock(), written);
	}

	public void drain() {
		while (open && running && clock() < written)
			pause();
		output();
	}

	public synchronized void flush() {
		written = getLongFramePosition();
	}

	public int available() {
		return bufferSize - (int) (written - getLongFramePosition()) * format.getFrameSize();
	}

	public boolean isActive() {
		return running && clock() < written;
	}
}
