/*
 * Registers default preference values for the JSV content type in the SSE UI plugin's preference
 * store: content-assist settings, the validation method, the inferred-grammar flag, and then one
 * syntax-highlighting style for each region kind. PreferenceKeyGenerator builds each key from a
 * base name and the content-type id, so these defaults apply only to that content type. Only
 * setDefault is used, so any value a user has already stored still takes precedence over these
 * defaults.
 */
package com.ibm.voicetools.editor.jsv;

import org.eclipse.wst.sse.ui.internal.SSEUIPlugin;
import com.ibm.sse.editor.preferences.PreferenceKeyGenerator;
import org.eclipse.wst.sse.ui.internal.preferences.ui.ColorHelper;
import com.ibm.voicetools.editor.Logger;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Initializes default preferences for any JSV content
 * 
 */
public class JSVPreferenceInitializer extends AbstractPreferenceInitializer
{
  /**
   * Content-type id that is used as the style-set id, so every key generated below is specific to
   * JSV documents.
   */
  private final static String CONTENTTYPE_ID = "com.ibm.voicetools.model.jsv.jsvsource";
  private final static String SSE_EDITOR_ID = "com.ibm.sse.editor";

  /**
   * Initializes the default Color preferences.
   */
  public void initializeDefaultPreferences()
  {
    String stylesetID = CONTENTTYPE_ID;

    // The defaults go into the SSE UI plugin's shared store rather than a JSV-only store, under
    // keys made distinct by the content-type id.
    IPreferenceStore store = SSEUIPlugin.getInstance().getPreferenceStore();

    // SSE Editor preferences
    store.setDefault(PreferenceKeyGenerator.generateKey(
        "contentAssistSupported", stylesetID), true);

    // set default auto propose (true)
    store.setDefault(PreferenceKeyGenerator.generateKey(
        "autoPropose", stylesetID), true);
    store.setDefault(PreferenceKeyGenerator.generateKey(
        "autoProposeCode", stylesetID), "<");

    // The validation key is held in a local variable so that the same string is both logged and
    // stored.
    String key = PreferenceKeyGenerator.generateKey(
        "editorValidationMethod", stylesetID);
    String value = "validation_content_model";
    com.ibm.voicetools.editor.Logger.log(1, "Setting " + key + " to "
        + value);
    store.setDefault(key, value);

    // for JSV documents, use the inferred grammar
    store.setDefault(PreferenceKeyGenerator.generateKey(
        "useInferredGrammar", stylesetID), true);

    // SSE StyledText preferences

    // Syntax Highlighting
    String tagBorderStyle;
    // Every style value is a color part followed by this same suffix. The color part is either a
    // ColorHelper string built from red, green and blue components or the literal "null", which
    // tagAttributeEquals, xmlContent and piContent use.
    String stringStyle = " | null | false";
    // ... attr name
    tagBorderStyle = ColorHelper.getColorString(127, 0, 127) + stringStyle; //$NON-NLS-1$
    store.setDefault(PreferenceKeyGenerator.generateKey("tagAttributeName", stylesetID), //$NON-NLS-1$
        tagBorderStyle);
    // ... attr value
    tagBorderStyle = ColorHelper.getColorString(42, 0, 255) + stringStyle; //$NON-NLS-1$
    store.setDefault(PreferenceKeyGenerator
        .generateKey("tagAttributeValue", stylesetID), tagBorderStyle); //$NON-NLS-1$
    // ... attr equals
    tagBorderStyle = "null" + stringStyle;
    store.setDefault(PreferenceKeyGenerator.generateKey("tagAttributeEquals", stylesetID),
        tagBorderStyle);

    // One style value serves both comment border and comment text, so both default to the same
    // color (63, 95, 191).
    tagBorderStyle = ColorHelper.getColorString(63, 95, 191) + stringStyle; //$NON-NLS-1$
    // ... comment border
    store.setDefault(PreferenceKeyGenerator.generateKey(
        "commentBorder", stylesetID), tagBorderStyle); //$NON-NLS-1$
    // ... comment content
    store.setDefault(PreferenceKeyGenerator.generateKey("commentText",
        stylesetID), tagBorderStyle); //$NON-NLS-1$

    // ... decl border
    tagBorderStyle = ColorHelper.getColorString(0, 128, 128) + stringStyle; //$NON-NLS-1$
    // Declaration borders use the (0, 128, 128) color that tag borders, processing-instruction
    // borders and CDATA borders also get below.
    store.setDefault(PreferenceKeyGenerator.generateKey("declBoder",
        stylesetID), tagBorderStyle);

    // ... doctype name
    tagBorderStyle = ColorHelper.getColorString(0, 0, 128) + stringStyle; //$NON-NLS-1$
    // The doctype name and the external public reference share the (0, 0, 128) value.
    store.setDefault(PreferenceKeyGenerator.generateKey("doctypeName",
        stylesetID), tagBorderStyle);
    // ... doctype content (pubref)
    store.setDefault(PreferenceKeyGenerator.generateKey(
        "doctypeExternalPubref", stylesetID), tagBorderStyle);
    // ... doctype id
    tagBorderStyle = ColorHelper.getColorString(128, 128, 128) + stringStyle; //$NON-NLS-1$
    store.setDefault(PreferenceKeyGenerator.generateKey("doctypeExternalId",
        stylesetID), tagBorderStyle);
    // ... doctype sysref
    tagBorderStyle = ColorHelper.getColorString(63, 127, 95) + stringStyle; //$NON-NLS-1$
    store.setDefault(PreferenceKeyGenerator.generateKey("doctypeExtrenalSysref",
        stylesetID), tagBorderStyle);

    // ... xml content
    tagBorderStyle = "null" + stringStyle; //$NON-NLS-1$
    store.setDefault(PreferenceKeyGenerator.generateKey("xmlContent",
        stylesetID), tagBorderStyle);
    // ... tags
    tagBorderStyle = ColorHelper.getColorString(0, 128, 128) + stringStyle; //$NON-NLS-1$
    store.setDefault(PreferenceKeyGenerator.generateKey("tagBorder",
        stylesetID), tagBorderStyle); //$NON-NLS-1$
    // Tag names use (63, 127, 127), which differs from the (0, 128, 128) tag border set just
    // above.
    tagBorderStyle = ColorHelper.getColorString(63, 127, 127) + stringStyle; //$NON-NLS-1$
    store.setDefault(PreferenceKeyGenerator.generateKey("tagName",
        stylesetID), tagBorderStyle); //$NON-NLS-1$
    tagBorderStyle = ColorHelper.getColorString(0, 128, 128) + stringStyle; //$NON-NLS-1$
    store.setDefault(PreferenceKeyGenerator.generateKey("piBorder",
        stylesetID), tagBorderStyle); //$NON-NLS-1$
    tagBorderStyle = "null" + stringStyle; //$NON-NLS-1$
    store.setDefault(PreferenceKeyGenerator.generateKey("piContent",
        stylesetID), tagBorderStyle); //$NON-NLS-1$

    // This must be reassigned before the CDATA border, because tagBorderStyle still holds the
    // "null" value set for piContent.
    tagBorderStyle = ColorHelper.getColorString(0, 128, 128) + stringStyle; //$NON-NLS-1$

    // ... cdata Border
    store.setDefault(PreferenceKeyGenerator.generateKey("cdataBorder",
        stylesetID), tagBorderStyle); //$NON-NLS-1$
    // ... cdata text
    tagBorderStyle = ColorHelper.getColorString(0, 0, 0) + stringStyle; //$NON-NLS-1$
    // CDATA text gets an explicit black (0, 0, 0) color rather than the "null" color part that
    // plain content uses.
    store.setDefault(PreferenceKeyGenerator.generateKey("cdataText",
        stylesetID), tagBorderStyle); //$NON-NLS-1$
  }
}
