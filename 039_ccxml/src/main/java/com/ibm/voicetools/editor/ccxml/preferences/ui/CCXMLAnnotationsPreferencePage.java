/*
 * Supplies the CCXML editor's annotation preference page with its table of annotation kinds, the
 * CCXML content type key, and save and restore for the validation group. The table rows pair a
 * localized label with preference key names. Saving turns the analyze-while-typing checkbox into a
 * value under "editorValidationMethod", and restoring defaults reads that same key's default back
 * into the checkbox.
 */
package com.ibm.voicetools.editor.ccxml.preferences.ui;

import com.ibm.sed.edit.nls.ResourceHandler;
import com.ibm.sed.preferences.ui.AbstractAnnotationsPreferencePage;

import org.eclipse.jface.preference.PreferencePage;

public class CCXMLAnnotationsPreferencePage extends AbstractAnnotationsPreferencePage {



	/**
	 * Six rows, one per annotation kind. Each row holds a localized label followed by three key
	 * names: color, indication and overview-ruler.
	 */
	protected String[][] getAnnotationColorListModelArray() {
		return new String[][]{
		{ResourceHandler.getString("AnnotationTypes.Errors"),  "problemIndicationColor", "problemIndication", "errorIndicationInOverviewRuler" },
		{ResourceHandler.getString("AnnotationTypes.Warnings"),"warningIndicationColor","warningIndication","warningIndicationInOverViewrRuler" },
		{ResourceHandler.getString("AnnotationTypes.Tasks"), "taskIndicationColor", "taskIndication", "taskIndicationInOverviewRuler" },
		{ResourceHandler.getString("AnnotationTypes.SearchResults"), "searchResultIndicationColor", "searchResultIndication", "searchResultIndicationInOverviewRuler" },
		{ResourceHandler.getString("AnnotationTypes.Bookmarks"),"bookmarkIndicationColor","bookmarkIndication","bookmarkIndicationInOverviewRuler" },
		{ResourceHandler.getString("AnnotationTypes.Others"), "unknownIndicationColor", "unknownIndication", "unknownIndicationInOverviewRuler" },
		};
	}
	
	protected String getContentTypeID() {
		
		return "com.ibm.sed.manage.CCXML"; //$NON-NLS-1$
	}
	
	protected boolean isValidationAware() {
	    return true;    
	}
	
	/**
	 * Stores the selected validation method in the preference store.
	*/
	protected void performSaveValidationGroup() {
		
		// Validation stays "validation_none" unless the checkbox is selected.
		String value = "validation_none"; //$NON-NLS-1$
		if (this.fAnalyzeWhileTyping.getSelection()) {
			value = "validation_content_model"; //$NON-NLS-1$
		}
		((PreferencePage) this).getPreferenceStore().setValue("editorValidationMethod", value); //$NON-NLS-1$
		
	}
	
	protected void performValidationGroupDefaults() {
	    // Only an exact match with "validation_content_model" checks the box, so any other
	    // default, including an empty one, leaves it unchecked.
	    boolean shouldAnalyze = ((PreferencePage) this).getPreferenceStore().getDefaultString("editorValidationMethod").equals("validation_content_model"); //$NON-NLS-1$ //$NON-NLS-2$
	    this.fAnalyzeWhileTyping.setSelection(shouldAnalyze);
	}


}
