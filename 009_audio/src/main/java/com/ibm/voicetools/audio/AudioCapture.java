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
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;

/*
 * This is class that gets the audio from the microphone. It sucks data bytes
 * into a stream. If it has an audioEventNotify listener,  it can pass
 * to it a duration of audio received. It can stop, and it can be started again,
 * which records a fresh stream.
 *
 */
public class AudioCapture implements Runnable {

    AudioInputStream audioInputStream = null;
    ByteArrayOutputStream out = null;
    ByteArrayInputStream bais = null;
    FileOutputStream fos = null;
  	BufferedOutputStream bos = null;
    AudioFormat format;
    /**
     * Shared by every instance, so setTargetFile on one capture changes the file that all of them
     * delete and save.
     */
    public static String fileName = "untitled";
    double duration;
    AudioEventListener audEvntNotify = null;
    TargetDataLine line;
    volatile Thread thread;
    /** here are the AudioFormat defaults used when constructed with no args **/
    AudioFormat.Encoding encoding = AudioFormat.Encoding.PCM_SIGNED;
    float sampleRate = 8000.0F;
   	int sampleSizeInBits = 16;
    int channels = 1;
    int frameSize = 2;
    float frameRate = 8000.0F;
    boolean bigEndian = false;
    /**
     * Default 3 saves as AU and then runs the converter with mode 3 (see saveToFile).
     */
    int targetFormat = 3;
    byte[] audBytes = null;

    public AudioCapture(AudioEventListener audEvntNotify) {
        this.audEvntNotify = audEvntNotify;
    }

    /**
     * frameSize and frameRate are stored only for their getters; getFormat derives both from the
     * sample size, channels and sample rate.
     */
    public AudioCapture(AudioEventListener audEvntNotify, float sampleRate, int sampleSizeInBits,
                        int channels, int frameSize, float frameRate, boolean bigEndian){
        this.audEvntNotify = audEvntNotify;
        this.sampleRate = sampleRate;
        this.sampleSizeInBits = sampleSizeInBits;
        this.channels = channels;
        this.frameSize = frameSize;
        this.frameRate = frameRate;
        this.bigEndian = bigEndian;
    }

    /**
     * Each call records on a new thread; run clears the duration and the previous stream first.
     */
    public void start() {
        thread = new Thread(this);
        thread.setName("Capture");
        thread.start();
    }

    /**
     * Clearing thread ends the read loop after the read in progress returns. Duration stays 0
     * while recording, so this reports only a value left from an earlier recording.
     */
    public void stop() {
        thread = null;
        if ( (duration != 0.0) && (audEvntNotify != null) ){
        		audEvntNotify.updateDuration(duration);
        }
    }

    /**
     * The byte stream is closed before saving; closing a ByteArrayInputStream has no effect, so
     * audioInputStream can still be read by saveToFile.
     */
    private void shutDown( int status) {

        if (thread != null) {
            thread = null;
        }

        closeAllStreams();

        // This also runs on early failures, when audioInputStream is null and the result is
        // AUDIO_FILE_NOAUDIO.
        int saveResult = saveToFile(audioInputStream,fileName,targetFormat);
				if (saveResult != AudioConstants.AUDIO_FILE_SAVED)
             Log.log(this, AudioConstants.getErrorMessage(saveResult));

        if ( (duration != 0.0) && (audEvntNotify != null) ){
        		audEvntNotify.updateDuration(duration);
        }

        // report the given status, or the save result when there was no error
        if (audEvntNotify != null){
        	if(status!=AudioConstants.AUDIO_NO_ERROR)
	        audEvntNotify.onComplete(status);
        	else
        		audEvntNotify.onComplete(saveResult);
        }

        if (audioInputStream != null) {
            try {
                audioInputStream.close();
            } catch (Exception e) {
            	    Log.log(this, e);
            }
            audioInputStream = null;
       }
       // Closing again releases the file streams that saveToFile opened.
       closeAllStreams();
    }

