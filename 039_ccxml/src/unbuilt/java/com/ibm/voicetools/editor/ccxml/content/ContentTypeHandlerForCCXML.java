package com.ibm.voicetools.editor.ccxml.content;

import com.ibm.sed.content.AppropriatenessLevel;
import com.ibm.sed.content.ContentTypeHandler;
import com.ibm.sed.content.impl.PluginContributedFactoryReader;
import com.ibm.sed.model.ModelDumper;
import com.ibm.sed.model.ModelLoader;
import com.ibm.sed.model.ModelManagerImpl;
import com.ibm.sed.model.ModelManagerPlugin;
import com.ibm.sed.model.xml.XMLDumper;
import com.ibm.sed.util.StringUtils;
import com.ibm.voicetools.editor.ccxml.model.CCXMLLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Platform;

/**
 * Content type handler that claims files by the "ccxml" extension, loads them with CCXMLLoader and
 * writes them with XMLDumper.
 */
public class ContentTypeHandlerForCCXML implements ContentTypeHandler {

	private static final String[] EXTENSIONS = {"ccxml"};

	
	/**
	 * Returns the registered content type handler for CCXML, for callers
	 * that need more info about CCXML than the ContentTypeHandler
	 * interface exposes and so downcast to this class.
	 */
	public static ContentTypeHandler getInstance() {
		// Looks up the instance registered under getContentTypeId() rather than creating one; the
		// cast assumes the model manager is a ModelManagerImpl.
		ModelManagerPlugin mmPlugin = (ModelManagerPlugin)Platform.getPlugin("com.ibm.sed.model");
		return ((ModelManagerImpl) mmPlugin.getModelManager()).getContentTypeRegistry().getTypeFor(getContentTypeId());
	}

	/**
	 * Returns the appropriateness of this content handler for the content.
	 */
	public AppropriatenessLevel appropriatenessFor(IFile content) {
		AppropriatenessLevel appropNess = AppropriatenessLevel.NEVER;
		String ext = content.getFileExtension();
		// A workspace file with a matching extension gets MUST; every other file gets NEVER.
		if (StringUtils.contains(EXTENSIONS, ext, false)) {
			appropNess = AppropriatenessLevel.MUST;
		}
		return appropNess;
	}

	/**
	 * Returns the appropriateness of this content handler for the content.
	 */
	public AppropriatenessLevel appropriatenessFor(String filename, InputStream content) {
		AppropriatenessLevel appropNess = AppropriatenessLevel.NEVER;
		// Takes the text after the last dot, e.g. "call.ccxml" gives "ccxml"; with no dot,
		// lastIndexOf returns -1 and the whole name is compared. A match by name only rates CAN,
		// which is weaker than the MUST given to a workspace file.
		String ext = filename.substring(filename.lastIndexOf(".") + 1);
		if (StringUtils.contains(EXTENSIONS, ext, false)) {
			appropNess = AppropriatenessLevel.CAN;
		}
		return appropNess;
	}

	/**
	 * Returns the id of this content type.
	 */
	public String getId() {
		return getContentTypeId();
	}

	public static String getContentTypeId() {
		return "com.ibm.sed.manage.CCXML";
	}

	/**
	 * Returns the model dumper for this content type.
	 * 
	 * @return com.ibm.sed.model.ModelDumper
	 */
	public ModelDumper getModelDumper() {
		return new XMLDumper();
	}

	/**
	 * @return com.ibm.sed.model.ModelLoader
	 */
	public ModelLoader getModelLoader() {
		return new CCXMLLoader();
	}

	public List getAdapterFactories() {
		List result = new ArrayList();

		// Never returns null: a null contribution list yields a new empty list.
		List pluginList = PluginContributedFactoryReader.getInstance().getFactories(this);
		if (pluginList != null) {
			result.addAll(pluginList);
		}

		return result;
	}	
}
