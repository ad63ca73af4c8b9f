/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.model.xml;

import org.w3c.dom.CDATASection;

/** A CDATA section of an XML model. */
public abstract class CDATASectionImpl extends CharacterDataImpl implements CDATASection {
}
