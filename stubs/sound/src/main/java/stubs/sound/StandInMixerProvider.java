/*
 * Stand-in for a sound card: the Java Sound mixer provider of a device that plays into a file and records from
 * one. There is no sound card on the build and test machines; with this provider the toolkit's own Java Sound
 * code (AudioSystem.getLine for a Clip, SourceDataLine or TargetDataLine) runs unchanged.
 *   -Dvoicetools.audio.output=FILE  what a line plays is written there as a WAV file when the line closes
 *                                   (without it, played audio goes nowhere)
 *   -Dvoicetools.audio.input=FILE   a WAV (or AU) file that recording lines read, in real time, converted to the
 *                                   line's format; silence after its end, and silence without the setting
 * Both are read each time a line opens.
 */
package stubs.sound;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class StandInMixerProvider extends MixerProvider {

	static final Mixer.Info INFO = new Mixer.Info("Stand-in sound device", "voicetools",
			"Plays into -Dvoicetools.audio.output, records from -Dvoicetools.audio.input", "1.0") {
	};

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info == null || info.equals(INFO))
			return MIXER;
		throw new IllegalArgumentException("not this provider's mixer: " + info);
	}

	/** Linear PCM of 8 or 16 bits, any rate and channel count. */
	static final AudioFormat[] FORMATS = {
			new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16, AudioSystem.NOT_SPECIFIED,
					AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false),
			new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16, AudioSystem.NOT_SPECIFIED,
					AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, true),
			new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 8, AudioSystem.NOT_SPECIFIED,
					AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false),
			new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, AudioSystem.NOT_SPECIFIED, 8, AudioSystem.NOT_SPECIFIED,
					AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false) };

	/** Built after FORMATS, which its lines' infos hold. */
	private static final Mixer MIXER = new StandInMixer();

	static class StandInMixer implements Mixer {
		private final Line.Info[] sources = { new DataLine.Info(SourceDataLine.class, FORMATS, 32, 1 << 24),
				new DataLine.Info(Clip.class, FORMATS, 32, 1 << 24) };
		private final Line.Info[] targets = { new DataLine.Info(TargetDataLine.class, FORMATS, 32, 1 << 24) };
		private final List<Line> lines = new ArrayList<>();

		public Mixer.Info getMixerInfo() {
			return INFO;
		}

		public Line.Info[] getSourceLineInfo() {
			return sources.clone();
		}

		public Line.Info[] getTargetLineInfo() {
			return targets.clone();
		}

		public Line.Info[] getSourceLineInfo(Line.Info info) {
			return matching(sources, info);
		}

		public Line.Info[] getTargetLineInfo(Line.Info info) {
			return matching(targets, info);
		}

		/** The device's lines that serve the request: each format it asks for is one of theirs. */
		private static Line.Info[] matching(Line.Info[] own, Line.Info info) {
			List<Line.Info> found = new ArrayList<>();
			for (Line.Info i : own)
				if (info.matches(i))
					found.add(i);
			return found.toArray(new Line.Info[0]);
		}

		public boolean isLineSupported(Line.Info info) {
			return matching(sources, info).length + matching(targets, info).length > 0;
		}

		public synchronized Line getLine(Line.Info info) throws LineUnavailableException {
			if (!isLineSupported(info))
				throw new IllegalArgumentException("line not supported: " + info);
			AudioFormat format = null;
			if (info instanceof DataLine.Info && ((DataLine.Info) info).getFormats().length > 0)
				format = ((DataLine.Info) info).getFormats()[0];
			Class<?> c = info.getLineClass();
			Line line = c == Clip.class ? new StandInClip(this, format)
					: c == TargetDataLine.class ? new CaptureLine(this, format) : new PlaybackLine(this, format);
			lines.add(line);
			return line;
		}

		synchronized void closed(Line line) {
			lines.remove(line);
		}

		public int getMaxLines(Line.Info info) {
			return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
		}

		public synchronized Line[] getSourceLines() {
			List<Line> l = new ArrayList<>();
			for (Line line : lines)
				if (!(line instanceof TargetDataLine))
					l.add(line);
			return l.toArray(new Line[0]);
		}

		public synchronized Line[] getTargetLines() {
			List<Line> l = new ArrayList<>();
			for (Line line : lines)
				if (line instanceof TargetDataLine)
					l.add(line);
			return l.toArray(new Line[0]);
		}

		public void synchronize(Line[] lines, boolean maintainSync) {
			throw new IllegalArgumentException("synchronization not supported");
		}

		public void unsynchronize(Line[] lines) {
			throw new IllegalArgumentException("synchronization not supported");
		}

		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
			return false;
		}

		public Line.Info getLineInfo() {
			return new Line.Info(Mixer.class);
		}

		public void open() {
		}

		public void close() {
		}

		public boolean isOpen() {
			return true;
		}

		public Control[] getControls() {
			return new Control[0];
		}

		public boolean isControlSupported(Control.Type control) {
			return false;
		}

		public Control getControl(Control.Type control) {
			throw new IllegalArgumentException("no controls: " + control);
		}

		public void addLineListener(LineListener listener) {
		}

		public void removeLineListener(LineListener listener) {
		}
	}
}
