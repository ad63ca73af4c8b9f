package com.ibm.voicetools.audio;

import com.ibm.voicetools.ide.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Converts between raw mu-law bytes and linear PCM. For ULW or VOX targets, the input is read as
 * linear audio, encoded to 8-bit mu-law, and written as raw bytes, with an .au header for .au
 * names. For any other target, the input is read as raw mu-law, decoded to 16-bit linear, and
 * written through AudioSystem.
 */
public class AudioFormatConverter {
	/**
	 * Same value as AudioConstants.AUDIO_NO_ERROR. The remaining constants are format codes, not
	 * status codes.
	 */
	public static final int AUDIO_NO_ERROR = 1;
	public static final int AUDIO_WAVE_FORMAT = 2;
	public static final int AUDIO_ULW_FORMAT = 3;
	public static final int AUDIO_AU_FORMAT = 4;
	public static final int AUDIO_PCM= 5;
	public static final int AUDIO_VOX_FORMAT = 6;	
	
	private String inFile = null;
	private String outFile = null;
	private AudioInputStream ais= null;
    byte[] audBytes = null;
    
	AudioFormat.Encoding encoding = AudioFormat.Encoding.PCM_SIGNED;
	float sampleRate = 8000.0f;
	int sampleSizeInBits = 16;
	int channels = 1;
	int frameSize = 2;
	float frameRate = 8000.0f;
	boolean bigEndian = false;
	int targetFormat = AudioConstants.AUDIO_UNSUPPORTED_FORMAT;
	/**
	 * Mu-law byte count returned by compress16to8; it limits how much of audBytes is written.
	 */
	int bytesToCopy = 0;
	
	int errorCode; //Used to generate the error messages.	

	public AudioFormatConverter(){
	
	}
	
	public AudioFormatConverter(String inputFileName, String outputFileName, int targetType){
		inFile = inputFileName;
		outFile = outputFileName;	
		targetFormat = targetType;
	}
	
	public int convert() {
		// Reset on each call. The helpers overwrite it only on specific failures, so a null stream
		// with no code set becomes AUDIO_FILE_UNKNOWN_ERROR.
		errorCode = AudioConstants.AUDIO_NO_ERROR;
		ais = getAudioInputStream(inFile);
		if(ais == null){
			if (errorCode ==  AudioConstants.AUDIO_NO_ERROR)//if it was not filled with error set the error. 
				errorCode = AudioConstants.AUDIO_FILE_UNKNOWN_ERROR;
		}//get AudioInputStream failed.
		else {
			if ((targetFormat != AUDIO_ULW_FORMAT)
				&& (targetFormat != AUDIO_VOX_FORMAT))
				errorCode = saveAudioStreamToFile(ais, outFile, targetFormat);
			else
				errorCode = saveByteArrayToFile (audBytes,bytesToCopy, outFile,sampleRate);				
			if (errorCode != AudioConstants.AUDIO_NO_ERROR) {
	            Log.log(this, AudioConstants.getErrorMessage(errorCode));
	        }
		}
		
		//Clean up
		closeStreams();
		
		return errorCode;
	}
	
	public AudioInputStream getAudioInputStream(String filename) {
		if ((targetFormat != AUDIO_ULW_FORMAT)  && (targetFormat != AUDIO_VOX_FORMAT))
			return convertulaw2linear(filename);
		else
			return convertlinear2ulaw(filename);
	}

