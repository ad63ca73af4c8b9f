/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validate.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.common.uriresolver.internal.provisional.URIResolver;
import org.eclipse.wst.xml.core.internal.validation.XMLValidationReport;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * Validates an XML document, against its DTD or schema when it names one: WTP's XML validator,
 * with the URI resolver given. Errors and warnings are kept as validation messages.
 */
public class Validator {
	/** What the validator learned of the document. */
	public static class ValidatorHelper {
		public boolean isGrammarEncountered;
		public boolean isDTDEncountered;

		public void computeValidationInformation(String uri, URIResolver resolver) {
		}
	}

	protected ValidatorHelper helper = new ValidatorHelper();
	protected URIResolver idResolver;
	protected List errorList = new ArrayList();
	protected List warningList = new ArrayList();
	protected String internalError;

	public void setIdResolver(URIResolver resolver) {
		idResolver = resolver;
	}

	public void validate(String uri) {
		validate(uri, null, null);
	}

	public void validate(String uri, String content, IFile file) {
		org.eclipse.wst.xml.core.internal.validation.XMLValidator validator = new org.eclipse.wst.xml.core.internal.validation.XMLValidator();
		if (idResolver != null)
			validator.setURIResolver(idResolver);
		XMLValidationReport report;
		try {
			report = content == null ? validator.validate(uri) : validator.validate(uri, new ByteArrayInputStream(content.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			addInternalErrorMessage(errorList);
			return;
		}
		helper.isGrammarEncountered = report.isGrammarEncountered();
		org.eclipse.wst.xml.core.internal.validation.core.ValidationMessage[] messages = report.getValidationMessages();
		for (int i = 0; i < messages.length; i++) {
			ValidationMessage message = new ValidationMessage(messages[i].getMessage(), messages[i].getLineNumber(), messages[i].getColumnNumber());
			message.setSeverity(messages[i].getSeverity());
			(messages[i].getSeverity() == ValidationMessage.SEV_HIGH ? errorList : warningList).add(message);
		}
	}

	/** A SAX reader whose errors go to the error list and warnings to the warning list. */
	protected XMLReader createXMLReader() throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setErrorHandler(new ErrorHandler() {
			public void warning(SAXParseException e) {
				addValidationMessage(warningList, e);
			}

			public void error(SAXParseException e) {
				addValidationMessage(errorList, e);
			}

			public void fatalError(SAXParseException e) throws SAXException {
				addValidationMessage(errorList, e);
			}
		});
		return reader;
	}

	protected void addValidationMessage(List list, SAXParseException e) {
		list.add(new ValidationMessage(e.getMessage(), e.getLineNumber(), e.getColumnNumber()));
	}

	protected void addValidationMessage(List list, IOException e) {
		list.add(new ValidationMessage(e.getMessage(), 1, 0));
	}

	protected void addInternalErrorMessage(List list) {
		internalError = ValidateXMLPlugin.getInstance().getString("_UI_VALIDATION_INTERNAL_ERROR");
	}

	public List getErrorList() {
		return errorList;
	}

	public List getWarningList() {
		return warningList;
	}

	public String getInternalError() {
		return internalError;
	}

	public boolean isGrammarEncountered() {
		return helper.isGrammarEncountered;
	}
}
