package com.ibm.voicetools.editor.srgxml.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

import org.w3c.dom.Node;

/**
 * Reports a DOM tree: each node on a line of its own, indented by its depth, with its name and,
 * for text, its value.
 */
public class TreeReporter {
	protected Writer out = new PrintWriter(System.out);

	public void followNode(Node node) throws IOException {
		followNode(node, 0);
		out.flush();
	}

	protected void followNode(Node node, int depth) throws IOException {
		for (int i = 0; i < depth; i++)
			out.write("  "); //$NON-NLS-1$
		out.write(node.getNodeName());
		if (node.getNodeType() == Node.TEXT_NODE)
			out.write(" \"" + node.getNodeValue().trim() + "\""); //$NON-NLS-1$ //$NON-NLS-2$
		out.write("\n"); //$NON-NLS-1$
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
			followNode(child, depth + 1);
	}
}
