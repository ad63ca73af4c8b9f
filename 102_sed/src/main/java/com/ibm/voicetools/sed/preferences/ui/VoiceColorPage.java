/*
 * Sets up a syntax-coloring preference page for VoiceXML-style markup. It supplies sample text, a
 * parser and three tables: parser region types to style keys, style keys to localized labels, and
 * the list of styles. setupPicker builds all three tables fresh and hands them to the
 * StyledTextColorPicker. It uses the model plugin's parser when that plugin is found and an
 * XMLSourceParser otherwise. The common and DOCTYPE helpers fill the shared entries, and
 * initContextStyleMap, initDescriptions and initStyleList add CDATA and processing-instruction
 * entries on top; performOk saves the color manager after the superclass runs.
 */
package com.ibm.voicetools.sed.preferences.ui;

import com.ibm.sed.model.ModelManagerPlugin;
import com.ibm.sed.parser.XMLSourceParser;
import com.ibm.sed.preferences.PreferenceManager;
import com.ibm.sed.preferences.ui.AbstractColorPage;
import com.ibm.sed.preferences.ui.StyledTextColorPicker;
import com.ibm.voicetools.sed.edit.nls.VoiceResourceHandler;
import com.ibm.voicetools.sed.preferences.VoiceColorManager;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class VoiceColorPage extends AbstractColorPage {

	private static final String copyright = "(c) Copyright Acme Software 2003."; //$NON-NLS-1$

	protected Control createContents(Composite parent) {
		// A one-column wrapper whose layout data is cast to GridData on the next line, so
		// createComposite must give it GridData layout data.
		Composite composite = (Composite) createComposite(parent, 1);
		((GridData) composite.getLayoutData()).horizontalAlignment = GridData.FILL;
		// The inherited color controls are built inside the wrapper, which is set to fill
		// horizontally.
		super.createContents(composite);
		return composite;
	}




	public String getDescription() {
		return null;
	}


	protected PreferenceManager getColorManager() {
		// Returns the shared VoiceColorManager instance, the same object performOk saves through.
		return VoiceColorManager.getVoiceColorManager();
	}

	
	
	/**
	 * The sample holds a declaration, a DOCTYPE with a PUBLIC id, a comment, tags with attributes,
	 * a CDATA section and plain content, so the picker has regions of several kinds to color.
	 */
	public String getSampleText() {
		return 
			"<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\n<!DOCTYPE vxml\t" + //$NON-NLS-1$
			"PUBLIC \"vxml\" \"\">\n" + //$NON-NLS-1$
			"<vxml version=\"1.0\">\n\t"+ //$NON-NLS-1$
			"<!-- begin vxml definitions -->\n\t" + //$NON-NLS-1$
			"<form id=\"plaintext\">\n\t"+ //$NON-NLS-1$
			"<![CDATA[<123456789>]]>\n\t"+ //$NON-NLS-1$
			"Normal text content.\n\t"+ //$NON-NLS-1$
			"<field name=\"myField\" type=\"boolean\"\n\t\t"+ //$NON-NLS-1$
			"modal=\"false\">\n\n"+ //$NON-NLS-1$
			"</vxml>\n"; //$NON-NLS-1$
	}

	/**
	 * Several region types share one style key; for example XML_TAG_OPEN, XML_END_TAG_OPEN,
	 * XML_TAG_CLOSE and XML_EMPTY_TAG_CLOSE all map to "tagBorder", so changing that one color
	 * affects all four. A later put with the same region type replaces the earlier value.
	 */
	protected void initCommonContextStyleMap(Dictionary map) {
		map.put("XML_COMMENT_OPEN", "commentBorder"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("XML_COMMENT_TEXT", "commentText"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("XML_COMMENT_CLOSE", "commentBorder"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("XML_TAG_OPEN", "tagBorder"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("XML_END_TAG_OPEN", "tagBorder"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("XML_TAG_NAME", "tagName"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("XML_TAG_ATTRIBUTE_NAME", "tagAttributeName"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("XML_TAG_ATTRIBUTE_VALUE", "tagAttributeValue"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("XML_TAG_CLOSE", "tagBorder"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("XML_EMPTY_TAG_CLOSE", "tagBorder"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("XML_DECLARATION_OPEN", "declBoder"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("XML_DECLARATION_CLOSE", "declBoder"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("XML_ELEMENT_DECLARATION", "declBoder"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("XML_ELEMENT_DECL_CLOSE", "declBoder"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("XML_CONTENT", "xmlContent"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	/**
	 * XML_DOCTYPE_DECLARATION reuses the "tagName" key, so it takes the tag-name color, and the
	 * PUBLIC and SYSTEM keywords share "doctypeExternalId".
	 */
	protected void initDocTypeContextStyleMap(Dictionary map) {
		map.put("XML_ELEMENT_DECL_NAME", "doctypeName"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("XML_DOCTYPE_DECLARATION", "tagName"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("XML_DOCTYPE_DECLARATION_CLOSE", "declBoder"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("XML_DOCTYPE_NAME", "doctypeName"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("XML_DOCTYPE_EXTERNAL_ID_PUBLIC", "doctypeExternalId"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("XML_DOCTYPE_EXTERNAL_ID_PUBREF", "doctypeExternalPubref"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("XML_DOCTYPE_EXTERNAL_ID_SYSTEM", "doctypeExternalId"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("XML_DOCTYPE_EXTERNAL_ID_SYSREF", "doctypeExtrenalSysref"); //$NON-NLS-1$ //$NON-NLS-2$

	}

	/**
	 * Each key here must match, character for character, a value used in the context style map and
	 * an entry in the style list, or the style gets no label.
	 */
	protected void initCommonDescriptions(Dictionary descriptions) {
		descriptions.put("commentBorder", VoiceResourceHandler.getString("Comment_Delimiters_UI_")); //$NON-NLS-1$ //$NON-NLS-2$
		descriptions.put("commentText", VoiceResourceHandler.getString("Comment_Content_UI_")); //$NON-NLS-1$ //$NON-NLS-2$
		descriptions.put("tagBorder", VoiceResourceHandler.getString("Tag_Delimiters_UI_")); //$NON-NLS-1$ //$NON-NLS-2$
		descriptions.put("tagName", VoiceResourceHandler.getString("Tag_Names_UI_")); //$NON-NLS-1$ //$NON-NLS-2$
		descriptions.put("tagAttributeName", VoiceResourceHandler.getString("Attribute_Names_UI_")); //$NON-NLS-1$ //$NON-NLS-2$
		descriptions.put("tagAttributeValue", VoiceResourceHandler.getString("Attribute_Values_UI_")); //$NON-NLS-1$ //$NON-NLS-2$
		descriptions.put("declBoder", VoiceResourceHandler.getString("Declaration_Delimiters_UI_")); //$NON-NLS-1$ //$NON-NLS-2$
		descriptions.put("xmlContent", VoiceResourceHandler.getString("Content_UI_")); //$NON-NLS-1$ //$NON-NLS-2$


	}

	/**
	 * No entry for "tagName" is needed here, because initCommonDescriptions already labels it.
	 */
	protected void initDocTypeDescriptions(Dictionary descriptions) {
		descriptions.put("doctypeName", VoiceResourceHandler.getString("DOCTYPE_Name_UI_")); //$NON-NLS-1$ //$NON-NLS-2$
		descriptions.put("doctypeExternalId", VoiceResourceHandler.getString("DOCTYPE_SYSTEM/PUBLIC_Keyw_UI_")); //$NON-NLS-1$ //$NON-NLS-2$
		descriptions.put("doctypeExternalPubref", VoiceResourceHandler.getString("DOCTYPE_Public_Reference_UI_")); //$NON-NLS-1$ //$NON-NLS-2$
		descriptions.put("doctypeExtrenalSysref", VoiceResourceHandler.getString("DOCTYPE_System_Reference_UI_")); //$NON-NLS-1$ //$NON-NLS-2$

	}

	/**
	 * Entries are appended in this order, and the list reaches the picker unchanged through
	 * setupPicker.
	 */
	protected void initCommonStyleList(ArrayList list) {
		list.add("tagBorder"); //$NON-NLS-1$
		list.add("tagName"); //$NON-NLS-1$
		list.add("tagAttributeName"); //$NON-NLS-1$
		list.add("tagAttributeValue"); //$NON-NLS-1$
		list.add("commentBorder"); //$NON-NLS-1$
		list.add("commentText"); //$NON-NLS-1$
		list.add("declBoder"); //$NON-NLS-1$
		list.add("xmlContent"); //$NON-NLS-1$
	}

	protected void initDocTypeStyleList(ArrayList list) {
		list.add("doctypeName"); //$NON-NLS-1$
		list.add("doctypeExternalId"); //$NON-NLS-1$
		list.add("doctypeExternalPubref"); //$NON-NLS-1$
		list.add("doctypeExtrenalSysref"); //$NON-NLS-1$


	}

	/**
	 * The common and DOCTYPE entries go in first, and the CDATA and processing-instruction entries
	 * are added after them. If a region type were repeated, the last put would win.
	 */
	protected void initContextStyleMap(Dictionary map) {
		initCommonContextStyleMap(map);
		initDocTypeContextStyleMap(map);
		map.put("XML_CDATA_OPEN", "cdataBorder"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("XML_CDATA_TEXT", "cdataText"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("XML_CDATA_CLOSE", "cdataBorder"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("XML_PI_OPEN", "piBorder"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("XML_PI_CONTENT", "piContent"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("XML_PI_CLOSE", "piBorder"); //$NON-NLS-1$ //$NON-NLS-2$


	}


	/**
	 * The labels cover the same keys, in the same layering, as initContextStyleMap and
	 * initStyleList.
	 */
	protected void initDescriptions(Dictionary descriptions) {
		initCommonDescriptions(descriptions);
		initDocTypeDescriptions(descriptions);
		descriptions.put("cdataBorder", VoiceResourceHandler.getString("CDATA_Delimiters_UI_")); //$NON-NLS-1$ //$NON-NLS-2$
		descriptions.put("cdataText", VoiceResourceHandler.getString("CDATA_Content_UI_")); //$NON-NLS-1$ //$NON-NLS-2$
		descriptions.put("piBorder", VoiceResourceHandler.getString("Processing_Instruction_Del_UI_")); //$NON-NLS-1$ //$NON-NLS-2$
		descriptions.put("piContent", VoiceResourceHandler.getString("Processing_Instruction_Con_UI__UI_")); //$NON-NLS-1$ //$NON-NLS-2$
		
	}


	protected void initStyleList(ArrayList list) {
		initCommonStyleList(list);
		initDocTypeStyleList(list);
		list.add("cdataBorder"); //$NON-NLS-1$
		list.add("cdataText"); //$NON-NLS-1$
		list.add("piBorder"); //$NON-NLS-1$
		list.add("piContent"); //$NON-NLS-1$
	}


	public boolean performOk() {
		// The page reports success whatever the superclass returns, after calling save on the
		// color manager.
		super.performOk();
		getColorManager().save();
		return true;
	}


	protected void setupPicker(StyledTextColorPicker picker) {
		// Looks up the model plugin by id; a null result sends control to the XMLSourceParser
		// fallback.
		ModelManagerPlugin plugin = (ModelManagerPlugin) Platform.getPlugin("com.ibm.sed.model"); //$NON-NLS-1$
		if (plugin != null) {
			// The parser comes from a flat model created for the content type named by
			// editorUniqueGetContentTypeRegistry.
			picker.setParser(plugin.getModelManager().createFlatModelFor(editorUniqueGetContentTypeRegistry()).getParser());
		} else {

			picker.setParser(new XMLSourceParser());
		}
		// New tables are built on each call, so no entries carry over from an earlier picker
		// setup.
		Hashtable descriptions = new Hashtable();
		initDescriptions(descriptions);
		Hashtable contextStyleMap = new Hashtable();
		initContextStyleMap(contextStyleMap);
		ArrayList styleList = new ArrayList();
		initStyleList(styleList);
		picker.setContextStyleMap(contextStyleMap);
		picker.setDescriptions(descriptions);
		picker.setStyleList(styleList);

	}


/**
 * Returns the unique ID of the content type of the content to be edited by the receiver.
 */
protected String editorUniqueGetContentTypeRegistry() {
	// setupPicker passes this value to createFlatModelFor, and subclasses can override it to
	// choose another content type.
	return ""; //$NON-NLS-1$
}
}
