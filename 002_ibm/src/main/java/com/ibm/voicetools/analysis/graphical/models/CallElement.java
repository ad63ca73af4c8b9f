/*
 * Models a call as a resizable container in the log analyzer diagram, shown through
 * CallElementEditPart. Its top text and its text live in the inherited property store. The top
 * text is created with a default on first read. Setting the text also writes it as the
 * transcription of any stored Recognition and saves it through an MRCP DAO.
 */
package com.ibm.voicetools.analysis.graphical.models;

import com.ibm.voicetools.analysis.Wvs51Plugin;
import com.ibm.voicetools.analysis.database.MrcpDAO;
import com.ibm.voicetools.analysis.database.MrcpDAOFactory;
import com.ibm.voicetools.analysis.graphical.IGraphicalLogAnalizerConstants;
import com.ibm.voicetools.analysis.graphical.editparts.CallElementEditPart;
import com.ibm.voicetools.analysis.model.recognition.Recognition;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;

public class CallElement extends LogAnalyzerContainerElement implements ILogAnalyzerElement
{
	/**
	 * Property key for the top text; GenericCallElement uses the same key string.
	 */
	static public final String ID_TOP_TEXT = "top_text";

	public EditPart createEditPart()
	{
		return new CallElementEditPart(this);
	}
	
	public boolean strechesHorizontally()
	{
		return true;
	}
	
	public boolean strechesVertically()
	{
		return true;
	}
	
	public Dimension getDefaultSize()
	{
		return IGraphicalLogAnalizerConstants.INITIAL_CALL_SIZE;
	}
	
	/**
	 * Lazily seeds the property: on a fresh element the first call stores "Top text" and then
	 * returns it.
	 */
	public String getTopText()
	{
		String result = internalGetTopText();
		if (result == null)
		{
			setTopText(new String(getDefaultTopText()));
			result = internalGetTopText();
		}
		return result;
	}

	/**
	 * The first write registers the property with a localized display name; later writes only
	 * change its value.
	 */
	public void setTopText(String aNewText)
	{
		if (internalGetTopText() == null)
		{
			addProperty(ID_TOP_TEXT, aNewText, getDefaultTopText(), Wvs51Plugin.getString("CallElement.1"));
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
	public void setText(String aNewText) {
		super.setText(aNewText);
		// The transcription is written back only when a Recognition sits under "ID_RECOGNITION";
		// when no DAO exists for the id, the change stays in memory.
		Object recognition = getPropertyValue("ID_RECOGNITION");
		if(recognition instanceof Recognition)
		{
			Recognition recognition2 = (Recognition)recognition;
			String id = getPropertyValue("ID_DAO_ID").toString();
			recognition2.setTranscription(aNewText);
			MrcpDAO dao = MrcpDAOFactory.getMrcpDAO(id);
			if(dao != null)
				dao.saveTranscription(recognition2);
		}
	}
}
