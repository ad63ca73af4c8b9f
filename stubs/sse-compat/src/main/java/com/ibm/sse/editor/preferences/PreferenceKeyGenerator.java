/*
 * Stand-in for the host structured-editor API's PreferenceKeyGenerator (com.ibm.sse.editor.preferences), which WTP
 * has no class for: builds the preference key of a setting for one content type.
 */
package com.ibm.sse.editor.preferences;

public class PreferenceKeyGenerator {

	/** The key of the setting for the content type: "contentTypeId.key". */
	public static String generateKey(String key, String contentTypeId) {
		return contentTypeId + "." + key; //$NON-NLS-1$
	}
}
