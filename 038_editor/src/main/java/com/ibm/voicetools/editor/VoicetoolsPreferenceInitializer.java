package com.ibm.voicetools.editor;

import com.ibm.sse.editor.preferences.PreferenceKeyGenerator;
import org.eclipse.wst.sse.ui.internal.preferences.ui.ColorHelper;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditorPreferenceConstants;

/**
 * Voicetools preferences initializer.
 */
public abstract class VoicetoolsPreferenceInitializer extends AbstractPreferenceInitializer {

	public static final String ContentTypeID_SSEXML = "com.ibm.sse.model.xml.xmlsource"; //$NON-NLS-1$
	
	public VoicetoolsPreferenceInitializer()
	{
		super();
	}
	
	public void initializeDefaultPreferences() {
		IPreferenceStore prefStore = getPreferenceStore();
		
		// Initialize the preferences of the parent editors first
		AbstractDecoratedTextEditorPreferenceConstants.initializeDefaultValues(prefStore);
		initializeDefaultXMLPreferences(prefStore);
		
		// Initialize preferences specific to this editor
		initializeEditorUniquePreferences(prefStore);
	}

	/**
	 * Sets the defaults for the editor specific preferences.
	 * @param prefStore
	 */
	private void initializeEditorUniquePreferences(IPreferenceStore prefStore) {
	}
	
	/**
	 * Gets the preference store for this plugin.
	 * @return the preference store
	 */
	protected abstract IPreferenceStore getPreferenceStore();

