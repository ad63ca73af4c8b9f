package com.ibm.voicetools.editor.vxml;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The VoiceXML editor plug-in: its preferences and the local copy of a VoiceXML DTD.
 */
public class VoiceXMLEditorPlugin extends AbstractUIPlugin {

	public static final String ID = "com.ibm.voicetools.editor.vxml"; //$NON-NLS-1$

	private static VoiceXMLEditorPlugin instance;

	public VoiceXMLEditorPlugin() {
		instance = this;
	}

	public static VoiceXMLEditorPlugin getInstance() {
		return instance;
	}

	public static VoiceXMLEditorPlugin getDefault() {
		return instance;
	}

	/**
	 * The DTD that a catalog location inside a plug-in (platform: or bundle URL) stands for, as a
	 * file URL; any other location is returned as it is.
	 */
	public static String getLocalVoiceXMLDTD(String uri) {
		try {
			return FileLocator.toFileURL(new URL(uri)).toString();
		} catch (Exception e) {
			return uri;
		}
	}
}
