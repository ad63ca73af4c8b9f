package com.ibm.voicetools.editor.contenttype;

/**
 * The content type ids of the toolkit's markup languages, as their model plug-ins declare them.
 */
public interface ContentTypeIdForVXML {
	String ContentTypeID_VXML = "com.ibm.voicetools.model.vxml.vxmlsource"; //$NON-NLS-1$
	String ContentTypeID_SRGXML = "com.ibm.voicetools.model.srgxml.srgxmlsource"; //$NON-NLS-1$
	String ContentTypeID_LXML = "com.ibm.voicetools.model.lxml.lxmlsource"; //$NON-NLS-1$
}
