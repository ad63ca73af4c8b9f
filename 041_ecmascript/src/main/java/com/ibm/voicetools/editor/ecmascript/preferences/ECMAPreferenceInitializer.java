/*
 * Registers default values in the plugin's preference store for ECMAScript and ECMADoc
 * highlighting: one RGB colour per token key, then true for chosen style flags. The style keys are
 * the colour key plus "_bold" or "_italic", the same names the scanner builds when it reads
 * styles.
 */
package com.ibm.voicetools.editor.ecmascript.preferences;

import com.ibm.voicetools.editor.ecmascript.ECMAScriptEditorPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

/**
 * ECMAScript default initializer class for preferences
 */
public class ECMAPreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		// Only defaults are set here, so any value the user has already stored still wins over
		// these.
		IPreferenceStore store = ECMAScriptEditorPlugin.getDefault().getPreferenceStore();

		// ECMAScript preferences
		PreferenceConverter.setDefault(store, "ecma_default", new RGB(0, 0, 0));
		// PreferenceConverter stores each RGB as a string default under its key, and the scanner
		// reads it back as an RGB with getColor.
		PreferenceConverter.setDefault(store, "ecma_keyword", new RGB(127, 0, 85));
		PreferenceConverter.setDefault(store, "ecma_future_keyword", new RGB(180, 0, 75));
		PreferenceConverter.setDefault(store, "ecma_keyword_return", new RGB(255, 0, 0));
		PreferenceConverter.setDefault(store, "ecma_method_name", new RGB(0, 0, 0));
		PreferenceConverter.setDefault(store, "ecma_multi_line_comment", new RGB(63, 127, 95));
		PreferenceConverter.setDefault(store, "ecma_operator", new RGB(150, 35, 35));
		PreferenceConverter.setDefault(store, "ecma_single_line_comment", new RGB(63, 127, 95));
		PreferenceConverter.setDefault(store, "ecma_string", new RGB(42, 0, 255));
		
		// ECMADoc preferences
		PreferenceConverter.setDefault(store, "ecma_doc_default", new RGB(63, 95, 191));
		PreferenceConverter.setDefault(store, "ecma_doc_keyword", new RGB(127, 159, 191));
		PreferenceConverter.setDefault(store, "ecma_doc_link", new RGB(63, 63, 191));
		PreferenceConverter.setDefault(store, "ecma_doc_tag", new RGB(127, 127, 159));
		PreferenceConverter.setDefault(store, "ecma_comment_task_tag", new RGB(127, 159, 191));
		
		// Syntax highlighting defaults
		store.setDefault("ecma_keyword_bold", true);
		store.setDefault("ecma_future_keyword_bold", true);
		store.setDefault("ecma_keyword_return_bold", true);
		
		// The doc link is the only token given italic by default, and its bold key stays false.
		store.setDefault("ecma_doc_link_italic", true);
		store.setDefault("ecma_doc_tag_bold", true);
		store.setDefault("ecma_comment_task_tag_bold", true);
	}
}
