/*
 * Registers default preference values for the jsv content type whenever the runtime asks for
 * defaults. Each key comes from PreferenceKeyGenerator, which combines a setting name with
 * CONTENTTYPE_ID, so every key set here is tied to that content type. The values are booleans,
 * short strings, or style strings made of a ColorHelper.getColorString result (or the text null)
 * followed by a fixed suffix.
 */
package com.ibm.voicetools.editor.jsv;

import com.ibm.sse.editor.EditorPlugin;
import com.ibm.sse.editor.preferences.PreferenceKeyGenerator;
import com.ibm.sse.editor.preferences.ui.ColorHelper;
import com.ibm.voicetools.editor.Logger;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class JSVPreferenceInitializer extends AbstractPreferenceInitializer {
	
	private static final String SSE_EDITOR_ID = "com.ibm.sse.editor"; //$NON-NLS-1$
	/**
	 * Passed to every generated key below; changing it moves all of these defaults to different
	 * keys.
	 */
	private static final String CONTENTTYPE_ID = "com.ibm.voicetools.model.jsv.jsvsource"; //$NON-NLS-1$

	public JSVPreferenceInitializer() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		// Defaults go into the SSE editor plugin's shared store, not a store of this plugin.
		// setDefault changes only the fallback value, so values a user has set explicitly stay in
		// effect.
		IPreferenceStore store = EditorPlugin.getInstance().getPreferenceStore();

		String key = PreferenceKeyGenerator.generateKey(
			"contentAssistSupported", //$NON-NLS-1$
			CONTENTTYPE_ID);
		store.setDefault(key, true);

		key = PreferenceKeyGenerator.generateKey(
			"autoPropose", //$NON-NLS-1$
			CONTENTTYPE_ID);
		store.setDefault(key, true);

		key = PreferenceKeyGenerator.generateKey(
			"autoProposeCode", //$NON-NLS-1$
			CONTENTTYPE_ID);
		// The auto-propose trigger defaults to the single character "<".
		store.setDefault(key, "<");

		key= PreferenceKeyGenerator.generateKey("editorValidationMethod", CONTENTTYPE_ID ); //$NON-NLS-1$
		// The key and value are logged at level 1 before the default is stored.
		Logger.log(1, "Setting " + key + " to " + "validation_content_model"); //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
		store.setDefault(key, "validation_content_model"); //$NON-NLS-1$

		key = PreferenceKeyGenerator.generateKey("useInferredGrammar", //$NON-NLS-1$
				CONTENTTYPE_ID);
			store.setDefault(key, true);

		// Suffix appended to every style default below, after either a color string or the text
		// null. For example, tagAttributeEquals ends up as "null | null | false".
		String tagSyntax = " | null | false"; //$NON-NLS-1$
		
		key = PreferenceKeyGenerator.generateKey(	"tagAttributeName", CONTENTTYPE_ID); //$NON-NLS-1$
		String defStr = ColorHelper.getColorString(127, 0, 127);
		defStr = defStr + tagSyntax;
		store.setDefault(key, defStr);
	
		key = PreferenceKeyGenerator.generateKey(	"tagAttributeValue", CONTENTTYPE_ID); //$NON-NLS-1$
		defStr = ColorHelper.getColorString(42, 0, 255);
		defStr = defStr + tagSyntax;
		store.setDefault(key, defStr);
	
		key = PreferenceKeyGenerator.generateKey("tagAttributeEquals", CONTENTTYPE_ID); //$NON-NLS-1$
		defStr = "null" + tagSyntax; //$NON-NLS-1$
		store.setDefault(key, defStr);

		key = PreferenceKeyGenerator.generateKey("commentBorder", CONTENTTYPE_ID); //$NON-NLS-1$
		defStr = ColorHelper.getColorString(63, 95, 191);
		defStr = defStr + tagSyntax;
		store.setDefault(key, defStr);
	
		// defStr still holds the commentBorder value, so commentText gets exactly the same
		// default.
		key = PreferenceKeyGenerator.generateKey("commentText", CONTENTTYPE_ID); //$NON-NLS-1$
		store.setDefault(key, defStr);
		
		key = PreferenceKeyGenerator.generateKey("declBoder", CONTENTTYPE_ID); //$NON-NLS-1$
		defStr = ColorHelper.getColorString(0, 128, 128);
		defStr = defStr + tagSyntax;
		store.setDefault(key, defStr);

		// From here on the value is built before the key; doctypeName and doctypeExternalPubref
		// both receive this one string.
		defStr = ColorHelper.getColorString(0, 0, 128);
		defStr = defStr + tagSyntax;
		key = PreferenceKeyGenerator.generateKey("doctypeName", CONTENTTYPE_ID); //$NON-NLS-1$
		store.setDefault(key, defStr);
		
		key = PreferenceKeyGenerator.generateKey("doctypeExternalPubref", CONTENTTYPE_ID); //$NON-NLS-1$
		store.setDefault(key, defStr);
		
		defStr = ColorHelper.getColorString(128, 128, 128);
		defStr = defStr + tagSyntax;
		key = PreferenceKeyGenerator.generateKey("doctypeExternalId", CONTENTTYPE_ID); //$NON-NLS-1$
		store.setDefault(key, defStr);
		
		defStr = ColorHelper.getColorString(63, 127, 95);
		defStr = defStr + tagSyntax;
		key = PreferenceKeyGenerator.generateKey("doctypeExtrenalSysref", CONTENTTYPE_ID); //$NON-NLS-1$
		store.setDefault(key, defStr);
		
		// xmlContent, like tagAttributeEquals and piContent, gets no color string, only null plus
		// the suffix.
		defStr = "null"; //$NON-NLS-1$
		defStr = defStr + tagSyntax;
		key = PreferenceKeyGenerator.generateKey("xmlContent", CONTENTTYPE_ID); //$NON-NLS-1$
		store.setDefault(key, defStr);

		key = PreferenceKeyGenerator.generateKey("tagBorder", CONTENTTYPE_ID); //$NON-NLS-1$
		// declBoder, tagBorder, piBorder and cdataBorder are all built from the same ColorHelper
		// arguments, so they share one default.
		defStr = ColorHelper.getColorString(0, 128, 128);
		defStr = defStr + tagSyntax;
		store.setDefault(key, defStr);
		
		defStr = ColorHelper.getColorString(63, 127, 127);
		defStr = defStr + tagSyntax;
		key = PreferenceKeyGenerator.generateKey("tagName", CONTENTTYPE_ID); //$NON-NLS-1$
		store.setDefault(key, defStr);
			
		key = PreferenceKeyGenerator.generateKey("piBorder", CONTENTTYPE_ID); //$NON-NLS-1$
		defStr = ColorHelper.getColorString(0, 128, 128);
		defStr = defStr + tagSyntax;
		store.setDefault(key, defStr);
		
		defStr = "null"; //$NON-NLS-1$
		defStr = defStr + tagSyntax;
		key = PreferenceKeyGenerator.generateKey("piContent", CONTENTTYPE_ID); //$NON-NLS-1$
		store.setDefault(key, defStr);
		
		key = PreferenceKeyGenerator.generateKey("cdataBorder", CONTENTTYPE_ID); //$NON-NLS-1$
		defStr = ColorHelper.getColorString(0, 128, 128);
		defStr = defStr + tagSyntax;
		store.setDefault(key, defStr);
		
		// The last default written; any key added later must also be combined with CONTENTTYPE_ID
		// to apply to this content type.
		defStr = ColorHelper.getColorString(0, 0, 0);
		defStr = defStr + tagSyntax;
		key = PreferenceKeyGenerator.generateKey("cdataText", CONTENTTYPE_ID); //$NON-NLS-1$
		store.setDefault(key, defStr);
	}

}
