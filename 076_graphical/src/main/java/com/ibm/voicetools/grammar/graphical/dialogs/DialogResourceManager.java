package com.ibm.voicetools.grammar.graphical.dialogs;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Manages fonts that are created for the dialogs. Created fonts are cached
 * and reused.
 */
public class DialogResourceManager
{

	// A font is fully identified not only by its name, but also size, style and other properties.
	// A HashMap is used to store created fonts, where each key is made from these properties.
	private static HashMap m_FontMap = new HashMap();

/**
 * Gets the named font at the specified size and style, creating if necessary.
 *
 * @param fontName Name of the font.
 * @param fontSize Size of the font.
 * @param fontStyle Style of the font.
 *
 * @return Font
 */
public static Font getFont(String fontName, int fontSize, int fontStyle)
{
	// This uses the same cache entry as the five-argument form with false, false.
	return DialogResourceManager.getFont(fontName, fontSize, fontStyle, false, false);
}

/**
 * Gets the named font at the specified size and style, creating if necessary.
 * Optionally specifies strike out and underline.  Only works on Windows
 * -- will return a font with no strikeout or underline on other platforms.
 *
 * @param fontName Name of the font.
 * @param fontSize Size of the font.
 * @param fontStyle Style of the font.
 * @param strikeOut Should strikeout be specified?
 * @param underline Should an underline be specified?
 *
 * @return Font
 */
public static Font getFont(String fontName, int fontSize, int fontStyle, boolean strikeOut, boolean underline)
{
	// First determine if this font has been created already
	// Concatenate the given values to form the index key
	String fontKey = fontName + "|" + fontSize + "|" + fontStyle + "|" + strikeOut + "|" + underline;
	// Example key: "Arial", 10, SWT.BOLD without decoration gives "Arial|10|1|false|false". Fonts
	// are shared from the cache, so callers must not dispose them.
	Font font = (Font)m_FontMap.get(fontKey);
	// Create font if it has not been created
	if (font == null)
	{
		FontData data = new FontData(fontName, fontSize, fontStyle);
		// Fonts carry underline and strikeout only in Windows' own font data; elsewhere SWT draws
		// them with the text, so the font is made without them.
		if ((underline || strikeOut) && "win32".equals(SWT.getPlatform()))
		{
			// If the reflection fails, the font is still made without the decoration and cached
			// under the key that asked for it. Later calls then get the undecorated font without
			// trying again.
			try
			{
				// Windows-oriented underline and strikeout, accessed through reflection
				// so that this compiles on non-Windows platforms
				Class logFontClass = Class.forName("org.eclipse.swt.internal.win32.LOGFONT");
				// LOGFONT exists only in the Windows SWT build; elsewhere Class.forName throws and
				// the catch below handles it.
				Object logFont = FontData.class.getField("data").get(data);
				if (logFont != null && logFontClass != null)
				{
					if (strikeOut)
						logFontClass.getField("lfStrikeOut").set(logFont, new Byte((byte) 1));
					if (underline)
						logFontClass.getField("lfUnderline").set(logFont, new Byte((byte) 1));
				}
			}
			catch (Throwable t)
			{
				// Print something about an error occurring, and proceed as usual
				System.err.println("Unable to set underline or strikeout (probably on a non-Windows platform). " + t);
			}
		}
		// Font constructor requires a Display
		font = new Font(Display.getCurrent(), data);
		// Save the new font in the map
		m_FontMap.put( fontKey, font);
	}
	return font;
}

}
