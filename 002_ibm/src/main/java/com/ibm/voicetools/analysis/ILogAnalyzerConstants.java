package com.ibm.voicetools.analysis;

/**
 * Preference keys and their stored values for the log analyzer. The values are written literally
 * to the preference store, so they must stay unlocalized.
 */
public interface ILogAnalyzerConstants {
	/**
	 * This is used as a preference setting. Don't change it unless you really 
	 * know what you are doing.
	 */
	public static final String PS_OPEN_PERSPECTIVE_ON_WTA_FILE_OPEN = "Open_LogAnalyzer_Perspective_on_wta_file_open"; //$NON-NLS-1$
	public final static String PLUGIN_ID = "com.ibm.voicetools.analysis"; //$NON-NLS-1$
	public final static String LOG_ANALYZER_PERSPECTIVE_ID = "com.ibm.voicetools.analysis.logAnalyzerPerspective"; //$NON-NLS-1$
	/**
	 * We need a fixed string here in case localization messes with the value 
	 */
	public final static String PSVALUE_UNSET = "unset"; //$NON-NLS-1$
	public final static String PSVALUE_STRING_TRUE = "true"; //$NON-NLS-1$
	public final static String PSVALUE_STRING_FALSE = "false"; //$NON-NLS-1$
	/**
	 * Default for the open-perspective setting; see LogAnalyzerPreferenceInitializer.
	 */
	public final static String PSVALUE_ASK = "ask"; //$NON-NLS-1$
}
