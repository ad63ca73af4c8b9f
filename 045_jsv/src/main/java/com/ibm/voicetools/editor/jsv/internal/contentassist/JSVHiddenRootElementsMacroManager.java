/*
 * Builds and serves a preference document of tag snippet macros that content assist offers at the
 * top level of VXML/JSP documents, and names the file that backs it. createDefaultPreferences
 * takes the superclass's default document, strips its top-level nodes, and installs a single
 * "macros" element filled with "tag" macros that newMacro builds. getRootElementName returns the
 * same element name, so the inherited preference logic finds that element. getXMLMacroManager
 * hands out one shared instance, created on its first call.
 */
package com.ibm.voicetools.editor.jsv.internal.contentassist;

import com.ibm.sed.preferences.PreferenceManager;

import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JSVHiddenRootElementsMacroManager extends PreferenceManager {
	private static JSVHiddenRootElementsMacroManager instance = null;

	/*
	 * @see com.ibm.sse.editor.preferences.PreferenceManager#createDefaultPreferences()
	 */
	public Document createDefaultPreferences() {
		Element macro = null;

		// The superclass document is reused so it keeps whatever setup the base class does; a null
		// result is passed straight back to the caller.
		Document doc = super.createDefaultPreferences();
		if (doc == null) {
			return doc;
		}

		// erase level 0 items
		while (doc.getChildNodes().getLength() > 0) {
			// Removing the last child each time shrinks the child list by one, so the loop ends
			// once the document is empty and the new root can be appended without a second root
			// element.
			doc.removeChild(doc.getLastChild());
		}

		// add hidden rootElements
		// macros particular for VXML and JSP (but never displayed in normal contexts)
		Element element = doc.createElement("macros");
		// Every entry uses the "tag" context and the same icon, so one context filter selects all
		// of them; only the name and snippet text differ.
		element.appendChild(newMacro(doc, "< > catch", "icons/tag-generic.gif", "<catch><|c></catch>", "tag"));
		element.appendChild(newMacro(doc, "< > error", "icons/tag-generic.gif", "<error><|c></error>", "tag"));
		element.appendChild(newMacro(doc, "< > form", "icons/tag-generic.gif", "<form><|c></form>", "tag"));
		element.appendChild(newMacro(doc, "< > help", "icons/tag-generic.gif", "<help><|c></help>", "tag"));
		element.appendChild(newMacro(doc, "< > link", "icons/tag-generic.gif", "<link><|c></link>", "tag"));
		element.appendChild(newMacro(doc, "< > menu", "icons/tag-generic.gif", "<menu><|c></menu>", "tag"));
		element.appendChild(newMacro(doc, "< > meta", "icons/tag-generic.gif", "<meta<|c> content=\"\"/>", "tag"));
		element.appendChild(newMacro(doc, "< > metadata", "icons/tag-generic.gif", "<metadata><|c></metadata>", "tag"));
		element.appendChild(newMacro(doc, "< > noinput", "icons/tag-generic.gif", "<noinput><|c></noinput>", "tag"));
		element.appendChild(newMacro(doc, "< > nomatch", "icons/tag-generic.gif", "<nomatch><|c></nomatch>", "tag"));
		element.appendChild(newMacro(doc, "< > property", "icons/tag-generic.gif", "<property<|c> name=\"\" value=\"\"/>", "tag"));
		element.appendChild(newMacro(doc, "< > script", "icons/tag-generic.gif", "<script><|c></script>", "tag"));
		element.appendChild(newMacro(doc, "< > var", "icons/tag-generic.gif", "<var<|c> name=\"\"/>", "tag"));
		// The root is attached only after all macros are in it, so the returned document holds
		// exactly one top-level element, "macros".
		doc.appendChild(element);


		return doc;
	}

	/*
	 * @see com.ibm.sse.editor.preferences.PreferenceManager#getFilename()
	 */
	public String getFilename() {
		if (fileName == null) {
			// The path is built once and cached in the inherited fileName field, under the state
			// location of the "com.ibm.sse.model" bundle.
			fileName = Platform.getStateLocation(Platform.getBundle("com.ibm.sse.model")).toString() + "/vxmljsphiddenelementsmacros.xml";
		}
		return fileName;
	}

	public String getRootElementName() {
		// Must match the element name created in createDefaultPreferences, or the default macros
		// would not be found as the root.
		return "macros";
	}

	public static JSVHiddenRootElementsMacroManager getXMLMacroManager() {
		if (instance == null) {
			instance = new JSVHiddenRootElementsMacroManager();
		}
		return instance;
	}

	/**
	 * Name, icon and context become attributes only when not null; the snippet is stored as a
	 * CDATA child, so its angle brackets stay literal instead of being escaped.
	 */
	protected Element newMacro(Document doc, String name, String icon, String content, String context) {
		Element macro = doc.createElement("macro");
		if (name != null) macro.setAttribute("name", name);
		if (icon != null) macro.setAttribute("icon", icon);
		if (context != null) macro.setAttribute("context", context);
		macro.appendChild(doc.createCDATASection(content));
		return macro;
}

	}
