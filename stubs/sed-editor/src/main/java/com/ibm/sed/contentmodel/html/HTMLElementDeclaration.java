/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.contentmodel.html;

import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;

/** An HTML element declaration, which tells whether the end tag may be left out. */
public interface HTMLElementDeclaration extends CMElementDeclaration {
	int OMIT_NONE = 0;

	int getOmitType();
}
