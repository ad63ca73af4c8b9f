/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.content.impl;

import com.ibm.sed.content.AppropriatenessLevel;
import com.ibm.sed.content.EmbeddedContentTypeHandler;
import com.ibm.sed.content.JSPContentTypeHandler;
import com.ibm.sed.model.ModelDumper;
import com.ibm.sed.model.ModelLoader;
import com.ibm.sed.model.jsp.JSPDumper;
import com.ibm.sed.model.jsp.JSPLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;

/** Content type of JSP pages (.jsp); the page emits HTML unless it says otherwise. */
public class ContentTypeHandlerForJSP implements JSPContentTypeHandler {
	public String getId() {
		return "com.ibm.sed.manage.JSP";
	}

	public AppropriatenessLevel appropriatenessFor(IFile file) {
		return "jsp".equalsIgnoreCase(file.getFileExtension()) ? AppropriatenessLevel.MUST : AppropriatenessLevel.NEVER;
	}

	public AppropriatenessLevel appropriatenessFor(String filename, InputStream content) {
		return filename != null && filename.toLowerCase().endsWith(".jsp") ? AppropriatenessLevel.CAN : AppropriatenessLevel.NEVER;
	}

	public ModelLoader getModelLoader() {
		return new JSPLoader();
	}

	public ModelDumper getModelDumper() {
		return new JSPDumper();
	}

	public List getAdapterFactories() {
		return new ArrayList();
	}

	public String getEmbeddedMimeType(IFile file) {
		return getDefaultEmbeddedMimeType();
	}

	public String getDefaultEmbeddedMimeType() {
		return "text/html";
	}

	public EmbeddedContentTypeHandler getEmbeddedContentTypeHandlerFor(IFile file) {
		return null;
	}
}
