/*
 * Shared base for call-related diagram elements that carry a top text, a middle text, a main text
 * and a link to recognition data. Top and middle text are created with defaults on first read. The
 * main text, when set, is also written as the transcription of the element's Recognition and saved
 * through the MRCP DAO named by the "ID_DAO_ID" property. The same Recognition and DAO supply the
 * full recognition result on request, and a flag records whether audio is available.
 */
package com.ibm.voicetools.analysis.graphical.models;

import com.ibm.voicetools.analysis.Wvs51Plugin;
import com.ibm.voicetools.analysis.database.MrcpDAO;
import com.ibm.voicetools.analysis.database.MrcpDAOFactory;
import com.ibm.voicetools.analysis.model.recognition.Recognition;
import com.ibm.voicetools.analysis.model.recognition.RecognitionComplete;

public abstract class GenericCallElement extends LogAnalyzerElement
{
	static public final String ID_TOP_TEXT = "top_text";
	static public final String ID_MIDDLE_TEXT = "middle_text";
	/**
	 * Starts false and changes only through setHasAudio.
	 */
	protected boolean hasAudio = false;

	public boolean strechesHorizontally()
	{
		return true;
	}
	
	public boolean strechesVertically()
	{
		return true;
	}
	

	public String getTopText()
	{
		String result = internalGetTopText();
		if (result == null)
		{
			// Goes through setTopText so the property is registered before the value is read back.
			setTopText(new String(getDefaultTopText()));
			result = internalGetTopText();
		}
		return result;
	}

	public void setTopText(String aNewText)
	{
		if (internalGetTopText() == null)
		{
			addProperty(ID_TOP_TEXT, aNewText, getDefaultTopText(), Wvs51Plugin.getString("GenericCallElement.2"));
		}
		else
		{
			setPropertyValue(ID_TOP_TEXT, aNewText, true);
		}
	}
	private String internalGetTopText()
	{
		Object o = getPropertyValue(ID_TOP_TEXT);
		String result = null;
		// A missing or non-String value counts as unset, which sends getTopText down its default
		// path.
		if (o instanceof String)
		{
			result = (String)o;
		}
		return result;
	}
	/**
	 * @return Returns the defaultText.
	 */
	public String getDefaultTopText()
	{
		return "Top text";
	}
	public String getMiddleText()
	{
		String result = internalGetMiddleText();
		if (result == null)
		{
			// Same lazy seeding as the top text: a fresh element yields "Middle text".
			setMiddleText(new String(getDefaultMiddleText()));
			result = internalGetMiddleText();
		}
		return result;
	}

	public void setMiddleText(String aNewText)
	{
		if (internalGetMiddleText() == null)
		{
			// The first write registers the property with a localized display name; afterwards
			// only its value changes.
			addProperty(ID_MIDDLE_TEXT, aNewText, getDefaultMiddleText(), Wvs51Plugin.getString("GenericCallElement.3"));
		}
		else
		{
			setPropertyValue(ID_MIDDLE_TEXT, aNewText, true);
		}
	}
	private String internalGetMiddleText()
	{
		Object o = getPropertyValue(ID_MIDDLE_TEXT);
		String result = null;
		if (o instanceof String)
		{
			result = (String)o;
		}
		return result;
	}
	/**
	 * @return Returns the defaultText.
	 */
	public String getDefaultMiddleText()
	{
		return "Middle text";
	}
	public void setText(String aNewText) {
		super.setText(aNewText);
		Object recognition = getPropertyValue("ID_RECOGNITION");
		if(recognition instanceof Recognition)
		{
			Recognition recognition2 = (Recognition)recognition;
			String id = getPropertyValue("ID_DAO_ID").toString();
			// The Recognition is updated before the DAO lookup, so it holds the new transcription
			// even when no DAO is found.
			recognition2.setTranscription(aNewText);
			MrcpDAO dao = MrcpDAOFactory.getMrcpDAO(id);
			if(dao != null)
				dao.saveTranscription(recognition2);
		}
	}
	public RecognitionComplete getRecognitionComplete()
	{
		RecognitionComplete recognitionComplete = null;
		Object recognition = getPropertyValue("ID_RECOGNITION");
		if(recognition instanceof Recognition)
		{
			Recognition recognition2 = (Recognition)recognition;
			String id = getPropertyValue("ID_DAO_ID").toString();
			MrcpDAO dao = MrcpDAOFactory.getMrcpDAO(id);
			if(dao != null)
				recognitionComplete = dao.getRecognitionComplete(recognition2.getSession(), recognition2.getTurn());
		}
		return recognitionComplete;
	}
	public boolean hasAudio()
	{
		return hasAudio;
	}
	
	public void setHasAudio (boolean newValue)
	{
		hasAudio = newValue;
	}
}
