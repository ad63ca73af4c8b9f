package com.ibm.voicetools.editor.lxml;

import com.ibm.sse.editor.preferences.PreferenceKeyGenerator;
import com.ibm.voicetools.editor.lxml.ui.internal.Logger;
import org.eclipse.wst.sse.ui.internal.preferences.ui.ColorHelper;
import org.eclipse.wst.sse.ui.internal.SSEUIPlugin;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditorPreferenceConstants;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Sets the LXML editor's defaults in the preference store of the "com.ibm.sse.editor" plug-in, not
 * in this plug-in's own store, so the base editor sees them.
 */
public class LXMLPreferenceInitializer extends AbstractPreferenceInitializer 
{
  public void initializeDefaultPreferences()
  {
	Logger.log(1,"Initializing LXML preferences");
    // The cast assumes the base editor plug-in is loaded and is an AbstractUIPlugin; if it is not,
    // initialization fails here.
    IPreferenceStore store = 
      SSEUIPlugin.getDefault().getPreferenceStore();

    // Order matters: a later setDefault on the same key replaces an earlier default, so the XML
    // defaults override the generic editor defaults, and the LXML hook overrides both.
    AbstractDecoratedTextEditorPreferenceConstants.initializeDefaultValues(store);
    initializeDefaultXMLPreferences(store);
  	
  	// Runs last so that a subclass overriding this hook has the final say on any key set above.
  	initializeDefaultLXMLPreferences(store);
  }

