/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.wsspi.jsp.tools;

import com.ibm.etools.validation.jsp.JspSyntax;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * The stand-in's JSP tools: checks a page's JSP syntax (JspSyntax) and logs each error (level
 * SEVERE, parameters: the page's path and line); a page without errors is translated into a servlet
 * class _NAME in the output folder (template text written out, scriptlets as they are, expressions
 * printed, declarations as members, page imports imported). The Java is not compiled.
 */
public class JspTranslator implements JspTools {
	private final File outputDir;
	private Logger logger = Logger.getLogger("com.ibm.ws.jsp");

	public JspTranslator(String outputDir) {
		this.outputDir = new File(outputDir);
	}

	/**
	 * In this stub the class path and each of the settings below are dropped, so they change
	 * nothing about how a page is checked or translated; the application server's JSP tools apply
	 * them when they translate and compile pages.
	 */
	public void setClasspath(String classpath) {
	}

	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	public Logger getLogger() {
		return logger;
	}

	public void setForceCompilation(boolean force) {
	}

	public void setTaglibs(Hashtable taglibs) {
	}

	public void setLooseLibs(HashMap looseLibs) {
	}

	public void setKeepGeneratedclassfiles(boolean keep) {
	}

	public void setCreateDebugClassfiles(boolean debug) {
	}

	public void setOptions(JspToolsOptionsMap options) {
	}

	/** Translates every .jsp and .jsv page under rootDir (not the output folder nor hidden folders). */
	public boolean compileApp(String rootDir) {
		return compileTree(new File(rootDir), new File(rootDir));
	}

	private boolean compileTree(File root, File dir) {
		boolean ok = true;
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				if (!files[i].getName().startsWith(".") && !files[i].equals(outputDir))
					ok &= compileTree(root, files[i]);
			} else if (files[i].getName().endsWith(".jsp") || files[i].getName().endsWith(".jsv")) {
				ok &= compileFile(root.getPath(), root.toPath().relativize(files[i].toPath()).toString());
			}
		}
		return ok;
	}

	public boolean compileFile(String rootDir, String relativePath) {
		File page = new File(rootDir, relativePath);
		String text;
		try {
			text = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			log(page, 1, e.toString());
			return false;
		}
		List errors = JspSyntax.check(text);
		for (Iterator i = errors.iterator(); i.hasNext();) {
			Object[] error = (Object[]) i.next();
			log(page, ((Integer) error[0]).intValue(), (String) error[1]);
		}
		if (!errors.isEmpty())
			return false;
		String name = "_" + page.getName().replaceAll("[^A-Za-z0-9_]", "_");
		File java = new File(new File(outputDir, relativePath).getParentFile(), name + ".java");
		try {
			java.getParentFile().mkdirs();
			Files.write(java.toPath(), translate(text, name).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			log(page, 1, e.toString());
			return false;
		}
		return true;
	}

	private void log(File page, int line, String message) {
		LogRecord record = new LogRecord(Level.SEVERE, message);
		record.setParameters(new Object[] {page.getAbsolutePath(), new Integer(line)});
		logger.log(record);
	}

	static String translate(String text, String className) {
		StringBuffer imports = new StringBuffer(), members = new StringBuffer(), body = new StringBuffer();
		int from = 0;
		while (from < text.length()) {
			int start = text.indexOf("<%", from);
			String template = text.substring(from, start < 0 ? text.length() : start);
			if (template.length() > 0)
				body.append("\t\tout.write(\"").append(escape(template)).append("\");\n");
			if (start < 0)
				break;
			boolean comment = text.startsWith("<%--", start);
			int end = text.indexOf(comment ? "--%>" : "%>", start);
			String code = text.substring(start + (comment ? 4 : 2), end);
			if (code.startsWith("@")) {
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("import\\s*=\\s*\"([^\"]*)\"").matcher(code);
				while (m.find()) {
					String[] names = m.group(1).split(",");
					for (int i = 0; i < names.length; i++)
						imports.append("import ").append(names[i].trim()).append(";\n");
				}
			} else if (code.startsWith("!")) {
				members.append(code.substring(1)).append('\n');
			} else if (code.startsWith("=")) {
				body.append("\t\tout.print(").append(code.substring(1).trim()).append(");\n");
			} else if (!comment) {
				body.append(code).append('\n');
			}
			from = end + (comment ? 4 : 2);
		}
		return imports + "\npublic final class " + className + " extends javax.servlet.http.HttpServlet {\n" + members
				+ "\tpublic void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws java.io.IOException, javax.servlet.ServletException {\n"
				+ "\t\tjava.io.PrintWriter out = response.getWriter();\n" + body + "\t}\n}\n";
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
	}
}
