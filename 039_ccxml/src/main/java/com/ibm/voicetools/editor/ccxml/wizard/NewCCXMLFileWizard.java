/*
 * Supplies the CCXML-specific pieces that the base new-file wizard asks for: starting file
 * content, content type ID, help context, plugin bundle and icon. The content comes from a
 * NewFileContentGenerator built from the chosen DTD, with its language-attribute step overridden
 * to write nothing.
 */
package com.ibm.voicetools.editor.ccxml.wizard;

import com.ibm.voicetools.editor.ccxml.nls.CCXMLResourceHandler;
import com.ibm.voicetools.editor.registry.LanguageDTD;
import com.ibm.voicetools.editor.wizard.NewFileContentGenerator;
import com.ibm.voicetools.editor.wizard.NewFileWizard;

import java.io.PrintWriter;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class NewCCXMLFileWizard extends NewFileWizard {
    
    protected String getFileContent(LanguageDTD languageDTD) {
        
        return new NewFileContentGenerator(languageDTD) {
            // The empty override writes no language attribute, unlike the generator's default
            // step.
            protected void writeLanguageAttribute(PrintWriter writer) {
                return; // no language attribute for ccxml
            }
        }.getNewFileContent();
    }

    protected String getContentTypeID() {
        return CCXMLResourceHandler.ContentTypeID_CCXML;
    }


    protected String editorUniqueGetHelpExtensions() {
        return ".ccxml_create";
    }

    protected String editorUniqueGetHelpPlugin() {
        return "com.ibm.voicetools.editor.ccxml.doc";
    }

    /**
     * Platform.getBundle returns null if this plugin is not installed.
     */
    protected Bundle getBundle() {
	return Platform.getBundle("com.ibm.voicetools.editor.ccxml");
    }
    
    protected String getIcon() {
    	return "icons/CCXMLNewFile.gif";
    }
}
