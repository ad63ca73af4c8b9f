package com.ibm.voicetools.grammar.testtool.mrcp;

/**
 * This is the interface that must be implemented by each new AudioFileList viewer.
 * It is a listener that is notified when updates to the AudioList occur.
 */

public interface IAudioFileListViewer {
	/**
	 * Add a single file
	 * @param file - the File
	 */
	public void addFile (BulkAudioFile file);

	/**
	 * Remove the file.
	 * @param file - the File
	 */
	public void removeFile (BulkAudioFile file);

	/** Notify the viewer that the file has been modified    
	 * @param file - the File
	 */
	public void updateFile (BulkAudioFile file);
}
