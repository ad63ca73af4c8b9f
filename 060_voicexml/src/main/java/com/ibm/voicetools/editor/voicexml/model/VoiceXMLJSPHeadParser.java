/*
 * Reads a JSP page directive to find the page's language, pageEncoding and contentType, which are
 * used when choosing a file's encoding. Raw bytes are turned into text and loaded into a new
 * document from VoiceXMLJSPLoader, then at most the first 100 regions are scanned and the
 * directive's attribute values are stored in fields. The headerParsed flag inherited from
 * AbstractHeadParser limits parsing to once per instance, and the encoding getters run the parse
 * first when it has not been done.
 */
package com.ibm.voicetools.editor.voicexml.model;

import com.ibm.sed.model.AbstractHeadParser;
import com.ibm.sed.model.AbstractLoader;
import com.ibm.sed.model.Logger;
import com.ibm.sed.model.jsp.IJSPHeadParser;
import com.ibm.sed.structured.text.IStructuredDocument;
import com.ibm.sed.structured.text.IStructuredDocumentRegion;
import com.ibm.sed.structured.text.IStructuredDocumentRegionList;
import com.ibm.sed.structured.text.ITextRegion;
import com.ibm.sed.structured.text.ITextRegionCollection;
import com.ibm.sed.structured.text.ITextRegionList;
import com.ibm.sed.util.StringUtils;

import java.util.Iterator;

public class VoiceXMLJSPHeadParser extends AbstractHeadParser implements IJSPHeadParser {
	
	// get language attr in page directive of JSP document
	private String fLanguage = null;

	// get pageEncoding value in page directive of JSP document
	private String fPageEncodingValue = null;

	// constants
	private static final String STR_CONTENTTYPE = "contentType";
	private static final String STR_LANGUAGE = "language";
	private static final String STR_PAGEENCODING = "pageEncoding";

	/**
	 * 
	 * @see AbstractHeadParser#createNewFlatModel()
	 */
	protected IStructuredDocument createNewFlatModel() {
		// A new loader and a new document are made on every call, so no two parses share document
		// state.
		AbstractLoader zeLoader = new VoiceXMLJSPLoader();
		return zeLoader.createNewFlatModel();
	}

	public String getEncodingName(byte[] contentChunk, int length) {
		String encoding = null;

		encoding = getEncodingNameFromFlatModel(contentChunk, length);
		return encoding;
	}

	/**
	 * Searched for Page Directive, if not already parsed.
	 */
	public void parseHeaderForPageDirective(byte[] contentChunk, int length) {
		// Once a header has been parsed, later calls return at once, even when given different
		// bytes.
		if (super.headerParsed) {
			return;
		}

		String contents = computeInitialContentString(contentChunk, length);

		IStructuredDocument flatModel = createNewFlatModel();
		flatModel.setText(this, contents);

		parseHeaderForPageDirective(flatModel);
	}

