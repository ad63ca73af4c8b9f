/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.model;

import com.ibm.sed.content.ContentTypeHandler;
import com.ibm.sed.content.ContentTypeRegistry;
import com.ibm.sed.structured.text.IStructuredDocument;
import com.ibm.sed.structured.text.impl.BasicStructuredDocument;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * The model manager: models come from the loader of the content type handler that fits the file,
 * and are shared by id while in use.
 */
public class ModelManagerImpl implements ModelManager {
	private final ContentTypeRegistry contentTypeRegistry = new ContentTypeRegistry();
	private final Map models = new HashMap();

	public ContentTypeRegistry getContentTypeRegistry() {
		return contentTypeRegistry;
	}

	public IStructuredDocument createFlatModelFor(String contentTypeId) {
		ContentTypeHandler handler = contentTypeRegistry.getTypeFor(contentTypeId);
		if (handler == null)
			return new BasicStructuredDocument(new com.ibm.sed.parser.XMLSourceParser());
		return handler.getModelLoader().createNewFlatModel();
	}

	public StructuredModel createUnManagedStructuredModelFor(String contentTypeId) {
		ContentTypeHandler handler = contentTypeRegistry.getTypeFor(contentTypeId);
		return handler == null ? null : handler.getModelLoader().newModel();
	}

	public synchronized StructuredModel getExistingModelForEdit(Object id) {
		return (StructuredModel) models.get(id);
	}

	public StructuredModel getModelForEdit(IFile file) throws IOException, CoreException {
		StructuredModel model = getExistingModelForEdit(file.getFullPath().toString());
		if (model != null)
			return model;
		InputStream contents = file.getContents(true);
		try {
			return getModelForEdit(file.getFullPath().toString(), contents, null);
		} finally {
			contents.close();
		}
	}

	public StructuredModel getModelForRead(IFile file) throws IOException, CoreException {
		return getModelForEdit(file);
	}

	public synchronized StructuredModel getModelForEdit(String id, InputStream inputStream, Object resolver) throws IOException {
		StructuredModel model = (StructuredModel) models.get(id);
		if (model != null)
			return model;
		ContentTypeHandler handler = null;
		String[] ids = {"com.ibm.sed.manage.VOICEXML", "com.ibm.sed.manage.JSV", "com.ibm.sed.manage.CCXML"};
		for (int i = 0; handler == null && i < ids.length; i++) {
			ContentTypeHandler candidate = contentTypeRegistry.getTypeFor(ids[i]);
			if (candidate != null && candidate.appropriatenessFor(id, inputStream) != com.ibm.sed.content.AppropriatenessLevel.NEVER)
				handler = candidate;
		}
		if (handler == null)
			throw new IOException("no content type handler for " + id);
		model = handler.getModelLoader().newModel();
		if (model == null)
			throw new IOException("no model for " + id);
		model.reload(inputStream);
		models.put(id, model);
		return model;
	}
}
