package com.ibm.voicetools.ide.views.unknownwords;

/**
 * This is the abstract class for the content that contains ToolsUnknownWordEntry 
 * objects.  The purpose of this class is to facilitate different content being plugged into
 * the view.
 */
public abstract class ToolsUnknownWordsContent {

	/**
	 * Elements shown in the list. The content provider returns this array as is.
	 */
	public abstract Object[] toArray();
}
