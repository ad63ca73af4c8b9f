/*
 * Cleans up VoiceXML content by choosing a cleanup handler for each DOM node by node type and
 * giving every handler this processor's cleanup preferences; it also supplies the VoiceXML format
 * processor.
 */
package com.ibm.voicetools.editor.voicexml.partitionCleanup;

import com.ibm.sed.model.xml.XMLNode;
import com.ibm.sed.partitionCleanup.AbstractCleanupProcessorImpl;
import com.ibm.sed.partitionCleanup.CleanupHandler;
import com.ibm.sed.partitionCleanup.xml.XMLElementNodeCleanupHandler;
import com.ibm.sed.partitionCleanup.xml.XMLNodeCleanupHandler;
import com.ibm.sed.partitionFormat.FormatProcessor;
import com.ibm.voicetools.editor.voicexml.partitionFormat.VoiceXMLFormatProcessorImpl;

import org.w3c.dom.Node;

public class VoiceXMLCleanupProcessorImpl extends AbstractCleanupProcessorImpl {
	
	public static String copyright = "(c) Copyright Sample Vendor 2003."; //$NON-NLS-1$
		
	/**
	 * get the content type
	 * @return java.lang.String
	 */
	protected String getContentType() {
		return "com.ibm.sed.manage.VOICEXML"; //$NON-NLS-1$
	}


	protected CleanupHandler getCleanupHandler(XMLNode node) {
		CleanupHandler result = null;
		// Element nodes get the element handler; text nodes and every other node type fall through
		// to the generic node handler.
		switch (node.getNodeType()) {
			case Node.ELEMENT_NODE :
			    result = new XMLElementNodeCleanupHandler();
				break;
			case Node.TEXT_NODE :
				result = new XMLNodeCleanupHandler();
				break;
			default :
				result = new XMLNodeCleanupHandler();
		}
		// A fresh handler is built on each call, so the preferences must be set here before it is
		// returned.
		result.setCleanupPreferences(getCleanupPreferences());
		return result;
	}
	
    /**
     * Returns a new VoiceXML format processor on every call.
     */
    protected FormatProcessor createFormatProcessor() {
	    return new VoiceXMLFormatProcessorImpl();
	}
}
