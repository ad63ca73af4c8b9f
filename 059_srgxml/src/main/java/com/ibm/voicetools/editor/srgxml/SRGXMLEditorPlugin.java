/*
 * Acts as the SRGXML editor plugin's runtime object, and the constructor publishes the newest
 * instance in a static field that getDefault and getInstance both return. It lazily builds an XML
 * template context registry and a template store on top of that registry. getTemplateStore
 * therefore depends on getTemplateContextRegistry, and both cache their result for later calls. It
 * also reads a persistent resource property to tell whether a grammar resource is marked as
 * compiled.
 */
package com.ibm.voicetools.editor.srgxml;

import org.eclipse.wst.xml.ui.internal.templates.TemplateContextTypeIdsXML;
import com.ibm.voicetools.editor.Logger;
import com.ibm.voicetools.ide.Log;

import java.io.IOException;

import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * SRGXMLEditorPlugin is main plugin class for the
 * SRGXML Editor plugin.
 *
 */
public class SRGXMLEditorPlugin extends AbstractUIPlugin {
	
    public final static String ID = "com.ibm.voicetools.editor.srgxml";

    protected static SRGXMLEditorPlugin instance = null;
    
    public static final String VERIFY_PRONUNCIATION_ACTION = "VerifyPronunciationAction";
    public static final String CREATE_PRONUNCIATION_ACTION = "CreatePronunciationAction";
    public static final String PLAY_PRONUNCIATION_ACTION = "PlayPronunciationAction";
    
    public SRGXMLEditorPlugin() {
      
        super();

      // Each new instance overwrites the static field, so the accessors return the last plugin
      // created, and they return null before any construction.
      instance = this;
    }

    /**
     * Returns the statically retained instance of this UI plugin runtime class.
     *
     * @return SRGXMLEditorPlugin
     */
    public static SRGXMLEditorPlugin getDefault() {
        return instance;
    }

    /**
     * Returns the statically retained instance of this UI plugin runtime class.
     *
     * @return SRGXMLEditorPlugin
     */
    synchronized static public SRGXMLEditorPlugin getInstance() {
      return instance;
    }

    private TemplateStore fTemplateStore;
    private ContextTypeRegistry fContextTypeRegistry;

    public TemplateStore getTemplateStore() {
        // Created only once, the store reads custom templates from this plugin's preference store
        // under the given key, and a failed load is only logged, so the returned store may be
        // empty.
        if (fTemplateStore == null) {
            fTemplateStore = new ContributionTemplateStore(getTemplateContextRegistry(), 
                                   getPreferenceStore(), "com.ibm.sse.editor.custom_templates");
            try {
                fTemplateStore.load();
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
        return fTemplateStore;
    }    

    public ContextTypeRegistry getTemplateContextRegistry() {
      if (fContextTypeRegistry == null) {
        // Registers the XML context types ALL, TAG, ATTRIBUTE and ATTRIBUTE_VALUE so templates can
        // apply to tags, attributes and attribute values.
        ContributionContextTypeRegistry registry = new ContributionContextTypeRegistry();
        registry.addContextType(TemplateContextTypeIdsXML.ALL);
        registry.addContextType(TemplateContextTypeIdsXML.TAG);
        registry.addContextType(TemplateContextTypeIdsXML.ATTRIBUTE);
        registry.addContextType(TemplateContextTypeIdsXML.ATTRIBUTE_VALUE);
        fContextTypeRegistry = registry;
      }
      return fContextTypeRegistry;
  }
      public boolean isCompiledGrammar(org.eclipse.core.resources.IResource resource){
      	try{
      		org.eclipse.core.runtime.QualifiedName qn =  new org.eclipse.core.runtime.QualifiedName("com.ibm.voicetools.editor.srgxml","compiledSRGXMLProperty");
      		String s = resource.getPersistentProperty(qn);
      		if ((s == null)){
      			return false;
      		}
      		else {
				// Comparison is case-insensitive, so "TRUE" or "True" count as compiled, while any
				// other value, a missing property or any exception gives false.
				if (s.toLowerCase().equals("true")){
					return true;
				}
				else if (s.toLowerCase().equals("false")){
					return false;
				}
				else {
                  return false;
				}
      		}
      	}
      	catch (Exception e){
      		Log.log(this,e);
      		return false;
      	}
      }

}
