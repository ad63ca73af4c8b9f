/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.model.jsp;

import com.ibm.sed.model.AbstractLoader;
import com.ibm.sed.model.ModelLoader;
import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.parser.JSPSourceParser;
import com.ibm.sed.parser.RegionParser;

/** Loads JSP pages: the XML parser with the JSP blocks kept whole. */
public class JSPLoader extends AbstractLoader {
	public RegionParser getParser() {
		return new JSPSourceParser();
	}

	public StructuredModel newModel() {
		return null;
	}

	public ModelLoader newInstance() {
		return new JSPLoader();
	}
}
