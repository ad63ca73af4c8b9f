package com.ibm.voicetools.grammar.testtool.mrcp;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * List of audio files to test.  Use the ArrayList.
 */

public class BulkAudioFileList {
	private ArrayList audioFiles;
	private ArrayList changeListeners;
  
	// constructor
	public BulkAudioFileList () {
		audioFiles = new ArrayList();
		changeListeners = new ArrayList();
	}
  
	/**
	 * @return ArrayList of the audio files
	 */
	public ArrayList getAudioFiles () {
		// Returns the live list; changes made through it do not reach the listeners.
		return audioFiles;
	}
  
	/**
	* Adds a file
	* @param fileName
	*/
	public void addFile (String fileName) {
		BulkAudioFile aFile = new BulkAudioFile(fileName);
		audioFiles.add(aFile);
		// Listeners are told after the list changes, so they see the new contents. Adding or
		// removing a listener inside a callback makes this iterator throw
		// ConcurrentModificationException.
		for (Iterator i = changeListeners.iterator(); i.hasNext(); ) {
			IAudioFileListViewer v = (IAudioFileListViewer) i.next();
			v.addFile(aFile);
		}
	}
  
	public void removeFile (BulkAudioFile aFile) {
		// Listeners are told even when the file was not in the list.
		audioFiles.remove(aFile);
		for (Iterator i = changeListeners.iterator(); i.hasNext(); ) {
			IAudioFileListViewer v = (IAudioFileListViewer) i.next();
			v.removeFile(aFile);
		}
	}
  
	/**
	 * Changes nothing itself; call it after editing a file so the viewers refresh that file.
	 */
	public void fileChanged (BulkAudioFile aFile) {
		for (Iterator i = changeListeners.iterator(); i.hasNext(); ) {
			IAudioFileListViewer v = (IAudioFileListViewer) i.next();
			v.updateFile(aFile);
		}
	}
  
	public void removeChangeListener (IAudioFileListViewer v) {
		changeListeners.remove(v);
	}

	public void addChangeListener (IAudioFileListViewer v){
		// Duplicates are kept and are notified twice; removeChangeListener drops one occurrence.
		changeListeners.add(v);
	}
  
	/**
	 * Use to add the entire file instead of just the file name.
	 * 
	 * @param aFile
	 */
	public void addFile (BulkAudioFile aFile) {
		audioFiles.add(aFile);
		for (Iterator i = changeListeners.iterator(); i.hasNext(); ) {
			IAudioFileListViewer v = (IAudioFileListViewer) i.next();
			v.addFile(aFile);
		}
	}
	
	/**
	 * @return the size of the AudioFileList
	 */
	public int size () {
		return audioFiles.size();
	}
	
	/**
	 * @return true if the list contains the fileName, false otherwise.
	 */
	public boolean containsFile (String newFileName){
		boolean containsIt = false;
		BulkAudioFile tempAudioFile = null;
		for (int i=0; i<audioFiles.size(); i++) {
			String fileName = ((BulkAudioFile)audioFiles.get(i)).getFileName();
			// Exact, case-sensitive match on the full stored name.
			if (fileName.equals(newFileName)) {
				containsIt = true;
				break;
			}
		}
		return containsIt;
	}
}
