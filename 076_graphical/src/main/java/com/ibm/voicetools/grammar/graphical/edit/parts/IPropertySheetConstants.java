package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.grammar.graphical.Messages;

/**
 * we use constants from this file to identify the properties.
 * The DISPLAY_PROP_* values are localized strings looked up through Messages.
 */
public interface IPropertySheetConstants
{	
	//DISPLAY_PROP_* constants are the identifiers that EditParts propagate
	public final static String DISPLAY_PROP_TEXT = Messages.getString("IPropertySheetConstants.Property.Text"); //$NON-NLS-1$
	/**
	 * Like DISPLAY_PROP_TEXT, these are looked up through Messages once, when the interface is
	 * initialized. Their text therefore follows the locale at that moment and must never be
	 * compared with fixed English strings.
	 */
	public final static String DISPLAY_PROP_REPEAT = Messages.getString("IPropertySheetConstants.Property.Repeat"); //$NON-NLS-1$
	public final static String DISPLAY_PROP_REPEAT_MIN = Messages.getString("IPropertySheetConstants.Property.RepeatMin"); //$NON-NLS-1$
	public final static String DISPLAY_PROP_REPEAT_MAX = Messages.getString("IPropertySheetConstants.Property.RepeatMax"); //$NON-NLS-1$
	public final static String DISPLAY_PROP_REPEAT_PROB = Messages.getString("IPropertySheetConstants.Property.RepeatProb"); //$NON-NLS-1$
	public final static String DISPLAY_PROP_WEIGHT = Messages.getString("IPropertySheetConstants.Property.Weight"); //$NON-NLS-1$
	public final static String DISPLAY_PROP_LANGUAGE = Messages.getString("IPropertySheetConstants.Property.Language"); //$NON-NLS-1$
	public final static String DISPLAY_PROP_URI = Messages.getString("IPropertySheetConstants.7"); //$NON-NLS-1$
	public final static String DISPLAY_PROP_SPECIAL = Messages.getString("IPropertySheetConstants.Property.Special"); //$NON-NLS-1$
	public final static String DISPLAY_PROP_TYPE = Messages.getString("IPropertySheetConstants.Property.Type"); //$NON-NLS-1$
	public final static String DISPLAY_PROP_SCOPE = Messages.getString("IPropertySheetConstants.Property.Scope"); //$NON-NLS-1$
	public final static String DISPLAY_PROP_ID = Messages.getString("IPropertySheetConstants.Property.Id"); //$NON-NLS-1$
	
	/**
	 * The DISPLAY_VALUE_* strings are literal rather than localized. NULL, VOID and GARBAGE are
	 * the SRGS special rule names.
	 */
	public final static String DISPLAY_VALUE_NULL = "NULL"; //$NON-NLS-1$
	public final static String DISPLAY_VALUE_VOID = "VOID"; //$NON-NLS-1$
	public final static String DISPLAY_VALUE_GARBAGE = "GARBAGE"; //$NON-NLS-1$
	/**
	 * SRGS media types for the ABNF form and the XML form.
	 */
	public final static String DISPLAY_VALUE_APP_SRGS = "application/srgs"; //$NON-NLS-1$
	public final static String DISPLAY_VALUE_APP_SRGS_XML = "application/srgs+xml";//$NON-NLS-1$
	/**
	 * Rule scope values as written in the grammar.
	 */
	public final static String DISPLAY_VALUE_PUBLIC = "public"; //$NON-NLS-1$
	public final static String DISPLAY_VALUE_PRIVATE = "private"; //$NON-NLS-1$
	
	
}
