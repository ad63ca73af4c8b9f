/*
 * Picks a content assist adapter for a DOM node, optionally guided by the flat-model region under
 * the cursor and the cursor offset. adapt first looks for JSP scripting contexts and resolves the
 * page language through the owner document's PageDirectiveAdapter, then maps that language to a
 * Java or JavaScript adapter through a dictionary built on first use. Other elements get the
 * useBean, property or generic adapter. Each adapter is created lazily, at most once per factory,
 * shared by every node that asks for it, and released in release().
 */
package com.ibm.voicetools.voicexml.contentassist;

import com.ibm.sed.content.impl.PageDirectiveAdapter;
import com.ibm.sed.content.impl.RegionAdapterFactory;
import com.ibm.sed.contentassist.html.javascript.JavaScriptCompletionAssistAdapter;
import com.ibm.sed.contentassist.jsp.JSPPropertyContentAssistAdapter;
import com.ibm.sed.contentassist.jsp.JSPUseBeanContentAssistAdapter;
import com.ibm.sed.contentassist.jsp.java.JSPJavaContentAssistAdapter;
import com.ibm.sed.edit.adapters.ContentAssistAdapter;
import com.ibm.sed.flatmodel.Region;
import com.ibm.sed.model.AbstractAdapterFactory;
import com.ibm.sed.model.Adapter;
import com.ibm.sed.model.AdapterFactory;
import com.ibm.sed.model.Notifier;
import com.ibm.sed.model.xml.XMLNode;