	/**
	 * Sets the default values in the given preference store.
	 * 
	 * @param store
	 *            The preference store to initialize
	 */
	protected void initializeDefaultXMLPreferences(IPreferenceStore store) {
		// Keys are built from ContentTypeID_SSEXML, not from getContentTypeId(). These defaults
		// therefore land under the shared XML content type for every subclass.
		String XMLContentTypeID = ContentTypeID_SSEXML;
		
		store.setDefault(PreferenceKeyGenerator.generateKey("contentAssistSupported", XMLContentTypeID), true); //$NON-NLS-1$
		store.setDefault(PreferenceKeyGenerator.generateKey("autoPropose", XMLContentTypeID), true); //$NON-NLS-1$
		// Automatic proposals are triggered when "<" is typed.
		store.setDefault(PreferenceKeyGenerator.generateKey("autoProposeCode", XMLContentTypeID), "<"); //$NON-NLS-1$ //$NON-NLS-2$

		// Validation
		store.setDefault("editorValidationMethod", "validation_content_model"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault(PreferenceKeyGenerator.generateKey("editorValidationMethod", XMLContentTypeID), "validation_content_model"); //$NON-NLS-1$ //$NON-NLS-2$

		// Inferred grammar
		store.setDefault(PreferenceKeyGenerator.generateKey("useInferredGrammar", XMLContentTypeID), true); //$NON-NLS-1$

		// Syntax Highlighting
		
		String colorSuffix = " | null | false"; //$NON-NLS-1$
		
		String tagAttributeNameDefault = ColorHelper.getColorString(127, 0, 127) + colorSuffix;
		store.setDefault(PreferenceKeyGenerator.generateKey("tagAttributeName", XMLContentTypeID), tagAttributeNameDefault); //$NON-NLS-1$
		
		String tagAttributeValueDefault = ColorHelper.getColorString(42, 0, 255) + colorSuffix;
		store.setDefault(PreferenceKeyGenerator.generateKey("tagAttributeValue", XMLContentTypeID), tagAttributeValueDefault); //$NON-NLS-1$
	
		// The literal "null" stands in place of a colour string for attribute equals signs, XML
		// content and PI content.
		String tagAttributeEqualsDefault = "null" + colorSuffix; //$NON-NLS-1$
		store.setDefault(PreferenceKeyGenerator.generateKey("tagAttributeEquals", XMLContentTypeID), tagAttributeEqualsDefault); //$NON-NLS-1$
		
		// One value is shared by commentBorder and commentText.
		String commentDefault = ColorHelper.getColorString(63, 95, 191) + colorSuffix;
		store.setDefault(PreferenceKeyGenerator.generateKey("commentBorder", XMLContentTypeID), commentDefault); //$NON-NLS-1$
		store.setDefault(PreferenceKeyGenerator.generateKey("commentText", XMLContentTypeID), commentDefault); //$NON-NLS-1$

		// Declaration, tag, PI and CDATA borders all use RGB 0,128,128, but each builds its own
		// string.
		String declBorderDefault = ColorHelper.getColorString(0, 128, 128) + colorSuffix;
		store.setDefault(PreferenceKeyGenerator.generateKey("declBoder", XMLContentTypeID), declBorderDefault); //$NON-NLS-1$

		String doctypeNameDefault = ColorHelper.getColorString(0, 0, 128) + colorSuffix;
		// The doctype name value is reused for doctypeExternalPubref.
		store.setDefault(PreferenceKeyGenerator.generateKey("doctypeName", XMLContentTypeID), doctypeNameDefault); //$NON-NLS-1$
		store.setDefault(PreferenceKeyGenerator.generateKey("doctypeExternalPubref", XMLContentTypeID), doctypeNameDefault); //$NON-NLS-1$

		String doctypeExternalIdDefault = ColorHelper.getColorString(128, 128, 128) + colorSuffix;
		store.setDefault(PreferenceKeyGenerator.generateKey("doctypeExternalId", XMLContentTypeID), doctypeExternalIdDefault); //$NON-NLS-1$

		String doctypeExternalSysrefDefault = ColorHelper.getColorString(63, 127, 95) + colorSuffix;
		store.setDefault(PreferenceKeyGenerator.generateKey("doctypeExtrenalSysref", XMLContentTypeID), doctypeExternalSysrefDefault); //$NON-NLS-1$

		String xmlContentDefault = "null" + colorSuffix; //$NON-NLS-1$
		store.setDefault(PreferenceKeyGenerator.generateKey("xmlContent", XMLContentTypeID), xmlContentDefault); //$NON-NLS-1$

		String tagBorderDefault = ColorHelper.getColorString(0, 128, 128) + colorSuffix;
		store.setDefault(PreferenceKeyGenerator.generateKey("tagBorder", XMLContentTypeID), tagBorderDefault); //$NON-NLS-1$
		
		String tagNameDefault = ColorHelper.getColorString(63, 127, 127) + colorSuffix;
		store.setDefault(PreferenceKeyGenerator.generateKey("tagName", XMLContentTypeID), tagNameDefault); //$NON-NLS-1$

		String piBorderDefault = ColorHelper.getColorString(0, 128, 128) + colorSuffix;
		store.setDefault(PreferenceKeyGenerator.generateKey("piBorder", XMLContentTypeID), piBorderDefault); //$NON-NLS-1$
		
		String piContentDefault = "null" + colorSuffix; //$NON-NLS-1$
		store.setDefault(PreferenceKeyGenerator.generateKey("piContent", XMLContentTypeID), piContentDefault); //$NON-NLS-1$

		String cdataBorderDefault = ColorHelper.getColorString(0, 128, 128) + colorSuffix;
		store.setDefault(PreferenceKeyGenerator.generateKey("cdataBorder", XMLContentTypeID), cdataBorderDefault); //$NON-NLS-1$

		String cdataTextDefault = ColorHelper.getColorString(0, 0, 0) + colorSuffix;
		store.setDefault(PreferenceKeyGenerator.generateKey("cdataText", XMLContentTypeID), cdataTextDefault); //$NON-NLS-1$
		
	}
	
	/**
	 * Must be extended by the editor specific preference initializer to return
	 * the content type id the preferences are stored under.
	 * 
	 * @return String 
	 */
	protected abstract String getContentTypeId();
}
