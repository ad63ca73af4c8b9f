package com.ibm.voicetools.engines.services;

/**
 * This interface encapsulates the functions of a text to speech engine. 
 *  
 */
public interface ISynthesizer extends IService{

    /**
     * This method is used to add a listener to the Synthesizer object.
     * @param listener  
     */
    public void addSynthesisListener(ISynthesisListener listener);
	
	/**
	 * synthesizes the text to a File.
	 * @param text the text to synthesize
	 * @param audioFile file to save synthesis
	 */
	public void speakToFile(String text, String audioFile);
	
	/**
	 * synthesizes the text to a speech engine specific device, eg. in Voice Explorer
	 * this will synthesize the audio through the selected audio device. Note: on some
	 * TTS engines this may not return until the text has been spoken or the synthesis
	 * has stopped.
	 * @param text the text to synthesize
	 */
	public void speakToDevice(final String text);
	
	/**
	 * returns the sampa translation of the TTS phonemes
	 * @param text the text to translate
	 * @return the SAMPA notation of the text
	 */
	public String getPhonemes(String text);
	
	
}
