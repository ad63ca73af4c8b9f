/*
 * Declares the recognition request properties as Property constants, each pairing a header name
 * with its default value, plus typed getters and setters for an implementing header. An
 * AbstractRequestHeader keeps these Property objects as keys in its map, so getHeader builds each
 * line as the name, the delimiter and the stored value. When defaults are excluded, it drops
 * entries whose value equals the default given here.
 */
package com.ibm.voicetools.engines.services;

/**
 * this interface represents parameters that control URL speech recognition.
 *
 *
 */
public interface IRecognizerRequestHeader extends IRequestHeader {

	/**
	 * A null default means an unset property reads back as null from getProperty, and
	 * isDefaultValue(null) is true, so it is left out of headers that exclude defaults.
	 */
	public static final Property speechlanguage = new Property( "speech-language", null );
	
	/**
	 * Property's float overload of storeValueIn stores Math.round(value * 100), so 0.5f becomes
	 * "50". That equals this default, so the entry is omitted when defaults are excluded.
	 */
	public static final Property confidencelevel = new Property( "confidence-threshold", "50" );
	public static final Property sensitivity = new Property( "sensitivity-level", "50" );
	public static final Property speedvsaccuracy = new Property( "speed-vs-accuracy", "50" );
	/**
	 * Property.getLongValueFrom returns Long.MIN_VALUE for these null-default timeouts while they
	 * are unset.
	 */
	public static final Property completetimeout = new Property( "speech-complete-timeout", null );
	public static final Property incompletetimeout = new Property( "speech-incomplete-timeout", null );
	public static final Property maxspeechtimeout   = new Property( "recognition-timeout", null );
	public static final Property interdigittimeout = new Property( "dtmf-interdigit-timeout", null ); //$NON-NLS-2$
	/**
	 * Property equality uses only the name, so another Property built with "dtmf-term-timeout"
	 * addresses the same map entry as this one.
	 */
	public static final Property termtimeout = new Property("dtmf-term-timeout", "0" );
	public static final Property termchar = new Property("dtmf-term-char", "#" );
	public static final Property timeout = new Property("no-input-timeout", null);
	/**
	 * Stored as a string, so an n-best value of 3 goes in as "3" and differs from the default "1".
	 */
	public static final Property maxnbest = new Property("n-best-list-length", "1");
	public static final Property loggingtag = new Property("logging-tag", null);
	public static final Property inputwaveformuri = new Property("input-waveform-uri", null);
	public static final Property newaudiochannel = new Property("new-audio-channel", "false");
	
	
	/* Getter/Setter functions */
	/**
	 * @return float value for confidence level
	 */
	public abstract float getConfidenceLevel();	
	/**
	 * @param to new confidence level
	 */
	public abstract void setConfidenceLevel(float to);

	public abstract float getSensitivity();	
	public abstract void setSensitivity(float to);
	
	public abstract float getSpeedVsAccuracy();	
	public abstract void setSpeedVsAccuracy(float to);
	
	public abstract long getCompleteTimeout();
	public abstract void setCompleteTimeout(long to );

	public abstract long getIncompleteTimeout();
	public abstract void setIncompleteTimeout(long to);
	
	public abstract long getMaxSpeechTimeout();	
	public abstract void setMaxSpeechTimeout(long to );

	public abstract long getInterDigitTimeout();
	public abstract void setInterDigitTimeout(long value);

	public abstract long getTermTimeout();	
	public abstract void setTermTimeout(long value);

	public abstract long getTimeout();
	public abstract void setTimeout(long value);
	
	/**
	 * The terminating character is a single char here, although the property holds it as the
	 * string "#".
	 */
	public abstract char getTermChar();	
	public abstract void setTermChar(char value);

	public abstract int getMaxNBest();	
	public abstract void setMaxNBest(int value);
	
	public abstract String getLanguage();
	public abstract void setLanguage(String value);
	public abstract void setLoggingTag(String value);
	public abstract void setInputWaveformURI(String value);
	public abstract void setNewAudioChannel(boolean value);
	
}
