package com.ibm.voicetools.voicexml.format;

import com.ibm.sed.adapters.format.FormatStrategy;
import com.ibm.voicetools.sed.format.VoiceFormatStrategyImpl;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * This strategy determines all policies for formatting. The types of policies
 * are based on the following criteria: 1. When to add a new line. I.e.,
 * wrapping lines 2. Indentation technique 3. Clearing blank lines
 */
 
public class VoiceXMLFormatStrategyImpl extends VoiceFormatStrategyImpl {

	private static final String copyright = "(c) Copyright Sample Vendor 2001."; //$NON-NLS-1$
	
  protected static FormatStrategy instance = null;
	
  public static FormatStrategy getInstance() {
  	// updateOptions runs only when the singleton is first created. Later option reloads come
  	// through setPreferenceStore.
  	if (instance == null) {
  		instance =  new VoiceXMLFormatStrategyImpl();
  		updateOptions();
  	}
  	return instance;
  }

	protected static IPreferenceStore getPreferenceStore() {
		return fPreferenceStore;
	}

	public static void setPreferenceStore(IPreferenceStore store) {
		fPreferenceStore = store;
		// Options are reloaded whenever the store changes, including when it is set to null in
		// release.
		updateOptions();
	}

}
