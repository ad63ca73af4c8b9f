/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.model.xml;

/** The node implementation of the XML model; the stand-in builds no DOM of its own. */
public abstract class NodeImpl implements XMLNode {
}
