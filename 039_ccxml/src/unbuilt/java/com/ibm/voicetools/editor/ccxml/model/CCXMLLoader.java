/*
 * Loader for CCXML structured models: it attaches a CCXML model query factory and a propagating
 * adapter factory to each model, and takes its newline delimiter and default encoding from CCXML
 * settings.
 */
package com.ibm.voicetools.editor.ccxml.model;

import com.ibm.sed.adapters.propagating.PropagatingAdapterFactoryImpl;
import com.ibm.sed.model.xml.XMLLoader;
import com.ibm.voicetools.editor.ccxml.edit.nls.CCXMLResourceHandler;
import com.ibm.voicetools.editor.ccxml.modelquery.ModelQueryAdapterFactoryForCCXML;

import java.util.ArrayList;
import java.util.List;

public class CCXMLLoader extends XMLLoader {
	
	public CCXMLLoader() {
		super();
	}
	
	public List getAdapterFactories() {
		// A new list with new factory instances is built on every call.
		List result = new ArrayList();
		result.add(new ModelQueryAdapterFactoryForCCXML());	
		result.add(new PropagatingAdapterFactoryImpl());
		return result;
	}
	
	protected String getPreferedNewLineDelimiter() {
		// Looks the delimiter up under the CCXML content type ID.
		return getPreferedNewLineDelimiter(CCXMLContentTypeRegistry.CCXML_ID);
	}
	protected String getDefaultEncoding() {
		return CCXMLResourceHandler.getEncoding();
	}

}
