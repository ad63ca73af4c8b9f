package com.ibm.voicetools.audio;

import com.ibm.voicetools.ide.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Capture live microphone input. All captured bytes are kept in memory
 * and saved to the target file (.au, .vox or .wav) once capturing stops.
 */
public class AudioCapture implements Runnable {

	AudioInputStream audioInputStream = null; // audio input stream from line
	ByteArrayOutputStream out = null;
	ByteArrayInputStream bais= null;
	FileOutputStream fos = null;
	BufferedOutputStream bos = null;
	AudioFormat format;
	
	/**
	 * Static, so every instance shares one target path and the last setTargetFile call decides
	 * where all of them save.
	 */
	public static String fileName = "untitled";
	double duration; // in seconds
	
	// Plugin invoking this class that will be able to update itself or its
	// parent with information on completion and status.
	AudioEventListener audEvntNotify = null;

	// Input line
	TargetDataLine line;
	
	/**
	 * The capture loop in run() keeps going while this is non-null, so clearing it is the stop
	 * signal.
	 */
	volatile Thread thread;
	AudioFormat.Encoding encoding = AudioFormat.Encoding.PCM_SIGNED;
	float sampleRate = 8000.0f;
	int sampleSizeInBits = 16;
	int channels = 1;
	int frameSize = 2;
	float frameRate = 8000.0f;
	boolean bigEndian = false;
	int targetFormat = AudioConstants.AUDIO_UNSUPPORTED_FORMAT;

	/**
	 * the captured audio stream as a byte array.
	 */
	byte[] audBytes = null;
	/**
	 * construct an AudioCapture object
	 */
	public AudioCapture(AudioEventListener audEvntNotify) {
		this.audEvntNotify = audEvntNotify;
	}

	/**
	 * construct an AudioCapture object
	 */
	public AudioCapture(
		AudioEventListener audEvntNotify,
		float sRate,
		int sSizeInBits,
		int numChannels,
		int frameSize,
		float frameRate,
		boolean bigEndian) {
		this.audEvntNotify = audEvntNotify;	
		sampleRate = sRate;
		sampleSizeInBits = sSizeInBits;
		channels = numChannels;
		this.frameSize = frameSize;
		this.frameRate = frameRate;
		this.bigEndian = bigEndian;
	}
	/**
	 * Start the capture thread.
	 */
	public void start() {
		thread = new Thread(this);
		thread.setName("Capture");
		thread.start();
	}
    /**
     * Stop the capture thread.
     */
    public void stop() {
		// This only clears the thread field; the capture thread finishes the current read, then
		// saves and notifies through shutDown. run() sets duration to 0.0 at its start, so this
		// call fires only with the duration of an earlier, finished capture.
		thread = null;
		if (duration != 0.0 && audEvntNotify != null)
			audEvntNotify.updateDuration(duration);
    }

	/**
	 * Persists audio and notifies the listener of change in audio duration.
	 * @param status
	 */
	private void shutDown(int status) {
		// Error paths reach here with audioInputStream still null. saveToFile then returns
		// AUDIO_UNSUPPORTED_FORMAT or AUDIO_FILE_NOAUDIO, and no file is written.
		if (thread != null) {
			thread = null;
		}
		// Closing the line first releases the device before the save. Closing the
		// ByteArrayInputStream has no effect, so audioInputStream stays readable for saveToFile.
		closeAllStreams();
		int nStatus = saveToFile(audioInputStream, fileName, targetFormat);
		if (nStatus != AudioConstants.AUDIO_FILE_SAVED) {
			Log.log(this, AudioConstants.getErrorMessage(nStatus));
		}
		if (duration != 0.0 && audEvntNotify != null)
			audEvntNotify.updateDuration(duration);
		if(audEvntNotify!=null)
		{
			// A caller's error status wins. Only AUDIO_NO_ERROR lets the save result reach the
			// listener.
			if(status!=AudioConstants.AUDIO_NO_ERROR)
				audEvntNotify.onComplete(status);
			else
				audEvntNotify.onComplete(nStatus);
		}
		if (audioInputStream != null) {
			try {
				audioInputStream.close();
			} catch (Exception e) {
				Log.log(this, e);
			}
			audioInputStream = null;
		}
		// Run again to close fos and bos, which saveToFile opens.
		closeAllStreams();		
		
	}

	/**
	 * close all the streams
	 */
	public void closeAllStreams() {
		if (bais != null) {
			try {
				bais.close();
			} catch (Exception e) {
				Log.log(this, e);
			}
			bais = null;
		}
		if (out != null) {
			try {
				out.close();
			} catch (Exception e) {
				Log.log(this, e);
			}
			out = null;
		}
		if (bos != null) {
			try {
				bos.close();
			} catch (Exception e) {
				Log.log(this, e);
			}
			bos = null;
		}
		if (fos != null) {
			try {
				fos.close();
			} catch (Exception e) {
				Log.log(this, e);
			}
			fos = null;
		}
		if (line != null) {			
			try {
				line.close();
			} catch (Exception e) {
				Log.log(this, e);
			}
			line = null;
		}		
	}
	    
