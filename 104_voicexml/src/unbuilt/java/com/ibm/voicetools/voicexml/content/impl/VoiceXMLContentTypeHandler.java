/*
 * Content type handler for VoiceXML files. It claims files by extension and supplies a new XML
 * parser, loader and dumper on each call, along with the XML preference manager instance. Its
 * adapter factories cover formatting, cleanup, plug-in contributions and model queries.
 * getInstance fetches the registered handler by the same id that getId returns, and the adapter
 * classes are resolved by name once and cached in static fields.
 */
package com.ibm.voicetools.voicexml.content.impl;

import com.ibm.sed.cleanup.CleanupAdapterFactory;
import com.ibm.sed.content.AppropriatenessLevel;
import com.ibm.sed.content.ContentTypeHandler;
import com.ibm.sed.content.impl.PluginContributedFactoryReader;
import com.ibm.sed.model.ModelDumper;
import com.ibm.sed.model.ModelLoader;
import com.ibm.sed.model.ModelManagerImpl;
import com.ibm.sed.model.ModelManagerPlugin;
import com.ibm.sed.model.xml.XMLDumper;
import com.ibm.sed.model.xml.XMLLoader;
import com.ibm.sed.parser.RegionParser;
import com.ibm.sed.parser.XMLSourceParser;
import com.ibm.sed.preferences.PreferenceManager;
import com.ibm.sed.preferences.xml.XMLPreferenceManager;
import com.ibm.sed.util.StringUtils;
import com.ibm.voicetools.voicexml.format.VoiceXMLFormatterFactory;
import com.ibm.voicetools.voicexml.modelquery.VoiceXMLModelQueryAdapterFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Platform;

public class VoiceXMLContentTypeHandler implements ContentTypeHandler
{
	/**
	 * Includes jsv, so JSV files match here too, with CAN, while ContentTypeHandlerForJSV answers
	 * MUST for them.
	 */
	private static final String[] EXTENSIONS = new String[]{"vxml","vxm","jsv"};

	public static ContentTypeHandler getInstance()
	{
		ModelManagerPlugin plugin = (ModelManagerPlugin) Platform.getPlugin("com.ibm.sed.model");
		ModelManagerImpl modelManager = (ModelManagerImpl) plugin.getModelManager();
		ContentTypeHandler handler = modelManager.getContentTypeRegistry().getTypeFor("com.ibm.sed.manage.VOICEXML");
		return handler;
	}

	/**
	 * @see
	 * com.ibm.sed.content.ContentTypeHandler#appropriatenessFor(org.eclipse.core.resources.IFile)
	 */
	public AppropriatenessLevel appropriatenessFor(IFile file)
	{
		// Any listed extension yields CAN rather than MUST; everything else stays NEVER.
		AppropriatenessLevel appropriatenessLevel = AppropriatenessLevel.NEVER;
		
		String fileName = ((IResource) file).getFileExtension();
		if ( StringUtils.contains(EXTENSIONS, fileName,false))
		{
			appropriatenessLevel = AppropriatenessLevel.CAN;
		}
		return appropriatenessLevel;
	}
	
	/**
	 * @see
	 * com.ibm.sed.content.ContentTypeHandler#appropriatenessFor(java.lang.String, java.io.InputStream)
	 */
	public AppropriatenessLevel appropriatenessFor(
		String fileName,
		InputStream stream)
	{
		AppropriatenessLevel appropriatenessLevel = AppropriatenessLevel.NEVER;
		
		// The extension is whatever follows the last dot, or the whole name when there is no dot,
		// because lastIndexOf then returns -1. Example: "app.vxm" has its dot at 3, giving "vxm",
		// which matches. The stream is not read.
		int lastLookIndex = 0;
		int fileNameEnd = fileName.lastIndexOf(".");
		if (fileNameEnd < fileName.length())
			lastLookIndex = fileNameEnd+1;
		String candidateExt = fileName.substring(lastLookIndex);
		
		if ( StringUtils.contains(EXTENSIONS, candidateExt,false))
		{
			appropriatenessLevel = AppropriatenessLevel.CAN;
		}
		return appropriatenessLevel;
	}

	/**
	 * Declared final, so subclasses keep this id, which getInstance and
	 * EmbeddedContent.getFamilyId also use.
	 */
	public final String getId()
	{
		return "com.ibm.sed.manage.VOICEXML";
	}

	public PreferenceManager getPreferenceManager()
	{
		return XMLPreferenceManager.getInstance();
	}

	public RegionParser getParser()
	{
		// A new parser on each call, so callers do not share parser state.
		return new XMLSourceParser();
	}

	public ModelDumper getModelDumper()
	{
		return new XMLDumper();
	}
	
	public ModelLoader getModelLoader()
	{
		return new XMLLoader();
	}

	public List getAdapterFactories()
	{
		List factories = new ArrayList();
		Class adapterClass = null;

		// The formatter and cleanup adapter classes are looked up by name on the first call and
		// cached in the static fields for later calls.
		factories.add(
			new VoiceXMLFormatterFactory(
				(formatterClass == null) ? (formatterClass = classForName("com.ibm.sed.adapters.format.Formatter")) : formatterClass,
				true));

		factories.add(
			new CleanupAdapterFactory(
				(cleanupAdapterClass == null) ? (cleanupAdapterClass = classForName("com.ibm.sed.adapters.cleanup.CleanupAdapter")) : cleanupAdapterClass,
				false));

		List contributedFactories = PluginContributedFactoryReader.getInstance().getFactories(this);

		if (contributedFactories != null)
			factories.addAll(contributedFactories);
			
		// The model query factory is added last, after any contributed factories.
		factories.add(new VoiceXMLModelQueryAdapterFactory());

		return factories;
	}
	
	static Class formatterClass;
	static Class cleanupAdapterClass;

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError with the same message, so a missing
	 * class stops getAdapterFactories with an Error.
	 */
	static Class classForName(String className)
	{
		Class theClass;
		try
		{
			theClass = Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
		return theClass;
	}

}
