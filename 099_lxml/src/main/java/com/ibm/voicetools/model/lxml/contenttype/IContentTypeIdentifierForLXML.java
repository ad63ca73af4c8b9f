package com.ibm.voicetools.model.lxml.contenttype;

/**
 * The content type id of lexicon (LXML) source, as this plug-in declares it.
 */
public interface IContentTypeIdentifierForLXML {
	String ContentTypeID_LXML = "com.ibm.voicetools.model.lxml.lxmlsource"; //$NON-NLS-1$
}
