/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.structured.style;

import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.structured.text.IStructuredDocument;

import org.eclipse.jface.text.ITextViewer;

/** Colors the text of a viewer with the line style providers of its partitions. */
public interface IHighlighter {
	void addProvider(String partitionType, Object provider);

	void removeProvider(String partitionType);

	void setDocument(IStructuredDocument document);

	void setModel(StructuredModel model);

	void install(ITextViewer viewer);

	void uninstall();
}
