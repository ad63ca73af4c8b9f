package com.ibm.voicetools.sed.format;

import com.ibm.sed.flatmodel.FlatNode;
import com.ibm.sed.model.AbstractAdapterFactory;
import com.ibm.sed.model.Adapter;
import com.ibm.sed.model.Notifier;
import com.ibm.sed.model.xml.CDATASectionImpl;
import com.ibm.sed.model.xml.NodeImpl;
import com.ibm.sed.preferences.CommonPreferencesPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.w3c.dom.Node;

/**
 * Creates formatters that allow alterations to nodes.
 */
public class VoiceFormatterFactory extends AbstractAdapterFactory {
	/** Copyright notice */
	private static final String copyright = "(c) Copyright IBM Corporation 2001.";
	protected IPreferenceStore fPreferenceStore = null;

	/**
	 * Hooks the shared format strategy to the common preference store.
	 */
	public VoiceFormatterFactory(Object adapterKey,
			boolean registerAdapterFactory) {
		super(adapterKey, registerAdapterFactory);
		// This calls an overridable method during construction, so an override runs before its
		// subclass's own fields are set and must not depend on them.
		fPreferenceStore = CommonPreferencesPlugin.getDefault()
				.getPreferenceStore(editorUniqueGetContentTypeRegistry());
		if (fPreferenceStore != null) {
			// The strategy is one shared instance, so it is both registered as a listener and
			// handed the store statically; release() undoes both steps.
			fPreferenceStore.addPropertyChangeListener((IPropertyChangeListener) VoiceFormatStrategyImpl
					.getInstance());
			VoiceFormatStrategyImpl.setPreferenceStore(fPreferenceStore);
		}
	}

	public void release() {
		// remove the listeners that were hooked to the preference store
		// of the common preferences plugin
		if (fPreferenceStore != null) {
			fPreferenceStore
					.removePropertyChangeListener((IPropertyChangeListener) VoiceFormatStrategyImpl
							.getInstance());
			VoiceFormatStrategyImpl.setPreferenceStore(null);
		}
	}

	/**
	 * Picks the formatter matching the node type of the target.
	 */
	protected Adapter createAdapter(Notifier target) {
		Adapter result = null;
		// Targets must be DOM nodes, or this cast throws ClassCastException.
		switch (((Node) target).getNodeType()) {
			case Node.TEXT_NODE:
				// CDATA sections reaching this case get the generic formatter, not the text
				// formatter.
				if (target instanceof CDATASectionImpl) {
					result = new VoiceNodeFormatter();
				} else {
					result = new VoiceTextNodeFormatter();
				}
				break;
			case Node.COMMENT_NODE:
				result = new VoiceCommentNodeFormatter();
				break;
			case Node.DOCUMENT_NODE:
				result = new VoiceDocumentNodeFormatter();
				break;
			case Node.ELEMENT_NODE:
				// JSP tags parsed as elements also get the generic formatter.
				if (isJSPTag(target)) {
					result = new VoiceNodeFormatter();
				} else {
					result = new VoiceElementNodeFormatter();
				}
				break;
			case Node.PROCESSING_INSTRUCTION_NODE:
				result = new VoiceNodeFormatter();
				break;
			default:
				result = new VoiceNodeFormatter();
		}
		return result;
	}

	/**
	 * method to see if a node is a jsp tag element.
	 * 
	 * @returns boolean true if this node is a jsp tag.
	 */
	protected boolean isJSPTag(Notifier target) {
		boolean result = false;
		// The target must be a NodeImpl. A node with no first flat node is never treated as a JSP
		// tag.
		NodeImpl node = (NodeImpl) target;
		FlatNode fnode = node.getFirstFlatNode();
		if (fnode != null) {
			String type = fnode.getType();
			if (type == "JSP_CONTENT" || type == "JSP_EXPRESSION_OPEN"
					|| type == "JSP_SCRIPTLET_OPEN"
					|| type == "JSP_DECLARATION_OPEN"
					|| type == "JSP_DIRECTIVE_CLOSE"
					|| type == "JSP_DIRECTIVE_NAME"
					|| type == "JSP_DIRECTIVE_OPEN" || type == "JSP_CLOSE") {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Key used to look up the preference store; empty by default.
	 */
	protected String editorUniqueGetContentTypeRegistry() {
		return "";
	}

}
