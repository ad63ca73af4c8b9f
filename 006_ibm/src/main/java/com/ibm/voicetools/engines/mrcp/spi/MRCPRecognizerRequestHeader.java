/*
 * Typed accessors for MRCP recognition request headers, each storing into and reading from the
 * shared map inherited from AbstractRequestHeader through a per-header field. Numbers, characters
 * and booleans are stored via the field helpers and read back in typed form. testGrammars fills it
 * in and renders it with MRCP_SEPARATOR.
 */
package com.ibm.voicetools.engines.mrcp.spi;

import com.ibm.voicetools.engines.services.AbstractRequestHeader;
import com.ibm.voicetools.engines.services.IRecognizerRequestHeader;

public class MRCPRecognizerRequestHeader extends AbstractRequestHeader implements IRecognizerRequestHeader {

	public MRCPRecognizerRequestHeader() { super(); }

	/**
	 * Placed between header name and value when testGrammars renders the header lines.
	 */
	public static final String MRCP_SEPARATOR = " : ";

	public float getConfidenceLevel () { 
		return confidencelevel.getFloatValueFrom(map); 
	}
	public void setConfidenceLevel (float  value) { 
		confidencelevel.storeValueIn(map, value); 
	}

	public float getSensitivity () { 
		return sensitivity.getFloatValueFrom(map); 
	}
	public void setSensitivity (float  value) { 
		sensitivity.storeValueIn(map, value); 
	}

	public float getSpeedVsAccuracy () { 
		return speedvsaccuracy.getFloatValueFrom(map); 
	}
	public void setSpeedVsAccuracy (float value) { 
		speedvsaccuracy.storeValueIn(map, value); 
	}	
	
	public long getCompleteTimeout () { 
		return completetimeout.getLongValueFrom(map); 
	}
	public void setCompleteTimeout (long value) { 
		completetimeout.storeValueIn(map, value); 
	}

	public long getIncompleteTimeout () { 
		return incompletetimeout.getLongValueFrom(map); 
	}
	public void setIncompleteTimeout (long value) { 
		incompletetimeout.storeValueIn(map, value); 
	}

	public long getMaxSpeechTimeout () { 
		return maxspeechtimeout.getLongValueFrom(map); 
	}
	public void setMaxSpeechTimeout (long value) { 
		maxspeechtimeout.storeValueIn(map, value); 
	}

	public long getInterDigitTimeout () { 
		return interdigittimeout.getLongValueFrom(map); 
	}
	public void setInterDigitTimeout (long value)  { 
		interdigittimeout.storeValueIn(map, value); 
	}

	public long getTermTimeout () { 
		return termtimeout.getLongValueFrom(map); 
	}
	public void setTermTimeout (long value) { 
		termtimeout.storeValueIn(map, value); 
	}

	public long getTimeout () { 
		return timeout.getLongValueFrom(map); 
	}
	public void setTimeout (long value) { 
		timeout.storeValueIn(map, value); 
	}

	public char getTermChar () { 
		String tmp = termchar.getValueFrom(map);
		// Only the first character of the stored string is returned.
		return tmp.charAt(0); 
	}
	public void setTermChar (char value) { 
		String tmp = String.valueOf(value);
		termchar.storeValueIn(map, tmp); 
	}

	public int getMaxNBest() { 
		// The value is read back as a long and narrowed to int.
		return (int)maxnbest.getLongValueFrom(map); 
	}
	public void setLoggingTag (String value) { 
		loggingtag.storeValueIn(map, value); 
	}
	public String getLoggingTag() { 
		return loggingtag.getValueFrom(map); 
	}
	public void setMaxNBest (int value) { 
		maxnbest.storeValueIn(map, value); 
	}

	public String getLanguage() { 
		return speechlanguage.getValueFrom(map); 
	}
	public void setLanguage(String value) { 
		speechlanguage.storeValueIn(map, value); 
	}

	public String getInputWaveformURI() { 
		return inputwaveformuri.getValueFrom(map); 
	}
	public void setInputWaveformURI(String value) { 
		inputwaveformuri.storeValueIn(map, value); 
	}

	public boolean getNewAudioChannel() {
		String tmp = newaudiochannel.getValueFrom(map);
		// Only the exact string "false" reads as false; any other stored text reads as true.
		if (tmp.equals("false"))
			return false;
		else
			return true; 
	}
	public void setNewAudioChannel(boolean value) { 
		String tmp = (value) ? "true" : "false";
		newaudiochannel.storeValueIn(map, tmp); 
	}
}
