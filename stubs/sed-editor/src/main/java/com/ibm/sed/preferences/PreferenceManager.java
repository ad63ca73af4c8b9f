/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Preferences kept as an XML document in a file (colors, macros ...): read from getFilename() when
 * it exists, else built by createDefaultPreferences(); save() writes it back.
 */
public abstract class PreferenceManager {
	protected String fileName;
	protected Document document;
	protected List preferenceChangeListeners = new ArrayList();

	public abstract String getFilename();

	public String getRootElementName() {
		return "preferences";
	}

	protected Document createDocument() {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			return builder.newDocument();
		} catch (Exception e) {
			com.ibm.sed.editor.Logger.log(e);
			return null;
		}
	}

	public Document createDefaultPreferences() {
		return createDocument();
	}

	public synchronized Document getDocument() {
		if (document == null) {
			String name = getFilename();
			File file = name == null ? null : new File(name);
			if (file != null && file.isFile()) {
				try {
					document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
				} catch (Exception e) {
					com.ibm.sed.editor.Logger.log(e);
				}
			}
			if (document == null)
				document = createDefaultPreferences();
		}
		return document;
	}

	public Element getRootElement() {
		Document doc = getDocument();
		if (doc == null)
			return null;
		NodeList roots = doc.getElementsByTagName(getRootElementName());
		return roots.getLength() > 0 ? (Element) roots.item(0) : doc.getDocumentElement();
	}

	public Node getNode(Node node, String name) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(((Element) child).getAttribute("name")))
				return child;
		}
		return null;
	}

	public void addPreferenceChangeListener(PreferenceChangeListener listener) {
		if (!preferenceChangeListeners.contains(listener))
			preferenceChangeListeners.add(listener);
	}

	public void removePreferenceChangeListener(PreferenceChangeListener listener) {
		preferenceChangeListeners.remove(listener);
	}

	protected void firePreferencesChanged() {
		Object[] listeners = preferenceChangeListeners.toArray();
		for (int i = 0; i < listeners.length; i++)
			((PreferenceChangeListener) listeners[i]).preferencesChanged();
	}

	public void save() {
		String name = getFilename();
		if (name == null || getDocument() == null)
			return;
		try {
			File file = new File(name);
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.transform(new DOMSource(getDocument()), new StreamResult(out));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			com.ibm.sed.editor.Logger.log(e);
		}
		firePreferencesChanged();
	}
}
