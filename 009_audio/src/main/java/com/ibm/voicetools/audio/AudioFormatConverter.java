package com.ibm.voicetools.audio;

import com.ibm.voicetools.ide.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class AudioFormatConverter {

   /**
    * AUDIO_NO_ERROR is the success code. Failures come back as plain numbers (6, 9, 10, 11, 12,
    * 13, 15) and are passed to AudioConstants.getErrorMessage.
    */
   public static final int AUDIO_NO_ERROR          = 1;        
   public static final int AUDIO_WAVE_FORMAT       = 2;        
   public static final int AUDIO_ULW_FORMAT        = 3;        
   public static final int AUDIO_AU_FORMAT         = 4;
   public static final int AUDIO_PCM               = 5;
   public static final int AUDIO_VOX_FORMAT        = 6;
   public static final int AUDIO_ALW_FORMAT        = 7;
 
   private String inFile             = null;
   private String outFile            = null;
   private AudioInputStream inputStream = null;
   /**
    * This is a shared result buffer that each convert helper overwrites. It holds only the last
    * conversion.
    */
   byte[] audBytes         = null;
   //Audio Format

   
   AudioFormat.Encoding  encoding      = AudioFormat.Encoding.PCM_SIGNED;
   /**
    * The defaults describe 16-bit signed little-endian mono at 8000 Hz. frameSize 2 = 16 bits × 1
    * channel / 8.
    */
   float                sampleRate      = 8000;
   int                  sampleSizeInBits= 16;
   int                  channels        = 1;    
   int                  frameSize       = 2;
   float                frameRate       = 8000;  
   boolean              bigEndian       = false; 
   
   /**
    * 13 is none of the AUDIO_*_FORMAT values. With this default, convert() decodes the input as
    * mu-law, and saveAudioStreamToFile then returns 13.
    */
   int targetFormat = 13;
   /**
    * Only the linear-to-compressed paths set this. Other paths leave the value from an earlier
    * run.
    */
   int bytesToCopy = 0;
   
   int errorCode;
   
   
   // Default constructor
   public AudioFormatConverter() {
   }

   public AudioFormatConverter(String in, String out, int targetFormat) {
      this.inFile = in;
      this.outFile = out;
      this.targetFormat = targetFormat;
   }

   
   public int convert() {
   
      errorCode = AUDIO_NO_ERROR;
      
      inputStream = getAudioInputStream(inFile);

      // The helpers may set errorCode (6 or 15) before returning null. 12 is used only when no
      // earlier code was recorded.
      if (inputStream == null) {
         // If the error code is still 1, then update it.  I assume that it
         // is more helpful for any prior error codes to be kept
         if (errorCode == AUDIO_NO_ERROR) {
            errorCode = 12; 
         }
      } else {
         // To do - What is target audio format.  N.B. at some point we will want
         // to make this target audio format user configurable -- it should be done in the resource handler
      
         if ((targetFormat == AUDIO_ULW_FORMAT) || (targetFormat == AUDIO_VOX_FORMAT)) {
            // These targets save the mu-law bytes left in audBytes by convertlinear2ulaw, not the
            // stream. bytesToCopy is the count that compress16to8 returned.
            errorCode = saveByteArrayToFile(audBytes, bytesToCopy, outFile, sampleRate);
         } else if ((targetFormat == AUDIO_ALW_FORMAT)) {
         
            // For A-law, getAudioInputStream has already decoded inFile as raw A-law. This second
            // pass re-reads inFile as a WAV or AU file and compresses it to A-law, replacing
            // audBytes and bytesToCopy, which are then what gets saved.
            inputStream = getAudioInputStreamForALW(inFile);

            if (inputStream == null) {
               // If the error code is still 1, then update it.  I assume that it
               // is more helpful for any prior error codes to be kept
               if (errorCode == AUDIO_NO_ERROR) {
                  errorCode = 12; 
               }
            } else {

               errorCode = saveByteArrayToFile(audBytes, bytesToCopy, outFile, sampleRate);
         
            }

         } else {
            errorCode = saveAudioStreamToFile(inputStream, outFile, targetFormat);
         }
         
         if (errorCode != AUDIO_NO_ERROR) {
           
           Log.log(this,AudioConstants.getErrorMessage(errorCode));
         }
      }
      
      
      // This runs on both success and error paths, and nulls inputStream.
      closeStreams();
      
      return errorCode;
   }
   /*
   *   Get AudioInputStream from the given file
   */
   public AudioInputStream getAudioInputStream(String filename) {
   
      // The source decoder depends on the target. ULW and VOX read linear audio, ALW decodes
      // A-law, and every other target decodes raw mu-law.
      if ((targetFormat == AUDIO_ULW_FORMAT) || (targetFormat == AUDIO_VOX_FORMAT)) {
        return convertlinear2ulaw(filename);
      } else if (targetFormat == AUDIO_ALW_FORMAT) {
        return convertalaw2linear(filename);
      } else {
        return convertulaw2linear(filename);
      }
   }

   public AudioInputStream getAudioInputStreamForALW(String filename) {

      return convertlinear2alaw(filename);

   }

   /**
    * The whole file is treated as headerless 8-bit mu-law and expanded to 16-bit linear. For
    * example, an 8000-byte file gives 16000 bytes, which is 8000 frames or one second at 8000 Hz.
    */
   private AudioInputStream convertulaw2linear(String filename) {
      try {
         FileInputStream fileInput = new FileInputStream(filename);
         File file = new File(filename);
         
         // To do - what if the length is zero
         int iFileLength = (int) file.length();
         int iBytesRead = iFileLength;
         byte[] audioBytes = new byte[iFileLength];
         // There is only one read. On a short read the unread tail of audioBytes stays zero and is
         // still decoded.
         iBytesRead = fileInput.read(audioBytes);
         if (iBytesRead != iFileLength) {
            // Error! I am not sure exactly what to do in the case of an error.  Should
            // I just keep going or should I be more drastic and handle it differently
            // than if the first read was completely successful?   
            // To do - fix this error message
            Log.log(null, "AudioFormatConverter.convertulaw2linear(): Error = iBytesRead != iFileLength");
         }
         
         int length = 2 * iFileLength;
         audBytes = new byte[length];
   
         FastCodec fastCodec =  new FastCodec();
         fastCodec.ulaw2linear(audioBytes, 0, length/2, audBytes, 0, length);
         
         // getFormat() reads the current fields, so a sample rate set by an earlier
         // linear-to-compressed call on this instance carries over.
         AudioFormat format = getFormat();      
         fileInput.close();
      
         audioBytes = null;
         // The length argument is in frames. With frameSize 2, length/2 frames span all length
         // bytes.
         AudioInputStream inputStream = new AudioInputStream(new ByteArrayInputStream(audBytes),format,length/2);
         
         return inputStream;
      }
      catch (Exception e) {
         Log.log(null, 
            "AudioFormatConverter.convertulaw2linear(): Exception encountered "
            + e.getMessage()
            );
      }
      return null;
   }

   /**
    * Same as convertulaw2linear, but the headerless input is decoded as A-law.
    */
   private AudioInputStream convertalaw2linear(String filename) {
      try {
         FileInputStream fileInput = new FileInputStream(filename);
         File file = new File(filename);
         
         // To do - what if the length is zero
         int iFileLength = (int) file.length();
         
         byte[] audioBytes = new byte[iFileLength];
         int iBytesRead = fileInput.read(audioBytes);
         if (iBytesRead != iFileLength) {
            // Error! I am not sure exactly what to do in the case of an error.  Should
            // I just keep going or should I be more drastic and handle it differently
            // than if the first read was completely successful?   
            Log.log(null, "AudioFormatConverter.convertalaw2linear(): Error = iBytesRead != iFileLength");
         }

         int length = 2 * iFileLength;
         audBytes = new byte[length];
   
         alawCodec alawCodec =  new alawCodec();
         alawCodec.alaw2linearOuter(audioBytes, 0, length/2, audBytes, 0, length);
         
         AudioFormat format = getFormat();      
         fileInput.close();
      
         audioBytes = null;
         AudioInputStream inputStream = new AudioInputStream(new ByteArrayInputStream(audBytes),format,length/2);
         
         return inputStream;
      }
      catch (Exception e) {
         Log.log(null, 
            "AudioFormatConverter.convertalaw2linear(): Exception encountered "
            + e.getMessage()
            );
      }
      return null;
   }

   /**
    * The input is opened through AudioSystem, so a WAV or AU header is parsed. It is converted to
    * 16-bit linear mono at its own rate if needed, then compressed to 8-bit mu-law in audBytes.
    */
   private AudioInputStream convertlinear2ulaw(String filename) {

   try {
      Log.log(this, "The input audio file == " + filename);

      // Get the audio data
      AudioInputStream s = AudioSystem.getAudioInputStream(new File(filename));
      AudioFormat currentFormat = s.getFormat();
      Log.log(this, "The audio format of the input audio file == " + currentFormat);
      
      // Reset the sample rate of the target audio format based on what
      // the current format is
      setSampleRate(currentFormat.getSampleRate());
      AudioFormat newFormat = getFormat();      
      
      // If conversion to linear 16 bit mono is not supported then give up
      if (!currentFormat.matches(newFormat)) {
         // Convert this file into a format that can be handled
         Log.log(this, "Attempting to convert the provided .WAV or .AU file into a format that we can deal with");
         // The argument order is target format first, then source format.
         if (AudioSystem.isConversionSupported(newFormat, currentFormat))  {
            s = AudioSystem.getAudioInputStream(newFormat, s);
         } else {
            Log.log(this, "Fatal error - Unable to work with the audio format of the input file");
            Log.log(this, "The audio format of the input file == " + currentFormat);
            errorCode = 6;
            s.close();
            return null;
         }
      }
      
      // The stream's length in bytes of the linear format; available() may count less, such as
      // the undecoded bytes of a mu-law file. A stream of unknown length is read as far as
      // available() goes.
      int availableBytes = s.getFrameLength() == AudioSystem.NOT_SPECIFIED ? s.available()
            : (int) s.getFrameLength() * newFormat.getFrameSize();

      Log.log(this, "The number of audio bytes to read == " + availableBytes);
            
      byte[] audioBytes   = new byte[availableBytes];
      
      // Read in the audio data
      int iByteReturnCode = s.read(audioBytes);
      if (iByteReturnCode != availableBytes) {
         errorCode = 15;
         Log.log(this, "Error - for some reason we were unable to read all of the audio data");
         s.close();
         return null;
      } else {     
         // Two bytes per 16-bit sample become one compressed byte. For example, 16000 input bytes
         // give 8000 output bytes.
         audBytes = new byte[availableBytes/2];
   
         
         FastCodec fastCodec =  new FastCodec();         
         bytesToCopy = fastCodec.compress16to8
         (
            audioBytes, 
            0, 
            availableBytes,
            audBytes, 
            0, 
            availableBytes/2
         );
         s.close();
         
         // For these targets convert() writes audBytes directly, so this stream is only held and
         // later closed.
         AudioInputStream audioStream = new AudioInputStream(new ByteArrayInputStream(audBytes),newFormat,availableBytes/2);
         
         return audioStream;
      }
      
   } catch (Exception e) {
      Log.log(this, "convert(): " + e);
   }
   return null;
   }

   /**
    * Same steps as convertlinear2ulaw, but the compression is to A-law.
    */
   private AudioInputStream convertlinear2alaw(String filename) {

   try {
      Log.log(this, "The input audio file == " + filename);

      // Get the audio data
      AudioInputStream s = AudioSystem.getAudioInputStream(new File(filename));
      AudioFormat currentFormat = s.getFormat();
      Log.log(this, "The audio format of the input audio file == " + currentFormat);
      
      // Reset the sample rate of the target audio format based on what
      // the current format is
      setSampleRate(currentFormat.getSampleRate());
      AudioFormat newFormat = getFormat();      
      
      // If conversion to linear 16 bit mono is not supported then give up
      if (!currentFormat.matches(newFormat)) {
         // Convert this file into a format that can be handled
         Log.log(this, "Attempting to convert the provided .WAV or .AU file into a format that we can deal with");
         if (AudioSystem.isConversionSupported(newFormat, currentFormat))  {
            s = AudioSystem.getAudioInputStream(newFormat, s);
         } else {
            Log.log(this, "Fatal error - Unable to work with the audio format of the input file");
            Log.log(this, "The audio format of the input file == " + currentFormat);
            errorCode = 6;
            s.close();
            return null;
         }
      }
      
      // The stream's length in bytes of the linear format; available() may count less, such as
      // the undecoded bytes of a mu-law file. A stream of unknown length is read as far as
      // available() goes.
      int availableBytes = s.getFrameLength() == AudioSystem.NOT_SPECIFIED ? s.available()
            : (int) s.getFrameLength() * newFormat.getFrameSize();

      Log.log(this, "The number of audio bytes to read == " + availableBytes);
            
      byte[] audioBytes   = new byte[availableBytes];
      
      // Read in the audio data
      int iByteReturnCode = s.read(audioBytes);
      if (iByteReturnCode != availableBytes) {
         errorCode = 15;
         Log.log(this, "Error - for some reason we were unable to read all of the audio data");
         s.close();
         return null;
      } else {     
         
         audBytes = new byte[availableBytes/2];
   
         alawCodec fastCodec =  new alawCodec();         
         bytesToCopy = fastCodec.compress16to8
         (
            audioBytes, 
            0, 
            availableBytes,
            audBytes, 
            0, 
            availableBytes/2
         );
         s.close();
         
         AudioInputStream audioStream = new AudioInputStream(new ByteArrayInputStream(audBytes),newFormat,availableBytes/2);
         
         return audioStream;
      }
   	 
   } catch (Exception e) {
      Log.log(this, "convert(): " + e);
   }
   return null;
   }
   
   /**
    * This returns the buffer itself, as left by the last conversion.
    */
   public byte[] getAudioStreamBytes() {
      return audBytes;
   }

   /**
    * Close failures are ignored. Because the field is nulled, repeated calls do nothing.
    */
   public void closeStreams() {
      
      if (inputStream != null) {
         try {
            inputStream.close();
         }
         catch(Exception xx) {
         }
         inputStream = null;
      }
            
   }

   /**
    * Save an array of bytes into the specified file.
    * A .au file gets an .au header; any other extension gets the raw bytes.
    */
   public static int saveByteArrayToFile(byte[] b, int iByteCount, String sFileName, float sampleRate) {                 

      if (sFileName == null || iByteCount <= 0) {       
         return 12;
      }

      FileOutputStream fileOutput = null;
             
      try {
         fileOutput  = new FileOutputStream(sFileName);
         FileOutputStream fileOutputStream = fileOutput;
         
         // The extension is whatever follows the last '.'. With no '.', the bytes are written
         // without a header.
         int dot = sFileName.lastIndexOf(".");
            
         if (dot >= 0) { 
            String extension = sFileName.substring(dot);
            if (extension.equalsIgnoreCase(".au")) {             
               // It is at least possible that when you are dealing with a .au file that .ulw it is possibile that there could
               // be more than one channel, and not all the bits per channel are used, I am assuming that there is only one
               // channel and that every bit is used
               
               byte[] a0 = {(byte) '.', (byte) 's', (byte) 'n', (byte) 'd'};
               //
               // Hard-coded the offset to be 24.
               byte[] a1 = {(byte) 0, (byte) 0, (byte) 0, (byte) 24};
               //
               byte[] a2 = new byte[4];
               // For example, iByteCount 8000 = 0x00001F40 is written as 00 00 1F 40.
               a2[0] = (byte) (iByteCount >> 24 ); 
               a2[1] = (byte) (iByteCount >> 16 ); 
               a2[2] = (byte) (iByteCount >> 8 ); 
               a2[3] = (byte) (iByteCount);
               //
               byte[] a3 = {(byte) 0, (byte) 0, (byte) 0, (byte) 1};
               //
               int nSampleRate = (int) sampleRate;            
               byte[] a4 = new byte[4];
               a4[0] = (byte) (nSampleRate >> 24 ); 
               a4[1] = (byte) (nSampleRate >> 16 ); 
               a4[2] = (byte) (nSampleRate >> 8 ); 
               a4[3] = (byte) (nSampleRate);
               //
               byte[] a5 = {(byte) 0, (byte) 0, (byte) 0, (byte) 1};

               // Now write out all the pieces 
               fileOutputStream.write( a0 );
               fileOutputStream.write( a1 );
               fileOutputStream.write( a2 );
               fileOutputStream.write( a3 );
               fileOutputStream.write( a4 );
               fileOutputStream.write( a5 );
               fileOutputStream.write(b, 0, iByteCount);
            }
            else { 
               fileOutputStream.write(b, 0, iByteCount);
            }
         } else {
            fileOutputStream.write(b, 0, iByteCount);
         }
         
         fileOutputStream.close();                  
      } catch (IOException e) {                  
         return 9;
      }                        
      
      return AUDIO_NO_ERROR;
   }           

   /**
    * Returns 13 for a target with no file type (including ULW), 11 for a null or unresettable
    * stream, 10 for a failed write, or AUDIO_NO_ERROR. VOX and ALW are both written as AU.
    */
   public static int saveAudioStreamToFile
   (
      AudioInputStream ais, 
      String sFileName, 
      int targetFormat
   ) 
   { 
   
      AudioFileFormat.Type fileType = null;
         
      if (targetFormat == AUDIO_WAVE_FORMAT) {
         fileType =  AudioFileFormat.Type.WAVE;
      } else if (targetFormat == AUDIO_AU_FORMAT) {
         fileType =  AudioFileFormat.Type.AU;
      } else if (targetFormat == AUDIO_VOX_FORMAT) {
         fileType =  AudioFileFormat.Type.AU;
      } else if (targetFormat == AUDIO_ALW_FORMAT) {

         // AU files are defined to have a format of pcm and would make some sense
         // to have ALAW or something like that - I should look into adding this
         fileType =  AudioFileFormat.Type.AU;
         
      }
     
      if (fileType == null) {
          return 13;      
      }

      if (ais == null) {
         return 11;
      }
      
      
      try {
         // The converter's streams are backed by ByteArrayInputStream, whose reset returns to the
         // start. A failed reset is reported as code 11.
         ais.reset();
      }
      catch(Exception e) {
         return 11;
      }
      

  
      try { 
         int count = AudioSystem.write(ais,fileType,new File(sFileName));
         if (count == -1 ) {
             throw new IOException("Problems writing to file");
         }
      }
      catch(Exception e1) {
         return 10;
      }
      
      return AUDIO_NO_ERROR;
   }

   public static void main(String[] args) {
      if (args.length < 1) {
         Log.log(null, "convert inputfile");
         return;
      }
        
      String filename = args[0];

      Log.log(null, "Reading in " + filename);
      // The suffix match is case-sensitive. A name matching neither suffix does nothing, and
      // output goes to fixed names in the working directory.
      if (filename.endsWith("wav") || filename.endsWith("wave")) {
         AudioFormatConverter converter = new AudioFormatConverter(filename, "output.au", AUDIO_ULW_FORMAT);  
         converter.convert();
      } 
      
      if (filename.endsWith("ulw")) {
         AudioFormatConverter converter = new AudioFormatConverter(filename, "output.wav", AUDIO_WAVE_FORMAT);  
         converter.convert();
      }
           
   } // main

   /**
    *  getFormat() returns the AudioFormat specifying the 
    *  specific format of the converter
    */

   public AudioFormat getFormat() {                                 
      // A new AudioFormat is built on each call, so setter changes affect later conversions.
      return new AudioFormat
      (
      encoding, 
      sampleRate, 
      sampleSizeInBits, 
      channels, 
      frameSize, 
      frameRate, 
      bigEndian
      );                                         
   }

   public boolean isBigEndian()                     { return bigEndian;}
   public int getChannels()                         { return channels; }
   public AudioFormat.Encoding getEncoding()        { return encoding;}
   public float getFrameRate()                      { return frameRate; }
   public int getFrameSize()                        { return frameSize; }
   public float getSampleRate()                     { return sampleRate;}
   public int getSampleSizeInBits()                 { return sampleSizeInBits; }
   public void setBigEndian(boolean bigEndian)      {this.bigEndian = bigEndian;}
   public void setChannels(int channels)            { this.channels = channels;}
   public void setEncoding(AudioFormat.Encoding encoding){this.encoding = encoding;}
   public void setFrameRate(float frameRate)        { this.frameRate = frameRate;}
   public void setFrameSize(int frameSize)          { this.frameSize = frameSize;}
   public void setSampleRate(float sampleRate)      {this.sampleRate = sampleRate;} 
   public void setSampleSizeInBits(int sampleSizeInBits){this.sampleSizeInBits = sampleSizeInBits;}
   
   // returns targetFormat
   public int getTargetFormat() { return targetFormat; }
   // targetFormat set to the integer parameter   
   public void setTargetFormat(int targetFormatCode) { this.targetFormat = targetFormatCode; }

}
