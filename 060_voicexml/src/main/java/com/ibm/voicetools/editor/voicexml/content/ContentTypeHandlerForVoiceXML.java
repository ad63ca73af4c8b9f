/*
 * Registers files with the vxml extension as an XML content type, backed by the VoiceXML loader
 * and the generic XMLDumper. It mirrors the JSV handler: getInstance and getId both use
 * getContentTypeId, and adapter factories come from plugin contributions.
 */
package com.ibm.voicetools.editor.voicexml.content;

import com.ibm.sed.content.AppropriatenessLevel;
import com.ibm.sed.content.ContentTypeHandler;
import com.ibm.sed.content.impl.PluginContributedFactoryReader;
import com.ibm.sed.model.ModelDumper;
import com.ibm.sed.model.ModelLoader;
import com.ibm.sed.model.ModelManagerImpl;
import com.ibm.sed.model.ModelManagerPlugin;
import com.ibm.sed.model.xml.XMLDumper;
import com.ibm.sed.util.StringUtils;
import com.ibm.voicetools.editor.voicexml.model.VoiceXMLLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Platform;

/**
 * Content Type Handler for VoiceXML files.
 */
public class ContentTypeHandlerForVoiceXML
	implements ContentTypeHandler {
	private static final String[] EXTENSIONS = { "vxml" };

	/**
	 * Public, unlike the JSV version; returns the handler the registry holds for getContentTypeId,
	 * and the casts fail with ClassCastException if the model plugin is not the expected
	 * implementation.
	 */
	public static ContentTypeHandler getInstance() {
		ModelManagerPlugin temp = (ModelManagerPlugin) Platform.getPlugin("com.ibm.sed.model");
		ModelManagerImpl mm = (ModelManagerImpl) temp.getModelManager();
		ContentTypeHandler handler = mm.getContentTypeRegistry().getTypeFor(getContentTypeId());
		return handler;
	}

	/**
	 * Implementation of method from ContentTypeHandler
	 */
	public AppropriatenessLevel appropriatenessFor(IFile file) {
		AppropriatenessLevel result = AppropriatenessLevel.NEVER;
		String extension = file.getFileExtension();
		if (StringUtils.contains(EXTENSIONS, extension, false)) {
			result = AppropriatenessLevel.MUST;
		}
		return result;
	}

	/**
	 * Unlike the IFile variant, a matching extension found from a path yields CAN rather than
	 * MUST; "main.vxml" becomes "vxml", and a path without a dot is compared whole.
	 */
	public AppropriatenessLevel appropriatenessFor(String filepath, InputStream content) {
		AppropriatenessLevel result = AppropriatenessLevel.NEVER;
		int dotIndex = filepath.lastIndexOf(".");
		if (dotIndex < filepath.length())
			dotIndex += 1;
		String extension = filepath.substring(dotIndex);
		if (StringUtils.contains(EXTENSIONS, extension, false)) {
			result = AppropriatenessLevel.CAN;
		}
	
		return result;
	}

	/**
	 * Implementation of method from ContentTypeHandler
	 */
	public String getId() {
		return getContentTypeId();
	}

	/**
	 * The same string EmbeddedVoiceXML reports as its family id.
	 */
	public static String getContentTypeId() {
		return ("com.ibm.sed.manage.VOICEXML");
	}

	/**
	 * @return ModelDumper
	 */
	public ModelDumper getModelDumper() {
		return new XMLDumper();
	}

	/**
	 * @return ModelLoader
	 */
	public ModelLoader getModelLoader() {
		return new VoiceXMLLoader();
	}

	public List getAdapterFactories() {

		// A fresh list on each call, empty when the reader reports null.
		List result = new ArrayList();
		PluginContributedFactoryReader factories = PluginContributedFactoryReader.getInstance();
		List factoryList = factories.getFactories(this);
		if (factoryList != null)
			result.addAll(factoryList);
		return result;
	}
}
