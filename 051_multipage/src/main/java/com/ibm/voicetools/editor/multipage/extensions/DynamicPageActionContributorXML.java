package com.ibm.voicetools.editor.multipage.extensions;

import com.ibm.voicetools.editor.multipage.IGenericDynamicPageActionContributor;

import org.eclipse.wst.xml.ui.internal.tabletree.SourcePageActionContributor;

/**
 * Page contributor of an XML source page in a dynamic multipage editor: the XML editor's actions
 * (content assist, format, cleanup, comments) contributed to the action bars the page is given.
 */
public class DynamicPageActionContributorXML extends SourcePageActionContributor implements IGenericDynamicPageActionContributor {
}
