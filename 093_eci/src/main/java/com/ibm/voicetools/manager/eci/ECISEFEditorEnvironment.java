package com.ibm.voicetools.manager.eci;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * What the open exception dictionary editors share: the text tokens (and their colors) of the
 * word, part of speech and pronunciation columns, made when the first editor connects.
 */
public class ECISEFEditorEnvironment
{
	private static int clients = 0;

	static IToken wordToken;
	static IToken posToken;
	static IToken pronunciationToken;

	public static void connect(Object client)
	{
		if (clients++ == 0)
		{
			Display display = Display.getDefault();
			wordToken = new Token(new TextAttribute(new Color(display, 0, 0, 128)));
			posToken = new Token(new TextAttribute(new Color(display, 128, 0, 128)));
			pronunciationToken = new Token(new TextAttribute(new Color(display, 0, 112, 0)));
		}
	}
}
