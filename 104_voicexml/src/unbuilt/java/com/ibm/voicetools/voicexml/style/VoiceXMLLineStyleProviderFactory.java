package com.ibm.voicetools.voicexml.style;

import com.ibm.sed.model.AbstractAdapterFactory;
import com.ibm.sed.model.Adapter;
import com.ibm.sed.model.Notifier;
import com.ibm.sed.style.AbstractLineStyleProvider;

/**
 * AdapterFactory for creating line style adapters for Voice XML line structured text  
 */
public class VoiceXMLLineStyleProviderFactory extends AbstractAdapterFactory {

    private static final String copyright =
        "(c) Copyright IBM Corporation 2001."; //$NON-NLS-1$

   /**
	 * Creates the factory keyed on the LineStyleProvider class, registering adapters.
	 */
	public VoiceXMLLineStyleProviderFactory() {
		// Resolves the LineStyleProvider class once and keeps it in a static field. It serves as
		// the adapter key, with adapter registration turned on.
		this(lineStyleProviderClass == null ? (lineStyleProviderClass = classForName("com.ibm.sed.edit.adapters.LineStyleProvider")) : lineStyleProviderClass, true); //$NON-NLS-1$
		}
	
	/**
	 * @param adapterKey the key the adapters are registered under
	 * @param registerAdapters whether created adapters are registered
	 */
	public VoiceXMLLineStyleProviderFactory(Object adapterKey, boolean registerAdapters) {
		super(adapterKey, registerAdapters);
	}
	
    /**
     * One provider per factory, created along with the factory.
     */
    VoiceXMLLineStyleProvider xmlAdapter = new VoiceXMLLineStyleProvider();
   
	/**
	 * Every target gets this same provider, so all targets share one color state.
	 */
	protected Adapter createAdapter(Notifier target) {
		return xmlAdapter;
	}
	
	/**
	 * Releases the provider shared by all targets.
	 */
	public void release() {
		((AbstractLineStyleProvider)xmlAdapter).release();
	}
	static Class lineStyleProviderClass;
	
	/**
	 * Turns a missing class into NoClassDefFoundError, an unchecked error.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
