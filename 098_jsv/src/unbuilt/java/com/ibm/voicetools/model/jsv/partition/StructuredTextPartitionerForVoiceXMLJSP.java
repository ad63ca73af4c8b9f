/*
 * Partitions a document of JSP embedded in VoiceXML. JSP region types are mapped here to the JSP
 * content types, and every other region, gap and default goes to an embedded partitioner. connect
 * creates a fresh StructuredTextPartitionerForXML as that embedded partitioner and connects it to
 * the same document, and disconnect releases both. The embedded partitioner must be set, by
 * connect or setEmbeddedPartitioner, before getPartitionType, getPartitionTypeBetween or
 * getDefault is called, or they fail with a NullPointerException. The language field chooses
 * between the Java and JavaScript content types.
 */
package com.ibm.voicetools.model.jsv.partition;

import com.ibm.sse.model.internal.parser.ForeignRegion;
import com.ibm.sse.model.text.IStructuredDocument;
import com.ibm.sse.model.text.IStructuredDocumentRegion;
import com.ibm.sse.model.text.IStructuredTextPartitioner;
import com.ibm.sse.model.text.ITextRegion;
import com.ibm.sse.model.xml.text.rules.StructuredTextPartitionerForXML;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;

public class StructuredTextPartitionerForVoiceXMLJSP extends StructuredTextPartitionerForXML {

	public final static String ST_DEFAULT_JSP = "com.ibm.sse.DEFAULT_JSP"; //$NON-NLS-1$
	public final static String ST_JSP_DEFAULT_EL = "com.ibm.sse.JSP_DEFAULT_EL"; //$NON-NLS-1$
	public final static String ST_JSP_DIRECTIVE = "com.ibm.sse.JSP_DIRECTIVE"; //$NON-NLS-1$
	public final static String ST_JSP_CONTENT_DELIMITER = "com.ibm.sse.JSP_CONTENT_DELIMITER"; //$NON-NLS-1$
	public final static String ST_JSP_CONTENT_JAVA = "com.ibm.sse.JSP_CONTENT_JAVA"; //$NON-NLS-1$
	public final static String ST_JSP_CONTENT_JAVASCRIPT = "com.ibm.sse.JSP_CONTENT_JAVASCRIPT"; //$NON-NLS-1$
	public final static String ST_JSP_COMMENT = "com.ibm.sse.JSP_COMMENT"; //$NON-NLS-1$
	public final static String ST_DEFAULT_HTML = "com.ibm.sse.DEFAULT_HTML"; //$NON-NLS-1$
	public final static String ST_HTML_DECLARATION = "com.ibm.sse.HTML_DECLARATION"; //$NON-NLS-1$	
	public final static String ST_HTML_COMMENT = "com.ibm.sse.HTML_COMMENT"; //$NON-NLS-1$
	public final static String ST_SCRIPT = "com.ibm.sse.SCRIPT"; //$NON-NLS-1$

	/**
	 * Only these six are local types, so ST_JSP_DEFAULT_EL and the HTML and script constants count
	 * as legal only if the embedded partitioner reports them.
	 */
	protected static final String[] configuredContentTypes = new String[] {
			ST_DEFAULT_JSP, ST_JSP_DIRECTIVE, ST_JSP_CONTENT_DELIMITER, ST_JSP_CONTENT_JAVA, ST_JSP_CONTENT_JAVASCRIPT, ST_JSP_COMMENT };
	
	/**
	 * setLanguage may set null, and getPartitionType then treats content as Java.
	 */
	private String language = "java"; //$NON-NLS-1$

	/**
	 * This is the instance of the dependent partitioner
	 */
	protected IStructuredTextPartitioner embeddedPartitioner = null;


	/**
	 * The result is the local types followed by the embedded partitioner's types, with duplicates
	 * kept. With no embedded partitioner, only the six local types remain.
	 */
	protected void initLegalContentTypes() {
		List allLegalTypes = getLocalLegalContentTypes();
		if (embeddedPartitioner != null) {
			String[] hcLegalTypes = embeddedPartitioner.getLegalContentTypes();
			for (int hl = 0; hl < hcLegalTypes.length; hl++) {
				allLegalTypes.add(hcLegalTypes[hl]);
			}
		}	
		
		fSupportedTypes = (String[]) allLegalTypes.toArray(new String[0]);
	}
	
	protected List getLocalLegalContentTypes() {
		// A new list is built on every call, so appending to it never touches the static
		// configuredContentTypes array.
		List allLegalTypes = new ArrayList();
		String[] configuredTypes = getConfiguredContentTypes();
		for (int l = 0; l < configuredTypes.length; l++) {
			allLegalTypes.add(configuredTypes[l]);
		}
		return allLegalTypes;
	}
	

