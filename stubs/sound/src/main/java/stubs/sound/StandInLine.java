/*
 * Stand-in for a sound card (see StandInMixerProvider): what every line of the stand-in device shares. A line
 * keeps time with the wall clock while it runs, at its format's frame rate, so playing and recording take as
 * long as on a real device; what it plays is collected and written as a WAV file to -Dvoicetools.audio.output
 * once it has played it out (when the line stops or drains) and when it closes.
 */
package stubs.sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;

abstract class StandInLine implements DataLine {

	static final AudioFormat DEFAULT_FORMAT = new AudioFormat(8000f, 16, 1, true, false);

	private final StandInMixerProvider.StandInMixer mixer;
	private final Class<?> lineClass;
	private final List<LineListener> listeners = new CopyOnWriteArrayList<>();
	AudioFormat format;
	int bufferSize = AudioSystem.NOT_SPECIFIED;
	volatile boolean open;
	volatile boolean running;
	/** frames counted up to the last start, and the time of that start */
	private long framesBefore;
	private long startNanos;
	private ByteArrayOutputStream played;
	/** a volume control as a sound card's line has; it keeps the gain it is set to */
	private final FloatControl gain = new FloatControl(FloatControl.Type.MASTER_GAIN, -80f, 6.0206f, 0.01f, 0, 0f, "dB") { //$NON-NLS-1$
	};

	StandInLine(StandInMixerProvider.StandInMixer mixer, Class<?> lineClass, AudioFormat format) {
		this.mixer = mixer;
		this.lineClass = lineClass;
		this.format = format == null || format.getSampleRate() == AudioSystem.NOT_SPECIFIED ? DEFAULT_FORMAT : format;
	}

	/** Opens the line with a format the device plays (linear PCM of 8 or 16 bits). */
	void openLine(AudioFormat format, int bufferSize) throws LineUnavailableException {
		if (open)
			return;
		boolean supported = false;
		for (AudioFormat f : StandInMixerProvider.FORMATS)
			supported |= format.matches(f);
		if (!supported)
			throw new IllegalArgumentException("format not supported by the stand-in device: " + format);
		this.format = format;
		this.bufferSize = bufferSize > 0 ? bufferSize - bufferSize % format.getFrameSize()
				: (int) (format.getFrameRate() / 2) * format.getFrameSize();
		framesBefore = 0;
		played = System.getProperty("voicetools.audio.output") != null ? new ByteArrayOutputStream() : null;
		open = true;
		event(LineEvent.Type.OPEN);
	}

	public void open() throws LineUnavailableException {
		openLine(format, AudioSystem.NOT_SPECIFIED);
	}

	public void close() {
		if (!open)
			return;
		stop();
		open = false;
		mixer.closed(this);
		output();
		played = null;
		event(LineEvent.Type.CLOSE);
	}

	/** Writes what the line has played since it opened to the output file. */
	synchronized void output() {
		String output = System.getProperty("voicetools.audio.output");
		if (played != null && output != null) {
			byte[] b = played.toByteArray();
			try {
				AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), format, b.length / format.getFrameSize()),
						AudioFileFormat.Type.WAVE, new File(output));
			} catch (Exception e) {
				System.err.println("stand-in sound device: cannot write " + output + ": " + e);
			}
		}
	}

	/** Audio the line has played, for the output file. */
	synchronized void played(byte[] b, int off, int len) {
		if (played != null && len > 0)
			played.write(b, off, len);
	}

	/** Frames the device clock has counted: they run on while the line runs. */
	synchronized long clock() {
		return framesBefore + (running ? (long) ((System.nanoTime() - startNanos) * (double) format.getFrameRate() / 1e9) : 0);
	}

	/** Sets the clock to a frame count (after an underrun, or a new clip position). */
	synchronized void setClock(long frames) {
		framesBefore = frames;
		startNanos = System.nanoTime();
	}

	public void start() {
		synchronized (this) {
			if (!open || running)
				return;
			startNanos = System.nanoTime();
			running = true;
		}
		event(LineEvent.Type.START);
	}

	public void stop() {
		synchronized (this) {
			if (!running)
				return;
			framesBefore = getLongFramePosition();
			running = false;
		}
		output();
		event(LineEvent.Type.STOP);
	}

	void event(LineEvent.Type type) {
		LineEvent e = new LineEvent(this, type, getLongFramePosition());
		for (LineListener l : listeners)
			l.update(e);
	}

	/** Sleeps a little while the clock runs on. */
	static void pause() {
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isOpen() {
		return open;
	}

	public AudioFormat getFormat() {
		return format;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public int getFramePosition() {
		return (int) getLongFramePosition();
	}

	public long getMicrosecondPosition() {
		return (long) (getLongFramePosition() * 1e6 / format.getFrameRate());
	}

	public float getLevel() {
		return AudioSystem.NOT_SPECIFIED;
	}

	public javax.sound.sampled.Line.Info getLineInfo() {
		return new DataLine.Info(lineClass, format);
	}

	public Control[] getControls() {
		return new Control[] { gain };
	}

	public boolean isControlSupported(Control.Type control) {
		return control == FloatControl.Type.MASTER_GAIN;
	}

	public Control getControl(Control.Type control) {
		if (control == FloatControl.Type.MASTER_GAIN)
			return gain;
		throw new IllegalArgumentException("no controls: " + control);
	}

	public void addLineListener(LineListener listener) {
		listeners.add(listener);
	}

	public void removeLineListener(LineListener listener) {
		listeners.remove(listener);
	}
}
