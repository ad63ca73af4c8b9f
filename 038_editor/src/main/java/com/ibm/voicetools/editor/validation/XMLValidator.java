/*
 * Lazily builds one shared validator on the first call, giving it a URI resolver from
 * URIResolverPlugin and initializing the LanguageCatalog registry once.
 */
package com.ibm.voicetools.editor.validation;

import org.eclipse.wst.common.uriresolver.internal.provisional.URIResolverPlugin;
import com.ibm.voicetools.editor.registry.LanguageCatalog;

class XMLValidator extends org.eclipse.wst.xml.core.internal.validation.XMLValidator {
	private static XMLValidator instance;	
	public static XMLValidator getInstance() {
		if (instance == null) {
			instance = new XMLValidator(); 
			instance.setURIResolver(URIResolverPlugin.createResolver());
			LanguageCatalog.initRegistry();
		}
		return instance;
	}
}
