/*
 * Gives the content-type IDs for VoiceXML and JSV, and three ways to find a ContentTypeHandler: by
 * file name, by IFile, or by file name plus content stream.
 */
package com.ibm.voicetools.editor.voicexml.model;

import com.ibm.sed.content.ContentTypeHandler;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;

public interface VoiceXMLContentTypeRegistry {
	
	String VOICEXML_ID = "com.ibm.sed.manage.VOICEXML";
	
	String JSV_ID = "com.ibm.sed.manage.JSV";

	ContentTypeHandler getTypeFor(String forFileName);

	ContentTypeHandler getTypeFor(IFile file);

	ContentTypeHandler getTypeFor(String fileName, InputStream content);

} // VoiceXMLContentTypeRegistry
