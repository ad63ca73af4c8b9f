/*
 * Keys naming each color style of the ECMAScript editor; the scanners look up their tokens by
 * these strings, and ECMAScannerProperties lists the subset the code scanner registers.
 */
package com.ibm.voicetools.editor.ecmascript.text;

/**
 * Color key constants used by the ECMAScript editor text tools.
 */
public interface IECMAColorConstants {
	/**
	 * Every key is built from this prefix, e.g. ECMA_KEYWORD is "ecma_keyword"; they differ from
	 * the partition type strings in IECMAPartitions, such as "__ecma_string", so the two sets are
	 * not interchangeable.
	 */
	public static final String PREFIX= "ecma_"; //$NON-NLS-1$
	public static final String ECMA_MULTI_LINE_COMMENT= PREFIX + "multi_line_comment"; //$NON-NLS-1$
	public static final String ECMA_SINGLE_LINE_COMMENT= PREFIX + "single_line_comment"; //$NON-NLS-1$
	public static final String ECMA_KEYWORD= PREFIX + "keyword"; //$NON-NLS-1$
	public static final String ECMA_FUTURE_KEYWORD= PREFIX + "future_keyword"; //$NON-NLS-1$	
	public static final String ECMA_STRING= PREFIX + "string"; //$NON-NLS-1$
	public static final String ECMA_METHOD_NAME= PREFIX + "method_name"; //$NON-NLS-1$
	public static final String ECMA_KEYWORD_RETURN= PREFIX + "keyword_return"; //$NON-NLS-1$
	public static final String ECMA_OPERATOR= PREFIX + "operator"; //$NON-NLS-1$
	public static final String ECMA_DEFAULT= PREFIX + "default"; //$NON-NLS-1$
	public static final String TASK_TAG= PREFIX + "comment_task_tag"; //$NON-NLS-1$
	
	public static final String ECMADOC_KEYWORD= PREFIX + "doc_keyword"; //$NON-NLS-1$
	public static final String ECMADOC_TAG= PREFIX + "doc_tag"; //$NON-NLS-1$
	public static final String ECMADOC_LINK= PREFIX + "doc_link"; //$NON-NLS-1$
	public static final String ECMADOC_DEFAULT= PREFIX + "doc_default"; //$NON-NLS-1$
}
