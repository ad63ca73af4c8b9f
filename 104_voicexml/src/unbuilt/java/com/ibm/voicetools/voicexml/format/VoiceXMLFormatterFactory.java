/*
 * Builds formatter adapters for VoiceXML DOM nodes, choosing the formatter class by node type, and
 * ties the shared VoiceXMLFormatStrategyImpl to the VoiceXML preference store. The constructor
 * fetches the store, registers the strategy as a property-change listener and hands the store to
 * it; release undoes both steps, so the two calls belong together for each factory.
 */
package com.ibm.voicetools.voicexml.format;

import com.ibm.sed.flatmodel.FlatNode;
import com.ibm.sed.model.Adapter;
import com.ibm.sed.model.Notifier;
import com.ibm.sed.model.xml.CDATASectionImpl;
import com.ibm.sed.model.xml.NodeImpl;
import com.ibm.sed.preferences.CommonPreferencesPlugin;
import com.ibm.voicetools.sed.format.VoiceFormatterFactory;
import com.ibm.voicetools.voicexml.model.VoiceXMLContentTypeRegistry;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.w3c.dom.Node;

/**
 * VoiceXMLFormatterFactory provides a set of Formatter object for handling the type of
 * nodes that are used in the voicexml DOM model.
 */
 
public class VoiceXMLFormatterFactory extends VoiceFormatterFactory {

  private static final String copyright = "(c) Copyright Sample Vendor 2001."; //$NON-NLS-1$
	
  /** preference store that caches format preferences */
  
  protected IPreferenceStore fPreferenceStore = null;

	public VoiceXMLFormatterFactory(Object aKey, boolean managesLifeCycleOfElements) {
		super(aKey, managesLifeCycleOfElements);
   
    // The store is keyed by editorUniqueGetContentTypeRegistry(), which is protected, so a
    // subclass can point the factory at another content type.
    fPreferenceStore = CommonPreferencesPlugin.getDefault().getPreferenceStore(editorUniqueGetContentTypeRegistry());
    
    // Without a store, the strategy is neither registered as a listener nor given a store here.
    if (fPreferenceStore != null) {
  	  // The cast requires the strategy singleton to implement IPropertyChangeListener; if it does
  	  // not, a ClassCastException is thrown.
  	  fPreferenceStore.addPropertyChangeListener((IPropertyChangeListener)VoiceXMLFormatStrategyImpl.getInstance());
	    VoiceXMLFormatStrategyImpl.setPreferenceStore(fPreferenceStore);
    }
   
	}

	/**
	 * Clean up method.
	 */
	public void release() {
    // The strategy's store is static and shared, so releasing one factory clears the store for
    // every user of the strategy.
    if (fPreferenceStore != null) {
      fPreferenceStore.removePropertyChangeListener((IPropertyChangeListener)VoiceXMLFormatStrategyImpl.getInstance());
      VoiceXMLFormatStrategyImpl.setPreferenceStore(null);
    }
	}

	/*
	 * creates nessesary adapter for particular nodes
	 */
	protected Adapter createAdapter(Notifier node) {
		// The cast requires every notifier passed to this factory to be a DOM Node.
		Node domNode = (Node) node;

		Adapter adapter = null;

		// A new adapter is built on each call; for example, a comment node gets a
		// VoiceXMLCommentNodeFormatter and a non-JSP element gets a VoiceXMLElementNodeFormatter.
		switch (domNode.getNodeType()) {
			case Node.COMMENT_NODE :
				adapter = new VoiceXMLCommentNodeFormatter();
				break;
			case Node.DOCUMENT_NODE :
				adapter = new VoiceXMLDocumentNodeFormatter();
				break;
			case Node.ELEMENT_NODE:
				// JSP tags get a plain node formatter
				if (isJSPTag(node)) {
					adapter = new VoiceXMLNodeFormatter();
				}
				else {
					adapter = new VoiceXMLElementNodeFormatter();
				}
				break;

			case Node.PROCESSING_INSTRUCTION_NODE :
				adapter = new VoiceXMLNodeFormatter();
				break;
			case Node.TEXT_NODE :
				// Within TEXT_NODE, a CDATASectionImpl gets the generic formatter rather than the
				// text formatter.
				if (node instanceof CDATASectionImpl) {
					adapter = new VoiceXMLNodeFormatter();
				} else {
					adapter = new VoiceXMLTextNodeFormatter();
				}
				break;
			// Every other node type falls back to the generic VoiceXMLNodeFormatter.
			default :
				adapter = new VoiceXMLNodeFormatter();
		}
		return adapter;
	}
	/**
	 * Returns true only when the node's first flat node has one of the listed JSP types; a node
	 * with no flat node counts as not JSP.
	 */
	protected boolean isJSPTag(Notifier node) {
		boolean result = false;
		FlatNode firstFlatNode = ((NodeImpl)node).getFirstFlatNode();
		if (firstFlatNode != null) {
			String tagType = firstFlatNode.getType();
			if (tagType == "JSP_CONTENT" || //$NON-NLS-1$
				tagType == "JSP_EXPRESSION_OPEN" || //$NON-NLS-1$
				tagType == "JSP_SCRIPTLET_OPEN" || //$NON-NLS-1$
				tagType == "JSP_DECLARATION_OPEN" || //$NON-NLS-1$
				tagType == "JSP_DIRECTIVE_CLOSE" || //$NON-NLS-1$
				tagType == "JSP_DIRECTIVE_NAME" || //$NON-NLS-1$
				tagType == "JSP_DIRECTIVE_OPEN" || //$NON-NLS-1$
				tagType == "JSP_CLOSE") { //$NON-NLS-1$
				result = true;
			}
		}
		return result;
	}
	/**
	 * Supplies the key the constructor uses to look up the preference store.
	 */
	protected String editorUniqueGetContentTypeRegistry() {
		return VoiceXMLContentTypeRegistry.VOICEXML_ID;
	}
}
