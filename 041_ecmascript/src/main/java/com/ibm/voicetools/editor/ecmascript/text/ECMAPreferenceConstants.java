package com.ibm.voicetools.editor.ecmascript.text;

/**
 * Preference constants for this plug-in.
 */
public class ECMAPreferenceConstants {
	/** Preference key suffix for bold text style preference keys. */
	public static final String EDITOR_BOLD_SUFFIX= "_bold"; //$NON-NLS-1$
	/** Preference key suffix for italic text style preference keys. */
	public static final String EDITOR_ITALIC_SUFFIX= "_italic"; //$NON-NLS-1$
	/** Preference key for spaces for tabs */
	public static final String EDITOR_SPACES_FOR_TABS= "_spaces_for_tabs"; //$NON-NLS-1$
}