	/**
	 * Reads a mu-law file and decodes it to 16-bit linear audio.
	 * @param filename
	 * @return the decoded stream, or null on failure
	 */
	private AudioInputStream convertulaw2linear(String filename)
	{
	      // Each mu-law byte decodes to one 16-bit sample. Example: 8000 input bytes give 16000
	      // output bytes.
	      final int conversionFactor = 2;
	      
	      try {
	          FileInputStream stream = new FileInputStream(filename);
	          int iFileLength = (int)(new File(filename)).length();
	          byte[] audBytes1 = new byte[iFileLength];
	          int iBytesRead = stream.read(audBytes1);
	          // A single read may return fewer bytes than the file length; the mismatch is only
	          // logged.
	          if (iBytesRead != iFileLength)
	              Log.log(null, "AudioFormatConverter.convertulaw2linear(): Error = iBytesRead != iFileLength");

	          audBytes = new byte[iFileLength * conversionFactor];
	          FastCodec mulaw = new FastCodec();
	          mulaw.ulaw2linear(audBytes1, 0, iFileLength, audBytes, 0,iFileLength * conversionFactor);

	          // Construct a format based on the size of our byte array
	          AudioFormat fmt = this.getFormat();
	      	  stream.close();
	      	  stream = null;
	          // One frame per input byte, which holds while getFormat describes 16-bit mono.
	          return  new AudioInputStream(new ByteArrayInputStream(audBytes), fmt,iFileLength);
	      }
	      catch (Exception e) {
	          Log.log(null, "AudioFormatConverter.convertulaw2linear(): Exception encountered " + e.getMessage());
	          return null;
      	
	      }
		
	}
	/**
	 * Reads an audio file and encodes it to 8-bit mu-law.
	 * @param filename
	 * @return the encoded stream, or null on failure
	 */
	private AudioInputStream convertlinear2ulaw(String filename)
	{
		final int conversionFactor = 2;
		
		AudioInputStream audioInputStream = null;
		try {
            Log.log(this, "The input audio file == " +filename);
			audioInputStream = AudioSystem.getAudioInputStream(new File(filename));
            AudioFormat clipAudioFormat = audioInputStream.getFormat();
			Log.log(this, "The audio format of the input audio file == " +clipAudioFormat);
			// Takes the input's sample rate so the conversion below changes only encoding, sample
			// size and channels, never the rate.
			setSampleRate(clipAudioFormat.getSampleRate());
			setFrameRate(clipAudioFormat.getSampleRate());
			AudioFormat expectedAudioFormat = getFormat();
			if (!clipAudioFormat.matches(expectedAudioFormat)) {
				Log.log(this, "Attempting to convert the provided .WAV or .AU file into a format that we can deal with");				
				// Argument order is target format first, then source format.
				if (!AudioSystem.isConversionSupported(expectedAudioFormat, clipAudioFormat)) {
					Log.log(this, "Fatal error - Unable to work with the audio format of the input file");
                    Log.log(this, "The audio format of the input file == "+clipAudioFormat);
					errorCode = AudioConstants.AUDIO_CANNOT_CONVERT_STREAM;
					return null;
				}
				// Convert the audio input stream to another one that we can deal with
				audioInputStream = AudioSystem.getAudioInputStream(
									expectedAudioFormat,
									audioInputStream);	
			}	    
			// The stream is read to its end.
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			byte[] readBuf = new byte[4096];
			int bytesRead;
			while ((bytesRead = audioInputStream.read(readBuf)) != -1)
				bytesOut.write(readBuf, 0, bytesRead);
			byte[] audBytes1 = bytesOut.toByteArray();
			int numBytes = audBytes1.length;
			Log.log(this, "The number of bytes read == "+numBytes);
			// Two PCM bytes become one mu-law byte. Example: 16000 bytes give 8000.
			audBytes = new byte[numBytes/conversionFactor];
			FastCodec mulaw = new FastCodec();   
			// Convert from 16-bit linear data to 8-bit mu-law data
			bytesToCopy = mulaw.compress16to8(audBytes1, 0, numBytes,	audBytes, 0, numBytes/conversionFactor);
			audioInputStream.close();
			return new AudioInputStream(new ByteArrayInputStream(audBytes), expectedAudioFormat, numBytes/conversionFactor); 
		} 
		catch (Exception e) { 
			Log.log(this, "convert(): " + e);
			return null; 
		} finally {
			if (audioInputStream != null) {
				try {
					audioInputStream.close();
				} catch (IOException e) {
					//Ignore this error
				}
			}
		}
	}
	
	/**
	 * return the audio stream bytes
	 * @return
	 */
	public byte[] getAudioStreamBytes()
	{
		return audBytes;
	}