    /**
     * Main working method.  You may be tempted to call this directly, but
	 * it will ignore the thread management stuff. Just use 'start'.
	 */
   public void run() {
		
		// Reset so stop() during this capture does not report the previous duration.
		duration = 0.0;
		audioInputStream = null;
		if (audEvntNotify != null)
			audEvntNotify.updateDuration(duration);
		format = getFormat();
		// Caches the Class object on first use; it is the same as TargetDataLine.class.
		DataLine.Info info = new DataLine.Info(
			targetDataLineClass == null ? 
					(targetDataLineClass = classForName("javax.sound.sampled.TargetDataLine")) : targetDataLineClass, format);
		if (!AudioSystem.isLineSupported(info)) {
			Log.log(this, "Line matching " + info + " not supported.");
			shutDown(AudioConstants.AUDIO_LINE_UNSUPPORTED);
			return;
		}

		// get and open the target data line for capture.
		try {
			line = (TargetDataLine) AudioSystem.getLine(info);
			line.open(format, line.getBufferSize());
		} catch (LineUnavailableException ex) {
			Log.log(this, "Unable to open the line: " + ex);
			shutDown(AudioConstants.AUDIO_RECORDER_BUSY);
			return;
		} catch (Exception e) {
			Log.log(this, e);
			shutDown(AudioConstants.AUDIO_NO_ERROR);
			return;
		}
		
		//Delete the file if it exists.
		File fl = new File(fileName);
		// Removed before capture so the save always starts from a new file. The workspace refresh
		// lets the IDE see the deletion. Refresh failures are ignored.
		if(fl.exists())
			fl.delete();		
		try {
			ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (Exception e) {
		};		
		if(fl.exists()) // check whether the deletion of the file succeeded.
			Log.log(this,"couldn't delete file");
		out  = new ByteArrayOutputStream();
		int frameSizeInBytes = format.getFrameSize();
		// One eighth of the line buffer, counted as frames. Example: a 16000-byte buffer gives
		// 2000 frames, times 2 bytes per frame, so 4000 bytes per read.
		int bufferLengthInFrames = line.getBufferSize() / 8;
		int bufferLengthInBytes = bufferLengthInFrames * frameSizeInBytes;
		byte[] data = new byte[bufferLengthInBytes];
		int numBytesRead = 0;
		
		line.start();
		while (thread != null) {
			// read blocks until the buffer is full, so stop() takes effect only after up to one
			// more buffer of audio.
			if((numBytesRead = line.read(data, 0, bufferLengthInBytes)) == -1) {
				break;
			}
			out.write(data, 0, numBytesRead);
		}
		// capturing ended; stop the line.
		try {
			out.flush();
			line.stop();
		} catch (IOException e) {
			Log.log(this, e);
		}

		audBytes  = out.toByteArray();
		bais = new ByteArrayInputStream(audBytes);
		// Frame count is bytes divided by frame size. Example: 16000 bytes / 2 = 8000 frames.
		audioInputStream  =  new AudioInputStream(bais, format,audBytes.length / frameSizeInBytes);
		long milliseconds = 0l;
		// The frame rate comes from getFormat(), which equals sampleRate. Example: 8000 frames *
		// 1000 / 8000 = 1000 ms, so duration is 1.0 s. The result is truncated to whole
		// milliseconds.
		milliseconds = (long)((audioInputStream.getFrameLength() * 1000) / format.getFrameRate()); 
		duration = milliseconds/1000.00;
		
		if (audEvntNotify != null)
			audEvntNotify.updateDuration(duration);

		// reset to the beginnning of the captured data to do the write.
		try {
					// If this fails, streams are closed and run returns without shutDown, so no
					// file is saved and onComplete is not called.
					audioInputStream.reset();
		} catch (Exception e) {
					Log.log(this, e);
					closeAllStreams();
					return;
		}			

		shutDown(AudioConstants.AUDIO_NO_ERROR);
	}   	   

	/**
	 * Returns AUDIO_FILE_SAVED on success. The format check comes before the null check. VOX is
	 * written as AU here and then re-encoded below.
	 */
	private int saveToFile( AudioInputStream ais, String saveAsFile, int audioFormat) {
		AudioFileFormat.Type targetType = null;
		if (audioFormat == AudioFormatConverter.AUDIO_WAVE_FORMAT)
			targetType = AudioFileFormat.Type.WAVE;
		else if (audioFormat == AudioFormatConverter.AUDIO_AU_FORMAT)
			targetType = AudioFileFormat.Type.AU;
		else if (audioFormat == AudioFormatConverter.AUDIO_VOX_FORMAT)
			targetType = AudioFileFormat.Type.AU;	
		else {
			return AudioConstants.AUDIO_UNSUPPORTED_FORMAT;
		}
		if (ais== null) {
			return AudioConstants.AUDIO_FILE_NOAUDIO;
		}
		try {
			ais.reset();
		} catch (Exception e) {
			return AudioConstants.AUDIO_FILE_NOAUDIO;
		}
		File wr = new File(saveAsFile);
		// Keeps looping, checking every 500 ms, until the file exists or cannot be created.
		while(!wr.exists()) {
			try { 
				wr.createNewFile();
			} catch (Exception ex) {
				Log.log(this, "couldn't create file: " + ex);
				return AudioConstants.AUDIO_FILE_WRITE_FAILED;
			}
			try { 
				// wait before checking for the file again.
				Thread.sleep(500);
			} catch (Exception ex) {};
		}
		try {
			ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (Exception e) {
		};
		int nBytesWritten =0;
		try {
			fos = new FileOutputStream(wr);
			bos = new BufferedOutputStream(fos);
			nBytesWritten =
				AudioSystem.write(ais,targetType,
												bos);	
			if (nBytesWritten == -1) {
				throw new IOException("Problems writing to file");
			}
			bos.close();
			bos = null;
			fos = null;
			// AU and VOX files are rewritten in place as mu-law. The converter reads the whole
			// input into memory before opening the output, so input and output can be the same
			// path.
			if (targetType == AudioFileFormat.Type.AU)
			{
				AudioFormatConverter afc =
				                           new AudioFormatConverter(saveAsFile, saveAsFile, AudioFormatConverter.AUDIO_ULW_FORMAT);
				afc.setSampleRate(getSampleRate());
				// The converter keeps a separate frame rate field, which must follow the sample
				// rate for its format to match.
				afc.setFrameRate(getSampleRate());
				afc.convert();
			}		
		} catch(Exception e) {
			return AudioConstants.AUDIO_FILE_WRITE_FAILED;
		}	
		return AudioConstants.AUDIO_FILE_SAVED;
	}

	/**
	 * return the wanted format
	 */
	public AudioFormat getFormat() {
		return new AudioFormat(
			encoding,
			sampleRate,
			sampleSizeInBits,
			channels,
			(sampleSizeInBits/8)* channels,
			sampleRate,
			bigEndian);
	}
	/**
	 * Return the sample rate.
	 */
	public float getSampleRate() {
		return sampleRate;
	}
	public void setSampleRate(float sRate) {
		sampleRate = sRate;
	}
	/**
	 * return whether big endian or not
	 */
	public boolean isBigEndian()
	{
		return bigEndian;
	}
	public int getChannels() {
		return channels;
	}
	public AudioFormat.Encoding getEncoding() {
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
	public void setBigEndian(boolean endian) {
		this.bigEndian= endian;
	}
	public void setChannels(int nChannels) {
		this.channels= nChannels;
	}
	public void setEncoding(AudioFormat.Encoding enc) {
		this.encoding = enc;
	}
	public void setFrameRate(float rate) {
		this.frameRate = rate;
	}
	public void setFrameSize(int size) {
		this.frameSize = size;
	}
	public int getTargetFormat()
	{
		return targetFormat;
	}
	public void setTargetFormat(int audioFormat)
	{
		targetFormat = audioFormat;
	}
	
	public void setTargetFile(String filename) 
	{
		fileName = filename;

		// These are plain suffix tests with no dot check. A name matching none of them leaves
		// targetFormat at its previous value.
		if (fileName.endsWith("au"))
			targetFormat = AudioFormatConverter.AUDIO_AU_FORMAT;
		else if (fileName.endsWith("vox"))
			targetFormat = AudioFormatConverter.AUDIO_VOX_FORMAT;
		else if (fileName.endsWith("wav") || fileName.endsWith("wave"))
			targetFormat = AudioFormatConverter.AUDIO_WAVE_FORMAT;				
	}
	   
	/**
	 * check if the audio capture is active or not
	 * @return boolean
	 */
	public boolean isAudioCaptureActive()
	{
		// True only while capture runs and the line is open and started.
		if (thread != null)
			if (line != null)
				if (line.isActive())
					return true;		
		
		return false;
	}
	
	/*
	 * return line position in microseconds
	 */
	public long getAudioCaptureposition()
	{
		if (isAudioCaptureActive())
			return line.getMicrosecondPosition();
			
		return 0;
	}
	
	/**
	 * return the captured audio bytes.
	 * @return byte[]
	 */
	public byte[] getAudioStreamBytes()
	{
		return audBytes;
	}
	
	// Cached class object for TargetDataLine.
	static Class targetDataLineClass;
	/**
	 * Turns the checked ClassNotFoundException into an unchecked Error.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}	
}
