/*
 * Splits VoiceXML JSP documents into typed partitions. Regions whose type names a JSP construct
 * get one of six JSP types, and script content is typed from the language field, which defaults to
 * java. All other regions, the default type and types between regions come from an embedded XML
 * partitioner. `connect` creates and connects that embedded partitioner, so it must run before any
 * query that reaches it, and `disconnect` releases both. The legal types are the six JSP types
 * followed by the embedded partitioner's own.
 */
package com.ibm.voicetools.editor.voicexml.partition.jsp;

import com.ibm.sed.flatmodel.partition.IStructuredTextPartitioner;
import com.ibm.sed.flatmodel.partition.StructuredTextPartitioner;
import com.ibm.sed.flatmodel.partition.xml.StructuredTextPartitionerForXML;
import com.ibm.sed.parser.ForeignRegion;
import com.ibm.sed.structured.text.IStructuredDocument;
import com.ibm.sed.structured.text.IStructuredDocumentRegion;
import com.ibm.sed.structured.text.ITextRegion;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;

/**
 * Partitions JSP content, delegating everything that is not JSP specific
 * to an embedded XML partitioner.
 */
public class StructuredTextPartitionerForVoiceXMLJSP extends StructuredTextPartitioner {

	public static final String ST_DEFAULT_JSP = "com.ibm.sed.DEFAULT_JSP";
	public static final String ST_JSP_DIRECTIVE = "com.ibm.sed.JSP_DIRECTIVE";
	public static final String ST_JSP_CONTENT_DELIMITER = "com.ibm.sed.JSP_CONTENT_DELIMITER";
	public static final String ST_JSP_CONTENT_JAVA = "com.ibm.sed.JSP_CONTENT_JAVA";
	public static final String ST_JSP_CONTENT_JAVASCRIPT = "com.ibm.sed.JSP_CONTENT_JAVASCRIPT";
	public static final String ST_JSP_COMMENT = "com.ibm.sed.JSP_COMMENT";

	/**
	 * This order fixes the order of the first six legal content types.
	 */
	protected static final String[] configuredContentTypes = new String[]{
			ST_DEFAULT_JSP,
			ST_JSP_DIRECTIVE,
			ST_JSP_CONTENT_DELIMITER,
			ST_JSP_CONTENT_JAVA,
			ST_JSP_CONTENT_JAVASCRIPT,
			ST_JSP_COMMENT
			};

	// script language of the JSP content
	private String language = "java";

	// used for external content
	protected IStructuredTextPartitioner embeddedPartitioner = null;

	/**
	 * The result keeps duplicates if the embedded partitioner also reports a JSP type; with no
	 * embedded partitioner, only the six local types are set.
	 */
	protected void initLegalContentTypes() {
		// local legal content types are pre-set
		List localLegalContentTypes = getLocalLegalContentTypes();

		// total should be local plus embedded
		if (embeddedPartitioner != null) {
			String[] embeddedLegalContentTypes = embeddedPartitioner.getLegalContentTypes();
			for (int i=0; i<embeddedLegalContentTypes.length; i++) {
				localLegalContentTypes.add(embeddedLegalContentTypes[i]);
			}
		}

		// now set total in super
		fSupportedTypes = (String[]) localLegalContentTypes.toArray(new String[0]);
	}


	/**
	 * A new mutable list is returned on each call, so appending embedded types never touches the
	 * static array.
	 */
	protected List getLocalLegalContentTypes() {
		List legals = new ArrayList();
		// used configured content types
		String[] configoutputs = this.getConfiguredContentTypes();
		for (int i=0; i<configoutputs.length; i++) {
			legals.add(configoutputs[i]);
		}
		return legals;
	}


