/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.model.xml;

/** A node with child nodes. */
public abstract class NodeContainer extends NodeImpl {
}
