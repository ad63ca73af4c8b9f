/*
 * Stand-in for the DTD content model of WTP's DTD tools, which Debian's WTP does not ship: reads a DTD
 * (through the JDK's SAX parser and its declaration handler) into WTP's content model, so WTP's XML editor
 * proposes and checks the elements and attributes that a document's DTD declares.
 */
package com.ibm.sse.compat.dtd;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.eclipse.wst.xml.core.internal.contentmodel.CMAttributeDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMContent;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDataType;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMGroup;
import org.eclipse.wst.xml.core.internal.contentmodel.basic.CMAttributeDeclarationImpl;
import org.eclipse.wst.xml.core.internal.contentmodel.basic.CMDataTypeImpl;
import org.eclipse.wst.xml.core.internal.contentmodel.basic.CMDocumentImpl;
import org.eclipse.wst.xml.core.internal.contentmodel.basic.CMElementDeclarationImpl;
import org.eclipse.wst.xml.core.internal.contentmodel.basic.CMGroupImpl;
import org.eclipse.wst.xml.core.internal.contentmodel.basic.CMNamedNodeMapImpl;
import org.eclipse.wst.xml.core.internal.contentmodel.basic.CMNodeListImpl;
import org.eclipse.wst.xml.core.internal.contentmodel.factory.CMDocumentFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DeclHandler;

public class DTDContentModelFactory implements CMDocumentFactory {

	public CMDocument createCMDocument(String uri) {
		final CMDocumentImpl document = new CMDocumentImpl(null);
		final Map elements = new HashMap();
		try {
			XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			reader.setProperty("http://xml.org/sax/properties/declaration-handler", new DeclHandler() { //$NON-NLS-1$
				public void elementDecl(String name, String model) {
					Element element = element(document, elements, name);
					element.contentType = parseContent(document, elements, element, model);
				}

				public void attributeDecl(String elementName, String name, String type, String mode, String value) {
					CMDataTypeImpl dataType = type.startsWith("(") || type.startsWith("NOTATION") //$NON-NLS-1$ //$NON-NLS-2$
							? new CMDataTypeImpl(CMDataType.ENUM, type.substring(type.indexOf('(') + 1, type.length() - 1).split("\\|")) //$NON-NLS-1$
							: new CMDataTypeImpl(type, (String) null);
					int usage = "#REQUIRED".equals(mode) ? CMAttributeDeclaration.REQUIRED //$NON-NLS-1$
							: "#FIXED".equals(mode) ? CMAttributeDeclaration.FIXED : CMAttributeDeclaration.OPTIONAL; //$NON-NLS-1$
					// The declared default value is dropped here, so the attribute's data type has
					// no implied value, whereas WTP's DTD content model gives the DTD's default
					// value, which its XML editor proposes.
					CMAttributeDeclarationImpl attribute = new CMAttributeDeclarationImpl(name, usage, dataType);
					attribute.setCMDocument(document);
					element(document, elements, elementName).getAttributeMap().put(attribute);
				}

				// Entity declarations are ignored here, so the document has no entities, whereas
				// WTP's DTD content model lists the DTD's entities for its XML editor to propose
				// as references.
				public void internalEntityDecl(String name, String value) {
				}

				public void externalEntityDecl(String name, String publicId, String systemId) {
				}
			});
			String root = "<!DOCTYPE root SYSTEM \"" + uri + "\"><root/>"; //$NON-NLS-1$ //$NON-NLS-2$
			InputSource source = new InputSource(new StringReader(root));
			source.setSystemId(uri);
			reader.parse(source);
		} catch (Exception e) {
			return null;
		}
		return document;
	}

	static Element element(CMDocumentImpl document, Map elements, String name) {
		Element element = (Element) elements.get(name);
		if (element == null) {
			element = new Element(document, name);
			elements.put(name, element);
			((CMNamedNodeMapImpl) document.getElements()).put(element);
		}
		return element;
	}

	/** Reads a content model as the declaration handler reports it: EMPTY, ANY, (#PCDATA|a)* or a group. */
	static int parseContent(CMDocumentImpl document, Map elements, Element element, String model) {
		if ("EMPTY".equals(model)) //$NON-NLS-1$
			return CMElementDeclaration.EMPTY;
		if ("ANY".equals(model)) //$NON-NLS-1$
			return CMElementDeclaration.ANY;
		int[] position = { 0 };
		CMGroupImpl group = parseGroup(document, elements, model, position);
		if (model.startsWith("(#PCDATA")) { //$NON-NLS-1$
			element.setDataType(new CMDataTypeImpl(CMDataType.CDATA, (String) null));
			if (group.getChildNodes().getLength() == 0)
				return CMElementDeclaration.PCDATA;
			element.setContent(group);
			return CMElementDeclaration.MIXED;
		}
		element.setContent(group);
		return CMElementDeclaration.ELEMENT;
	}

	static CMGroupImpl parseGroup(CMDocumentImpl document, Map elements, String model, int[] position) {
		position[0]++; // '('
		List children = new ArrayList();
		int operator = CMGroup.SEQUENCE;
		while (model.charAt(position[0]) != ')') {
			char c = model.charAt(position[0]);
			if (c == '|' || c == ',') {
				operator = c == '|' ? CMGroup.CHOICE : CMGroup.SEQUENCE;
				position[0]++;
			} else if (c == '(') {
				children.add(occurrence(parseGroup(document, elements, model, position), model, position));
			} else {
				int start = position[0];
				while ("|,)?*+".indexOf(model.charAt(position[0])) == -1) //$NON-NLS-1$
					position[0]++;
				String name = model.substring(start, position[0]);
				if (!"#PCDATA".equals(name)) //$NON-NLS-1$
					children.add(occurrence(new Reference(document, element(document, elements, name)), model, position));
			}
		}
		position[0]++; // ')'
		return (CMGroupImpl) occurrence(new CMGroupImpl(new CMNodeListImpl(children), operator), model, position);
	}

	static CMContent occurrence(CMContent content, String model, int[] position) {
		char c = position[0] < model.length() ? model.charAt(position[0]) : ' ';
		int min = c == '?' || c == '*' ? 0 : 1;
		int max = c == '*' || c == '+' ? -1 : 1;
		if ("?*+".indexOf(c) != -1) //$NON-NLS-1$
			position[0]++;
		if (content instanceof Reference) {
			((Reference) content).setMinOccur(min);
			((Reference) content).setMaxOccur(max);
		} else {
			((CMGroupImpl) content).setMinOccur(min);
			((CMGroupImpl) content).setMaxOccur(max);
		}
		return content;
	}

	/** A declared element; its content type is the DTD's. */
	static class Element extends CMElementDeclarationImpl {
		int contentType = CMElementDeclaration.ANY;

		Element(CMDocument document, String name) {
			super(document, name);
		}

		public int getContentType() {
			return contentType;
		}
	}

	/** An element where a content model names it, with the occurrence written there. */
	static class Reference extends Element {
		private Element declaration;

		Reference(CMDocument document, Element declaration) {
			super(document, declaration.getElementName());
			this.declaration = declaration;
		}

		public int getContentType() {
			return declaration.getContentType();
		}

		public org.eclipse.wst.xml.core.internal.contentmodel.CMNamedNodeMap getAttributes() {
			return declaration.getAttributes();
		}

		public CMContent getContent() {
			return declaration.getContent();
		}

		public CMDataType getDataType() {
			return declaration.getDataType();
		}
	}
}