	/**
	 * Searches the given document for a page directive, if not already parsed.
	 */
	public void parseHeaderForPageDirective(IStructuredDocument flatModel) {
		if (super.headerParsed) {
			return;
		}

		// Values from any earlier pass are cleared first; an empty document leaves them null and
		// sets noContent, and headerParsed stays false, so a later call scans again.
		fLanguage = null;
		fPageEncodingValue = null;
		super.fCharset = null;
		super.fContentType = null;

		IStructuredDocumentRegionList nodes = flatModel.getNodes();
		int length = nodes.getLength();
		if (length == 0) {
			super.noContent = true;
		}

		if (length > 0)
		{
			super.noContent = false;
			super.headerParsed = true;

			// parse only the first 100 regions for a page directive
			int max = Math.min(nodes.getLength(), 100);
			for (int i = 0; i < max; i++) {
				IStructuredDocumentRegion sdCurrent = nodes.item(i);

				ITextRegionCollection container = sdCurrent;
				ITextRegion region = null;

				// Only JSP_DIRECTIVE_NAME regions that isPageDirective accepts are read; other
				// directives are skipped.
				if ("JSP_DIRECTIVE_NAME" == ((ITextRegion) sdCurrent).getType() && isPageDirective(sdCurrent)) {
					Iterator it = container.getRegions().iterator();
					while (it.hasNext()) {
						// Every lookup advances the shared iterator, so a value is taken from the
						// first value region after its name; names other than the three handled
						// here are passed over, and the search resumes at the next name.
						region = getNextRegionOfType("XML_TAG_ATTRIBUTE_NAME", it);
						if (region != null) {
							String name = container.getText(region);
							String value = null;
							if (name.equalsIgnoreCase(STR_LANGUAGE)) {
								region = getNextRegionOfType("XML_TAG_ATTRIBUTE_VALUE", it);
								// The first value wins: if two page directives both give language,
								// only the first is kept.
								if (region != null && fLanguage == null) {
									fLanguage = container.getText(region);
									fLanguage = StringUtils.stripNonLettesDigits(fLanguage);
								}
							} else if (name.equalsIgnoreCase(STR_PAGEENCODING)) {
								region = getNextRegionOfType("XML_TAG_ATTRIBUTE_VALUE", it);
								if (region != null && fPageEncodingValue == null) {
									fPageEncodingValue = container.getText(region);
									fPageEncodingValue = StringUtils.stripNonLettesDigits(fPageEncodingValue);
								}
							} else if (name.equalsIgnoreCase(STR_CONTENTTYPE)) {
								region = getNextRegionOfType("XML_TAG_ATTRIBUTE_VALUE", it);
								if (region != null && super.fContentTypeValue == null) {
									super.fContentTypeValue = container.getText(region);
									// Unlike the other two values, the contentType text is stored
									// as found and handed to the inherited parseContentTypeValue.
									parseContentTypeValue(this.fContentTypeValue);
								}
							}
						}
					}
				}
			}
		}
	}

	public String getLanguage() {
		// Calling before a parse only logs an error; the field is still returned, and it is null
		// if nothing was found.
		if (!super.headerParsed && !super.noContent) {
			Logger.logError("JSPHeadParser: Header must be parsed first");
		}

		// returns String
		return fLanguage;
	}

	public String getPageEncodingValue() {
		if (!super.headerParsed && !super.noContent) {
			Logger.logError("JSPHeadParser: Header must be parsed first");
		}

		// returns String
		return fPageEncodingValue;
	}
	
	/**
	 * Method getEncodingNameFromFlatModel.
	 * 
	 * @param contentChunk
	 * @param length
	 * @return String
	 */
	protected String getEncodingNameFromFlatModel(byte[] contentChunk, int length) {
		String encName = null;

		if (!super.headerParsed) {
			parseHeaderForPageDirective(contentChunk, length);
		}

		// pageEncoding comes first: for pageEncoding="X" it returns X even when fCharset is set,
		// and it returns null when both are null.
		if (fPageEncodingValue != null) {
			encName = fPageEncodingValue;
		} else if (super.fCharset != null) {
			encName = super.fCharset;
		}
		return encName;
	}

	public String getEncodingName(IStructuredDocument flatModel) {
		String encoding = null;
		// This version parses the document it is given and does not build a new one.
		if (!super.headerParsed) {
			parseHeaderForPageDirective(flatModel);
		}

		if (fPageEncodingValue != null) {
			encoding = fPageEncodingValue;
		} else if (super.fCharset != null) {
			encoding = super.fCharset;
		}
		return encoding;
	}

	/**
	 * 
	 * @param sdRegion
	 * @return boolean - true if this container has a region of type JSP_DIRECTIVE_NAME
	 *         == "page" or "jsp:directive.page"
	 */
	private boolean isPageDirective(IStructuredDocumentRegion sdRegion) {
		boolean rc = false;

		ITextRegionCollection container = sdRegion;
		ITextRegionList regions = container.getRegions();

		// only need to look at first 2 regions
		for (int i = 0; i < 2; i++) {
			ITextRegion region = regions.get(i);
			if ("JSP_DIRECTIVE_NAME" == region.getType()) {
				String name = container.getText(region);
				if (name.equalsIgnoreCase("page") || name.equalsIgnoreCase("jsp:directive.page")) {
					// either "page" or "jsp:directive.page"
					return true;
				}
			}
		}
		return rc;
	}
}