	public String getPartitionType(ITextRegion region, int offset) {

		String outputContentType = null;
		ITextRegion containerRegion = null;

		String textRegionType = region.getType();
		// Matching uses reference equality, which succeeds for interned constants such as these
		// literals.
		if (textRegionType == "JSP_CONTENT") {
			// no language set, treat as java
			if (language == null) {
				outputContentType = ST_JSP_CONTENT_JAVA;
			}
			else if (language.equalsIgnoreCase("javascript")) {
				outputContentType = ST_JSP_CONTENT_JAVASCRIPT;
			}
			else if (language.equalsIgnoreCase("java")) {
				outputContentType = ST_JSP_CONTENT_JAVA;
			}
			else {
				outputContentType = "com.ibm.sed.UNKNOWN_PARTITION_TYPE";
			}
		}
		else if (textRegionType == "JSP_COMMENT_TEXT" ||
			textRegionType == "JSP_COMMENT_OPEN" ||
			textRegionType == "JSP_COMMENT_CLOSE") {
			outputContentType = ST_JSP_COMMENT;
		}
		else if (textRegionType == "JSP_DIRECTIVE_NAME" ||
			textRegionType == "JSP_DIRECTIVE_OPEN" ||
			textRegionType == "JSP_DIRECTIVE_CLOSE") {
			outputContentType = ST_JSP_DIRECTIVE;
		}
		else if (textRegionType == "JSP_CLOSE" ||
			textRegionType == "JSP_SCRIPTLET_OPEN" ||
			textRegionType == "JSP_EXPRESSION_OPEN" ||
			textRegionType == "JSP_DECLARATION_OPEN") {
			outputContentType = ST_JSP_CONTENT_DELIMITER;
		}
		else if(textRegionType == "JSP_ROOT_TAG_NAME") {
			outputContentType = ST_DEFAULT_JSP;
		}
		else {
			// Any type not listed above, such as an XML tag region, is typed by the embedded
			// partitioner. This needs `connect` or `setEmbeddedPartitioner` first, because the
			// field starts null.
			outputContentType = embeddedPartitioner.getPartitionType(region, offset);
		}

		return outputContentType;
	}


	/*(non-Javadoc)
	 * @see com.ibm.sed.flatmodel.partition.StructuredTextPartitioner#getPartitionTypeBetween(com.ibm.sed.structured.text.IStructuredDocumentRegion, com.ibm.sed.structured.text.ITextRegion, com.ibm.sed.structured.text.IStructuredDocumentRegion, com.ibm.sed.structured.text.ITextRegion)
	 */
	public String getPartitionTypeBetween(
		IStructuredDocumentRegion firstFlatNode,
		ITextRegion firstRegion,
		IStructuredDocumentRegion secondFlatNode,
		ITextRegion secondRegion) {
		// Boundaries between regions follow XML rules only.
		return embeddedPartitioner.getPartitionTypeBetween(firstFlatNode, firstRegion, secondFlatNode, secondRegion);
	}

	public String getDefault() {
		return embeddedPartitioner.getDefault();
	}

	/**
	 * Always creates a new XML partitioner; the document argument is not read.
	 */
	private IStructuredTextPartitioner getStructuredTextPartitioner(IStructuredDocument flatModel) {
		return new StructuredTextPartitionerForXML();
	}

	public String getLanguage() {
		return language;
	}
	public void setLanguage(String string) {
		language = string;
	}

	public void connect(IDocument flatmodel) {

		super.connect(flatmodel);
		// Clearing `fSupportedTypes` discards legal types computed with any earlier embedded
		// partitioner.
		fSupportedTypes = null;

		embeddedPartitioner = this.getStructuredTextPartitioner(structuredDocument);

		embeddedPartitioner.connect(flatmodel);

	}

	protected void setInternalPartition(int start, int length, String contentType) {
		// temporarily creates one here, internal (and package) methods will do
		// proper deletion and subsequent replacement, if needed
		internalReusedTempInstance = embeddedPartitioner.createPartition(start, length, contentType);
	}

	/**
	 * internal method is called when the document is disconnected from the
	 * partitioner.
	 *  
	 */
	public void disconnect() {

		super.disconnect();
		// The embedded partitioner was connected to the same document in `connect`, so it is
		// released here too.
		embeddedPartitioner.disconnect();
	}

	public IStructuredTextPartitioner getEmbeddedPartitioner() {
		return embeddedPartitioner;
	}
	protected String getPartitionType(ForeignRegion region, int offset) {
		return embeddedPartitioner.getPartitionType(region, offset);
	}
	public void setEmbeddedPartitioner(IStructuredTextPartitioner partitioner) {
		embeddedPartitioner = partitioner;
	}
	/**
	 * The clone shares this embedded partitioner object rather than a copy and keeps the language.
	 * Calling `connect` on the clone replaces the shared partitioner with a new XML one.
	 */
	public IDocumentPartitioner newInstance() {
		StructuredTextPartitionerForVoiceXMLJSP clone = new StructuredTextPartitionerForVoiceXMLJSP();
		clone.setEmbeddedPartitioner(this.embeddedPartitioner);
		clone.setLanguage(this.language);
		return clone;
	}
	/**
	 * @return Returns the configuredContentTypes.
	 */
	public static String[] getConfiguredContentTypes() {
		// Returns the shared static array itself, so a caller that writes into it changes the
		// types for every instance.
		return configuredContentTypes;
	}
}
