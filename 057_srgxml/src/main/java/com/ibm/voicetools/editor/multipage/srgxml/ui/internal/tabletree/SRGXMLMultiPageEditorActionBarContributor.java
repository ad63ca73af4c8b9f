/*
 * Passes the SRGXML multi-page editor's id to the inherited XML multi-page action bar contributor,
 * which does all the contribution work.
 */
package com.ibm.voicetools.editor.multipage.srgxml.ui.internal.tabletree;

import com.ibm.voicetools.editor.srgxml.ui.internal.tabletree.XMLMultiPageEditorActionBarContributor;

public class SRGXMLMultiPageEditorActionBarContributor extends XMLMultiPageEditorActionBarContributor {
	protected static final String EDITOR_ID = "com.ibm.voicetools.editor.multipage.srgxml.ui.internal.tabletree.SRGXMLMultiPageEditorPart"; //$NON-NLS-1$
	
	public SRGXMLMultiPageEditorActionBarContributor() {
		super(EDITOR_ID);
	}
}
