/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.contentmodel.util;

import org.w3c.dom.Document;

/** Gives documents their DOM extension. */
public interface DOMExtensionProvider {
	DOMExtension getDOMExtension(Document document);
}
