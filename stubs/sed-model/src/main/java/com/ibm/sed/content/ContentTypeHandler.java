/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.content;

import com.ibm.sed.model.ModelDumper;
import com.ibm.sed.model.ModelLoader;

import java.io.InputStream;
import java.util.List;

import org.eclipse.core.resources.IFile;

/** Describes one content type: which files it fits, how its models are loaded and written. */
public interface ContentTypeHandler {
	String getId();

	AppropriatenessLevel appropriatenessFor(IFile file);

	AppropriatenessLevel appropriatenessFor(String filename, InputStream content);

	ModelLoader getModelLoader();

	ModelDumper getModelDumper();

	List getAdapterFactories();
}
