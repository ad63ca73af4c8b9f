/*
 * Registers files with the jsv extension with the structured editor as a JSP-style content type.
 * It rates files by their extension and supplies the JSP dumper and a VoiceXML JSP loader for the
 * model. For the content inside the JSP markup it returns an EmbeddedVoiceXML handler. getInstance
 * and getId both use getContentTypeId, so the registry lookup and the handler's own id match, and
 * adapter factories come from plugin contributions.
 */
package com.ibm.voicetools.editor.voicexml.content;

import com.ibm.sed.content.AppropriatenessLevel;
import com.ibm.sed.content.ContentTypeHandler;
import com.ibm.sed.content.EmbeddedContentTypeHandler;
import com.ibm.sed.content.JSPContentTypeHandler;
import com.ibm.sed.content.impl.PluginContributedFactoryReader;
import com.ibm.sed.model.ModelDumper;
import com.ibm.sed.model.ModelLoader;
import com.ibm.sed.model.ModelManagerImpl;
import com.ibm.sed.model.ModelManagerPlugin;
import com.ibm.sed.model.jsp.JSPDumper;
import com.ibm.sed.parser.BlockMarker;
import com.ibm.sed.parser.JSPSourceParser;
import com.ibm.sed.parser.XMLSourceParser;
import com.ibm.sed.util.StringUtils;
import com.ibm.voicetools.editor.voicexml.model.VoiceXMLJSPLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Content Type Handler for JSV (JSP-based VoiceXML) files.
 */
public class ContentTypeHandlerForJSV 
  implements JSPContentTypeHandler {
  private static final String[] EXTENSIONS = {"jsv"};

  /**
   * Returns the handler already registered under getContentTypeId instead of building one; the
   * casts throw ClassCastException if the model plugin or its manager is not the expected
   * implementation.
   */
  static ContentTypeHandler getInstance() {
    ModelManagerPlugin temp = 
      (ModelManagerPlugin)Platform.getPlugin("com.ibm.sed.model");
    ModelManagerImpl	mm = (ModelManagerImpl) temp.getModelManager();
    ContentTypeHandler handler = mm.getContentTypeRegistry().
									getTypeFor(getContentTypeId());
    return handler;
  }
  
  /**
   * Implementation of method from ContentTypeHandler
   */
  public String getId() {
    return getContentTypeId();
  }

  /**
   * Implementation of method from ContentTypeHandler
   */
  public AppropriatenessLevel appropriatenessFor(IFile file) {
    // Starts at NEVER and rises to MUST only when the file's extension is listed in EXTENSIONS.
    AppropriatenessLevel result = AppropriatenessLevel.NEVER;
    String extension = file.getFileExtension();
    if(StringUtils.contains(EXTENSIONS, extension, 
									false)) {
      result = AppropriatenessLevel.MUST;
    }
    return result;
  }

  public AppropriatenessLevel appropriatenessFor(String filepath, InputStream content) {
    AppropriatenessLevel result = AppropriatenessLevel.NEVER;
    // Steps past the last dot: for "menu.jsv" lastIndexOf gives 4, dotIndex becomes 5 and the
    // extension is "jsv"; with no dot, -1 becomes 0 and the whole path is compared.
    int dotIndex = filepath.lastIndexOf(".");
    if (dotIndex < filepath.length()) dotIndex += 1; 
    String extension = filepath.substring(dotIndex);
    if(StringUtils.contains(EXTENSIONS, extension, 
									false)) {
      result = AppropriatenessLevel.MUST;
    }
    return result;
  }
  protected void addJSPTagName(JSPSourceParser parser, String tagName) {
      // The cast throws ClassCastException for a parser that is not an XMLSourceParser; the marker
      // registers the named tag with the JSP_CONTENT context.
      XMLSourceParser xmlParser = (XMLSourceParser) parser; 
      BlockMarker jspBlockMarker = 
			  new BlockMarker(tagName, null, "JSP_CONTENT", true);
      xmlParser.addBlockMarker(jspBlockMarker);
  }
  
  /**
   * @return ModelDumper
   */
  public ModelDumper getModelDumper() {
    return new JSPDumper();
  }

  /**
   * @return ModelLoader
   */
  public ModelLoader getModelLoader() {
    return new VoiceXMLJSPLoader();
  }

  public List getAdapterFactories() {
    // Copies into a new list so each caller gets its own list, and a null answer from the reader
    // yields an empty list.
    List result = new ArrayList();
    PluginContributedFactoryReader factories = PluginContributedFactoryReader.getInstance();
    List factoryList = factories.getFactories(this);
    if (factoryList != null) result.addAll(factoryList);
    return result;
  }

  public String getEmbeddedMimeType(IFile file) {
    return null;
  }

  public String getDefaultEmbeddedMimeType() {
    return "application/x-xhtml+voice_xml";
  }

  public EmbeddedContentTypeHandler getEmbeddedContentTypeHandlerFor(IFile file) {
    // Always uses the embedded VoiceXML handler, regardless of the file.
    return new EmbeddedVoiceXML();
  }
  private IWorkbench getWorkbench() {
    return PlatformUI.getWorkbench();
  }

  /**
   * Searches the editors the workbench registers for contentTypeId and stops at the first one
   * whose id equals id; with no workbench the result stays false.
   */
  protected boolean isEditorRegistored(String id, String contentTypeId) {
	boolean result = false;
	if (getWorkbench() != null) {
		IEditorDescriptor	editorDesc[] = 
		  getWorkbench().getEditorRegistry().getEditors(contentTypeId);	 
		for (int i = 0; i < editorDesc.length; i++) {
			if (id.equals(editorDesc[i].getId())) {
				result = true;
				break;
			}
		}
	}   
	return result;
  }


    /**
     * Shared by getId and getInstance, so the registry key and the handler's reported id are the
     * same string.
     */
    public static String getContentTypeId() {
      return "com.ibm.sed.manage.JSV";
    }

}
