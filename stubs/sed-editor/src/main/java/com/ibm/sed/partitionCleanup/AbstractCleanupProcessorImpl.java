/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.partitionCleanup;

import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.model.xml.XMLModel;
import com.ibm.sed.model.xml.XMLNode;
import com.ibm.sed.partitionFormat.FormatProcessor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Node;

/** Cleans up the nodes of a range with their handlers, then formats the model. */
public abstract class AbstractCleanupProcessorImpl implements CleanupProcessor {
	protected IProgressMonitor fProgressMonitor;

	protected abstract String getContentType();

	protected abstract CleanupHandler getCleanupHandler(XMLNode node);

	protected abstract FormatProcessor createFormatProcessor();

	public org.eclipse.jface.preference.IPreferenceStore getCleanupPreferences() {
		return com.ibm.sed.preferences.CommonPreferencesPlugin.getDefault().getPreferenceStore(getContentType());
	}

	public void setProgressMonitor(IProgressMonitor monitor) {
		fProgressMonitor = monitor;
	}

	public void cleanupModel(StructuredModel model) {
		cleanupModel(model, 0, model.getFlatModel().getLength());
	}

	public void cleanupModel(StructuredModel model, int start, int length) {
		if (!(model instanceof XMLModel))
			return;
		for (Node child = ((XMLModel) model).getDocument().getFirstChild(); child != null;) {
			Node next = child.getNextSibling();
			CleanupHandler handler = getCleanupHandler((XMLNode) child);
			if (handler != null)
				handler.cleanup((XMLNode) child);
			child = next;
		}
		FormatProcessor formatter = createFormatProcessor();
		if (formatter != null)
			formatter.formatModel(model, start, length);
	}
}
