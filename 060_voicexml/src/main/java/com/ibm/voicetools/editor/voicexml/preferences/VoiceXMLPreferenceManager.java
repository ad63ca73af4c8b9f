/*
 * Supplies the VoiceXML editor's default preferences: a document whose root holds one empty
 * "spaceholder" element, stored as vxmlprefs.xml in the com.ibm.sed.model plugin's state location.
 * One instance is created lazily and shared through getInstance.
 */
package com.ibm.voicetools.editor.voicexml.preferences;

import com.ibm.sed.preferences.PreferenceManager;
import com.ibm.sed.util.Debug;

import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * <p>
 * Manages the VoiceXML editor's persisted preferences.
 * </p>
 */
public class VoiceXMLPreferenceManager extends PreferenceManager{

	private static VoiceXMLPreferenceManager instance = null;
	public static final int DEFAULT_TABWIDTH = 4;
	public static final int DEFAULT_SPACES = 4;

	public Document createDefaultPreferences() {
		Node root = null;
		Node child = null;
		// Creation is logged only when Debug.displayInfo is set.
		if(Debug.displayInfo)
			System.out.println(getClass().getName() + " creating default preferences");
		Document doc = super.createDefaultPreferences();

		if (doc == null)
			return doc;
		//	 remove any leftover content
		while (doc.getChildNodes().getLength() > 0)
			doc.removeChild(doc.getLastChild());

		// The root name comes from getRootElementName, which this class does not override.
		root = doc.createElement(getRootElementName());
		doc.appendChild(root);

		child = doc.createElement("spaceholder");
		root.appendChild(child);

		return doc;
	}
	public String getFilename() {
		// The path is computed once and cached in the inherited fileName field.
		if (fileName == null)
			fileName = new StringBuffer().append(Platform.getPlugin("com.ibm.sed.model").getStateLocation().toString()).append("/vxmlprefs.xml").toString();
		return fileName;
	}
	public static VoiceXMLPreferenceManager getInstance() {
		if (instance == null)
			instance = new VoiceXMLPreferenceManager();
		return instance;
	}
}
