/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.editor;

import com.ibm.sed.model.ModelManagerPlugin;
import com.ibm.sed.model.StructuredModel;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.FileDocumentProvider;

/** Document provider of workspace files: the documents are the flat models of their structured models. */
public class FileModelProvider extends FileDocumentProvider {
	private static FileModelProvider instance;
	private final Map models = new HashMap();
	private boolean notificationCanceled;

	public static synchronized FileModelProvider getInstance() {
		if (instance == null)
			instance = new FileModelProvider();
		return instance;
	}

	public StructuredModel getModel(IFileEditorInput input) {
		StructuredModel model = (StructuredModel) models.get(input);
		if (model == null) {
			try {
				model = ModelManagerPlugin.getDefault().getModelManager().getModelForEdit(input.getFile());
				models.put(input, model);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		return model;
	}

	public void setModel(IFileEditorInput input) {
		getModel(input);
	}

	public void setModel(StructuredModel model) {
	}

	public void setModel(StructuredModel model, IFileEditorInput input) {
		models.put(input, model);
	}

	public void connect(StructuredModel model) {
	}

	public void disconnectAll() {
		models.clear();
	}

	public void setNotificationCanceled(boolean canceled) {
		this.notificationCanceled = canceled;
	}

	public void saveModelAs(IProgressMonitor monitor, IEditorInput input, StructuredModel model, boolean overwrite) throws org.eclipse.core.runtime.CoreException {
		saveDocument(monitor, input, model.getFlatModel(), overwrite);
	}
}
