package com.ibm.voicetools.audio.recorder;

import com.ibm.voicetools.audio.AudioConstants;
import com.ibm.voicetools.audio.AudioFormatConverter;
import com.ibm.voicetools.engines.EngineAudio;
import com.ibm.voicetools.engines.EngineNotFoundException;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.lexicon.LexiconManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Synthesizes a phrase with the project's TTS engine through LexiconManager and saves the audio to
 * outputFile.
 */
public class TTSOut    {
	private String textPhrase = null;
	private IResource resource;
	private String outputFile;
	private Thread thread;
	int targetFormat = 13;  // default; .au and .wav output files override it
	byte[] audBytes = null;
	String errorMessage = null;
	
		 /**
		  * Prepares generation of outputFile using the default TTS synthesizer for the 
		  * text in textFile
		  * @param textFile  -  If null, the phrase stays empty
		  * @param outputFile  - file to write
		  * @param resource - if null, no project is passed to the lexicon manager, otherwise the resource's project is used.
		  * @throws Exception
		  */
		 public TTSOut(File textFile, String outputFile, IResource resource) throws Exception    {
		  this("", outputFile, resource);
		  if(textFile!= null)		  {
		   FileReader fr = new FileReader(textFile);
		   BufferedReader br = new BufferedReader(fr);
		   try {
		   String line = null;
		   // The length check runs before each append, so the phrase can pass 512 by one line.
		   // Every line is prefixed with a space.
		   while((line = br.readLine()) != null && this.textPhrase.length() <512)
		    this.textPhrase += " " + line;
		   } finally {
		    br.close();
		   }
		  }
		 }
		 /**
		  * Prepares generation of outputFile using the default TTS synthesizer for the 
		  * given phrase
		  * @param textPhrase - textual phrase to say, cut to 512 characters. 
		  * @param outputFile  - file to write
		  * @param resource - if null, no project is passed to the lexicon manager, otherwise the resource's project is used.
		  * @throws Exception
		  */
		 public TTSOut(String textPhrase, String outputFile, IResource resource) throws Exception    {
		  
		  this.textPhrase = textPhrase;

		  if(this.textPhrase.length() > 512){
		   this.textPhrase = this.textPhrase.substring(0, 512);
		  }
		  this.outputFile = outputFile;
		  this.resource = resource;
		  // The suffix test is on raw characters, so "test.au" gives 4 and "x.wav" gives 2. Any
		  // other name keeps 13.
		  if (this.outputFile.endsWith("au"))
			  targetFormat = 4;
		  else if (this.outputFile.endsWith("wav"))
			  targetFormat = 2;
		 }
		 /**
		  * Probes the engine with null text. Only EngineNotFoundException is turned into false.
		  */
		 public static boolean isAvailable(IProject resource) {

			try {
				LexiconManager lm = new LexiconManager(resource);
				if(  lm.getAudioFromText(null)!= null){
					return true;
				}
				 }
			 catch(EngineNotFoundException e){
			 }
			 return false;
			}
		public void start() {
			// Cleared on each call, so it reflects only this run. audBytes is not cleared.
			errorMessage = null;
			try {
				LexiconManager lm = new LexiconManager(resource == null? null: resource.getProject());
				EngineAudio audio=lm.getAudioFromText(textPhrase);
				if(audio != null && audio.getBytes() != null) {
					audBytes = audio.getBytes();
					AudioFormat audioFormat = audio.getFormat();
					int framesize = audioFormat.getFrameSize();
					
					ByteArrayInputStream bais = new ByteArrayInputStream(audBytes);
					// Frame count is bytes divided by frame size; 32000 bytes with 2-byte frames
					// gives 16000 frames.
					AudioInputStream ais = new AudioInputStream(bais, audioFormat, audBytes.length/framesize);

					int status = AudioFormatConverter.saveAudioStreamToFile(ais, outputFile, targetFormat);
					 // Any status but AUDIO_NO_ERROR is a failed save, reported through errorMessage.
					 if(status != AudioConstants.AUDIO_NO_ERROR) {
					 	errorMessage = AudioConstants.getErrorMessage(status);
					 	Log.log(this, errorMessage);
					 }
					 ais.close();
					 bais.close();
					 
					}
				else {
					errorMessage = LexiconManager.getResourceString("LexiconManager.exceptionNoTTSEngine");
				}
			 }
			 catch(EngineNotFoundException e){
			  errorMessage = e.getMessage();
			  Log.log(this,e);
			 }
			 catch(Exception e){
				 errorMessage = LexiconManager.getResourceString("LexiconManager.exceptionNoTTSEngine");
				 Log.log(this,e);
			 }
			
		}
		public String getErrorMessage() {
			return errorMessage;
		}
		/**
		 * Null until a run yields audio. A later failed run keeps the earlier bytes.
		 */
		public byte[] getAudioStreamBytes() {		
			return audBytes;
		}
		public static void main(String[] args)	{
			try {
				TTSOut sayit = new TTSOut("this is a test 1 2 3", "test.au", null);
				sayit.start();
			}
			catch(Exception e)			{
				Log.log(null,e);
			}
		}
}
