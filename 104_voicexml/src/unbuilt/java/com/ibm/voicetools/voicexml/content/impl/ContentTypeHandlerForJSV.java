/*
 * Content type handler for files with the jsv extension, built on the JSP handler. Loading and
 * dumping use the JSP loader and dumper, while formatting and embedded content are VoiceXML. It
 * claims a file by extension alone and registers given tags as JSP content block markers in the
 * parser. Its adapter factories use adapter classes resolved once by name and cached in static
 * fields. Embedded content is always handled by a new EmbeddedContent, with a fixed default MIME
 * type.
 */
package com.ibm.voicetools.voicexml.content.impl;

import com.ibm.sed.cleanup.CleanupAdapterFactory;
import com.ibm.sed.content.AppropriatenessLevel;
import com.ibm.sed.content.ContentTypeHandler;
import com.ibm.sed.content.EmbeddedContentTypeHandler;
import com.ibm.sed.content.impl.ContentTypeHandlerForJSP;
import com.ibm.sed.content.impl.PluginContributedFactoryReader;
import com.ibm.sed.model.ModelDumper;
import com.ibm.sed.model.ModelLoader;
import com.ibm.sed.model.ModelManagerImpl;
import com.ibm.sed.model.ModelManagerPlugin;
import com.ibm.sed.model.jsp.JSPDumper;
import com.ibm.sed.model.jsp.JSPLoader;
import com.ibm.sed.parser.BlockMarker;
import com.ibm.sed.parser.JSPSourceParser;
import com.ibm.sed.parser.XMLSourceParser;
import com.ibm.sed.util.StringUtils;
import com.ibm.voicetools.voicexml.format.VoiceXMLFormatterFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Handles JSV files, that contain embedded VoiceXML.
 * 
 */
public class ContentTypeHandlerForJSV extends ContentTypeHandlerForJSP
{
	public static String copyright = "(c) Copyright Sample Vendor 2002.";

	/**
	 * Valid extensions for JSV
	 */
	private static final String[] EXTENSIONS = new String[]{"jsv"};

	/**
	 * Gets the instance.
	 * 
	 * @return com.ibm.sed.content.ContentTypeHandler
	 */
	static ContentTypeHandler getInstance()
	{
		// Looks the handler up by the same id that getId returns, so it yields whatever instance
		// the registry holds rather than creating one. The casts require the plug-in and manager
		// to be these implementation classes.
		ModelManagerPlugin plugin = (ModelManagerPlugin) Platform.getPlugin("com.ibm.sed.model");
		ModelManagerImpl modelManager =
			(ModelManagerImpl) plugin.getModelManager();
			ContentTypeHandler handler = modelManager.getContentTypeRegistry().getTypeFor("com.ibm.sed.manage.JSV");
			return handler;
	}
	/**
	 * @see ContentTypeHandler#getId()
	 */
	public String getId()
	{
		return "com.ibm.sed.manage.JSV";
	}

	public AppropriatenessLevel appropriatenessFor(IFile file)
	{
		AppropriatenessLevel appropriatenessLevel = AppropriatenessLevel.NEVER;
		
		String fileName = ((IResource) file).getFileExtension();
		// A matching extension gives MUST; anything else stays NEVER. VoiceXMLContentTypeHandler
		// also lists jsv but answers CAN for it.
		if ( StringUtils.contains(EXTENSIONS, fileName,false))
		{
			appropriatenessLevel = AppropriatenessLevel.MUST;
		}
		return appropriatenessLevel;
	}
	

