/*
 * Configures the XML model loader for VoiceXML, supplying its adapter factories and taking the
 * newline delimiter and default encoding from VoiceXML-specific sources.
 */
package com.ibm.voicetools.editor.voicexml.model;

import com.ibm.sed.adapters.propagating.PropagatingAdapterFactoryImpl;
import com.ibm.sed.model.xml.XMLLoader;
import com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler;
import com.ibm.voicetools.editor.voicexml.modelquery.ModelQueryAdapterFactoryForVoiceXML;

import java.util.ArrayList;
import java.util.List;

public class VoiceXMLLoader extends XMLLoader {

	@Override
	public List getAdapterFactories() {
		// Each call builds a new list, with the model-query factory first and the propagating
		// factory second.
		List newList = new ArrayList();
		Object factory = null;
		factory = new ModelQueryAdapterFactoryForVoiceXML();
		newList.add(factory);
		factory = new PropagatingAdapterFactoryImpl();
		newList.add(factory);
		return newList;
	}

	@Override
	protected String getPreferedNewLineDelimiter() {
		// The string key is passed to the inherited overload that resolves the delimiter.
		return super.getPreferedNewLineDelimiter("com.ibm.sed.manage.VOICEXML"); //$NON-NLS-1$
	}

	@Override
	protected String getDefaultEncoding() {
		// The encoding comes from the resource handler rather than the superclass default.
		return VoiceXMLResourceHandler.getEncoding();
	}
}
