/*
 * Describes VoiceXML embedded in JSP pages. It reports the VoiceXML family id, one model-query
 * adapter factory and the supported MIME type, and its parser and factory-registry hooks do
 * nothing.
 */
package com.ibm.voicetools.editor.voicexml.content;

import com.ibm.sed.content.EmbeddedContentTypeHandler;
import com.ibm.sed.model.IFactoryRegistry;
import com.ibm.sed.parser.JSPCapableParser;
import com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler;
import com.ibm.voicetools.editor.voicexml.modelquery.ModelQueryAdapterFactoryForEmbeddedXML;

import java.util.ArrayList;
import java.util.List;

/**
 * Embedded content type handler for VoiceXML content inside JSP.
 */
public class EmbeddedVoiceXML implements EmbeddedContentTypeHandler {
  /**
   * Built lazily by getSupportedMimeTypes and shared by every instance, so all callers receive the
   * same list object.
   */
  private static List supportedMimeTypes;

   public String getFamilyId() {
      return "com.ibm.sed.manage.VOICEXML";//$NON-NLS-1$
      }

   public List getAdapterFactories() {
      List result = new ArrayList();
      // A new factory and a new list on each call.
      result.add(new ModelQueryAdapterFactoryForEmbeddedXML());
      return result;
   }

   public void initializeParser(JSPCapableParser parser) {
   }



   public List getSupportedMimeTypes() {
      if (supportedMimeTypes == null) {
         supportedMimeTypes = new ArrayList();
         supportedMimeTypes.add(VoiceXMLResourceHandler.getString("VoiceXMLMimeType"));
      }
      return supportedMimeTypes;
   }

   public void initializeFactoryRegistry(IFactoryRegistry modelFactoryRegistry) {
   }
  
  public void uninitializeFactoryRegistry(IFactoryRegistry modelFactoryRegistry) {
  }

  public void uninitializeParser(JSPCapableParser parser) {
  }

  /**
   * Returns a new handler each time; only the MIME type list is shared between handlers.
   */
  public EmbeddedContentTypeHandler newInstance() {
     return new EmbeddedVoiceXML();
  }
  

}
