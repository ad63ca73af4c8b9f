/*
 * Call element for a TTS prompt: a GenericCallElement whose only changes are TTSPromptEditPart and
 * the INITIAL_PROMPT_SIZE default size.
 */
package com.ibm.voicetools.analysis.graphical.models;

import com.ibm.voicetools.analysis.graphical.IGraphicalLogAnalizerConstants;
import com.ibm.voicetools.analysis.graphical.editparts.TTSPromptEditPart;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;

public class TTSPrompt extends GenericCallElement
{
	public EditPart createEditPart()
	{
		return new TTSPromptEditPart(this);
	}


	public Dimension getDefaultSize()
	{
		return IGraphicalLogAnalizerConstants.INITIAL_PROMPT_SIZE;
	}
}
