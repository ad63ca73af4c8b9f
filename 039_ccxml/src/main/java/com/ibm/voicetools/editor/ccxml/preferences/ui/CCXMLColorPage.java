/*
 * Builds the CCXML color preference page, wiring the CCXML color manager, a sample document and a
 * styled-text picker together. setupPicker takes its parser from the model plugin's flat model for
 * the CCXML content type, or uses a plain XMLSourceParser when that plugin is absent. It then
 * fills three structures and hands them to the picker: descriptions, a map from token contexts to
 * style keys, and an ordered style list. Each structure is built by a top-level init method that
 * runs the common and DOCTYPE helpers first and then adds the CDATA and processing-instruction
 * entries. performOk saves the color manager after the base class handling.
 */
package com.ibm.voicetools.editor.ccxml.preferences.ui;

import com.ibm.sed.edit.nls.ResourceHandler;
import com.ibm.sed.model.ModelManagerPlugin;
import com.ibm.sed.parser.XMLSourceParser;
import com.ibm.sed.preferences.PreferenceManager;
import com.ibm.sed.preferences.ui.AbstractColorPage;
import com.ibm.sed.preferences.ui.StyledTextColorPicker;
import com.ibm.voicetools.editor.ccxml.edit.nls.CCXMLResourceHandler;
import com.ibm.voicetools.editor.ccxml.preferences.CCXMLColorManager;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This class provides the content of the Colors/Fonts page in Preferences Dialog This page will be
 * where user check the preferred color
 */
public class CCXMLColorPage extends AbstractColorPage {

    /**
     * Construct the design
     */
    protected Control createContents(Composite parent) {
        // The cast on the next line needs createComposite to have set GridData as layout data, or
        // it throws ClassCastException.
        Composite outerComposite = createComposite(parent, 1);

        // Fill all of the available space, but no more
        ((GridData) outerComposite.getLayoutData()).horizontalAlignment = GridData.FILL;
        // The base page builds its controls inside this composite, and the composite becomes the
        // page's control.
        super.createContents(outerComposite);

        return outerComposite;
    }

    protected PreferenceManager getColorManager() {
        return CCXMLColorManager.getXMLColorManager();
    }

    /**
     * Returns the description
     * 
     * @return java.lang.String
     */
    public String getDescription() {
        return null;
    }

    /**
     * Returns the sample text
     * 
     * @return java.lang.String
     */
    public String getSampleText() {
        return CCXMLResourceHandler.getColorPageTemplateDocument();
    }

    /**
     * Several contexts share one style key, so they get one color. For example, XML_TAG_OPEN,
     * XML_END_TAG_OPEN, XML_TAG_CLOSE and XML_EMPTY_TAG_CLOSE all map to "tagBorder".
     */
    protected void initCommonContextStyleMap(Dictionary d) {
        d.put("XML_COMMENT_OPEN", "commentBorder");
        d.put("XML_COMMENT_TEXT", "commentText");
        d.put("XML_COMMENT_CLOSE", "commentBorder");

        d.put("XML_TAG_OPEN", "tagBorder");
        d.put("XML_END_TAG_OPEN", "tagBorder");
        d.put("XML_TAG_NAME", "tagName");
        d.put("XML_TAG_ATTRIBUTE_NAME", "tagAttributeName");
        d.put("XML_TAG_ATTRIBUTE_VALUE", "tagAttributeValue");
        d.put("XML_TAG_CLOSE", "tagBorder");
        d.put("XML_EMPTY_TAG_CLOSE", "tagBorder");
        
        d.put("XML_DECLARATION_OPEN", "declBoder");
        d.put("XML_DECLARATION_CLOSE", "declBoder");
        d.put("XML_ELEMENT_DECLARATION", "declBoder");
        d.put("XML_ELEMENT_DECL_CLOSE", "declBoder");
        
        d.put("XML_CONTENT", "xmlContent");
    }

    protected void initDocTypeContextStyleMap(Dictionary d) {
        d.put("XML_ELEMENT_DECL_NAME", "doctypeName");
        
        // The DOCTYPE declaration keyword reuses the "tagName" style rather than a
        // DOCTYPE-specific one.
        d.put("XML_DOCTYPE_DECLARATION", "tagName");
        d.put("XML_DOCTYPE_DECLARATION_CLOSE", "declBoder");
        d.put("XML_DOCTYPE_NAME", "doctypeName");
        d.put("XML_DOCTYPE_EXTERNAL_ID_PUBLIC", "doctypeExternalId");
        d.put("XML_DOCTYPE_EXTERNAL_ID_PUBREF", "doctypeExternalPubref");
        d.put("XML_DOCTYPE_EXTERNAL_ID_SYSTEM", "doctypeExternalId");
        d.put("XML_DOCTYPE_EXTERNAL_ID_SYSREF", "doctypeExtrenalSysref");
    }

