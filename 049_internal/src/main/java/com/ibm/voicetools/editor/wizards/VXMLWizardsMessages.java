/*
 * Loads the lexicon and pronunciation-conversion message strings through Eclipse NLS: the static
 * initializer reads the named bundle once and sets each public static String field from the key of
 * the same name. Callers read the fields directly, so the fields only hold text after the class
 * has been initialized.
 */
package com.ibm.voicetools.editor.wizards;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the pronunciation file import and conversion and of the lexicon writers.
 */
public class VXMLWizardsMessages extends NLS {
	/**
	 * Base name of the properties bundle, resolved on the classpath and looked up per locale by
	 * NLS.
	 */
	private static final String BUNDLE_NAME = "com.ibm.voicetools.editor.wizards.messages"; //$NON-NLS-1$

	/**
	 * Each field name must match a key in the bundle exactly; renaming a field without renaming
	 * its key leaves it without its text.
	 */
	public static String ConversionProgress_CheckingForErrors;
	public static String ConversionProgress_Converting;
	public static String ConversionProgress_CreatingOutputFile;
	public static String ConversionProgress_ReadingInputFile;
	public static String ConversionProgress_RefreshingProject;
	public static String ConversionProgress_WritingOutputFile;
	public static String Conversion_DialogName;
	public static String Conversion_ErrorMessage;
	public static String Conversion_MergeFile;
	public static String Conversion_OverwriteASRQuestion;
	public static String Conversion_OverwriteQuestion;
	public static String Conversion_OverwriteTTSQuestion;
	public static String Conversion_ReplaceFile;
	public static String Conversion_SaveFileMessage;
	public static String ImportPronunciationError_ExceptionMessage;
	public static String ImportPronunciation_DialogTitle;
	public static String LXMLWriter_DialogTitle;
	public static String LXMLWriter_addButtonLabel;
	public static String LXMLWriter_addOrReplaceMessage;
	public static String LXMLWriter_diffPronMessage;
	public static String LXMLWriter_duplicateExistsMessage;
	public static String LXMLWriter_errorWriting;
	public static String LXMLWriter_messageBoxTitle;
	public static String LXMLWriter_replaceButtonLabel;

	static {
		// Reflectively fills every public static String field of this class, so it must run before
		// any field is read.
		NLS.initializeMessages(BUNDLE_NAME, VXMLWizardsMessages.class);
	}
}
