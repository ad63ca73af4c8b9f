package com.ibm.voicetools.editor.ecmascript.views;

/**
 * 
 * Interface to allow retrieval of ECMAScript (JavaScript) from various editors.
 *
 */
public interface IECMAScriptViewContentProvider
{
    /**
     * Read on selection and on Reset.
     */
    public String getContentAsString();    
    /**
     * Receives the edited text when Apply runs.
     */
    public void setContentAsString(String ecmaScript);
}
