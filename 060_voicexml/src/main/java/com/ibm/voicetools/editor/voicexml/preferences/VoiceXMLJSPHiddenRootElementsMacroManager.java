/*
 * Defines the default macro document, a "macros" root holding one tag-insertion macro per VoiceXML
 * element, and the file name it is stored under in the com.ibm.sed.model plugin's state location.
 * Each macro is a "macro" element with name, icon and context attributes, and its inserted markup
 * is held in a CDATA section. One instance is created lazily and shared through
 * getXMLMacroManager.
 */
package com.ibm.voicetools.editor.voicexml.preferences;

import com.ibm.sed.preferences.PreferenceManager;

import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class VoiceXMLJSPHiddenRootElementsMacroManager extends PreferenceManager{

	private static VoiceXMLJSPHiddenRootElementsMacroManager instance = null;

	public Document createDefaultPreferences() {
		Node root = null;
		Document doc = super.createDefaultPreferences();

		// If the superclass gives no document, null is returned and no macros are built.
		if (doc == null)
			return doc;
		//	 remove any leftover content
		while (doc.getChildNodes().getLength() > 0)
			doc.removeChild(doc.getLastChild());

		// The literal "macros" matches what getRootElementName returns.
		root = doc.createElement("macros");
		
		root.appendChild(newMacro(doc, "< > catch", "icons/tag-generic.gif", "<catch><|c></catch>", "tag"));

		root.appendChild(newMacro(doc, "< > error", "icons/tag-generic.gif", "<error><|c></error>", "tag"));
		
		root.appendChild(newMacro(doc, "< > form", "icons/tag-generic.gif", "<form><|c></form>", "tag"));
		
		root.appendChild(newMacro(doc, "< > help", "icons/tag-generic.gif", "<help><|c></help>", "tag"));
		
		root.appendChild(newMacro(doc, "< > link", "icons/tag-generic.gif", "<link><|c></link>", "tag"));
		
		root.appendChild(newMacro(doc, "< > menu", "icons/tag-generic.gif", "<menu><|c></menu>", "tag"));
		
		// Empty-element templates such as meta, property and var put the <|c> marker right after
		// the tag name, before their attribute placeholders.
		root.appendChild(newMacro(doc, "< > meta", "icons/tag-generic.gif", "<meta<|c> content=\"\"/>", "tag"));

		root.appendChild(newMacro(doc, "< > metadata", "icons/tag-generic.gif", "<metadata><|c></metadata>", "tag"));

		root.appendChild(newMacro(doc, "< > noinput", "icons/tag-generic.gif", "<noinput><|c></noinput>", "tag"));

		root.appendChild(newMacro(doc, "< > nomatch", "icons/tag-generic.gif", "<nomatch><|c></nomatch>", "tag"));

		root.appendChild(newMacro(doc, "< > property", "icons/tag-generic.gif", "<property<|c> name=\"\" value=\"\"/>", "tag"));

		root.appendChild(newMacro(doc, "< > script", "icons/tag-generic.gif", "<script><|c></script>", "tag"));

		root.appendChild(newMacro(doc, "< > var", "icons/tag-generic.gif", "<var<|c> name=\"\"/>", "tag"));
		
		// The root is attached only after all macros are appended, and it is the document's only
		// child because the earlier children were removed.
		doc.appendChild(root);
		
		return doc;
	}

	public String getFilename() {
		// The path is built on the first call and cached in the inherited fileName field, so later
		// calls return the same string.
		if (fileName == null)
			fileName = new StringBuffer().append(Platform.getPlugin("com.ibm.sed.model").getStateLocation().toString()).append("/vxmljsphiddenelementsmacros.xml").toString();
		return fileName;
	}

	public String getRootElementName() {
		return "macros";
	}

	public static VoiceXMLJSPHiddenRootElementsMacroManager getXMLMacroManager() {
		// Created on the first call and reused on every call after that.
		if (instance == null)
			instance = new VoiceXMLJSPHiddenRootElementsMacroManager();
		return instance;
	}

	/**
	 * A null label, icon or context leaves out that attribute. The macro text always becomes a
	 * CDATA child, so its angle brackets need no escaping.
	 */
	protected Element newMacro(Document doc, String label, String imagepath, String macro, String context) {
		Element ele = doc.createElement("macro");

		if (label != null)
			ele.setAttribute("name", label);
		if (imagepath != null)
			ele.setAttribute("icon", imagepath);
		if (context != null)
			ele.setAttribute("context", context);
		ele.appendChild(doc.createCDATASection(macro));
		return ele;
	}
}
