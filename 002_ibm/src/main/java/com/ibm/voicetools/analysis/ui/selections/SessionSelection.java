package com.ibm.voicetools.analysis.ui.selections;

import com.ibm.voicetools.analysis.model.session.MrcpSession;

import org.eclipse.jface.viewers.StructuredSelection;

/**
 * A selection of MRCP sessions, which the outline shows selected in its session tree.
 */
public class SessionSelection extends StructuredSelection
{
	public SessionSelection(MrcpSession session)
	{
		super(session);
	}
}
