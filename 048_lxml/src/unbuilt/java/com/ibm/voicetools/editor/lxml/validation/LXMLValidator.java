package com.ibm.voicetools.editor.lxml.validation;

import com.ibm.etools.uri.resolver.URIResolverPlugin;
import com.ibm.etools.validation.xml.internal.XMLValidationInfo;
import com.ibm.etools.validation.xml.internal.XMLValidator;

import org.apache.xerces.impl.XMLErrorReporter;
import org.apache.xerces.parsers.SAXParser;
import org.apache.xerces.parsers.StandardParserConfiguration;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.NamespaceContext;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XNIException;
import org.xml.sax.XMLReader;

/**
 * This is the LXML validator.
 * <p>
 * The validator will search for a grammar (external or internal), parse the
 * file, collect all problems (fatal errors, non-fatal error, etc.) associate
 * with the file and returns them in an object of type
 * <code>XMLValidationReport</code>.
 */
class LXMLValidator extends XMLValidator {
	/**
	 * The instance of the validator
	 */
	private static LXMLValidator instance = null;

	/**
	 * Creates the SAX parser used for validation.
	 */
	protected XMLReader createXMLReader(final XMLValidationInfo info, String schemaURLs) throws Exception {
		XMLReader parser = null;

		/**
		 * if a doctype declaration is found without element declarationis is
		 * found.
		 */
		final boolean dtdWithoutElementDeclarationEncountered = info.isDTDWithoutElementDeclarationEncountered();

		// The thread's context class loader is switched to this class's loader while the parser is
		// built, and the finally block restores it even if setup throws.
		ClassLoader oldContextClassLoader = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());

			StandardParserConfiguration standardParserConfiguration = new StandardParserConfiguration() {
				protected XMLErrorReporter createErrorReporter() {
					return new XMLErrorReporter() {
						// Errors whose key is in ingoredErrorKeyTable are dropped. Keys marked
						// IGNORE_IF_DTD_WITHOUT_ELEMENT_DECL are dropped only when the document's
						// DTD has no element declarations.
						public void reportError(String domain, String key, Object[] arguments, short severity) throws XNIException {
							boolean reportIt = true;
							String ignoredErrorValue = (String) ingoredErrorKeyTable.get(key);
							if (ignoredErrorValue != null) {
								if (ignoredErrorValue == "IGNORE_IF_DTD_WITHOUT_ELEMENT_DECL") { //$NON-NLS-1$
									reportIt = !dtdWithoutElementDeclarationEncountered;
								} else {
									reportIt = false;
								}
							}
							if (reportIt) {
								super.reportError(domain, key, arguments, severity);
							}
						}
					};
				}
			};

			parser = new SAXParser(standardParserConfiguration) {
				public void startDocument(final XMLLocator locator, final String encoding, final NamespaceContext namespaces, final Augmentations augs) {
					// The locator is handed to info before parsing proceeds, so that reported
					// messages can carry positions.
					info.setXMLLocator(locator);
					super.startDocument(locator, encoding, namespaces, augs);
				}
			};
			// Parsing stops at the first fatal error.
			parser.setFeature("http://apache.org/xml/features/continue-after-fatal-error", false); //$NON-NLS-1$

			// Namespace and validation features follow what info found beforehand. Without a
			// grammar, only well-formedness is checked.
			parser.setFeature("http://xml.org/sax/features/namespace-prefixes", info.isNamespaceEncountered()); //$NON-NLS-1$
			parser.setFeature("http://xml.org/sax/features/namespaces", info.isNamespaceEncountered()); //$NON-NLS-1$
			parser.setFeature("http://xml.org/sax/features/validation", info.isGrammarEncountered()); //$NON-NLS-1$
			parser.setFeature("http://apache.org/xml/features/validation/schema", info.isGrammarEncountered()); //$NON-NLS-1$
			parser.setProperty("http://apache.org/xml/properties/internal/entity-resolver", entityResolver); //$NON-NLS-1$
			parser.setProperty("http://xml.org/sax/properties/declaration-handler", new MyDeclHandler(info)); //$NON-NLS-1$
			// The external schema location is set only when at least one schema URL is given.
			if (schemaURLs.length() > 0) {
				parser.setProperty("http://apache.org/xml/properties/schema/external-schemaLocation", schemaURLs); //$NON-NLS-1$
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Thread.currentThread().setContextClassLoader(oldContextClassLoader);
		}

		return parser;
	}

	/**
	 * @return an instance of LXMLValidator
	 */
	public static XMLValidator getInstance() {
		// Created lazily, once, with its URI resolver attached; later calls return the same
		// instance.
		if (instance == null) {
			instance = new LXMLValidator();
			instance.setURIResolver(URIResolverPlugin.createResolver());
		}
		return instance;
	}
}
