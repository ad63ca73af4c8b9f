package com.ibm.voicetools.callflow.designer;

/**
 * Ways of storing an audio file's location. The values are distinct.
 */
public interface LogicEditorConstants {
	
	/**
	 * Maintain full path of the audio file specified 
	 */
	public static final int AUDIO_FULLPATH = 1;
	
	/**
	 *  Maintain the location specified in  the audio tag as is 
	 */
	public static final int AUDIO_LOCATION = 2;
	/**
	 *  Maintain the audio relative to the flow file
	 */
	public static final int AUDIO_RELATIVE = 3;
	
}
