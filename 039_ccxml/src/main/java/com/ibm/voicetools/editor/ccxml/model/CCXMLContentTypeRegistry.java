/*
 * Declares lookups that return a ContentTypeHandler for CCXML content, keyed by a version string
 * plus an input stream, by a workspace file, or by a base location string.
 */
package com.ibm.voicetools.editor.ccxml.model;

import com.ibm.sed.content.ContentTypeHandler;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;

/**
 * Keeps track of the available declared CCXML content types.
 * 
 **/
public interface CCXMLContentTypeRegistry {
	
	/**
	 * Identifier for CCXML content; CCXMLLoader passes it when it asks for the preferred newline
	 * delimiter.
	 */
	public String CCXML_ID =  "com.ibm.sed.manage.CCXML";
	
	public ContentTypeHandler getTypeFor(String version, InputStream inputStream);
	
	public ContentTypeHandler getTypeFor(IFile file);
	
	public ContentTypeHandler getTypeFor(String baseLocation);

}
