/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.structured.style;

import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.structured.text.IStructuredDocument;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.ITextViewer;

/** Keeps the line style providers by partition type for the viewer it is installed on. */
public class Highlighter implements IHighlighter {
	private final Map providers = new HashMap();
	private IStructuredDocument document;
	private StructuredModel model;
	private ITextViewer viewer;

	public void addProvider(String partitionType, Object provider) {
		providers.put(partitionType, provider);
	}

	public void removeProvider(String partitionType) {
		providers.remove(partitionType);
	}

	public Object getProvider(String partitionType) {
		return providers.get(partitionType);
	}

	public void setDocument(IStructuredDocument document) {
		this.document = document;
	}

	public void setModel(StructuredModel model) {
		this.model = model;
	}

	public void install(ITextViewer viewer) {
		this.viewer = viewer;
	}

	public void uninstall() {
		viewer = null;
	}
}
