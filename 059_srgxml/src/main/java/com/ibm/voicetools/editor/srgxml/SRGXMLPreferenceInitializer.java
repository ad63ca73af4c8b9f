package com.ibm.voicetools.editor.srgxml;

import com.ibm.voicetools.editor.VoicetoolsPreferenceInitializer;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * default preferences for the, primarily editor, but other preferences as well
 * 
 */
public class SRGXMLPreferenceInitializer extends VoicetoolsPreferenceInitializer
{
  /**
   * Create an XML Preference Initializer for the SRGF XML Editor
   */
  public SRGXMLPreferenceInitializer()
  {
    super();
  }

  /**
   * Names the SRGXML source content type to the base initializer.
   */
  protected String getContentTypeId()
  {
    return "com.ibm.voicetools.model.srgxml.srgxmlsource";
  }

  protected IPreferenceStore getPreferenceStore()
  {
    // Needs the plugin to exist already, since getInstance returns null before the constructor has
    // run.
    return SRGXMLEditorPlugin.getInstance().getPreferenceStore();
  }
}
