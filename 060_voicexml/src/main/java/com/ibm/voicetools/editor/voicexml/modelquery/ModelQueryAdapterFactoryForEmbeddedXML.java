/*
 * Produces model-query adapters for embedded XML on top of the VoiceXML factory. The no-argument
 * constructor keys the factory by an adapter class looked up once by name, `adapt` hands every
 * notifier straight to `adaptNew`, and the document manager additionally gets the "asyncLoad"
 * property enabled.
 */
package com.ibm.voicetools.editor.voicexml.modelquery;

import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.CMDocumentManager;
import com.ibm.sed.model.Adapter;
import com.ibm.sed.model.Notifier;

public class ModelQueryAdapterFactoryForEmbeddedXML extends ModelQueryAdapterFactoryForVoiceXML
{
	static Class modelQueryAdapterClass;
	public ModelQueryAdapterFactoryForEmbeddedXML()
	{
		// The looked-up class is cached in the static field, so later constructions skip
		// `Class.forName`; if the class is missing, `classForName` throws `NoClassDefFoundError`.
		this((modelQueryAdapterClass == null ? modelQueryAdapterClass = classForName("com.ibm.sed.modelquery.ModelQueryAdapter") : modelQueryAdapterClass), false);
	}

	protected ModelQueryAdapterFactoryForEmbeddedXML(Object adapterKey, boolean isShared)
	{
		super(adapterKey, isShared);
	}
	
	public Adapter adapt(Notifier nodeAdapter) {
		return adaptNew(nodeAdapter);
	}
	
	protected void configureDocumentManager(CMDocumentManager manager) {
		super.configureDocumentManager(manager);
		manager.setPropertyEnabled("asyncLoad", true);
	}

	
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException exception) {
			throw new NoClassDefFoundError(exception.getMessage());
		}
	}
}
