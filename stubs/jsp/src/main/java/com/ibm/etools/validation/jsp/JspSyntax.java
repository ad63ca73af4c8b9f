/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation.jsp;

import java.util.ArrayList;
import java.util.List;

/**
 * What the stand-in checks of a JSP page when it "translates" it: each JSP element ("<%", "<%=",
 * "<%!", "<%@", "<%--") is closed, and a directive names page, include or taglib. An error is
 * {line (1-based), message}.
 */
public class JspSyntax {
	public static List check(String text) {
		List errors = new ArrayList();
		int from = 0;
		while (true) {
			int start = text.indexOf("<%", from);
			if (start < 0)
				break;
			boolean comment = text.startsWith("<%--", start);
			int end = comment ? text.indexOf("--%>", start + 4) : text.indexOf("%>", start + 2);
			if (end < 0) {
				errors.add(new Object[] {new Integer(lineOf(text, start)), comment ? "Unterminated JSP comment" : "Unterminated JSP element: \"<%\" without \"%>\""});
				break;
			}
			if (text.startsWith("<%@", start)) {
				String directive = text.substring(start + 3, end).trim();
				String name = directive.split("\\s+", 2)[0];
				if (!name.equals("page") && !name.equals("include") && !name.equals("taglib"))
					errors.add(new Object[] {new Integer(lineOf(text, start)), "Unknown JSP directive \"" + name + "\""});
			}
			from = end + 2;
		}
		return errors;
	}

	public static int lineOf(String text, int offset) {
		int line = 1;
		for (int i = 0; i < offset && i < text.length(); i++) {
			if (text.charAt(i) == '\n')
				line++;
		}
		return line;
	}
}
