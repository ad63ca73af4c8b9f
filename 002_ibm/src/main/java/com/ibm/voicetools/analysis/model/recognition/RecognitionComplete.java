/*
 * Records the end of a recognition: end time, completion code, duration, codec and file name, tied
 * to the Recognition it finishes. Equality and hash code depend only on that recognition's session
 * and turn, and ordering is delegated to the recognition's start-time comparison.
 */
package com.ibm.voicetools.analysis.model.recognition;

import java.util.Date;

public class RecognitionComplete implements Comparable
{
	private Date endTime;	
	private String completionCode;
	private float duration = -1;
	private String codec = "";
	private String filename = "";
	
	private Recognition recognition;

	public String getCompletionCode() 
	{
		return completionCode;
	}
	public void setCompletionCode(String s) 
	{
		completionCode = s.trim();
	}
	public Date getEndTime() 
	{
		return endTime;
	}
	public void setEndTime(Date newEndTime) 
	{
		endTime = newEndTime;
	}
	public Recognition getRecognition() 
	{
		return recognition;
	}
	public void setRecognition(Recognition newRecognition) 
	{
		recognition = newRecognition;
	}
	public float getDuration() 
	{
		// -1 marks a duration not yet known; it is then derived from end time minus the
		// recognition's start time, in seconds, and kept. Example: start 1000 ms and end 3500 ms
		// give 2.5. Both times must be set before the first call.
		if ( duration == -1 )
		{
			duration = endTime.getTime() - recognition.getStart_time().getTime();
			duration /= 1000;
		}
		return duration;
	}
	public void setDuration(float f) 
	{
		duration = f;
	}
	public String getFilename() 
	{
		return filename;
	}
	public void setFilename(String s) 
	{
		filename = s.trim();
	}
	public String getCodec() 
	{
		return codec;
	}
	public void setCodec(String s) 
	{
		codec = s.trim();
	}

	/**
	 * Two completions match when their recognitions share session and turn; end time, code, codec
	 * and file name are ignored.
	 */
	public boolean equals(Object obj)
	{
		if ( (obj instanceof RecognitionComplete) == false )
		{
			return false;
		}
		
		RecognitionComplete reco_c     = (RecognitionComplete) obj;
		
		String 				current_session = getRecognition().getSession();
		String				session         = reco_c.getRecognition().getSession();
		
		if ( current_session.equals(session) == false )
		{
			return false;
		}
		
		int					current_turn    = getRecognition().getTurn();
		int					turn			= reco_c.getRecognition().getTurn();
		
		if ( current_turn != turn )
		{
			return false;
		}
		

		return true;
	}

	public int hashCode()
	{
		// Combines the same session and turn used by equals, so equal completions hash alike.
		return getRecognition().getSession().hashCode() * 31 + getRecognition().getTurn();
	}
	
	/**
	 * 	Method compareTo.
	 *  If the object to compare is null, 0 is returned when
	 *  this has no recognition and 1 otherwise.
	 *
	 *  Otherwise a call is made to the recognition object
	 *  to compare the recognition's starting date, and that
	 *  result is returned. 
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object obj) 
	{
		if ( obj == null )
		{
			return (getRecognition() ==null) ? 0 : 1;
		}
		
		return getRecognition().compareTo(obj);
	}
	
}
