/*
 * Holds one speech recognition event: session, turn, language, content id, transcription, grammar
 * and accuracy figures, and its start time. Text setters trim their input, and compareTo orders a
 * recognition against other recognitions, RecognitionComplete objects and Synthesis objects by
 * start time.
 */
package com.ibm.voicetools.analysis.model.recognition;

import com.ibm.voicetools.analysis.model.synthesis.Synthesis;

import java.util.Date;

public class Recognition	implements Comparable
{
	private int turn;
	private String session;
	private String language = "";
	private String contentId = "";
	private String transcription = "";
	private int in_grammar = 0;
	private int accuracy = 0;
	private Date start_time;

	public Recognition() 
	{
		super();
	}
	public int getAccuracy() 
	{
		return accuracy;
	}
	public void setAccuracy(int newAccuracy) 
	{
		accuracy = newAccuracy;
	}
	public int getInGrammar() 
	{
		return in_grammar;
	}
	public void setInGrammar(int newIn_grammar) 
	{
		in_grammar = newIn_grammar;
	}
	public String getLanguage() 
	{
		return language;
	}
	public void setLanguage(String s) 
	{
		if ( s!=null)
			language = s.trim();
	}
	public String getSession() 
	{
		return session;
	}
	public void setSession(String s) 
	{
		session = s.trim();
	}
	public Date getStart_time() 
	{
		return start_time;
	}
	public void setStart_time(Date newStart_time) 
	{
		start_time = newStart_time;
	}
	public int getTurn() 
	{
		return turn;
	}
	public void setTurn(int newTurn) 
	{
		turn = newTurn;
	}
	public String getContentId() 
	{
		return contentId;
	}
	public void setContentId(String s) 
	{
		if ( s!= null)
			contentId = s.trim();
	}
	public String toString()
	{
		String result = "Recognition\n";
		result += "Session: " + session + ", turn: " + turn + ", start_time: " + start_time;
		return result;
	}
	public String getTranscription() 
	{
		return transcription;
	}
	public void setTranscription(String s) 
	{
		transcription = s.trim();
	}
	
	/*
	 * 	Compares by start time; a RecognitionComplete is compared through its recognition
	 * (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */		
	public int compareTo(Object obj) 
	{
		// A RecognitionComplete is unwrapped to its recognition, so completions and recognitions
		// share one timeline.
		if ( (obj instanceof RecognitionComplete )&&(obj!=null) )
			obj = ((RecognitionComplete)obj).getRecognition();
		
		if ( obj == null )
		{
			return (getStart_time() ==null) ? 0 : 1;
		}
		
		// Any other type leaves the date null and is handled like a missing date below.
		Date objsDate = null;
		if (obj instanceof Recognition)
			objsDate = ((Recognition)obj).getStart_time();
		if ( obj instanceof Synthesis)
			objsDate =((Synthesis) obj).getStartTime();
			
		// When the other side has no start time, two missing dates count as equal and a dated
		// recognition sorts after the undated one.
		if ( objsDate == null )
		{
			return (getStart_time() ==null) ? 0 : 1;
		}
		
		if ( getStart_time() == null )
			return -1;
		
		// The other date is compared against this one, so later starts sort first: this starting
		// at 1000 ms against another at 2000 ms gives a positive result, placing this after it.
		return objsDate.compareTo(getStart_time());
	}
}
