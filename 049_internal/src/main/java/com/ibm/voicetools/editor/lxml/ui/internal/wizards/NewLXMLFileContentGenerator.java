package com.ibm.voicetools.editor.lxml.ui.internal.wizards;

import com.ibm.voicetools.editor.registry.LanguageCatalog;
import com.ibm.voicetools.editor.registry.LanguageDTD;
import com.ibm.voicetools.editor.wizard.NewFileContentGenerator;

import java.io.PrintWriter;

/**
 * Content of a new lexicon file for a DTD of the language catalog: the XML declaration, the doctype
 * and a root element whose further attributes addAdditionalAttributes1 writes.
 */
public class NewLXMLFileContentGenerator extends NewFileContentGenerator {

	public NewLXMLFileContentGenerator(LanguageDTD dtd) {
		super(dtd);
	}

	/**
	 * The content of a new file of the content type (its default DTD unless one is given), whose
	 * root element, rootElementName, is the DTD's.
	 */
	public String getNewFileContent(boolean isJSP, String rootElementName, String contentTypeId) {
		if (getDTD() == null)
			setDTD(LanguageCatalog.getDefaultDTDForContentType(contentTypeId));
		return getNewFileContent(isJSP);
	}

	protected void addAdditionalAttributes(PrintWriter out) {
		addAdditionalAttributes1(out, getDTD().getRootElement());
	}

	/** Hook for subclasses: further attributes of the root element. */
	protected void addAdditionalAttributes1(PrintWriter out, String rootElementName) {
	}
}
