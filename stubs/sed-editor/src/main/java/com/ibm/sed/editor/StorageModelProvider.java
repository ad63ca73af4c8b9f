/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.editor;

import com.ibm.sed.model.StructuredModel;

import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.editors.text.StorageDocumentProvider;

/** Document provider of read-only storage inputs. */
public class StorageModelProvider extends StorageDocumentProvider {
	private StructuredModel model;

	public static StructuredModel loadModel(IStorageEditorInput input) {
		return null;
	}

	public StructuredModel getModel() {
		return model;
	}

	public void setModel(StructuredModel model) {
		this.model = model;
	}
}
