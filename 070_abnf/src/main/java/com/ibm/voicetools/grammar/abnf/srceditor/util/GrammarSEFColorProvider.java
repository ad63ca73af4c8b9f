package com.ibm.voicetools.grammar.abnf.srceditor.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Grammar Source Editor Framework Color Provider: the default colors of the grammar syntax and the
 * SWT colors made for them, kept until dispose.
 */
public class GrammarSEFColorProvider {

	public static final RGB KEYWORD = new RGB(128, 0, 0);
	public static final RGB COMMENT = new RGB(128, 128, 128);
	public static final RGB NONTERMINAL = new RGB(0, 0, 255);
	public static final RGB TAG = new RGB(0, 128, 0);
	public static final RGB PUBRULE = new RGB(0, 200, 0);
	public static final RGB DEFAULT = new RGB(0, 0, 0);

	protected Map fColorTable = new HashMap(10);

	/**
	 * Returns the color of the given RGB, made on first use.
	 */
	public Color getColor(RGB rgb) {
		Color color = (Color) fColorTable.get(rgb);
		if (color == null) {
			color = new Color(Display.getCurrent(), rgb);
			fColorTable.put(rgb, color);
		}
		return color;
	}

	public void dispose() {
		Iterator e = fColorTable.values().iterator();
		while (e.hasNext())
			((Color) e.next()).dispose();
		fColorTable.clear();
	}
}
