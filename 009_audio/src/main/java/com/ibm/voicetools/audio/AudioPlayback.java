/*
 * Plays one audio file on a background thread, trying a Java Sound Clip first and falling back to
 * a SourceDataLine fed chunk by chunk, with a native WavePlayer used only for status 14. start()
 * launches run(), which calls playClip and then, if needed, playSourceDataLine. Both paths open
 * the file through createStreams and createAudioInputStream, which choose a conversion by
 * targetFormat, report the duration and cache the bytes. The thread field doubles as the stop
 * flag: the playback loops run while it is non-null. shutDown reports each outcome to the listener
 * as a status code, and the static file and duration fields are shared by every instance.
 */
package com.ibm.voicetools.audio;

import com.ibm.jnimm.WavePlayer;
import com.ibm.voicetools.ide.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AudioPlayback implements Runnable
{

	/**
	 * Requested buffer size in bytes for SourceDataLine.open.
	 */
	final int bufSize = 16384;
	AudioInputStream audioInputStream = null;
	AudioInputStream playbackInputStream = null;
	FileInputStream fis = null;
	BufferedInputStream bis = null;
	AudioFormat format;
	String fileName = "untitled";
	String errStr;
	/**
	 * Length in seconds computed by createAudioInputStream; static, so the last file opened by any
	 * instance sets it.
	 */
	public static double duration;
	AudioEventListener audEvntNotify = null;
	Clip clip = null;
	javax.sound.sampled.DataLine.Info info = null;
	SourceDataLine line = null;
	Thread thread;
	/**
	 * Static and set by setTargetFile, so every instance plays whichever file was set last.
	 */
	public static File file;
	/**
	 * Status the clip's STOP listener passes to shutDown; it is reported to the listener as 1 and,
	 * unlike other statuses, leaves the thread running.
	 */
	private int AUDIO_STOPPED = 50;
	/**
	 * Set once the clip path has failed; it lets status 14 reach the native player and makes
	 * canSetAudioPostion return false.
	 */
	boolean clipFailed = false;
	/**
	 * Set by shutDown for any status other than 1 and AUDIO_STOPPED, so run does not send a second
	 * onComplete(1).
	 */
	boolean failureReported = false;
	/**
	 * While true, the SourceDataLine write loop keeps spinning without writing.
	 */
	boolean paused = false;
	// THESE ARE THE DEFAULT PLAYBACK FORMAT PARAMETERS WAV FILE
	AudioFormat.Encoding encoding = javax.sound.sampled.AudioFormat.Encoding.PCM_SIGNED;
	float sampleRate = 8000;
	int sampleSizeInBits = 16;
	int channels = 1;
	int frameSize = 2;
	float frameRate = 8000;
	boolean bigEndian = false;
	boolean useTargetParams = true;
	/**
	 * Chooses how createAudioInputStream handles a file AudioSystem cannot read: 2 native, 5 raw
	 * PCM, 7 converter type 7, 3/4/6 default converter. The default 13 falls to the error branch
	 * and gives status 13.
	 */
	int targetFormat = 13;
	/**
	 * Copy of the stream's bytes taken in createAudioInputStream; null when no stream could be
	 * opened.
	 */
	byte[] audBytes = null;

	// Cached line classes, looked up on first use
	static Class clipClass = null;
	/**
	 * Static caches filled on first lookup and shared by all instances.
	 */
	static Class sourceDataLineClass = null;

	public AudioPlayback(AudioEventListener audEvntNot)
	{
		audEvntNotify = audEvntNot;
	}

	/**
	 * newSSize is the frame size in bytes; getFormat uses it to read raw PCM in playPCM.
	 */
	public AudioPlayback(AudioEventListener audEvntNot, float newRate,
			int newSize, int newChannels, int newSSize, float newFrameRate,
			boolean newBigEndian)
	{
		audEvntNotify = audEvntNot;
		sampleRate = newRate;
		sampleSizeInBits = newSize;
		channels = newChannels;
		frameSize = newSSize;
		frameRate = newFrameRate;
		bigEndian = newBigEndian;
	}
	/**
	 * Clears the flags left by an earlier run before a new thread begins run().
	 */
	public void start()
	{
		errStr = null;
		clipFailed = false;
		failureReported = false;
		paused = false;
		thread = new Thread(this);
		thread.setName("Playback");
		thread.start();
	}

	public void stop()
	{
		paused = false;
		// Nulling the thread ends the polling loop in playClip and the write loop in
		// playSourceDataLine.
		thread = null;
		closeAllInputStreams();
		// Errors are ignored so that the line below is still released even if closing the clip
		// fails.
		try
		{
			if (clip != null)
			{
				clip.stop();
				clip.close();
			}
		} catch (Exception e)
		{
		}
		clip = null;
		try
		{
			if (line != null)
			{
				line.stop();
				line.close();
			}
		} catch (Exception e)
		{
		}
		line = null;

	}

	/**
	 * A STOP event also comes from pause(), so AUDIO_STOPPED keeps the thread alive and resume can
	 * restart the clip; any other status clears it to end playback.
	 */
	private void shutDown(int status)
	{
		if (thread != null)
		{
			if (status != AUDIO_STOPPED)
			{
				thread = null;
			}
		}
		if (status != 1 && status != AUDIO_STOPPED)
		{
			failureReported = true;
		}
		closeAllInputStreams();
		if (audEvntNotify != null)
		{
			if (status == AUDIO_STOPPED)
			{
				audEvntNotify.onComplete(1);
			} else
			{
				audEvntNotify.onComplete(status);
			}
		}
	}

	/**
	 * Each stream is closed with errors ignored and then nulled, so repeated calls do nothing.
	 */
	private void closeAllInputStreams()
	{
		if (audioInputStream != null)
		{
			try
			{
				audioInputStream.close();
			} catch (Exception e)
			{
			}
			audioInputStream = null;
		}
		if (playbackInputStream != null)
		{
			try
			{
				playbackInputStream.close();
			} catch (Exception e)
			{
			}
			playbackInputStream = null;
		}
		if (fis != null)
		{
			try
			{
				fis.close();
			} catch (Exception e)
			{
			}
			fis = null;
		}
		if (bis != null)
		{
			try
			{
				bis.close();
			} catch (Exception e)
			{
			}
			bis = null;
		}

	}

	/**
	 * Ends with shutDown(1) unless a failure has already reported its own status.
	 */
	public void run()
	{
		// fall back to a source data line if the clip can't play the file
		if (!playClip())
		{
			// Set before the second createStreams so that a status 14 from the file now goes to
			// the native player.
			clipFailed = true;
			playSourceDataLine();
		}
		if (!failureReported)
			shutDown(1);
	}

	/**
	 * Returns true with both streams ready. On false the failure is already reported, except for
	 * status 14 before the clip has failed: then nothing is sent, and the SourceDataLine attempt
	 * retries and plays natively.
	 */
	private boolean createStreams()
	{
		// Stays 1 when no file is set; if no stream then exists, the final else reports 13.
		int status = 1;
		if (file != null)
		{
			status = createAudioInputStream();
		}
		if (audioInputStream == null)
		{
			if (status == 2)
			{
				shutDown(2);
			} else if (status == 14)
			{
				if (clipFailed)
					playWithNativeDll();
				// NOTE SHUTDOWN WILL BE CALLED FROM playWithNativeDll
			} else
			{
				shutDown(13);
			}
			return false;
		}
		try
		{
			format = audioInputStream.getFormat();
		} catch (Exception e)
		{
			Log.log(this, e);
		}
		// Converting to the stream's own format gives a second stream over the same data, which
		// the SourceDataLine path reads.
		playbackInputStream = AudioSystem.getAudioInputStream(format,
				audioInputStream);
		if (playbackInputStream == null)
		{
			Log.log(this,"Unable to convert stream of format " + audioInputStream + " to format " + format);
			shutDown(6);
			return false;
		}

		return true;
	}
	
	/**
	 * Builds info for the requested line class. If the format is unsupported, it converts the
	 * playback stream to PCM_SIGNED and rebuilds both streams and info. It reports 13 when no
	 * supported format results.
	 */
	private boolean supportLine(Class clazz)
	{
		boolean result = true;
		info = new DataLine.Info(clazz, format);
		if (!AudioSystem.isLineSupported(info))
		{
			// Called for its side effect: it assigns this.format.
			getTargetFormat(format);

			if (AudioSystem
					.isConversionSupported(
							javax.sound.sampled.AudioFormat.Encoding.PCM_SIGNED,
							playbackInputStream.getFormat()))
			{
				audioInputStream = AudioSystem.getAudioInputStream(
						javax.sound.sampled.AudioFormat.Encoding.PCM_SIGNED,
						playbackInputStream);
				format = audioInputStream.getFormat();
				playbackInputStream = AudioSystem.getAudioInputStream(format,
						audioInputStream);
				info = new DataLine.Info(clazz, format);

				if (!AudioSystem.isLineSupported(info))
				{
					result = false;
				} else
				{
					result = true;
				}
			} else
			{
				result = false;
			}
			if (!result)
			{
				shutDown(13);
			}
		}
		return result;
	}

	/**
	 * Returns false only when streams, line support or opening the clip fail; after the polling
	 * loop it returns true even if the loop ended through shutDown(5).
	 */
	private boolean playClip()
	{
		if (!createStreams())
			return(false);
		boolean result = true;
		Class c = clipClass;
		if (c == null)
		{
			try
			{
				c = Class.forName("javax.sound.sampled.Clip");
			} catch (ClassNotFoundException e)
			{
				throw new java.lang.NoClassDefFoundError(e.getMessage());
			}
			clipClass = c;
		}
		if (!supportLine(c))
			return(false);
		try
		{
			clip = (Clip) AudioSystem.getLine(info);
			clip.open(audioInputStream);
			// STOP arrives at the end of playback and on pause or stop; the listener waits 500 ms,
			// then reports AUDIO_STOPPED.
			clip.addLineListener(new LineListener(){
				public void update(LineEvent e)
				{
					try
					{
						if (e.getType() == LineEvent.Type.STOP)
						{
							Thread.sleep(500);
							shutDown(AUDIO_STOPPED);
						}
					} catch (Exception ee)
					{
					}
				}
			});
		} catch (Exception e)
		{
			Log.log(this, e);
			closeAllInputStreams();
			return false;
		}
		clip.start();
		// The loop exits only when thread becomes null, so a paused or stopped clip keeps this
		// thread polling every 500 ms.
		while (thread != null)
		{

			while (clip != null && clip.isActive())
			{
				try
				{
					if (thread != null)
					{
						Thread.sleep(500);
					}
				} catch (Exception e)
				{
					Log.log(this, e);
					shutDown(5);
					break;
				}
			}
			try
			{
				if (thread != null)
				{
					Thread.sleep(500);
				}
			} catch (Exception e)
			{
			}
		}
		try
		{
			if (clip != null)
			{
				// Drain lets queued audio finish before the clip is stopped.
				clip.drain();
				clip.stop();
			}
		} catch (Exception e)
		{
			Log.log(this, e);
		}
		return result;
	}

	/**
	 * Streams the converted audio through a SourceDataLine, writing one chunk per read until end
	 * of stream, stop or error.
	 */
	private void playSourceDataLine()
	{
		if (!createStreams())
			return;
		Class c = sourceDataLineClass;
		if (c == null)
		{
			try
			{
				c = Class.forName("javax.sound.sampled.SourceDataLine");
			} catch (ClassNotFoundException e)
			{
				throw new java.lang.NoClassDefFoundError(e.getMessage());
			}
			sourceDataLineClass = c;
		}
		if (!supportLine(c))
			return;

		try
		{
			line = (SourceDataLine) AudioSystem.getLine(info);
			line.open(format, bufSize);
		} catch (Exception e)
		{
			Log.log(this, e);
			shutDown(4);
			return;

		}

		int frameSizeInBytes = format.getFrameSize();
		// A chunk is one eighth of the line buffer. Example: a 16384-byte buffer gives 2048, and
		// times a 2-byte frame gives a 4096-byte chunk.
		int bufferLengthInFrames = line.getBufferSize() / 8;
		int bufferLengthInBytes = bufferLengthInFrames * frameSizeInBytes;
		byte[] data = new byte[bufferLengthInBytes];
		int numBytesRead = 0;

		line.start();
		while (thread != null)
		{
			try
			{
				if ((numBytesRead = playbackInputStream.read(data)) != -1)
				{
					int numBytesRemaining = numBytesRead;
					// write may accept fewer bytes than offered, so this repeats until the count
					// reaches zero or the thread is cleared; while paused it spins.
					while (numBytesRemaining > 0)
					{
						if (thread != null)
						{
							if (!paused)
							{
								if (line != null)
								{
									numBytesRemaining -= line.write(data, 0,
											numBytesRemaining);
								}
							}
						} else
						{
							break;
						}
					}
				} else
				{
					// read returned -1, the end of the stream.
					break;
				}
			} catch (Exception e)
			{
				Log.log(this, e);
				shutDown(5);
				break;
			}

		}
		try
		{
			if (line != null)
			{
				// Drain plays out what is queued before the line is stopped and closed.
				line.drain();
				line.stop();
				line.close();
				line = null;
			}
		} catch (Exception e)
		{
			Log.log(this, e);
		}

	}

	/**
	 * Sets this.format to the first PCM target AudioSystem lists for the source when
	 * useTargetParams is set. Otherwise it builds one from the configured fields, with frame size
	 * sampleSizeInBits/8*channels (16 bits mono gives 2) and frame rate equal to the sample rate.
	 */
	private AudioFormat getTargetFormat(AudioFormat format)
	{
		AudioFormat[] targetFormats = AudioSystem.getTargetFormats(encoding,
				format);

		if (useTargetParams && targetFormats.length > 0)
		{

			this.format = targetFormats[0];
		} else
		{
			this.format = new AudioFormat(encoding, sampleRate,
					sampleSizeInBits, channels, sampleSizeInBits / 8 * channels,
					sampleRate, bigEndian);
		}
		return this.format;
	}

	/**
	 * Returns 1 on success or when no file applies, 2 for an empty file, 13 for an unreadable file
	 * and 14 when the native player should be used. Every branch sets none, so the loop body runs
	 * once.
	 */
	public int createAudioInputStream()
	{
		
		boolean none = false;
		int status = 1;
		String path = "";
		audBytes = null;
		while (!none)
		{
			if ((file != null) && (file.isFile()))
			{
				try
				{
					file.getName();
					path = file.getAbsolutePath();
					fis = new FileInputStream(file);
					bis = new BufferedInputStream(fis);
					audioInputStream = AudioSystem.getAudioInputStream(bis);
					none = true;
				} catch (Exception e)
				{
					closeAllInputStreams();
					// An empty file is reported as 2 whatever the exception was.
					if (file.length() == 0)
					{
						none = true;
						status = 2;
					} else if (e instanceof UnsupportedAudioFileException)
					{
						// Types 3, 4 and 6 go to the default converter in the else branch below.
						if (targetFormat != 3
								&& targetFormat != 6
								&& targetFormat != 4)
						{
							none = true;
							if (targetFormat == 2)
							{
								// played by the native player once the clip has failed
								status = 14;
							} else if (targetFormat == 5)
							{
								audioInputStream = playPCM(path);
							} else if (targetFormat == 7)
							{
								AudioFormatConverter converter = new AudioFormatConverter(
										path, path,
										7);
								converter.setSampleRate(sampleRate);
								converter.setFrameRate(sampleRate);
								audioInputStream = converter
										.getAudioInputStream(path);
							} else
							{
								Log.log(this, "createAudioInputStream: "
										+ e);
								status = 13;
							}
						} else
						{
							none = true;

							AudioFormatConverter converter = new AudioFormatConverter();
							converter.setSampleRate(sampleRate);
							converter.setFrameRate(sampleRate);
							audioInputStream = converter
									.getAudioInputStream(path);
						}
					} else
					{
						none = true;
						Log.log(this, "createAudioInputStream: "
								+ e);
						status = 13;
					}
				}
			} else
			{
				none = true;
			}
		}
		if (audioInputStream != null)
		{
			// Frames times 1000 over the frame rate, truncated to whole milliseconds, then
			// converted to seconds. Example: 16000 frames at 8000 per second give 2000 ms, which
			// is 2.0.
			duration = (long) (audioInputStream.getFrameLength() * 1000 / audioInputStream
					.getFormat().getFrameRate()) / 1000.0;
			if (audEvntNotify != null)
			{
				audEvntNotify.updateDuration(duration);
			}
			try
			{
				// Mark and reset rewind the stream after copying, so playback still starts from
				// the first byte; errors are ignored.
				audBytes = new byte[audioInputStream.available()];
				audioInputStream.mark(audioInputStream.available());
				audioInputStream.read(audBytes, 0, audioInputStream.available());
				audioInputStream.reset();
			} catch (Exception e)
			{
			}
		} else
		{
			duration = 0;
			if (audEvntNotify != null)
			{
				audEvntNotify.updateDuration(duration);
			}
		}
		return status;
	}

	/**
	 * Reads the whole file with one read call and wraps it as headerless samples in getFormat's
	 * format. A short read is only logged. A null return leaves createStreams without a stream,
	 * which it reports as 13.
	 */
	private AudioInputStream playPCM(String path)
	{
		try
		{
			AudioFormat TestFormat = null;
			ByteArrayInputStream ba_is = null;

			FileInputStream fis = new FileInputStream(path);
			File infile = new File(path);
			int iFileLength = (int) infile.length();
			byte[] data = new byte[iFileLength];
			int iBytesRead = fis.read(data);
			if (iBytesRead != iFileLength)
				Log.log(null,"AudioPlayback.playPCM(): Error = iBytesRead != iFileLength");
			TestFormat = getFormat();
			fis.close();

			// raw samples with the configured format
			ba_is = new ByteArrayInputStream(data);
			// The length is in frames of the configured frameSize.
			// Example: 16000 bytes with 2-byte frames give 8000 frames, one second at 8000 Hz.
			AudioInputStream out = new AudioInputStream(ba_is, TestFormat,
					iFileLength / TestFormat.getFrameSize());
			return out;
		} catch (Exception ex)
		{
			
			Log.log(null,"AudioPlayback.playPCM(): Exception encountered "+ ex.getMessage());
			return null;

		}
	}

	/**
	 * Uses frameSize and frameRate as set, unlike getTargetFormat, which derives them.
	 */
	public javax.sound.sampled.AudioFormat getFormat()
	{
		return new javax.sound.sampled.AudioFormat(encoding, sampleRate,
				sampleSizeInBits, channels, frameSize, frameRate, bigEndian);
	}

	public float getSampleRate()
	{
		return sampleRate;
	}

	public void setSampleRate(float rate)
	{
		sampleRate = rate;
	}

	public boolean isBigEndian()
	{
		return bigEndian;
	}

	public int getChannels()
	{
		return channels;
	}

	public javax.sound.sampled.AudioFormat.Encoding getEncoding()
	{
		return encoding;
	}

	public float getFrameRate()
	{
		return frameRate;
	}

	public int getFrameSize()
	{
		return frameSize;
	}

	public int getSampleSizeInBits()
	{
		return sampleSizeInBits;
	}

	public void setBigEndian(boolean newVal)
	{
		bigEndian = newVal;
	}

	public void setChannels(int chan)
	{
		channels = chan;
	}

	public void setEncoding(javax.sound.sampled.AudioFormat.Encoding newVal)
	{
		encoding = newVal;
	}

	public void setFrameRate(float newVal)
	{
		frameRate = newVal;
	}

	public void setFrameSize(int newVal)
	{
		frameSize = newVal;
	}

	public int getTargetFormat()
	{
		return targetFormat;
	}

	public void setTargetFormat(int newVal)
	{
		targetFormat = newVal;
	}

	public byte[] getAudioStreamBytes()
	{
		return audBytes;
	}

	/**
	 * Writes the static file, so every instance sees the new target.
	 */
	public void setTargetFile(String fname)
	{
		fileName = fname;
		file = new File(fname);
	}
	/**
	 * Stops whichever line is active. The flag makes the SourceDataLine loop hold its data instead
	 * of writing it.
	 */
	public void pause()
	{
		try
		{
			if (clip != null && clip.isActive())
			{
				clip.stop();
				paused = true;
			}
			
			if (line != null && line.isActive())
			{
				line.stop();
				paused = true;
			}
		} catch (Exception ee)
		{
		}
	}

	/**
	 * theDuration is a microsecond position applied only to a clip and only when positive; a
	 * SourceDataLine resumes where it stopped.
	 */
	public boolean resume(long theDuration)
	{
		try
		{
			if (clip != null && clip.isOpen())
			{
				if (theDuration > 0)
					clip.setMicrosecondPosition(theDuration);
				clip.start();
				paused = false;
				return true;
			} else if (line != null && line.isOpen())
			{
				line.start();
				paused = false;
				return true;
			}
		} catch (Exception ee)
		{
		}
		return false;
	}

	public boolean isAudioPlaybackActive()
	{
		if (thread != null && clip != null && clip.isActive())
		{
			return true;
		} else if (thread != null && line != null && line.isActive())
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Position in microseconds while playback is active, else 0.
	 */
	public long getPlaybackposition()
	{
		if (thread != null && clip != null && clip.isActive())
		{
			return clip.getMicrosecondPosition();
		} else if (thread != null && line != null && line.isActive())
		{
			return line.getMicrosecondPosition();
		}
		return 0;
	}
	
	/**
	 * Plays with the native player and reports 1 or 13 through shutDown, the report createStreams
	 * leaves to it.
	 */
	private void playWithNativeDll()
	{
		WavePlayer player = new WavePlayer();
		boolean result =  player.playWaveFile(file.getAbsolutePath());
		if (result == true)
		{
			shutDown(1);
		} else
		{
			shutDown(13);
		}
	}
	/*
	 * If true, the playback uses the first target format in the
	 * list of system-supported formats
	 */
	public void useTargetParams(boolean newVal)
	{
		useTargetParams = newVal;
	}
	
	/**
	 * Only the clip path supports seeking, and only while the playback thread is set.
	 */
	public boolean canSetAudioPostion()
	{
		if (thread != null && !clipFailed)
			return true;
		return false;
	}
	/* 
	 * Reads the audio format of the target file
	 */
	public boolean newGetAudioFormat()
	{
		// Opens the file only to read its format into this.format, then closes every stream. It
		// returns false for a missing, empty or unsupported file or any other error.
		if ((file != null) && (file.isFile()))
		{
			try
			{
				file.getName();
				file.getAbsolutePath();
				fis = new FileInputStream(file);
				bis = new BufferedInputStream(fis);
				audioInputStream = AudioSystem.getAudioInputStream(bis);
				format = audioInputStream.getFormat();
				closeAllInputStreams();
				return true;
			} catch (Exception e)
			{
				closeAllInputStreams();
				if (file.length() == 0)
				{
					return false;
				} else if (e instanceof UnsupportedAudioFileException)
				{
					return false;
				}
			}
		} 
		return false;
	}
	
}
