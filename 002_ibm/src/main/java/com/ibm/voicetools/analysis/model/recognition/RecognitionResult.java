/*
 * Holds one recognition result: input mode, recognized input, confidence, interpretation and
 * grammar id, with string setters trimming their values.
 */
package com.ibm.voicetools.analysis.model.recognition;

public class RecognitionResult	
{
	private String mode = "";
	private String input = "";
	private int confidence = 0;
	private String interpretation = "";
	private String grammarId = "";

	public RecognitionResult() 
	{
		super();
	}

	public String getInterpretation() 
	{
		return interpretation;
	}

	public void setInterpretation(String string) 
	{
		interpretation = string.trim();
	}

	public String getMode() 
	{
		return mode;
	}

	public void setMode(String string) 
	{
		mode = string.trim();
	}

	public String getInput() 
	{
		return input;
	}

	public void setInput(String string) 
	{
		input = string.trim();
	}

	public int getConfidence() 
	{
		return confidence;
	}

	public void setConfidence(int i) 
	{
		confidence = i;
	}


	public String getGrammarId() 
	{
		return grammarId;
	}

	public void setGrammarId(String string) 
	{
		// A null grammar id is ignored and the earlier value, empty by default, stays.
		if ( string!=null)
			grammarId = string.trim();
	}

}
