/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.editor;

/** The annotation types of the structured editors: Eclipse's marker annotation types. */
public interface StructuredAnnotationType {
	String ERROR = "org.eclipse.ui.workbench.texteditor.error";
	String WARNING = "org.eclipse.ui.workbench.texteditor.warning";
	String TASK = "org.eclipse.ui.workbench.texteditor.task";
	String BOOKMARK = "org.eclipse.ui.workbench.texteditor.bookmark";
	String SEARCH = "org.eclipse.search.results";
	String UNKNOWN = "org.eclipse.text.annotation.unknown";
}
