/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.partitionFormat;

import com.ibm.sed.model.ModelManagerPlugin;
import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.model.xml.XMLModel;
import com.ibm.sed.model.xml.XMLNode;
import com.ibm.sed.preferences.CommonPreferencesPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Node;

/**
 * Formats the nodes of a model that lie in a range, each with the formatter getFormatter gives for
 * it, under the formatting preferences of the content type.
 */
public abstract class AbstractFormatProcessorImpl implements FormatProcessor {
	protected IProgressMonitor fProgressMonitor;

	protected abstract String getContentType();

	protected abstract Formatter getFormatter(XMLNode node);

	public void setProgressMonitor(IProgressMonitor monitor) {
		fProgressMonitor = monitor;
	}

	public void formatModel(StructuredModel model) {
		formatModel(model, 0, model.getFlatModel().getLength());
	}

	protected FormatPreferences getFormatPreferences() {
		FormatPreferencesImpl preferences = new FormatPreferencesImpl();
		preferences.setPreferenceStore(CommonPreferencesPlugin.getDefault().getPreferenceStore(getContentType()));
		return preferences;
	}

	public void formatModel(StructuredModel model, int start, int length) {
		if (!(model instanceof XMLModel))
			return;
		FormatPreferences preferences = getFormatPreferences();
		model.aboutToChangeModel();
		try {
			for (Node child = ((XMLModel) model).getDocument().getFirstChild(); child != null;) {
				Node next = child.getNextSibling();
				XMLNode node = (XMLNode) child;
				if (node.getEndOffset() > start && node.getStartOffset() < start + length) {
					Formatter formatter = getFormatter(node);
					if (formatter != null) {
						formatter.setFormatPreferences(preferences);
						formatter.setProgressMonitor(fProgressMonitor);
						formatter.format(node);
					}
				}
				child = next;
			}
		} finally {
			model.changedModel();
		}
	}

	public void formatFile(IFile file) {
		try {
			StructuredModel model = ModelManagerPlugin.getDefault().getModelManager().getModelForEdit(file);
			formatModel(model);
			model.save(file);
		} catch (Exception e) {
			com.ibm.sed.editor.Logger.log(e);
		}
	}
}
