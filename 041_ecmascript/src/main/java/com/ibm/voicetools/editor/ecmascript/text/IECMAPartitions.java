package com.ibm.voicetools.editor.ecmascript.text;

/**
 * Partition type constants for ECMAScript documents.
 */
public interface IECMAPartitions {
	/**
	 * The partition names below are what ECMAPartitionScanner returns and what
	 * ECMASourceViewerConfiguration registers scanners for.
	 */
	public static final String ECMA_PARTITIONING = "___ecma_partitioning";  //$NON-NLS-1$
		
	//new JavaScript Partitions
	public static final String ECMA_SINGLE_LINE_COMMENT = "__ecma_singleline_comment";   //$NON-NLS-1$
	public static final String ECMA_MULTI_LINE_COMMENT = "__ecma_multiline_comment";  //$NON-NLS-1$
	public static final String ECMA_JAVA_DOC = "__ecma_javadoc";   //$NON-NLS-1$
	public static final String ECMA_STRING = "__ecma_string";  //$NON-NLS-1$
	public static final String ECMA_CHARACTER = "__ecma_character"; //$NON-NLS-1$
}
