/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.model.xml;

import com.ibm.sed.model.AbstractLoader;
import com.ibm.sed.model.ModelLoader;
import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.parser.RegionParser;
import com.ibm.sed.parser.XMLSourceParser;

/** Loads XML documents with the XML region parser. */
public class XMLLoader extends AbstractLoader {
	public RegionParser getParser() {
		return new XMLSourceParser();
	}

	public StructuredModel newModel() {
		return null;
	}

	public ModelLoader newInstance() {
		return new XMLLoader();
	}
}
