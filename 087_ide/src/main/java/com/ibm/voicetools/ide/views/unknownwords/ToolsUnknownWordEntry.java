package com.ibm.voicetools.ide.views.unknownwords;

/**
 * This is the abstract class for an entry in the Unknown Words view. 
 */
public abstract class ToolsUnknownWordEntry {

    public abstract String getUnknownWord();
    /**
     * When true, the label provider adds " *" after the word in the list.
     */
    public abstract boolean hasMultipleItems();
}
