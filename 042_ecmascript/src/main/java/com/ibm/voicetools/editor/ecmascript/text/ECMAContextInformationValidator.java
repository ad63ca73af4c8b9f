package com.ibm.voicetools.editor.ecmascript.text;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * Keeps context information shown from the offset it was computed at to the end of that line.
 */
public class ECMAContextInformationValidator implements IContextInformationValidator {
	private ITextViewer viewer;
	private int offset;

	public void install(IContextInformation info, ITextViewer textViewer, int documentOffset) {
		viewer = textViewer;
		offset = documentOffset;
	}

	public boolean isContextInformationValid(int documentOffset) {
		try {
			return documentOffset >= offset
					&& viewer.getDocument().getLineOfOffset(documentOffset) == viewer.getDocument().getLineOfOffset(offset);
		} catch (Exception e) {
			return false;
		}
	}
}