	public void closeStreams()
	{
		if (ais != null) {
            try {
                 ais.close();
            } catch (Exception e) {
              //Ignore this error
            }
            ais = null;
        }		
	}
	/**
	 * Writes the audio bytes to a file, adding an .au header if the file name ends with .au.
	 * @param byteArrayOut
	 * @param dwAudioBytes
	 * @param audFileName
	 * @param sampleRate
	 */
	public static int saveByteArrayToFile(byte [] byteArrayOut,	int dwAudioBytes,	String audFileName,	float sampleRate)
	{
		// A null name or a count of zero or less returns AUDIO_FILE_UNKNOWN_ERROR without touching
		// any file.
		if ((audFileName != null) && (dwAudioBytes > 0)) 
		{
			try { 
				// Create an output stream for the audio file
				FileOutputStream outStr = new FileOutputStream(audFileName);
				//Save as .au by adding the appropriate header.
				int pos = audFileName.lastIndexOf(".");
		 		// The .au test ignores case. Other extensions get the raw bytes with no header.
		 		if (pos >= 0) {
					if (audFileName.substring(pos).equalsIgnoreCase(".au")) {
						//Write the header into the saved file
				    	byte[] headerarr =
							new byte[4];
						// Magic Number .snd
						headerarr[0] = (byte) 46; headerarr[1] = (byte)115;
						headerarr[2] = (byte) 110;headerarr[3] =  (byte)100;
						outStr.write(headerarr);
						// Header length 24
						headerarr[0] = (byte) 0;headerarr[1] = (byte) 0;
						headerarr[2] = (byte) 0;headerarr[3] = (byte)24;
						outStr.write(headerarr);						
						// Data size
						headerarr[0] = (byte) (dwAudioBytes >> 24);
						headerarr[1] = (byte) (dwAudioBytes >> 16) ;
						headerarr[2] = (byte) (dwAudioBytes >> 8);
						headerarr[3] = (byte) (dwAudioBytes);
						outStr.write(headerarr);						
						// Data type - 1 - .ulaw
						headerarr[0] = (byte)0;headerarr[1] = (byte)0;
						headerarr[2] = (byte)0;headerarr[3] =  (byte)1;
						outStr.write(headerarr);						
						// Sampling rate
						int isamplerate = (int)sampleRate;
						headerarr[0] = (byte)(isamplerate >> 24);
						headerarr[1] = (byte) (isamplerate >> 16) ;
						headerarr[2] = (byte) (isamplerate >> 8);
						headerarr[3] = (byte) (isamplerate);
						outStr.write(headerarr);
						// Channel - 1
						headerarr[0] = (byte)0;headerarr[1] = (byte)0;
						headerarr[2] = (byte)0;headerarr[3] =  (byte)1;
						outStr.write(headerarr);
						//Append the data to the saved file
						outStr.write(byteArrayOut, 0, dwAudioBytes);	
			}else
						outStr.write(byteArrayOut, 0, dwAudioBytes);								
				} else
					outStr.write(byteArrayOut, 0, dwAudioBytes);
				// close the system stream 
		        outStr.close();
		        outStr = null;
			} catch(IOException e) {                
			   //Write file failed.
				return AudioConstants.AUDIO_FILE_CREATE_FAILED;
			}
		}
		else {
			return AudioConstants.AUDIO_FILE_UNKNOWN_ERROR;
		}
		// Save completed.
		return AudioConstants.AUDIO_NO_ERROR;
	}
	
/**
 * Saves the audio stream to a file in one of the formats supported by Java
 * @param ais and AudioInputStream
 * @param saveAsFile The name of the file to which to save the audio
 * @param format The format with which to save it
 * @return A result code
 */
	public static int saveAudioStreamToFile( AudioInputStream ais,String saveAsFile, int format)
	{
		// Returns AUDIO_NO_ERROR on success, unlike AudioCapture.saveToFile, which returns
		// AUDIO_FILE_SAVED. VOX is stored as an AU container.
		AudioFileFormat.Type targetType = null;
		if (format == AUDIO_WAVE_FORMAT)
			targetType = AudioFileFormat.Type.WAVE;
		else if (format == AUDIO_AU_FORMAT)
			targetType = AudioFileFormat.Type.AU;
		else if (format == AUDIO_VOX_FORMAT)
					targetType = AudioFileFormat.Type.AU;								
		else 
			return AudioConstants.AUDIO_UNSUPPORTED_FORMAT;
		if (ais == null)
			return AudioConstants.AUDIO_FILE_NOAUDIO;
		try {
			// Rewinds to the start. A stream that cannot reset is reported as having no audio.
			ais.reset();
		} catch (Exception e) {
			return AudioConstants.AUDIO_FILE_NOAUDIO;
		}
	    try {
		    if (AudioSystem.write(ais,targetType,	new File(saveAsFile)) == -1) {
				throw new IOException("Problems writing to file");
	    	}
	    } catch(Exception e) {
	    	return AudioConstants.AUDIO_FILE_WRITE_FAILED;
	   }					   	
		return AudioConstants.AUDIO_NO_ERROR;		
	}

    /**
     * Names ending in wav or wave produce output.au. Names ending in ulw produce output.wav. Any
     * other name does nothing.
     */
    public static void main(String args[])
    {
        if (args.length < 1) {
        	Log.log(null, "convert inputfile");
            return;
        }

        String filename = args[0];
        AudioInputStream audioInputStream = null;

        Log.log(null, "Reading in " + filename);

        if ((filename.endsWith("wav")) || (filename.endsWith("wave")))
        {
        	AudioFormatConverter afc =
        			   new AudioFormatConverter(filename,
        			   "output.au", AUDIO_ULW_FORMAT);
        			   afc.convert();               
        }

        if (filename.endsWith("ulw"))
        {
        	AudioFormatConverter afc =
				new AudioFormatConverter(filename,
				"output.wav", AUDIO_WAVE_FORMAT);
				afc.convert();               
        }
    }    
	/**
	 * Uses frameSize and frameRate exactly as set, so changing the sample rate alone leaves the
	 * frame rate unchanged.
	 */
	public AudioFormat getFormat() {
		return new AudioFormat(
			encoding,
			sampleRate,
			sampleSizeInBits,
			channels,
			frameSize,
			frameRate,
			bigEndian);
	}



	/**
	 * return whether big endian or not
	 */
	public boolean isBigEndian() {
		return bigEndian;
	}
	public int getChannels() {
		return channels;
	}
	public AudioFormat.Encoding getEncoding() {
		return encoding;
	}
	public float getFrameRate() {
		return frameRate;
	}
	public int getFrameSize() {
		return frameSize;
	}
	public float getSampleRate() {
		return sampleRate;
	}
	public int getSampleSizeInBits() {
		return sampleSizeInBits;
	}
	public void setBigEndian(boolean endian) {
		this.bigEndian = endian;
	}
	public void setChannels(int nChannels) {
		this.channels = nChannels;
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
	public void setSampleRate(float rate) {
		this.sampleRate = rate;
	}
	public void setSampleSizeInBits(int size) {
		this.sampleSizeInBits = size;
	}

	public int getTargetFormat() {
		return targetFormat;
	}

	public void setTargetFormat(int targetType) {
		targetFormat = targetType;
	}
}
