/*
 * Picks a VoiceXML formatter for each node based on its DOM node type, then gives that formatter
 * this processor's format preferences before returning it.
 */
package com.ibm.voicetools.editor.voicexml.partitionFormat;

import com.ibm.sed.model.xml.CDATASectionImpl;
import com.ibm.sed.model.xml.XMLNode;
import com.ibm.sed.partitionFormat.AbstractFormatProcessorImpl;
import com.ibm.sed.partitionFormat.Formatter;

import org.w3c.dom.Node;

/**
 * Format processor for VoiceXML content; picks the VoiceXML formatter
 * matching the type of each node.
 */
public class VoiceXMLFormatProcessorImpl extends AbstractFormatProcessorImpl{

/**
 * Returns the same identifier as VoiceXMLContentTypeIds.VOICEXML_ID.
 */
protected String getContentType() {
	return "com.ibm.sed.manage.VOICEXML";
}

protected Formatter getFormatter(XMLNode node) {
	Formatter f = null;
	
	switch (node.getNodeType()) {
		case Node.DOCUMENT_NODE : {
			f = new VoiceXMLDocumentNodeFormatter();
			break;
		}
		case Node.ELEMENT_NODE : {
			f = new VoiceXMLElementNodeFormatter();
			break;
		}
		// Text nodes that are CDATASectionImpl instances get the plain node formatter, not the
		// text formatter.
		case Node.TEXT_NODE : {
			if (node instanceof CDATASectionImpl)
				f = new VoiceXMLNodeFormatter();
			else
				f = new VoiceXMLTextNodeFormatter();
			break;
		}
		case Node.COMMENT_NODE : {
			f = new VoiceXMLCommentNodeFormatter();
			break;
		}
		case Node.PROCESSING_INSTRUCTION_NODE : {
			f = new VoiceXMLNodeFormatter();
			break;
		}
		default : 
			f = new VoiceXMLNodeFormatter();
	}
	
	// Every case, including default, assigns f, so it is never null at this point.
	f.setFormatPreferences(getFormatPreferences());
	return f;
}

}
