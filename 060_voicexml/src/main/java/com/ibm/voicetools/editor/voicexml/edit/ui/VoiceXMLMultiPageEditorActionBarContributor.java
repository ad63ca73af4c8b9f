/*
 * Switches the source-viewer action contributor between the pages of a multi-page VoiceXML editor.
 * When the design or source page becomes active, the contributor is pointed at that page's editor,
 * and its viewer-specific actions are turned off for design and on for source.
 */
package com.ibm.voicetools.editor.voicexml.edit.ui;

import com.ibm.sed.edit.ui.SourceEditorActionBarContributor;
import com.ibm.sed.editor.ISourceViewerActionBarContributor;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;

public class VoiceXMLMultiPageEditorActionBarContributor extends
		SourceEditorActionBarContributor {

	/**
	 * Left empty, so no design-viewer contributions are added to the action bars.
	 */
	protected void initDesignViewerActionBarContributor(IActionBars bars) {
	}

	protected void activateDesignPage(IEditorPart activeEditor) {
		if ((sourceViewerActionContributor != null)
					&& (sourceViewerActionContributor instanceof ISourceViewerActionBarContributor)) {
			sourceViewerActionContributor.setActiveEditor(activeEditor);
			((ISourceViewerActionBarContributor)sourceViewerActionContributor).setViewerSpecificContributionsEnabled(false);
		}
	}

	protected void activateSourcePage(IEditorPart activeEditor) {
		if ((sourceViewerActionContributor != null)
				&& (sourceViewerActionContributor instanceof ISourceViewerActionBarContributor)) {
			sourceViewerActionContributor.setActiveEditor(activeEditor);
			((ISourceViewerActionBarContributor)sourceViewerActionContributor).setViewerSpecificContributionsEnabled(true);
		}
	}
}
