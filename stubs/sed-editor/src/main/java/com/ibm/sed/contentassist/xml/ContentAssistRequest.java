/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.contentassist.xml;

import com.ibm.sed.flatmodel.Region;

import org.w3c.dom.Node;

/** The older name of the content assist request. */
public class ContentAssistRequest extends com.ibm.sed.structured.contentassist.xml.ContentAssistRequest {
	public ContentAssistRequest(Node node, Node parent, Region region, int begin, int length, String filter) {
		super(node, parent, region, begin, length, filter);
	}
}