import java.util.Dictionary;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class JSVContentAssistAdapterFactory extends AbstractAdapterFactory
		implements RegionAdapterFactory {
	public static final String copyright = "(c) Copyright Example Vendor 2002."; //$NON-NLS-1$

	// Generic JSP Adapter

	private ContentAssistAdapter genericJSPAdapter = null;
	/**
	 * Like the other adapter fields, these stay null until their getter first runs and are then
	 * reused for every later request.
	 */
	private ContentAssistAdapter jspUseBeanAdapter = null;
	private ContentAssistAdapter jspPropertyAdapter = null;

	// JSP Java Adapter
	public static final String JSP_SCRIPTLET = "jsp:scriptlet"; //$NON-NLS-1$
	public static final String JSP_EXPRESSION = "jsp:expression"; //$NON-NLS-1$
	public static final String JSP_DECLARATION = "jsp:declaration"; //$NON-NLS-1$
	public static final String JSP_DIRECTIVE_PAGE = "jsp:directive.page"; //$NON-NLS-1$

	protected ContentAssistAdapter jspJavaAdapter = null;
	public static final String JAVA = "java"; //$NON-NLS-1$
	/**
	 * Maps a lower-case language name to its adapter, holding "java" plus each JavaScript key;
	 * filled once by initJSPAdapters.
	 */
	protected Dictionary jspAdapters = null;


	// JavaScript Adapter
	protected ContentAssistAdapter javascriptAdapter = null;
	/**
	 * Every key here maps to the same JavaScript adapter instance; lookups lower-case the page
	 * language first, so "JavaScript1.2" matches "javascript1.2".
	 */
	protected final String[] JAVASCRIPT_LANGUAGE_KEYS = new String[] {
			"javascript", "javascript1.0", "javascript1.1", "javascript1.2", //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
			"javascript1.3", "javascript1.4", "javascript1.5", "javascript1.6", //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
			"jscript", "sashscript" }; //$NON-NLS-2$ //$NON-NLS-1$

	// Cached adapter key classes
	static Class contentAssistAdapterClass;
	/**
	 * Both cached classes are loaded by classForName the first time they are needed and kept for
	 * every later call.
	 */
	static Class pageDirectiveAdapterClass;


	public JSVContentAssistAdapterFactory() {
		// The default key is the ContentAssistAdapter class, and false marks the factory as not
		// shared.
		this(JSVContentAssistAdapterFactory.contentAssistAdapterClass != null
				? JSVContentAssistAdapterFactory.contentAssistAdapterClass
				: (JSVContentAssistAdapterFactory.contentAssistAdapterClass = JSVContentAssistAdapterFactory.classForName("com.ibm.sed.edit.adapters.ContentAssistAdapter")), false); //$NON-NLS-1$
	}

	public JSVContentAssistAdapterFactory(Object type, boolean isShared) {
		super(type, isShared);
	}

	/**
	 * Branch order decides the result: end tag of a scripting element, then scripting context,
	 * then JSP region types, then useBean, then get/setProperty, then generic. A non-null notifier
	 * must be a Node, because it is cast without a check.
	 */
	public Adapter adapt(Notifier notifier, Region flatNode, int offset) {
		if (notifier == null) {
			return getGenericJSPAdapter();
		}

		Node node = (Node) notifier;
		Node parentNode = node.getParentNode();

		// Example: with the cursor exactly at the start of the "</jsp:scriptlet>" end tag region,
		// completion uses the page-language adapter, so code typed just before the end tag is
		// assisted.
		if (node.getNodeType() == Node.ELEMENT_NODE && flatNode != null
				&& flatNode.getType() == "XML_END_TAG_OPEN" && flatNode != null //$NON-NLS-1$
				&& (node.getNodeName().equals(JSP_SCRIPTLET)
						|| node.getNodeName().equals(JSP_EXPRESSION) || node
						.getNodeName().equals(JSP_DECLARATION))) {
			if (offset == flatNode.getStartOffset()) {
				return getJSPAdapter(getPageLanguage(node));
			}
		}

		// JSP java adapter
		if (parentNode != null) {
			String parentName = parentNode.getNodeName();

			// parentNode == jsp:scriptlet or jsp:expression or
			// jsp:declaration
			if (parentName.equals(JSP_SCRIPTLET) || parentName.equals(JSP_EXPRESSION) ||
					parentName.equals(JSP_DECLARATION) || flatNode != null
					&& flatNode.getType() == "JSP_CONTENT") { //$NON-NLS-1$
				// Text inside a scripting element, or any region typed JSP_CONTENT, is treated as
				// code in the page language.
				return getJSPAdapter(getPageLanguage(node));
			}
		}

		if (flatNode != null) {
			String type = flatNode.getType();
			// JSP content between tags
			if (type == "JSP_CONTENT") { //$NON-NLS-1$
				return getJSPAdapter(getPageLanguage(node));
			}
			// Text following a JSP end tag
			if (type == "JSP_CLOSE") { //$NON-NLS-1$
				// A JSP_CLOSE region only counts at its start offset, meaning the cursor sits
				// right before the closing delimiter.
				if (offset == flatNode.getStartOffset()) {
					return getJSPAdapter(getPageLanguage(node));
				}
			}
		}

		if (notifier instanceof Node) {
			Node jspNode = (Node) notifier;
			// jsp:useBean
			if (jspNode.getNodeType() == Node.ELEMENT_NODE
					&& jspNode.getNodeName().equals("jsp:useBean")) { //$NON-NLS-1$
				return getJSPUseBeanAdapter();
			}

			// jsp:getProperty or jsp:setProperty
			if (jspNode.getNodeType() == Node.ELEMENT_NODE
					&& (jspNode.getNodeName().equals("jsp:getProperty") || jspNode //$NON-NLS-1$
							.getNodeName().equals("jsp:setProperty"))) { //$NON-NLS-1$
				return getJSPPropertyAdapter();
			}

			// any other node
			return getGenericJSPAdapter();
		}

		return null;
	}

	/**
	 * Returns the language, or null if none detected
	 * @param node the node to detect language for
	 * @return the language, or null if none detected
	 */
	protected String getPageLanguage(Node node) {
		// Stays null when the owner document is missing, is not an XMLNode, has no adapter for the
		// key, or has one that is not a PageDirectiveAdapter.
		String language = null;
		Document doc = node.getOwnerDocument();
		if (doc != null && (doc instanceof XMLNode)) {
			Adapter padapter = ((Notifier) doc)
					.getAdapterFor(pageDirectiveAdapterClass != null
							? pageDirectiveAdapterClass
							: (pageDirectiveAdapterClass = classForName("com.ibm.sed.content.impl.PageDirectiveAdapter"))); //$NON-NLS-1$
			if (padapter != null) {
				language = (padapter instanceof PageDirectiveAdapter)
						? ((PageDirectiveAdapter) padapter).getLanguage()
						: null;
			}
		}
		return language;
	}

	public void release() {
		// The base class is released first, then only the adapters that were actually created.
		super.release();
		if (genericJSPAdapter != null)
			genericJSPAdapter.release();
		if (jspPropertyAdapter != null)
			jspPropertyAdapter.release();
		if (jspUseBeanAdapter != null)
			jspUseBeanAdapter.release();
		if (jspJavaAdapter != null)
			jspJavaAdapter.release();
		if (javascriptAdapter != null)
			javascriptAdapter.release();
	}

	/**
	 * Returns the content assist adapter for the given notifier.
	 * 
	 * @param notifier
	 *            the notifier to adapt
	 * @return Adapter the adapter for the notifier
	 */
	public Adapter adapt(Notifier notifier) {
		// With no region and offset -1, only the parent-name and element-name checks can select an
		// adapter.
		return adapt(notifier, null, -1);
	}

	/**
	 * @see com.ibm.sed.model.AbstractAdapterFactory#createAdapter(com.ibm.sed.model.Notifier)
	 */
	protected Adapter createAdapter(Notifier notifier) {
		return adapt(notifier);
	}

	protected void initJSPAdapters() {
		if (jspAdapters == null) {
			jspAdapters = new Hashtable();
			// The getters create missing adapters, so the dictionary and the fields point to the
			// same instances.
			jspAdapters.put(JAVA, getJSPJavaAdapter());
			for (int i = 0; i < JAVASCRIPT_LANGUAGE_KEYS.length; i++) {
				jspAdapters.put(JAVASCRIPT_LANGUAGE_KEYS[i],
						getJavaScriptAdapter());
			}
		}
	}

	protected Adapter getJSPUseBeanAdapter() {
		if (jspUseBeanAdapter == null)
			jspUseBeanAdapter = new JSPUseBeanContentAssistAdapter();
		return jspUseBeanAdapter;
	}

	protected Adapter getJSPPropertyAdapter() {
		if (jspPropertyAdapter == null)
			jspPropertyAdapter = new JSPPropertyContentAssistAdapter();
		return jspPropertyAdapter;
	}

	protected Adapter getGenericJSPAdapter() {
		if (genericJSPAdapter == null)
			genericJSPAdapter = new JSVContentAssistAdapter();
		return genericJSPAdapter;
	}

	protected Adapter getJSPAdapter(String language) {
		if (jspAdapters == null) {
			initJSPAdapters();
		}

		// Example: null, "" or "JAVA" give the Java adapter; "JScript" becomes "jscript" and gives
		// the JavaScript adapter; a name not in the dictionary gives null from get.
		if (language == null || language.length() == 0
				|| language.toLowerCase().equals(JAVA)) {
			return getJSPJavaAdapter();
		}
		return (Adapter) jspAdapters.get(language.toLowerCase());
	}

	protected Adapter getJSPJavaAdapter() {
		if (jspJavaAdapter == null) {
			jspJavaAdapter = new JSPJavaContentAssistAdapter();
		}
		return jspJavaAdapter;
	}


	protected Adapter getJavaScriptAdapter() {
		if (javascriptAdapter == null) {
			javascriptAdapter = new JavaScriptCompletionAssistAdapter();
		}
		return javascriptAdapter;
	}

	public AdapterFactory copy() {
		// The copy keeps the adapter key and sharing flag but starts with no adapters, building
		// its own on demand.
		return new JSVContentAssistAdapterFactory(super.adapterKey,
				super.shouldRegisterAdapter);
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Turns the checked exception into an Error, so the field initialisers that call this
			// need no try block.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
