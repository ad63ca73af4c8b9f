/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.xml.common.ui.util;

import com.ibm.sed.model.StructuredModel;

import org.eclipse.ui.IEditorPart;

/** Tells in the status line while a model's grammar loads in the background; the stand-in loads none. */
public class AsyncLoadStatusLineHelper {
	public AsyncLoadStatusLineHelper(IEditorPart editor, StructuredModel model) {
	}

	public static boolean isApplicable(StructuredModel model) {
		return false;
	}

	public void dispose() {
	}
}