    /**
     * These keys must match the style keys used as values in the context map, each paired with a
     * localized label.
     */
    protected void initCommonDescriptions(Dictionary d) {
        d.put("commentBorder", ResourceHandler.getString("Comment_Delimiters_UI_"));
        d.put("commentText", ResourceHandler.getString("Comment_Content_UI_"));
        d.put("tagBorder", ResourceHandler.getString("Tag_Delimiters_UI_"));
        d.put("tagName", ResourceHandler.getString("Tag_Names_UI_"));
        d.put("tagAttributeName", ResourceHandler.getString("Attribute_Names_UI_"));
        d.put("tagAttributeValue", ResourceHandler.getString("Attribute_Values_UI_"));
        d.put("declBoder", ResourceHandler.getString("Declaration_Delimiters_UI_"));
        d.put("xmlContent", ResourceHandler.getString("Content_UI_"));
    }

    protected void initDocTypeDescriptions(Dictionary d) {
        d.put("doctypeName", ResourceHandler.getString("DOCTYPE_Name_UI_")); 
        d.put("doctypeExternalId", ResourceHandler.getString("DOCTYPE_SYSTEM/PUBLIC_Keyw_UI_")); 
        d.put("doctypeExternalPubref", ResourceHandler.getString("DOCTYPE_Public_Reference_UI_")); 
        d.put("doctypeExtrenalSysref", ResourceHandler.getString("DOCTYPE_System_Reference_UI_")); 
    }
    
    /**
     * The list keeps insertion order, and that order is passed unchanged to the picker through
     * setStyleList.
     */
    protected void initCommonStyleList(ArrayList list) {
        list.add("tagBorder");
        list.add("tagName");
        list.add("tagAttributeName");
        list.add("tagAttributeValue");
        list.add("commentBorder");
        list.add("commentText");
        list.add("declBoder");
        list.add("xmlContent");
    }
    
    protected void initDocTypeStyleList(ArrayList list) {
        list.add("doctypeName");
        list.add("doctypeExternalId");
        list.add("doctypeExternalPubref");
        list.add("doctypeExtrenalSysref");
    }

	/**
	 * Fills the given dictionary with the context style map
	 */
	protected void initContextStyleMap(Dictionary d) {
	    // Hashtable.put replaces any earlier value for the same key, so a later put for an
	    // existing context would override it. The three groups of entries do not currently
	    // overlap.
	    initCommonContextStyleMap(d);
	    initDocTypeContextStyleMap(d);

		d.put("XML_CDATA_OPEN", "cdataBorder");
		d.put("XML_CDATA_TEXT", "cdataText");
		d.put("XML_CDATA_CLOSE", "cdataBorder");

		d.put("XML_PI_OPEN", "piBorder");
		d.put("XML_PI_CONTENT", "piContent");
		d.put("XML_PI_CLOSE", "piBorder");
	}
	/**
	 * Fills the given dictionary with the style descriptions
	 */
	protected void initDescriptions(Dictionary d) {
	    
	    // The cdata and pi keys added below must also appear in initStyleList and
	    // initContextStyleMap for the picker to use them consistently.
	    initCommonDescriptions(d);
	    initDocTypeDescriptions(d);

		d.put("cdataBorder", ResourceHandler.getString("CDATA_Delimiters_UI_")); //$NON-NLS-1$
		d.put("cdataText", ResourceHandler.getString("CDATA_Content_UI_")); //$NON-NLS-1$
		d.put("piBorder", ResourceHandler.getString("Processing_Instruction_Del_UI_")); //$NON-NLS-1$
		d.put("piContent", ResourceHandler.getString("Processing_Instruction_Con_UI__UI_")); //$NON-NLS-1$
	}
	
	protected void initStyleList(ArrayList list) {
	    initCommonStyleList(list);
	    initDocTypeStyleList(list);

	    list.add("cdataBorder");
	    list.add("cdataText");
        list.add("piBorder");
	    list.add("piContent");
	}
    public boolean performOk() {
        // The base class result is ignored, so this method always returns true.
        super.performOk();
        // The color manager is persisted only after the base page's OK handling has run.
        getColorManager().save();
        return true;
    }
    protected void setupPicker(StyledTextColorPicker picker) {        
        
       	// Platform.getPlugin returns null when the plugin is not installed, and that case falls
       	// back to the generic XML parser.
       	ModelManagerPlugin plugin = (ModelManagerPlugin) Platform.getPlugin("com.ibm.sed.model"); //$NON-NLS-1$
    	if (plugin != null) {
    		// The parser comes from a flat model created for "com.ibm.sed.manage.CCXML", the same
    		// content type ID used by the annotations page.
    		picker.setParser(plugin.getModelManager().createFlatModelFor("com.ibm.sed.manage.CCXML").getParser()); //$NON-NLS-1$
    	} else {
    		picker.setParser(new XMLSourceParser());
    	}

        // New tables are built on every call, so the picker never shares state with an earlier
        // setup.
        Hashtable d = new Hashtable();
		initDescriptions(d);

		Hashtable styleMap = new Hashtable();
		initContextStyleMap(styleMap);

		ArrayList l = new ArrayList();
		initStyleList(l);

		picker.setContextStyleMap(styleMap);
		picker.setDescriptions(d);
		picker.setStyleList(l);
    }
}