	public String getPartitionType(ITextRegion region, int position) {
		String jspPartitionType = null;
		String regionType = region.getType();

		// These are reference comparisons, so a region type matches only if it is the same String
		// instance as the literal. An equal string that is a distinct object falls through to the
		// embedded partitioner.
		if (regionType == "JSP_CONTENT") {
			// For example, "JavaScript" matches case-insensitively and gives
			// ST_JSP_CONTENT_JAVASCRIPT, while "groovy" gives the unknown partition type.
			if (language == null) {
				// no language set: default to Java
				jspPartitionType = ST_JSP_CONTENT_JAVA;		

			} else if (language.equalsIgnoreCase("javascript")) //$NON-NLS-1$
				jspPartitionType = ST_JSP_CONTENT_JAVASCRIPT;
			else if (language.equalsIgnoreCase("java")) //$NON-NLS-1$
				jspPartitionType = ST_JSP_CONTENT_JAVA;				
			else
				jspPartitionType = "com.ibm.sse.UNKNOWN_PARTITION_TYPE";			
		} else if (regionType == "JSP_COMMENT_TEXT" ||
				   regionType == "JSP_COMMENT_OPEN" ||
				   regionType == "JSP_COMMENT_CLOSE") {
			jspPartitionType = ST_JSP_COMMENT;
		} else if (regionType == "JSP_DIRECTIVE_NAME" ||
				   regionType == "JSP_DIRECTIVE_OPEN" ||
				   regionType == "JSP_DIRECTIVE_CLOSE") {
			jspPartitionType = ST_JSP_DIRECTIVE;
		} else if (regionType == "JSP_CLOSE" ||
				   regionType == "JSP_SCRIPTLET_OPEN" ||
				   regionType == "JSP_EXPRESSION_OPEN" || 
				   regionType == "JSP_DECLARATION_OPEN") {
			jspPartitionType = ST_JSP_CONTENT_DELIMITER;
		}
		// the JSP root tag gets the default JSP partition
		else if (regionType == "JSP_ROOT_TAG_NAME") {
			jspPartitionType = ST_DEFAULT_JSP;
		}
		else
			jspPartitionType = embeddedPartitioner.getPartitionType(region, position);
		return jspPartitionType;
	}

	public String getPartitionTypeBetween(IStructuredDocumentRegion structuredDocumentRegion,
			ITextRegion documentTextRegion,
			IStructuredDocumentRegion prevRegion,
			ITextRegion previousTextRegion) {
		// The type of the gap between two regions is decided entirely by the embedded partitioner.
		return embeddedPartitioner.getPartitionTypeBetween(structuredDocumentRegion, documentTextRegion, 
                                                             prevRegion, previousTextRegion);
	}

	/**
	 * getDefault method
	 */
	public String getDefault() {
		return embeddedPartitioner.getDefault();
	}
	
	/**
	 * The document argument is not used; every call returns a new XML partitioner.
	 */
	private IStructuredTextPartitioner getStructuredTextPartitioner(IStructuredDocument structuredDocument2) {
		return new StructuredTextPartitionerForXML();
	}


	public java.lang.String getLanguage() {
		return language;
	}
	
	public void setLanguage(String language) {
		this.language = language;
	}
	
	
	/**
	 * The document has been set, so get ready
	 */
	public void connect(IDocument doc) {
		super.connect(doc);
		// Any list built from the previous embedded partitioner's types is dropped before the new
		// partitioner is created.
		fSupportedTypes = null;
		// super.connect runs first, and the new partitioner is connected to the same document.
		embeddedPartitioner = getStructuredTextPartitioner(structuredDocument);
		embeddedPartitioner.connect(doc);
	}
	protected void setInternalPartition(int newPosition, int newLength, String contentType) {
		// The reused partition object is created by the embedded partitioner.
		internalReusedTempInstance = embeddedPartitioner.createPartition(newPosition, newLength, contentType);
	}
	public void disconnect() {
		super.disconnect();
		// The embedded partitioner is disconnected after this one, mirroring the order in connect.
		embeddedPartitioner.disconnect();
	}
	public IStructuredTextPartitioner getEmbeddedPartitioner() {
		return embeddedPartitioner;
	}
	protected String getPartitionType(ForeignRegion foreignRegion, int offset) {
		String partitionType = embeddedPartitioner.getPartitionType(foreignRegion, offset);
		return partitionType;
	}
	
	public void setEmbeddedPartitioner(IStructuredTextPartitioner newEmbeddedPartitioner) {
		embeddedPartitioner = newEmbeddedPartitioner;
	}

	/**
	 * The copy shares this embedded partitioner object and language, but its connect call replaces
	 * the partitioner with a fresh one.
	 */
	public IDocumentPartitioner newInstance() {
		StructuredTextPartitionerForVoiceXMLJSP newInstance = new StructuredTextPartitionerForVoiceXMLJSP();
		newInstance.setEmbeddedPartitioner(embeddedPartitioner);
		newInstance.setLanguage(language);
		return newInstance;
	}
	
	/**
	 * The static array is returned directly, so changing its elements changes the local types of
	 * every instance.
	 */
	public static String[] getConfiguredContentTypes() {
		return configuredContentTypes;
	}
}
