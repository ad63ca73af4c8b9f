package com.ibm.voicetools.sed.preferences;

import com.ibm.sed.preferences.PreferenceManager;

import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The syntax colors of the voice editors: a "colors" document of "color" elements (name,
 * foreground, background as #rrggbb) kept in the state location of the "com.ibm.sed.model" plugin.
 * The names are the style keys of VoiceColorPage.
 */
public class VoiceColorManager extends PreferenceManager {

	private static VoiceColorManager instance = null;

	public String getRootElementName() {
		return "colors"; //$NON-NLS-1$
	}

	public String getFilename() {
		if (fileName == null)
			fileName = Platform.getStateLocation(Platform.getBundle("com.ibm.sed.model")).append(getColorFileName()).toString(); //$NON-NLS-1$
		return fileName;
	}

	protected String getColorFileName() {
		return "voicecolors.xml"; //$NON-NLS-1$
	}

	public Document createDefaultPreferences() {
		Document doc = super.createDefaultPreferences();
		if (doc == null)
			return doc;
		Element root = doc.createElement(getRootElementName());
		doc.appendChild(root);
		addColor(root, "tagBorder", "#008080"); //$NON-NLS-1$ //$NON-NLS-2$
		addColor(root, "tagName", "#3F7F7F"); //$NON-NLS-1$ //$NON-NLS-2$
		addColor(root, "tagAttributeName", "#7F007F"); //$NON-NLS-1$ //$NON-NLS-2$
		addColor(root, "tagAttributeValue", "#2A00FF"); //$NON-NLS-1$ //$NON-NLS-2$
		addColor(root, "commentBorder", "#3F5FBF"); //$NON-NLS-1$ //$NON-NLS-2$
		addColor(root, "commentText", "#3F5FBF"); //$NON-NLS-1$ //$NON-NLS-2$
		addColor(root, "declBoder", "#008080"); //$NON-NLS-1$ //$NON-NLS-2$
		addColor(root, "xmlContent", "#000000"); //$NON-NLS-1$ //$NON-NLS-2$
		addColor(root, "doctypeName", "#3F7F7F"); //$NON-NLS-1$ //$NON-NLS-2$
		addColor(root, "doctypeExternalId", "#808080"); //$NON-NLS-1$ //$NON-NLS-2$
		addColor(root, "doctypeExternalPubref", "#3F7F5F"); //$NON-NLS-1$ //$NON-NLS-2$
		addColor(root, "doctypeExtrenalSysref", "#3F7F5F"); //$NON-NLS-1$ //$NON-NLS-2$
		addColor(root, "cdataBorder", "#008080"); //$NON-NLS-1$ //$NON-NLS-2$
		addColor(root, "cdataText", "#000000"); //$NON-NLS-1$ //$NON-NLS-2$
		addColor(root, "piBorder", "#008080"); //$NON-NLS-1$ //$NON-NLS-2$
		addColor(root, "piContent", "#008080"); //$NON-NLS-1$ //$NON-NLS-2$
		return doc;
	}

	protected Element addColor(Element root, String name, String foreground) {
		Element color = root.getOwnerDocument().createElement("color"); //$NON-NLS-1$
		color.setAttribute("name", name); //$NON-NLS-1$
		color.setAttribute("foreground", foreground); //$NON-NLS-1$
		root.appendChild(color);
		return color;
	}

	public static VoiceColorManager getVoiceColorManager() {
		if (instance == null)
			instance = new VoiceColorManager();
		return instance;
	}
}
