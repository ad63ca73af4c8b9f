/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation.jsp;

import java.util.List;

/** A step of validating pages (0 translation, 1 Java compilation) and the problems it found. */
public interface IJspValidationOperation {
	int getType();

	List getResult();
}