	protected void initializeDefaultXMLPreferences(IPreferenceStore store)
	{
		
		// Every key below is made per content type with this id. Code that reads the keys with a
		// different id will not find these defaults.
		String contentTypeIdentifier = "com.ibm.sse.model.xml.xmlsource"; // ContentTypeIdForXML
		String[] strings;
		String string;
		StringBuffer buffer;

		// Content Assist Preference Defaults
		store.setDefault(PreferenceKeyGenerator.generateKey("contentAssistSupported", contentTypeIdentifier), true); //$NON-NLS-1$
		store.setDefault(PreferenceKeyGenerator.generateKey("autoPropose", contentTypeIdentifier), true); //$NON-NLS-1$
		store.setDefault(PreferenceKeyGenerator.generateKey("autoProposeCode", contentTypeIdentifier), "<"); //$NON-NLS-1$

		// Validation defaults, both as a plain key and per content type
		store.setDefault("editorValidationMethod", "validation_content_model");
		store.setDefault(PreferenceKeyGenerator.generateKey("editorValidationMethod", contentTypeIdentifier), "validation_content_model");

		store.setDefault(PreferenceKeyGenerator.generateKey("useInferredGrammar", contentTypeIdentifier), true);

		/*
		 * Syntax coloring
		 */

		strings = new String[3];
		// Each coloring default is one string: foreground, background and bold, joined by " | ".
		// For example, the purple (127, 0, 127) default gives "<color> | null | false". Keep the
		// field order and separator, because the stored value is read back in this layout.
		strings[0] = ColorHelper.getColorString(127, 0, 127); // default foreground color
		strings[1] = "null"; // default background color
		strings[2] = "false"; //$NON-NLS-1$ //bold?
		buffer = new StringBuffer();
		buffer.append(strings[0]).append(" | ").append(strings[1]).append(" | ").append(strings[2]); //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
		string = buffer.toString();
		// Key names must match exactly the names looked up by the coloring code, so they are kept
		// as written.
		store.setDefault(PreferenceKeyGenerator.generateKey("tagAttributeName", contentTypeIdentifier), string); //$NON-NLS-1$

		strings = new String[3];
		strings[0] = ColorHelper.getColorString(42, 0, 255); // default foreground color
		strings[1] = "null"; // default background color
		strings[2] = "false"; //$NON-NLS-1$ //bold?
		buffer = new StringBuffer();
		buffer.append(strings[0]).append(" | ").append(strings[1]).append(" | ").append(strings[2]); //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
		string = buffer.toString();
		store.setDefault(PreferenceKeyGenerator.generateKey("tagAttributeValue", contentTypeIdentifier), string); //$NON-NLS-1$

		strings = new String[3];
		// The literal text "null" stands for "no color". It keeps three fields in the string,
		// which a Java null would not.
		strings[0] = "null"; // default foreground color
		strings[1] = "null"; // default background color
		strings[2] = "false"; //$NON-NLS-1$ //bold?
		buffer = new StringBuffer();
		buffer.append(strings[0]).append(" | ").append(strings[1]).append(" | ").append(strings[2]); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		string = buffer.toString();
		store.setDefault(PreferenceKeyGenerator.generateKey("tagAttributeEquals", contentTypeIdentifier), string); //$NON-NLS-1$

		strings = new String[3];
		strings[0] = ColorHelper.getColorString(63, 95, 191); // default foreground color
		strings[1] = "null"; // default background color
		strings[2] = "false"; //$NON-NLS-1$ //bold?
		buffer = new StringBuffer();
		buffer.append(strings[0]).append(" | ").append(strings[1]).append(" | ").append(strings[2]); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		string = buffer.toString();
		// Comment border and comment text share one value, so changing this color changes both.
		store.setDefault(PreferenceKeyGenerator.generateKey("commentBorder", contentTypeIdentifier), string);
		store.setDefault(PreferenceKeyGenerator.generateKey("commentText", contentTypeIdentifier), string);

		strings = new String[3];
		strings[0] = ColorHelper.getColorString(0, 128, 128); // default foreground color
		strings[1] = "null"; // default background color
		strings[2] = "false"; //$NON-NLS-1$ //bold?
		buffer = new StringBuffer();
		buffer.append(strings[0]).append(" | ").append(strings[1]).append(" | ").append(strings[2]); //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
		string = buffer.toString();
		store.setDefault(PreferenceKeyGenerator.generateKey("declBoder", contentTypeIdentifier), string);

		strings = new String[3];
		strings[0] = ColorHelper.getColorString(0, 0, 128); // default foreground color
		strings[1] = "null"; // default background color
		strings[2] = "false"; //$NON-NLS-1$ //bold?
		buffer = new StringBuffer();
		buffer.append(strings[0]).append(" | ").append(strings[1]).append(" | ").append(strings[2]); //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
		string = buffer.toString();
		// The doctype name and the external public reference share this value.
		store.setDefault(PreferenceKeyGenerator.generateKey("doctypeName", contentTypeIdentifier), string);
		store.setDefault(PreferenceKeyGenerator.generateKey("doctypeExternalPubref", contentTypeIdentifier), string);

		strings = new String[3];
		strings[0] = ColorHelper.getColorString(128, 128, 128); // default foreground color
		strings[1] = "null"; // default background color
		strings[2] = "false"; //$NON-NLS-1$ //bold?
		buffer = new StringBuffer();
		buffer.append(strings[0]).append(" | ").append(strings[1]).append(" | ").append(strings[2]); //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
		string = buffer.toString();
		store.setDefault(PreferenceKeyGenerator.generateKey("doctypeExternalId", contentTypeIdentifier), string);

		strings = new String[3];
		strings[0] = ColorHelper.getColorString(63, 127, 95); // default foreground color
		strings[1] = "null"; // default background color
		strings[2] = "false"; //$NON-NLS-1$ //bold?
		buffer = new StringBuffer();
		buffer.append(strings[0]).append(" | ").append(strings[1]).append(" | ").append(strings[2]); //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
		string = buffer.toString();
		store.setDefault(PreferenceKeyGenerator.generateKey("doctypeExtrenalSysref", contentTypeIdentifier), string);

		strings = new String[3];
		strings[0] = "null"; // default foreground color
		strings[1] = "null"; // default background color
		strings[2] = "false"; //$NON-NLS-1$ //bold?
		buffer = new StringBuffer();
		buffer.append(strings[0]).append(" | ").append(strings[1]).append(" | ").append(strings[2]); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		string = buffer.toString();
		store.setDefault(PreferenceKeyGenerator.generateKey("xmlContent", contentTypeIdentifier), string);

		// Tag, processing-instruction, CDATA and declaration borders all use the same teal (0,
		// 128, 128). Change them together to keep the borders consistent.
		strings = new String[3];
		strings[0] = ColorHelper.getColorString(0, 128, 128); // default foreground color
		strings[1] = "null"; // default background color
		strings[2] = "false"; //$NON-NLS-1$ //bold?
		buffer = new StringBuffer();
		buffer.append(strings[0]).append(" | ").append(strings[1]).append(" | ").append(strings[2]); //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
		string = buffer.toString();
		store.setDefault(PreferenceKeyGenerator.generateKey("tagBorder", contentTypeIdentifier), string);


		strings = new String[3];
		strings[0] = ColorHelper.getColorString(63, 127, 127); // default foreground color
		strings[1] = "null"; // default background color
		strings[2] = "false"; //$NON-NLS-1$ //bold?
		buffer = new StringBuffer();
		buffer.append(strings[0]).append(" | ").append(strings[1]).append(" | ").append(strings[2]); //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
		string = buffer.toString();
		store.setDefault(PreferenceKeyGenerator.generateKey("tagName", contentTypeIdentifier), string);


		strings = new String[3];
		strings[0] = ColorHelper.getColorString(0, 128, 128); // default foreground color
		strings[1] = "null"; // default background color
		strings[2] = "false"; //$NON-NLS-1$ //bold?
		buffer = new StringBuffer();
		buffer.append(strings[0]).append(" | ").append(strings[1]).append(" | ").append(strings[2]); //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
		string = buffer.toString();
		store.setDefault(PreferenceKeyGenerator.generateKey("piBorder", contentTypeIdentifier), string);


		strings = new String[3];
		strings[0] = "null"; // default foreground color
		strings[1] = "null"; // default background color
		strings[2] = "false"; //$NON-NLS-1$ //bold?
		buffer = new StringBuffer();
		buffer.append(strings[0]).append(" | ").append(strings[1]).append(" | ").append(strings[2]); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		string = buffer.toString();
		store.setDefault(PreferenceKeyGenerator.generateKey("piContent", contentTypeIdentifier), string);


		strings = new String[3];
		strings[0] = ColorHelper.getColorString(0, 128, 128); // default foreground color
		strings[1] = "null"; // default background color
		strings[2] = "false"; //$NON-NLS-1$ //bold?
		buffer = new StringBuffer();
		buffer.append(strings[0]).append(" | ").append(strings[1]).append(" | ").append(strings[2]); //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
		string = buffer.toString();
		store.setDefault(PreferenceKeyGenerator.generateKey("cdataBorder", contentTypeIdentifier), string);


		strings = new String[3];
		// Unlike the "null" entries, CDATA text gets an explicit black foreground.
		strings[0] = ColorHelper.getColorString(0, 0, 0); // default foreground color
		strings[1] = "null"; // default background color
		strings[2] = "false"; //$NON-NLS-1$ //bold?
		buffer = new StringBuffer();
		buffer.append(strings[0]).append(" | ").append(strings[1]).append(" | ").append(strings[2]); //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
		string = buffer.toString();
		store.setDefault(PreferenceKeyGenerator.generateKey("cdataText", contentTypeIdentifier), string);
	}
	
	/**
	 * Empty hook, called after the XML defaults, so any setDefault a subclass makes here replaces
	 * those values.
	 */
	protected void initializeDefaultLXMLPreferences(IPreferenceStore store) {
	}

}
