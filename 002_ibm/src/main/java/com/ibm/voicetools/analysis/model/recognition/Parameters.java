package com.ibm.voicetools.analysis.model.recognition;

/**
 * Recognition parameters for one turn of a session. Values are kept as trimmed strings and are
 * never parsed here. All fields except session and turn start as the empty string.
 */
public class Parameters	{

	/**	Parameters - _session - 
	 *	A unique identifier for this connection to the VXI server
	 */
	private String session;
	/**	Parameters - _turn - 
	 *	A counter indicating which turn of this connection this recognition took place.
	 */
	private int turn;
	/**	Parameters - _sensitivity_level 
	 *	Controls how sensitive the server is to quiet input.  An input is spernetrated from the 
	 *	background noise in two steps.  First it compares the average energy of the audio with the
	 *	background, and second it compares the energy of individual speech units.  This parameter
	 *	controls the amount by which the input must exceed the background noise, and how much each speech
     *  unit must exceed the background noise.  A higher level means that the server is more sensitive and
     *  will spernetrate quieter audio.
     */
    private String sensitivityLevel = "";
    /**	Parameters - _speed_vs_accuracy - 
     *	Controls the tradeoff between the recognitions time and its accuracy.  A higher value means to process
     *	audio more quickly, even if the audio may be misspernetreted.  A lower value trades accuracy of the 
     *  recognition for speed.  The valid range is 0 to 1.
     */	
    private String speedVsAccuracy = "";
	/**	Parameters - _speech_complete_timeout - 
	 *	Sets the threshold of silence to detect a complete utterance. The speech needs to be followed by a 
	 *	silence in order to determine whether it is the end of an utterance or a temporary pause. This value 
	 *	sets the length of that silence period. The input is weighed to determine if it was a complete
	 *	utterance, using as a factor the counted open brackets found in the grammar, and the length of the 
	 *	input.
	 */
	private String speechCompleteTimeout = "";
	/**	Parameters - _speech_incomplete_timeout - 
	 *	Sets the threshold of silence to detect a partial utterance. The speech needs to be followed by a 
	 *	silence in order to determine whether it is the end of an utterance or a temporary pause. This value 
	 *	sets the length of that silence period. If it is set, this should be equal too or longer than the 
	 *	weighted length of time the grammar could wait without it resulting in a grammar match. The input is 
	 *	weighed to determine if it was a partial utterance, using as a factor the counted open brackets found in
	 *	the grammar, and the length of the input.
	 */
	private String speechIncompleteTimeout = "";
	/**	Parameters - _recognition_timeout - 
	 *	Determines how long a recognition can take.
	 */
	private String recognitionTimeout = "";
	/**	Parameters - _dtmf_term_timeout - 
	 * 	Sets the threshold of length of time before pressing a digit on the dial pad signals the termination of the DTMF
	 * 	sequence.  Only applicable if the grammar is defined by the TouchTone Tag
	 */
	private String dtmfTermTimeout = "";
	/**	Parameters - _n_best_list_length - 
	 * 	Determines how many results the server should return.  For example, returning the best five results from this
	 * 	recognition.  Not applicable to WaveRecognition
	 */
	private String nBestListLength = "";
	/**	Parameters - _confidence_threshold - 
	 * 	The accuracy percentage that the recognition must return as a confidence to accept the results of it.
	 */
	private String confidenceThreshold = "";
	/**	Parameters - _no_input_timeout - 
	 * 	Determines how long a recognition should wait for a user to start speaking before timing out.
	 */
	private String noInputTimeout = "";
	/**	Parameters - _dtmf_interdigit_timeout - 
	 * 	Sets the threshold of silence in between dial pad presses before termination.  Only applicable if the grammar is
	 * 	defined by the TouchTone Tag.
	 */
	private String dtmfInterdigitTimeout = "";
	/**	Parameters - _dtmf_term_char - 
	 * 	The acceptable termination character for a DTMF grammar
	 */
	private String dtmfTermChar = "";
	/**	Parameters - _logging_tag - 
	 * 	If set, returns the logging information in the log.xml file.  Equal to mark.xml in wave recognition.
	 */
	private String loggingTag = "";
	
