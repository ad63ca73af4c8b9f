/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.model;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/** Hands out the shared structured models of files and streams. */
public interface ModelManager {
	StructuredModel getModelForEdit(IFile file) throws IOException, CoreException;

	StructuredModel getModelForRead(IFile file) throws IOException, CoreException;

	StructuredModel getExistingModelForEdit(Object id);

	StructuredModel getModelForEdit(String id, InputStream inputStream, Object resolver) throws IOException;

	StructuredModel createUnManagedStructuredModelFor(String contentTypeId);

	com.ibm.sed.structured.text.IStructuredDocument createFlatModelFor(String contentTypeId);
}
