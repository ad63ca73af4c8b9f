/*
 * A JSP model loader for VoiceXML JSP pages that supplies its own adapter factories, newline
 * preference key and default encoding. newInstance returns a new loader of this class, so loaders
 * made from it keep these settings.
 */
package com.ibm.voicetools.editor.voicexml.model;

import com.ibm.sed.adapters.propagating.PropagatingAdapterFactoryImpl;
import com.ibm.sed.model.ModelLoader;
import com.ibm.sed.model.jsp.JSPLoader;
import com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler;
import com.ibm.voicetools.editor.voicexml.modelquery.ModelQueryAdapterFactoryForVoiceXML;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads VoiceXML JSP pages (.jsv): JSP parsing, with the VoiceXML model query and the JSV
 * preferences of VoiceXMLLoader.
 */
public class VoiceXMLJSPLoader extends JSPLoader {

	public List getAdapterFactories() {
		// A new list is built on each call with the VoiceXML model query factory first and the
		// propagating factory second; no superclass factories are added.
		List newList = new ArrayList();
		newList.add(new ModelQueryAdapterFactoryForVoiceXML());
		newList.add(new PropagatingAdapterFactoryImpl());
		return newList;
	}

	protected String getPreferedNewLineDelimiter() {
		return super.getPreferedNewLineDelimiter("com.ibm.sed.manage.JSV"); //$NON-NLS-1$
	}

	protected String getDefaultEncoding() {
		return VoiceXMLResourceHandler.getEncoding();
	}

	public ModelLoader newInstance() {
		return new VoiceXMLJSPLoader();
	}
}
