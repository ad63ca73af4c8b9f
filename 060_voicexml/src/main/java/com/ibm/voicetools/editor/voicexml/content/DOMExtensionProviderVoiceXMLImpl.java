/*
 * Supplies an implicit VoiceXML doctype to documents whose model is handled by
 * ContentTypeHandlerForJSV. isApplicable decides whether a document qualifies. getDOMExtension has
 * the provider's own adapter factory adapt the document, which creates a DOMExtensionAdapter
 * holding a doctype pair read from resources. The factory keeps the provider as owner because the
 * adapter is an inner class: it needs the owner to be constructed and to match its factory.
 */
package com.ibm.voicetools.editor.voicexml.content;

import com.ibm.etools.contentmodel.util.DOMExtension;
import com.ibm.etools.contentmodel.util.DOMExtensionProvider;
import com.ibm.sed.model.AbstractAdapterFactory;
import com.ibm.sed.model.Adapter;
import com.ibm.sed.model.Notifier;
import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.model.xml.DocumentImpl;
import com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler;

import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Provides the implicit VoiceXML doctype for documents handled by the JSV content type.
 */
public class DOMExtensionProviderVoiceXMLImpl
	implements DOMExtensionProvider {
	public static final String copyright = "(c) Copyright IBM Corporation 2002.";

	protected DOMExtensionAdapterFactory domExtensionadapterFactory;

	public DOMExtensionProviderVoiceXMLImpl() {
		super();
		domExtensionadapterFactory = new DOMExtensionAdapterFactory(this);
	}
	public boolean isApplicable(Document document) {
		boolean applicable = false;
		// Returns false for anything that is not a DocumentImpl, and for a DocumentImpl whose
		// model uses a different content type handler.
		if (document instanceof DocumentImpl) {
			if (((StructuredModel) ((DocumentImpl) document).getModel()).getContentTypeHandler() instanceof ContentTypeHandlerForJSV)
				applicable = true;
		}
		return applicable;
	}
	public DOMExtension getDOMExtension(Document document) {
		DOMExtension result = null;
		// Yields null when the document is not a Notifier, since doAdapt only adapts Notifiers.
		result = domExtensionadapterFactory.doAdapt(document);

		return result;
	}
	public static class DOMExtensionAdapterFactory extends AbstractAdapterFactory {
		private final DOMExtensionProviderVoiceXMLImpl owner;
		public DOMExtensionAdapterFactory(DOMExtensionProviderVoiceXMLImpl newOwner) {
			this.owner = newOwner;
		}
		protected Adapter createAdapter(Notifier target) {
			// The target is cast to DocumentImpl, so adapting any other kind of Notifier throws
			// ClassCastException.
			DOMExtensionAdapter adapter = owner.new DOMExtensionAdapter((DocumentImpl) target);
			return adapter;
		}
		protected DOMExtensionAdapter doAdapt(Object target) {
			DOMExtensionAdapter result = null;
			if (target instanceof Notifier)
				result = (DOMExtensionAdapter) adapt((Notifier) target);
			return result;
		}
	}
	public class DOMExtensionAdapter implements Adapter, DOMExtension {
		protected DocumentImpl document;
		protected List namespaceInfoList;
		protected String[] implicitDoctype;
		public DOMExtensionAdapter(DocumentImpl document) {
			this.document = document;

			// Slot 0 of the doctype pair gets this resource string and slot 1 gets the DTD entry;
			// the pair is set only here, since notifyChanged ignores all changes.
			String dtdContent = VoiceXMLResourceHandler.getString("VoiceXMLDocTypeSystemDecl");
			String dtdEntry=VoiceXMLResourceHandler.getDTDEntry();
			setImplicitDoctype(dtdContent, dtdEntry);
			
			Vector list = new Vector();
		}
		public boolean isAdapterForType(Object type) {
			// Matches only the factory of the provider that created this adapter, compared by
			// identity.
			return type == domExtensionadapterFactory;
		}

		public void notifyChanged(Notifier notifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos) {
		}

		/**
		 * Null until setImplictNamespaceInfoList is called.
		 */
		public java.util.List getImplictNamespaceInfoList() {
			return namespaceInfoList;
		}


		public void setImplictNamespaceInfoList(List nsList) {
			this.namespaceInfoList = nsList;
		}
		public String[] getImplicitDoctype() {
			return implicitDoctype;
		}

		public void setImplicitDoctype(String publicID, String systemID) {
			this.implicitDoctype = new String[2];
			this.implicitDoctype[0] = publicID;
			this.implicitDoctype[1] = systemID;
		}

	}
}
