/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.flatmodel.partition.xml;

import com.ibm.sed.flatmodel.partition.StructuredTextPartitioner;
import com.ibm.sed.structured.text.ITextRegion;

/** Partitions XML: comments, CDATA, processing instructions and declarations apart from the rest. */
public class StructuredTextPartitionerForXML extends StructuredTextPartitioner {
	public static final String ST_DEFAULT_XML = "com.ibm.sed.DEFAULT_XML";
	public static final String ST_XML_COMMENT = "com.ibm.sed.COMMENT_XML";
	public static final String ST_XML_CDATA = "com.ibm.sed.CDATA_XML";
	public static final String ST_XML_PI = "com.ibm.sed.PI_XML";
	public static final String ST_XML_DECLARATION = "com.ibm.sed.DECLARATION_XML";

	public StructuredTextPartitionerForXML() {
		fSupportedTypes = getConfiguredContentTypes();
	}

	public static String[] getConfiguredContentTypes() {
		return new String[] {ST_DEFAULT_XML, ST_XML_COMMENT, ST_XML_CDATA, ST_XML_PI, ST_XML_DECLARATION};
	}

	public String getDefault() {
		return ST_DEFAULT_XML;
	}

	public String getPartitionType(ITextRegion region, int offset) {
		String type = region.getType();
		if (type.startsWith("XML_COMMENT"))
			return ST_XML_COMMENT;
		if (type.startsWith("XML_CDATA"))
			return ST_XML_CDATA;
		if (type.startsWith("XML_PI"))
			return ST_XML_PI;
		if (type.startsWith("XML_DECLARATION") || type.startsWith("XML_DOCTYPE") || type.startsWith("XML_ELEMENT_DECL"))
			return ST_XML_DECLARATION;
		return ST_DEFAULT_XML;
	}
}