	public AppropriatenessLevel appropriatenessFor(
		String fileName,
		InputStream stream)
	{
		AppropriatenessLevel appropriatenessLevel = AppropriatenessLevel.NEVER;
		
		// lastIndexOf gives -1 or a position before the end, so the extension starts right after
		// the last dot, or at 0 when there is none. Example: "menu.jsv" has its dot at 4, so the
		// candidate is "jsv"; a bare "jsv" with no dot is compared whole. The stream is not read.
		int lastLookIndex = 0;
		int fileNameEnd = fileName.lastIndexOf(".");
		if (fileNameEnd < fileName.length())
			lastLookIndex = fileNameEnd+1;
		String candidateExt = fileName.substring(lastLookIndex);
		
		if ( StringUtils.contains(EXTENSIONS, candidateExt,false))
		{
			appropriatenessLevel = AppropriatenessLevel.MUST;
		}
		return appropriatenessLevel;
	}

	/**
	 * Registers the tag as a block marker for JSP content.
	 * 
	 */
	protected void addJSPTagName(JSPSourceParser parser, String tagToParse)
	{
		// Marks content under the given tag as JSP_CONTENT. The cast requires the JSP parser
		// passed in to also be an XMLSourceParser.
		BlockMarker marker =
			new BlockMarker(tagToParse, null, "JSP_CONTENT", true);
		((XMLSourceParser) parser).addBlockMarker(marker);

	}

	public ModelDumper getModelDumper()
	{
		return new JSPDumper();
	}
	public ModelLoader getModelLoader()
	{
		return new JSPLoader();
	}

	public List getAdapterFactories()
	{
		List factories = new ArrayList();
		Class adapterClass = null;


		// The formatter class is resolved by name on first use and cached in the static field, so
		// later calls reuse it; the cleanup adapter class below works the same way.
		factories.add(
			new VoiceXMLFormatterFactory(
				(formatterClass == null) ? (formatterClass = classForName("com.ibm.sed.adapters.format.Formatter")) : formatterClass,
				true));

		factories.add(
			new CleanupAdapterFactory(
				(cleanupAdapterClass == null) ? (cleanupAdapterClass = classForName("com.ibm.sed.adapters.cleanup.CleanupAdapter")) : cleanupAdapterClass,
				false));

		// Factories contributed by other plug-ins for this handler follow the two built-in ones; a
		// null result adds none.
		List contributedFactories = PluginContributedFactoryReader.getInstance().getFactories(this);

		if (contributedFactories != null)
			factories.addAll(contributedFactories);

		return factories;
	}

	/**
	 * Returns null for every file; the fixed type is available separately from
	 * getDefaultEmbeddedMimeType.
	 */
	public String getEmbeddedMimeType(IFile file)
	{
		return null;
	}

	public String getDefaultEmbeddedMimeType()
	{
		return "application/x-xhtml+voice_xml";
	}

	/**
	 * Returns a new EmbeddedContent on each call, whatever the file.
	 */
	public EmbeddedContentTypeHandler getEmbeddedContentTypeHandlerFor(IFile file)
	{
		return new EmbeddedContent();
	}

	private IWorkbench getWorkbench()
	{
		return PlatformUI.getWorkbench();
	}

	/**
	 * Checks the editors that the workbench registry lists for name and returns true at the first
	 * one whose id equals id. With no workbench or no listed editors the result is false. id must
	 * not be null, since equals is called on it.
	 */
	protected boolean isEditorRegistored(String id, String name)
	{
		boolean isRegistored = false;
		if (getWorkbench() != null)
		{
			IEditorRegistry editorRegistry =
				getWorkbench().getEditorRegistry();
			IEditorDescriptor[] currentDescriptors = editorRegistry.getEditors(name);
			for (int i = 0; i < currentDescriptors.length; i++)
			{
				// Check whether the currentDescriptor has the same id
				String currentId = currentDescriptors[i].getId();
				if (id.equals(currentId))
				{
					isRegistored = true;
					break;
				}
			}
		}
		return isRegistored;

	}

	static Class formatterClass;
	static Class cleanupAdapterClass;

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError carrying the same
	 * message. The lazy lookups in getAdapterFactories therefore need no throws clause, and a
	 * missing class fails as an Error.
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
