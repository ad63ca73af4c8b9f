/*
 * Plug-in class that publishes its own object through a static accessor.
 */
package com.ibm.voicetools.editor.lxml;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The lexicon (LXML) editor plug-in: its preferences.
 */
public class LXMLEditorPlugin extends AbstractUIPlugin {

	public static final String ID = "com.ibm.voicetools.editor.lxml"; //$NON-NLS-1$

	private static LXMLEditorPlugin instance;

	public LXMLEditorPlugin() {
		// getInstance returns null until this constructor runs, and a later construction replaces
		// the object.
		instance = this;
	}

	public static LXMLEditorPlugin getInstance() {
		return instance;
	}
}
