package com.ibm.voicetools.editor.ccxml.content;

import com.ibm.etools.contentmodel.util.DOMExtension;
import com.ibm.etools.contentmodel.util.DOMExtensionProvider;
import com.ibm.sed.model.AbstractAdapterFactory;
import com.ibm.sed.model.Adapter;
import com.ibm.sed.model.Notifier;
import com.ibm.sed.model.xml.DocumentImpl;
import com.ibm.voicetools.editor.ccxml.edit.nls.CCXMLResourceHandler;

import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * DOMExtensionProvider for CCXML documents.
 */
public class DOMExtensionProviderCCXMLImpl implements DOMExtensionProvider{

	public static final String copyright = "(c) Copyright Example Corporation 2002.";

	/**
	 * One factory per provider; isAdapterForType matches adapters against this exact instance.
	 */
	protected DOMExtensionAdapterFactory domExtensionadapterFactory = new DOMExtensionAdapterFactory(this);


	// Test for applicability; currently never applicable.
	public boolean isApplicable(org.w3c.dom.Document document) {
		boolean result = false;
		DocumentImpl node = null;
		if (document instanceof DocumentImpl) {
			node = (DocumentImpl) document;
			node.getModel();
		}
		return result;
	}
	
	// Get the DOM Extension.
	public DOMExtension getDOMExtension(org.w3c.dom.Document document) {
		// Returns null when the document is not a Notifier.
		return (DOMExtension)domExtensionadapterFactory.doAdapt(document);
	}

	/**
	 * Adapter factory for DOMExtensionAdapter.
	 */
	public static class DOMExtensionAdapterFactory extends AbstractAdapterFactory {

		private final DOMExtensionProviderCCXMLImpl provider;

		public DOMExtensionAdapterFactory(DOMExtensionProviderCCXMLImpl provider) {
			super();
			this.provider = provider;
		}

		/**
		 * Create a new adapter for the document node.
		 */
		protected Adapter createAdapter(Notifier target) {
			// The cast assumes every target given to this factory is a DocumentImpl. The adapter
			// is an inner class, so it is created on the owning provider.
			return this.provider.new DOMExtensionAdapter((DocumentImpl)target);
		}
		
		protected DOMExtensionAdapter doAdapt(Object target) {
			DOMExtensionAdapter result = null;
			if (target instanceof Notifier) {
				result = (DOMExtensionAdapter)this.adapt((Notifier)target);
			}
			return result;
		}
	}


	/**
	 * DOMExtensionAdapter implements DOMExtension.
	 */
	public class DOMExtensionAdapter implements Adapter, DOMExtension {
		
		protected DocumentImpl document = null;
		protected List namespaceInfoList = null; 
		protected String[] implicitDoctype = null; 


		/**
		 * DOMExtensionAdapter constructor.
		 * @param documentImpl document
		 */
		public DOMExtensionAdapter(DocumentImpl documentImpl) {
			this.document = documentImpl;
			// Set implct doc type.
			
			String id = CCXMLResourceHandler.getString("CCXMLDocTypeSystemDecl");
			String publicId = CCXMLResourceHandler.getDTDEntry();

			// Index 0 of implicitDoctype holds the resource system declaration and index 1 holds
			// the DTD entry.
			setImplicitDoctype(id, publicId);
			List list = new Vector();
		}
		/**
		 * Returns whether or not this implementation is an adapter for the type.
		 * @return boolean
		 */
		public boolean isAdapterForType(Object type) {
			// Matches by identity, so a factory from another provider instance does not count as
			// this type.
			return type == domExtensionadapterFactory;
		}
		/**
		 * @param notifier Notifier
		 * @param type int
		 * @param oldValue Object
		 * @param newValue Object
		 * @param position Object
		 * @param pos int
		 * @see com.ibm.sed.model.Adapter#notifyChanged(Notifier, int, Object, Object, Object, int)
		 */
		public void notifyChanged(
			Notifier notifier,
			int type,
			Object oldValue,
			Object newValue,
			Object position,
			int pos) {
		}
		/**
		 * Returns the list of implicit namespace info objects.
		 * @return List
		 */
		public List getImplictNamespaceInfoList() {
			// Null until setImplictNamespaceInfoList is called.
			return namespaceInfoList;
		}
		/**
		 * Sets the list of implicit namespace info objects.
		 * @param newList List
		 */
		public void setImplictNamespaceInfoList(List newList) {
			namespaceInfoList = newList;
		}
		/**
		 * Returns the string array of implicit doctype values for the document.
		 * @return String[]
		 */
		public String[] getImplicitDoctype() {
			return implicitDoctype;
		}
		/**
		 * Sets the string array of implicit doctype values for the document.
		 * @param id String
		 * @param publicId String
		 */
		public void setImplicitDoctype(String id, String publicId) {
			// Each call replaces the whole array rather than editing the existing one.
			implicitDoctype = new String[2];
			implicitDoctype[0] = id;
			implicitDoctype[1] = publicId;
		}
	}
}
