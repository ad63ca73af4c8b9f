package com.ibm.voicetools.manager.pool;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * What the open pool editors share: the text tokens (and their colors) of the word and
 * pronunciation columns, made when the first editor connects.
 */
public class PBSSEFEditorEnvironment
{
	private static int clients = 0;

	static IToken wordToken;
	static IToken pronunciationToken;

	public static void connect(Object client)
	{
		if (clients++ == 0)
		{
			Display display = Display.getDefault();
			wordToken = new Token(new TextAttribute(new Color(display, 0, 0, 128)));
			pronunciationToken = new Token(new TextAttribute(new Color(display, 0, 112, 0)));
		}
	}
}
