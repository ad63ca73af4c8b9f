package com.ibm.voicetools.engines;

import java.io.InputStream;

/**
 * Call initExamples first, then read the current example and move on with nextExample until it
 * returns false.
 */
public interface IEngineIPA {
	
public String getExampleIPA();	// returns current example IPA
public String getExampleText();	// returns current example text
public InputStream getIPATable();	// returns stream to the IPA table
public void initExamples(); 	// initialize internal state for examples
public boolean nextExample();	// returns true if there is another example
public boolean emptyExample();	// returns true if there aren't any examples
}
