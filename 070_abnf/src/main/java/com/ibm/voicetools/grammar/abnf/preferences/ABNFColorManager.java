package com.ibm.voicetools.grammar.abnf.preferences;

import com.ibm.voicetools.ide.utilities.preferences.AbstractColorManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The color settings of the ABNF editor; the editors listen to it for color preference changes.
 * The style names are the keys the editor reads from the plug-in's preference store.
 */
public class ABNFColorManager extends AbstractColorManager {

	private static ABNFColorManager colorManager = null;

	public static ABNFColorManager getABNFColorManager() {
		if (colorManager == null)
			colorManager = new ABNFColorManager();
		return colorManager;
	}

	public Document createDefaultPreferences() {
		Document doc = createDocument();
		if (doc == null)
			return doc;
		while (doc.getChildNodes().getLength() > 0)
			doc.removeChild(doc.getLastChild());
		Element root = doc.createElement(getRootElementName());
		doc.appendChild(root);
		addColor(root, "keyWords", getColorString(128, 0, 0), null);
		addColor(root, "comments", getColorString(128, 128, 128), null);
		addColor(root, "nonTerm", getColorString(0, 0, 255), null);
		addColor(root, "Tags", getColorString(0, 128, 0), null);
		addColor(root, "Pub", getColorString(0, 200, 0), null);
		addColor(root, "baseText", getColorString(0, 0, 0), null);
		return doc;
	}
}
