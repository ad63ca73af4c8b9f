/*
 * Xerces SAX parser that hands each document's locator to the validation info as parsing starts,
 * so later validation messages can use its position.
 */
package com.ibm.voicetools.model.jsv.validation;

import com.ibm.etools.validation.xml.internal.XMLValidationInfo;

import org.apache.xerces.parsers.SAXParser;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.NamespaceContext;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.parser.XMLParserConfiguration;

class JsvSaxParser extends SAXParser {

	JsvSaxParser(XMLParserConfiguration config, XMLValidationInfo validationInfo) {
		super(config);
		this.valInfo = validationInfo;
	}

	public void startDocument(XMLLocator locator, String encoding, NamespaceContext nscontext, Augmentations augs)
	{
		// The locator is set before the base startDocument runs, and a new document replaces the
		// locator from an earlier parse.
		this.valInfo.setXMLLocator(locator);
		super.startDocument(locator, encoding, nscontext, augs);
	}

	private final XMLValidationInfo valInfo;
}
