/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.model;

import com.ibm.sed.content.ContentTypeHandler;
import com.ibm.sed.structured.text.IStructuredDocument;
import com.ibm.sed.undo.StructuredTextUndoManager;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.part.FileEditorInput;

/** A document, its parsed nodes and the adapters on them, shared among its editors. */
public interface StructuredModel {
	String getId();

	String getBaseLocation();

	IStructuredDocument getFlatModel();

	IndexedNode getNode(int offset);

	ContentTypeHandler getContentTypeHandler();

	IFactoryRegistry getFactoryRegistry();

	StructuredPreferenceStore getStructuredPreferenceStore();

	StructuredTextUndoManager getUndoManager();

	void setUndoManager(StructuredTextUndoManager undoManager);

	void aboutToChangeModel();

	void changedModel();

	void beginRecording(Object requester);

	void beginRecording(Object requester, String label, String description, int cursorPosition, int selectionLength);

	void endRecording(Object requester);

	void endRecording(Object requester, int cursorPosition, int selectionLength);

	void addModelStateListener(IModelStateListener listener);

	void removeModelStateListener(IModelStateListener listener);

	boolean isDirty();

	void setDirtyState(boolean dirty);

	boolean isSaveNeeded();

	boolean isShared();

	int getReferenceCountForEdit();

	int getReferenceCountForRead();

	void releaseFromEdit();

	void releaseFromRead();

	void save() throws IOException, CoreException;

	void save(IFile file) throws IOException, CoreException;

	void reload(InputStream inputStream) throws IOException;

	void resetSynchronizationStamp(IFile file);

	StructuredModel requestSaveAs(IProgressMonitor monitor, FileEditorInput input) throws CoreException;
}
