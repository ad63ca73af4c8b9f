/*
 * Names the DOM elements and attributes of grammar test documents, such as the settings, folders,
 * grammar and audio nodes and the "file" attribute read by GrammarTestJob. It also holds localized
 * result labels and no-match text taken from the plugin's resource bundle.
 */
package com.ibm.voicetools.grammar.testtool.batch;

public interface IDocumentConstants {

	/**
	 * Element names are compared with equals, so matching is case-sensitive.
	 */
	public static final String NODE_GRAMMAR_TEST_RESULTS = "GrammarTest";
	public static final String NODE_ROOT = "gsxml";

	public static final String NODE_AUDIO = "audio";
	public static final String NODE_GRAMMAR = "grammar";
	public static final String NODE_FOLDERS = "folders";
	/**
	 * Differs from NODE_FOLDERS only by case, so the two never match each other.
	 */
	public static final String NODE_DATA_FOLDERS = "Folders";
	public static final String NODE_RECO = "recognition";
	public static final String NODE_EXPECTED_RESULTS = "expected";
	public static final String NODE_TEST = "test";
	public static final String NODE_MRCP_SETTINGS = "mrcp_settings";
	public static final String NODE_TESTDATA = "TestData";
	public static final String NODE_RESULTS = "results";
	public static final String NODE_PROPERTIES = "properties";

	public static final String ATTR_DATE = "date";
	// recognizer setting attributes
	public static final String ATTR_COMPLETE_TIMEOUT = "speech-complete-timeout";
	/**
	 * Attribute names under which recognizer settings are stored.
	 */
	public static final String ATTR_INCOMPLETE_TIMEOUT = "speech-incomplete-timeout";
	public static final String ATTR_CONFIDENCE = "confidence-threshold";
	public static final String ATTR_NBEST = "n-best-list-length";
	public static final String ATTR_SPEED_VS_ACCURACY = "speed-vs-accuracy";
	public static final String ATTR_SENSITIVITY = "sensitivity-level";

	// attributes
	public static final String ATTR_GRAMMAR = "grammar";
	/**
	 * Holds the same string as VAL_TYPE_FILE but names an attribute, while VAL_TYPE_FILE is a
	 * value of grammar_type or audio_type.
	 */
	public static final String ATTR_AUDIO = "audio";
	public static final String ATTR_INDEX = "index";
	/**
	 * The utterance text is stored under "utterance"; the attribute named "transcription" is
	 * ATTR_XCR_FILE.
	 */
	public static final String ATTR_TRANSCRIPTION = "utterance";
	public static final String ATTR_INTERPRETATION = "interpretation";
	public static final String ATTR_CONFIDENCE_SCORE = "confidence";
	public static final String ATTR_TESTID = "id";
	public static final String ATTR_RESULT = "result";
	public static final String ATTR_DETAILS = "details";
	public static final String ATTR_FILENAME = "file";
	public static final String ATTR_GRAMMAR_TYPE = "grammar_type";
	public static final String ATTR_AUDIO_TYPE = "audio_type";
	/**
	 * The grammar_type and audio_type attributes take the VAL_TYPE_ values below.
	 */
	public static final String ATTR_XCR_FILE = "transcription";
	
	// attr values for grammar_type and audio_type
	public static final String VAL_TYPE_FILE = "file";
	public static final String VAL_TYPE_DIRECTORY = "directory";
	public static final String VAL_TYPE_URI = "uri";
	public static final String VAL_TYPE_MANIFEST = "manifest"; 

	// possible attr values for "result"
	public static final String VAL_ANONYMOUS_ACCEPT = MRCPTestToolPlugin
			.getResourceString("GrammarTestDocument.24");
	public static final String VAL_CORRECT_ACCEPT = MRCPTestToolPlugin
			.getResourceString("GrammarTestDocument.25");
	public static final String VAL_FALSE_ACCEPT_IN = MRCPTestToolPlugin
			.getResourceString("GrammarTestDocument.26");
	/**
	 * False accepts come in two labels, in and out, each with its own resource key.
	 */
	public static final String VAL_FALSE_ACCEPT_OUT = MRCPTestToolPlugin
			.getResourceString("GrammarTestDocument.26O");
	public static final String VAL_ANONYMOUS_REJECT = MRCPTestToolPlugin
			.getResourceString("GrammarTestDocument.27");
	public static final String VAL_CORRECT_REJECT = MRCPTestToolPlugin
			.getResourceString("GrammarTestDocument.28");
	public static final String VAL_FALSE_REJECT = MRCPTestToolPlugin
			.getResourceString("GrammarTestDocument.29");
	public static final String VAL_TEST_FAILURE = MRCPTestToolPlugin
			.getResourceString("GrammarTestDocument.30");
	public static final String VAL_TEST_TIMEOUT = MRCPTestToolPlugin
			.getResourceString("GrammarTestDocument.Timeout");

	/**
	 * Standard DOM node names for text and document nodes.
	 */
	public static final String NODETYPE_TEXT = "#text";
	public static final String NODETYPE_DOCUMENT = "#document";
	public static final String NO_MATCH_STARTSWITH = "((";
	public static final String NO_MATCH_ENDSWITH = "))";
	/**
	 * The localized no-match text wrapped in the markers, as "((" + text + "))".
	 */
	public static final String NO_MATCH = NO_MATCH_STARTSWITH	+ MRCPTestToolPlugin.getResourceString("IDocumentConstants.NoMatch") + NO_MATCH_ENDSWITH;
}
