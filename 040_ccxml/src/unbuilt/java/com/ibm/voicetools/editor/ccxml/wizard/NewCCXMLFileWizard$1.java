/*
 * Generates new CCXML file content from the language DTD handed to the parent generator, keeping a
 * reference to its wizard and writing nothing for the language attribute.
 */
package com.ibm.voicetools.editor.ccxml.wizard;

import com.ibm.voicetools.editor.registry.LanguageDTD;
import com.ibm.voicetools.editor.wizard.NewFileContentGenerator;

import java.io.PrintWriter;

    final class NewCCXMLFileWizard$1 extends NewFileContentGenerator
{
    final NewCCXMLFileWizard wizard;
    
    NewCCXMLFileWizard$1(NewCCXMLFileWizard wizard, LanguageDTD dtd) {
		    super(dtd);
		    this.wizard = wizard;
		}

    protected void writeLanguageAttribute(PrintWriter out)
    {
    }
    }
