/*
 * Supplies the default syntax-color preferences for the JSGF editor as an XML DOM document and
 * hands out one shared manager instance. createDefaultPreferences empties a fresh document, adds a
 * single root element and adds one color entry for each of the six style constants. newColor
 * builds a single color element. The static instance field is set both by the lazy getter and by
 * every constructor call, so the most recently constructed manager is the one later calls return.
 */
package com.ibm.voicetools.grammar.jsgf.preferences;

import com.ibm.voicetools.ide.utilities.preferences.AbstractColorManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JSGFColorManager extends AbstractColorManager
{
	public static final String copyright = "(c) Copyright IBM Corporation 2001."; //$NON-NLS-1$

	public static final String KEYWORDS = "keyWords";
	public static final String COMMENTS = "comments";
	public static final String NONTERM = "nonTerm";
	public static final String TAGS = "Tags";
	public static final String PUB = "Pub";
	public static final String DEFTEXT = "baseText";

	public Document createDefaultPreferences()
	{
		Document doc = null;
		doc = createDocument();
		if (doc == null) return doc;

		// remove any existing content
		while (doc.getChildNodes().getLength() > 0)
		  doc.removeChild(doc.getLastChild());
			  
		Element root = doc.createElement(this.getRootElementName());
		doc.appendChild(root);
	
		addColor(root, KEYWORDS, getColorString(128,0,0), null);
		addColor(root, COMMENTS, getColorString(128,128,128), null);
		addColor(root, NONTERM, getColorString(0,0,255), null);
		addColor(root, TAGS, getColorString(0,128,0), null);
		addColor(root, PUB, getColorString(0,200,0), null);
		addColor(root, DEFTEXT, getColorString(0,0,0), null);

		return doc;
	}

	public String getFilename()
	{
		return "filename";
	}

	private static JSGFColorManager colorManager = null;

	public static JSGFColorManager getJSGFColorManager()
	{
		if (colorManager == null)
			colorManager = new JSGFColorManager();
		return colorManager;
	}

	protected Element
	newColor(Document xmldoc, String stylename, String fgcolor, String bgcolor)
	{
		Element c = null;

		// Returns null for a missing document or for a null or empty style name. The foreground
		// and background attributes are written only when a value is given for them.
		if (xmldoc == null || stylename == null || stylename.length() < 1)
			return c;

		c = xmldoc.createElement("color");
		c.setAttribute("name", stylename);
		if (fgcolor != null)
			c.setAttribute("foreground", fgcolor);
		if (bgcolor != null)
			c.setAttribute("background", bgcolor);

		return c;
	}
	public JSGFColorManager()
	{
		colorManager = this;
	}
}
