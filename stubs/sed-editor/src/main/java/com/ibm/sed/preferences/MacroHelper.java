/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.preferences;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a macro element of a macro manager's document: name, icon and context attributes, an
 * "enabled" attribute (enabled unless "false"), and the macro text, where "<|c>" marks the cursor.
 */
public class MacroHelper {
	public static final String CURSOR = "<|c>";

	public boolean isContext(Node macro, String context) {
		String macroContext = ((Element) macro).getAttribute("context");
		return macroContext.length() == 0 || macroContext.equals(context);
	}

	public boolean isEnabled(Node macro) {
		return !"false".equals(((Element) macro).getAttribute("enabled"));
	}

	public String getName(Node macro) {
		return ((Element) macro).getAttribute("name");
	}

	public String getIconLocation(Node macro) {
		return ((Element) macro).getAttribute("icon");
	}

	private String getText(Node macro) {
		StringBuffer text = new StringBuffer();
		NodeList children = macro.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.CDATA_SECTION_NODE || children.item(i).getNodeType() == Node.TEXT_NODE)
				text.append(children.item(i).getNodeValue());
		}
		return text.toString();
	}

	public String getCompletionString(Node macro) {
		String text = getText(macro);
		int cursor = text.indexOf(CURSOR);
		return cursor < 0 ? text : text.substring(0, cursor) + text.substring(cursor + CURSOR.length());
	}

	public int getCursorPosition(Node macro) {
		int cursor = getText(macro).indexOf(CURSOR);
		return cursor < 0 ? getText(macro).length() : cursor;
	}
}