    /**
     * Closes each stream and the line, logs failures without rethrowing and nulls the field, so
     * repeated calls are harmless.
     */
    public void closeAllStreams(){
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
	     	  	} catch (Exception e){
	        		Log.log(this,e);
	        	}
	        	fos = null;
	      }
	     if (line != null){
	     	try{
	     		line.close();
	    		 } catch (Exception e){
	        		 Log.log(this,e);
	        	}
	     		line = null;
	    }
    }

    /**
     * Cached once and shared across instances.
     */
    static Class targetLineClass = null;

    public void run() {
        duration = 0;
        audioInputStream = null;

       // report a zero duration to the listener
        if ( audEvntNotify != null)
        		audEvntNotify.updateDuration(duration);

        // define the required attributes for the desired audio format
        format =getFormat();

        Class audioTargetLineClass = targetLineClass;
        if(audioTargetLineClass == null) {
            try {
                audioTargetLineClass = Class.forName("javax.sound.sampled.TargetDataLine");
            } catch(ClassNotFoundException ex) {
                throw new NoClassDefFoundError(ex.getMessage());
            }
            targetLineClass = audioTargetLineClass;
        }

        DataLine.Info info = new DataLine.Info(audioTargetLineClass, format);

        if (!AudioSystem.isLineSupported(info)) {
            Log.log(this,"Line matching "+info+" not supported.");        	
            shutDown(AudioConstants.AUDIO_LINE_UNSUPPORTED);
            return;
        }

        try {
            line = (TargetDataLine) AudioSystem.getLine(info);
            // Opened with the line's own default buffer size.
            line.open(format, line.getBufferSize());
        } catch (LineUnavailableException ex) {
            Log.log(this, "Unable to open the line: " + ex);
            shutDown(AudioConstants.AUDIO_RECORDER_BUSY);
            return;
        } catch (Exception e) {
            Log.log(this, e);
            // Other failures pass AUDIO_NO_ERROR, so the listener receives the save result
            // instead.
            shutDown(AudioConstants.AUDIO_NO_ERROR);
            return;
        }

		// Removes the last recording before capturing; the workspace refresh lets the IDE see the
		// deletion.
		File file = new File(fileName);
		if ( file.exists() ){
			file.delete();
		}
        try {
            IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
            root.refreshLocal(IResource.DEPTH_INFINITE, null);
        } catch (Exception ignore){
        }
		if (file.exists())
		{
			Log.log(this,"couldn't delete file");
		}
		
        out = new ByteArrayOutputStream();

        int frameSizeInBytes = format.getFrameSize();
        // Each read takes a whole number of frames. With an 8000-byte line buffer and 2-byte
        // frames: 8000 / 8 = 1000 frames, 2000 bytes, which is 125 ms at 8000 Hz mono 16-bit.
        int bufferLengthInFrames = line.getBufferSize() / 8;
        int bufferLengthInBytes = bufferLengthInFrames * frameSizeInBytes;
        byte[] data = new byte[bufferLengthInBytes];
        int numBytesRead;

        line.start();

        // thread is checked only between reads, so stop takes effect after up to one chunk.
        while (thread != null) {
            if ((numBytesRead = line.read(data, 0, bufferLengthInBytes)) == -1) {
                break;
            }
            out.write(data, 0, numBytesRead);
        }

        try {
            out.flush();
        	 line.stop();
        }
        catch (IOException e) {
            Log.log(this, e);
        }

        audBytes = out.toByteArray();
        bais = new ByteArrayInputStream(audBytes);
        audioInputStream =
                new AudioInputStream(bais, format, audBytes.length / frameSizeInBytes);
        long milliseconds =
                (long) ((audioInputStream.getFrameLength() * 1000) / format.getFrameRate());
        duration = (double) milliseconds / 1000.0;

        if ( audEvntNotify != null)
        		audEvntNotify.updateDuration(duration);

        try {
            audioInputStream.reset();
        } catch (Exception e) {
            Log.log(this, e);
            // On this path shutDown is skipped, so nothing is saved and onComplete is not called.
            closeAllStreams();
            return;
        }

        shutDown(AudioConstants.AUDIO_NO_ERROR);
    }

    //
    // the following deals with the actual writing of the audio stream into the
    // requested file of the  allowable format types.
    //


    private int saveToFile(AudioInputStream ais, String fileName, int targetFormat) {


        // 2 maps to WAVE; 3, 4, 6 and 7 map to AU; any other value is unsupported. The format is
        // checked before the stream, so an unsupported format wins over missing audio.
        AudioFileFormat.Type reqType = null;
        //    get one of the WAV or AU type fields
        if (targetFormat == 2)	{
            reqType = AudioFileFormat.Type.WAVE;
        } else if (targetFormat == 4) {
            reqType = AudioFileFormat.Type.AU;
        } else if (targetFormat == 6) {
            reqType = AudioFileFormat.Type.AU;
        } else if (targetFormat == 3) {
            reqType = AudioFileFormat.Type.AU;
        } else if (targetFormat == 7){
        	   reqType = AudioFileFormat.Type.AU;
        }

        if (reqType == null) {
            return AudioConstants.AUDIO_UNSUPPORTED_FORMAT;
        }

        if (ais == null) {
 	        return AudioConstants.AUDIO_FILE_NOAUDIO;
        }
       try{
            ais.reset();
       }catch (Exception e){
            return AudioConstants.AUDIO_FILE_NOAUDIO;
        }

 			File file = new File(fileName);
			// Retries creation every 500 ms until the file exists; gives up if creation throws.
			while ( !file.exists() ){
    			try {
    			   file.createNewFile();
    			}catch (Exception e){
    				    Log.log(this,"couldn't create file: "+e);
    				    return AudioConstants.AUDIO_FILE_WRITE_FAILED;
    			}
    			// wait before checking for the file again
 			   try {
        	 			Thread.sleep(500);
    			} catch (Exception ignore) {
    			}
			}

        try {
                IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
                root.refreshLocal(IResource.DEPTH_INFINITE, null);
            } catch (Exception ignore){

            }

        try{
           fos = new FileOutputStream(file);
           bos = new BufferedOutputStream(fos);

           int numWritten = AudioSystem.write(ais, reqType, bos);
           if( numWritten == -1)
              throw new IOException("Problems writing to file");
           // the converter reads the file back, so it must be complete on disk first
           bos.close();

           // HERE WE NEED TO DETERMINE IF WE ARE TO CONVERT TO ULAW OR NOT
           if(reqType == AudioFileFormat.Type.AU && targetFormat != 7)
           {
              AudioFormatConverter afc = new AudioFormatConverter(fileName, fileName, 3);

              afc.setSampleRate(this.getSampleRate());
              // Frame rate follows the sample rate, matching getFormat.
              afc.setFrameRate(this.getSampleRate());

              afc.convert();
           }
           else if(reqType == AudioFileFormat.Type.AU && targetFormat == 7)
           {
              AudioFormatConverter afc = new AudioFormatConverter(fileName, fileName, 7);

              afc.setSampleRate(this.getSampleRate());
              afc.setFrameRate(this.getSampleRate());

              afc.convert();
           }
        } catch (Exception e) {
           // Any write or conversion failure is reported as AUDIO_FILE_WRITE_FAILED.
           return AudioConstants.AUDIO_FILE_WRITE_FAILED;
        }

        return AudioConstants.AUDIO_FILE_SAVED;
    }

   // define the required attributes for the desired audio format
	// setting these here lets you set default values from inside here.
	// or you can call the set lines and set them as you go.

	public AudioFormat getFormat() {
		// Frame size is (bits / 8) * channels: 16 bits mono gives 2 bytes. Frame rate equals the
		// sample rate.
		return new AudioFormat(
			encoding,
			sampleRate,
			sampleSizeInBits,
			channels,
			(sampleSizeInBits / 8) * channels,
			sampleRate,
			bigEndian);
	}

	public float getSampleRate() {
		return sampleRate;
	}
	/**
	 * @param sampleRate The sampleRate to set.
	 */
	public void setSampleRate(float sampleRate) {
		this.sampleRate = sampleRate;
	}
	/**
	 * @return Returns the bigEndian.
	 */
	public boolean isBigEndian() {
		return bigEndian;
	}
	/**
	 * @return Returns the channels.
	 */
	public int getChannels() {
		return channels;
	}
	/**
	 * @return Returns the encoding.
	 */
	public AudioFormat.Encoding getEncoding() {
		return encoding;
	}
	/**
	 * @return Returns the frameRate.
	 */
	public float getFrameRate() {
		return frameRate;
	}
	/**
	 * @return Returns the frameSize.
	 */
	public int getFrameSize() {
		return frameSize;
	}
	/**
	 * @return Returns the sampleSizeInBits.
	 */
	public int getSampleSizeInBits() {
		return sampleSizeInBits;
	}
	/**
	 * @param bigEndian The bigEndian to set.
	 */
	public void setBigEndian(boolean bigEndian) {
		this.bigEndian = bigEndian;
	}
	/**
	 * @param channels The channels to set.
	 */
	public void setChannels(int channels) {
		this.channels = channels;
	}
	/**
	 * @param encoding The encoding to set.
	 */
	public void setEncoding(AudioFormat.Encoding encoding) {
		this.encoding = encoding;
	}
	/**
	 * @param frameRate The frameRate to set.
	 */
	public void setFrameRate(float frameRate) {
		this.frameRate = frameRate;
	}
	/**
	 * @param frameSize The frameSize to set.
	 */
	public void setFrameSize(int frameSize) {
		this.frameSize = frameSize;
	}
	/**
	 * @return Returns the targetFormat.
	 */
	public int getTargetFormat() {
		return targetFormat;
	}
	/**
	 * @param targetFormat The targetFormat to set.
	 */
	public void setTargetFormat(int targetFormat) {
		this.targetFormat = targetFormat;
	}

        public void setTargetFile(String fileName) {
                AudioCapture.fileName = fileName;
        }
        
	public boolean isAudioCaptureActive(){
		
		// True only while a thread is set and the open line is actively capturing.
		if( thread != null && line != null &&
		line.isActive())
			return true;
		else
			return false;
	}
	
	public long getAudioCaptureposition(){
		
		// Microseconds from the line; 0 when not capturing.
		if(isAudioCaptureActive())
			return line.getMicrosecondPosition();
		else
			return 0;
	}
	/**
	 * @return Returns the captured audio bytes.
	 */
	public byte[] getAudioStreamBytes() {
		// Null until a recording has finished; returns the field itself.
		return audBytes;
	}
	

}