	/**
	 * Null until setSession is called.
	 */
	public String getSession() {
		return session;
	}

	/**
	 * Precondition: string is non-null, because it is trimmed without a null check.
	 */
	public void setSession(String string) {
		session = string.trim();
	}

	public int getTurn() {
		return turn;
	}

	/**
	 * The value is stored without any check on its range.
	 */
	public void setTurn(int i) {
		turn = i;
	}

	public String getConfidenceThreshold() {
		return confidenceThreshold;
	}

	/**
	 * A null argument is ignored and the previous value is kept, which is the empty string at
	 * first. Other values are stored trimmed, so " 50 " becomes "50". The remaining setters below
	 * follow the same rule.
	 */
	public void setConfidenceThreshold(String string) 
	{
		if ( string == null ) return;
		confidenceThreshold = string.trim();
	}

	public String getDtmfInterdigitTimeout() {
		return dtmfInterdigitTimeout;
	}

	/**
	 * The value is kept as text; callers convert it to a number themselves.
	 */
	public void setDtmfInterdigitTimeout(String string) 
	{
		if ( string == null ) return;
		dtmfInterdigitTimeout = string.trim();
	}

	public String getDtmfTermChar() {
		return dtmfTermChar;
	}

	/**
	 * The trimmed text is stored whatever its length.
	 */
	public void setDtmfTermChar(String string) 
	{
		if ( string == null ) return;
		dtmfTermChar = string.trim();
	}
	
	public String getDtmfTermTimeout() 
	{
		return dtmfTermTimeout;
	}

	public void setDtmfTermTimeout(String string) 
	{
		if ( string == null ) return;
		dtmfTermTimeout = string.trim();
	}
	
	public String getLoggingTag() {
		return loggingTag;
	}

	public void setLoggingTag(String string) 
	{
		if ( string == null ) return;
		loggingTag = string.trim();
	}

	public String getNBestListLength() {
		return nBestListLength;
	}

	public void setNBestListLength(String string) 
	{
		// Stored as text even though it holds a count, so a caller must parse it before using it
		// as a number.
		if ( string == null ) return;
		nBestListLength = string.trim();
	}

	public String getNoInputTimeout() {
		return noInputTimeout;
	}

	public void setNoInputTimeout(String string) 
	{
		if ( string == null ) return;
		noInputTimeout = string.trim();
	}

	public String getRecognitionTimeout() {
		return recognitionTimeout;
	}

	public void setRecognitionTimeout(String string) 
	{
		if ( string == null ) return;
		recognitionTimeout = string.trim();
	}

	public String getSensitivityLevel() {
		return sensitivityLevel;
	}

	/**
	 * The setter itself checks no level or range.
	 */
	public void setSensitivityLevel(String string) 
	{
		if ( string == null ) return;
		sensitivityLevel = string.trim();
	}

	public String getSpeechCompleteTimeout() {
		return speechCompleteTimeout;
	}

	public void setSpeechCompleteTimeout(String string) 
	{
		if ( string == null ) return;
		speechCompleteTimeout = string.trim();
	}

	public String getSpeechIncompleteTimeout() {
		return speechIncompleteTimeout;
	}

	public void setSpeechIncompleteTimeout(String string) 
	{
		if ( string == null ) return;
		speechIncompleteTimeout = string.trim();
	}
	
	public String getSpeedVsAccuracy() {
		return speedVsAccuracy;
	}

	/**
	 * The 0 to 1 range given in the field comment is left to callers; any trimmed text is stored.
	 */
	public void setSpeedVsAccuracy(String string) 
	{
		if ( string == null ) return;
		speedVsAccuracy = string.trim();
	}
}
