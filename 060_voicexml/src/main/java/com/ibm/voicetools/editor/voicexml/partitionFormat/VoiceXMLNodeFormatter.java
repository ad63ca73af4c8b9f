package com.ibm.voicetools.editor.voicexml.partitionFormat;

import com.ibm.sed.exceptions.SourceEditingRuntimeException;
import com.ibm.sed.model.IndexedNode;
import com.ibm.sed.model.Notifier;
import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.model.nls.ResourceHandler;
import com.ibm.sed.model.xml.CDATASectionImpl;
import com.ibm.sed.model.xml.CharacterDataImpl;
import com.ibm.sed.model.xml.CommentImpl;
import com.ibm.sed.model.xml.XMLNode;
import com.ibm.sed.parser.ContextRegion;
import com.ibm.sed.partitionFormat.FormatContraints;
import com.ibm.sed.partitionFormat.FormatContraintsImpl;
import com.ibm.sed.partitionFormat.FormatPreferences;
import com.ibm.sed.partitionFormat.FormatPreferencesImpl;
import com.ibm.sed.partitionFormat.Formatter;
import com.ibm.sed.preferences.CommonPreferencesPlugin;
import com.ibm.sed.structured.text.IStructuredDocument;
import com.ibm.sed.structured.text.IStructuredDocumentRegion;
import com.ibm.sed.structured.text.ITextRegion;
import com.ibm.sed.structured.text.ITextRegionCollection;
import com.ibm.sed.structured.text.ITextRegionList;
import com.ibm.sed.util.StringUtils;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.w3c.dom.Node;

public class VoiceXMLNodeFormatter implements com.ibm.sed.partitionFormat.Formatter {
	protected static final String EMPTY_STRING = "";
	protected static final String SPACE = " ";
	protected static final String TAB = "	";
	protected static final String FF = "\u000C";
	protected static final String CR = "\r";
	protected static final String LF = "\n";
	protected static final String CRLF = "\r\n";
	protected static final String DELIMITERS = SPACE + TAB + LF + CR + FF;
	protected static final char SPACE_CHAR = ' ';
	protected static final char TAB_CHAR = '	';
	protected FormatPreferences fFormatPreferences = null;
	protected FormatContraints fFormatContraints = null;
	protected IProgressMonitor fProgressMonitor = null;

	protected String compressSpaces(String toCompress, FormatContraints formatContraints) {
		String[] tokens = null;
		if (formatContraints.getClearAllBlankLines())
			tokens = StringUtils.asArray(toCompress);
		else
			tokens = StringUtils.asArray(toCompress, DELIMITERS, true);
		StringBuffer results = new StringBuffer();
		if (tokens.length > 0) {
			int count = 0;
			boolean sawCR = false;
			boolean sawLF = false;
			boolean sawDelim = false;
			boolean add = true;
			if (tokens[count].compareTo(CR) == 0)
				sawCR = true;
			else if (tokens[count].compareTo(LF) == 0)
				sawLF = true;
			else if (tokens[count].compareTo(SPACE) != 0 && tokens[count].compareTo(TAB) != 0 && tokens[count].compareTo(FF) != 0) {
				results.append(tokens[count]);
				add = true;
			}
			count++;
			// runs of spaces, tabs and form feeds are dropped; repeated line delimiters are kept
			while (count < tokens.length) {
				if (tokens[count].compareTo(CR) == 0) {
					if (sawCR && sawLF) {
						if (add) {
							results.append(CRLF);
							add = false;
						}
						results.append(tokens[count]);
						sawDelim = true;
					}
					else if (sawCR) {
						if (add) {
							results.append(CR);
							add = false;
						}
						results.append(tokens[count]);
						sawDelim = true;
					}
					else {
						sawCR = true;
					}
				}
				else if (tokens[count].compareTo(LF) == 0) {
					if (sawCR && sawLF && sawDelim)
						results.append(tokens[count]);
					else if (sawLF) {
						if (add) {
							results.append(LF);
							add = false;
						}
						results.append(tokens[count]);
					}
					else {
						sawLF = true;
					}
				}
				else if (tokens[count].compareTo(SPACE) != 0 && tokens[count].compareTo(TAB) != 0 && tokens[count].compareTo(FF) != 0) {
					if (results.length() > 0)
						results.append(SPACE);
					results.append(tokens[count]);
					sawCR = false;
					sawLF = false;
					sawDelim = false;
					add = true;
				}
				count++;
			}
		}
		return results.toString();
	}

	public void format(XMLNode node) {
		formatNode(node, getFormatContraints());
	}

	public void format(XMLNode node, FormatContraints formatContraints) {
		if (formatContraints.getFormatWithSiblingIndent()) {
			formatContraints.setCurrentIndent(getSiblingIndent(node));
		}
		if (!isJSPTag(node)) {
			formatNode(node, formatContraints);
		}
	}

	public void setFormatPreferences(FormatPreferences cascadingFormatPreferences) {
		fFormatPreferences = cascadingFormatPreferences;
	}

	public FormatPreferences getFormatPreferences() {
		if (fFormatPreferences == null) {
			fFormatPreferences = new FormatPreferencesImpl();
			IPreferenceStore preferenceStore = CommonPreferencesPlugin.getDefault().getPreferenceStore("com.ibm.sed.manage.VOICEXML");
			if (preferenceStore != null)
				fFormatPreferences.setPreferenceStore(preferenceStore);
		}
		return fFormatPreferences;
	}

	public FormatContraints getFormatContraints() {
		if (fFormatContraints == null) {
			fFormatContraints = new FormatContraintsImpl();
			fFormatContraints.setClearAllBlankLines(getFormatPreferences().getClearAllBlankLines());
		}
		return fFormatContraints;
	}

	protected void formatIndentationBeforeNode(XMLNode node, FormatContraints formatContraints) {
		if (node != null) {
			XMLNode previousSibling = (XMLNode) node.getPreviousSibling();
			String delimiter = ((StructuredModel) node.getModel()).getFlatModel().getLineDelimiter();
			String indent = formatContraints.getCurrentIndent();
			String name = node.getNodeName();
			MessageFormat msgfmt = new MessageFormat(ResourceHandler.getString("Formatting_indentation_before_element_{0}"));
			String[] args = new String[1];
			args[0] = name;
			String desc = msgfmt.format(args);
			if (node.getParentNode() != null) {
				if (node.getParentNode().getNodeType() == Node.DOCUMENT_NODE) {
					if (previousSibling != null) {
						if (previousSibling.getNodeType() == Node.TEXT_NODE) {
							Formatter formatter = getFormatter(previousSibling);
							formatter.format(previousSibling, formatContraints);
						}
						else {
							insertBeforeNodeWith(node, delimiter + indent);
							updateProgressMonitorDesc(desc);
						}
					}
				}
				else if (previousSibling != null && previousSibling.getNodeType() == Node.TEXT_NODE) {
					if (previousSibling.getNodeValue().length() == 0) {
						replaceNodeWith(previousSibling, delimiter + indent);
						updateProgressMonitorDesc(desc);
					}
					else if (!previousSibling.getNodeValue().endsWith(delimiter + indent)) {
						if (previousSibling.getNodeValue().endsWith(delimiter)) {
							insertAfterNodeWith(previousSibling, indent);
							updateProgressMonitorDesc(desc);
						}
						else {
							Formatter formatter = getFormatter(previousSibling);
							formatter.format(previousSibling, formatContraints);
						}
					}
				}
				else {
					insertBeforeNodeWith(node, delimiter + indent);
					updateProgressMonitorDesc(desc);
				}
			}
			updateProgressMonitorWorked();
		}
	}

	protected void formatIndentationAfterNode(XMLNode node, FormatContraints formatContraints) {
		if (node != null) {
			XMLNode nextSibling = (XMLNode) node.getNextSibling();
			String delimiter = ((StructuredModel) node.getModel()).getFlatModel().getLineDelimiter();
			String name = node.getNodeName();
			MessageFormat msgfmt = new MessageFormat(ResourceHandler.getString("Formatting_indentation_after_element_{0}"));
			String[] args = new String[1];
			args[0] = name;
			String desc = msgfmt.format(args);
			if (node.getParentNode() != null) {
				if (node.getParentNode().getNodeType() == Node.DOCUMENT_NODE) {
					if (nextSibling != null) {
						if (nextSibling.getNodeType() == Node.TEXT_NODE) {
							Formatter formatter = getFormatter(nextSibling);
							formatter.format(nextSibling, formatContraints);
						}
						else if (nextSibling.getNodeType() != Node.COMMENT_NODE) {
							String indent = formatContraints.getCurrentIndent();
							insertAfterNodeWith(node, delimiter + indent);
							updateProgressMonitorDesc(desc);
						}
					}
				}
				else {
					if (nextSibling != null) {
						if (nextSibling.getNodeType() == Node.TEXT_NODE) {
							Formatter formatter = getFormatter(nextSibling);
							formatter.format(nextSibling, formatContraints);
						}
						else if (nextSibling.getNodeType() != Node.COMMENT_NODE) {
							String indent = formatContraints.getCurrentIndent();
							insertAfterNodeWith(node, delimiter + indent);
							updateProgressMonitorDesc(desc);
						}
					}
					else {
						XMLNode parent = getParentIndentNode(node);
						String parentIndent = getNodeIndent(parent);
						XMLNode child = getDeepestChildNode(node);
						boolean clearBlankLines = formatContraints.getClearAllBlankLines();
						if (child != null) {
							if ((child.getNodeType() != Node.TEXT_NODE) || (!child.getNodeValue().endsWith(delimiter + parentIndent))) {
								if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().endsWith(delimiter)) {
									if (clearBlankLines) {
										replaceNodeWith(child, delimiter + parentIndent);
										updateProgressMonitorDesc(desc);
									}
									else {
										insertAfterNodeWith(child, parentIndent);
										updateProgressMonitorDesc(desc);
									}
								}
								else if (child.getNodeType() == Node.TEXT_NODE) {
									if (child.getNodeValue().length() == 0) {
										replaceNodeWith(child, delimiter + parentIndent);
										updateProgressMonitorDesc(desc);
									}
									else {
										insertAfterNodeWith(child, delimiter + parentIndent);
										updateProgressMonitorDesc(desc);
									}
								}
								else {
									insertAfterNodeWith(child, delimiter + parentIndent);
									updateProgressMonitorDesc(desc);
								}
							}
						}
					}
				}
			}
			updateProgressMonitorWorked();
		}
	}

	protected XMLNode getParentIndentNode(XMLNode node) {
		XMLNode result = null;
		XMLNode parent = (XMLNode) node.getParentNode();
		if (parent.getNodeType() == Node.DOCUMENT_NODE)
			result = parent;
		else {
			ITextRegionCollection container = (ITextRegionCollection) parent.getLastFlatNode();
			ITextRegion firstRegion = container.getFirstRegion();
			if (firstRegion.getType() == "XML_END_TAG_OPEN")
				result = parent;
			else
				result = getParentIndentNode(parent);
		}
		return result;
	}

	protected XMLNode getDeepestChildNode(XMLNode node) {
		XMLNode result = null;
		XMLNode lastChild = (XMLNode) node.getLastChild();
		if (lastChild == null)
			result = node;
		else {
			result = getDeepestChildNode(lastChild);
			/*
			 * A trailing text node is only used when the node's end tag is missing;
			 * otherwise the node itself is returned.
			 */
			if (result.getNodeType() == Node.TEXT_NODE && !isEndTagMissing(node)) {
				result = node;
			}
		}
		return result;
	}

	protected void formatNode(XMLNode node, FormatContraints formatContraints) {
		if (node != null) {
			if (fProgressMonitor != null) {
				MessageFormat msgfmt = new MessageFormat(ResourceHandler.getString("Formatting_element_{0}"));
				String[] args = new String[1];
				args[0] = node.getNodeName();
				String desc = msgfmt.format(args);
				fProgressMonitor.beginTask(desc, 2);
			}
			formatIndentationBeforeNode(node, formatContraints);
			formatIndentationAfterNode(node, formatContraints);
		}
	}

	protected void formatTrailingText(XMLNode node, FormatContraints formatContraints) {
		String delimiter = ((StructuredModel) node.getModel()).getFlatModel().getLineDelimiter();
		String indent = formatContraints.getCurrentIndent();
		String parentIndent = getNodeIndent((XMLNode) node.getParentNode());
		boolean clearBlankLines = formatContraints.getClearAllBlankLines();
		if (node != null && node.getNodeType() != Node.DOCUMENT_NODE) {
			Node nextSibling = node.getNextSibling();
			if (nextSibling != null && nextSibling.getNodeType() == Node.TEXT_NODE) {
				String value = nextSibling.getNodeValue();
				/*
				 * nextSibling is last child
				 */
				if (nextSibling.getNextSibling() == null) {
					/*
					 * parent node is document node and nextSibling is whitespace
					 */
					if (nextSibling.getParentNode().getNodeType() == Node.DOCUMENT_NODE && value.trim().length() == 0) {
						replaceNodeWith((XMLNode) nextSibling, "");
					}
					else {
						replaceNodeWith((XMLNode) nextSibling, delimiter + parentIndent);
					}
				}
				else {
					replaceNodeWith((XMLNode) nextSibling, delimiter + indent);
				}
			}
			else if (nextSibling == null) {
				String parentText = parentIndent;
				if (node.getParentNode().getNodeType() != Node.DOCUMENT_NODE) {
					if (node.getNodeType() != Node.TEXT_NODE || !node.getNodeValue().endsWith(delimiter + parentText)) {
						if (node.getNodeType() == Node.TEXT_NODE && node.getNodeValue().endsWith(delimiter)) {
							if (clearBlankLines) {
								replaceNodeWith(node, delimiter + parentText);
							}
							else {
								insertAfterNodeWith(node, parentText);
							}
						}
						else if (node.getNodeType() == Node.TEXT_NODE) {
							if (node.getNodeValue().length() == 0) {
								replaceNodeWith(node, delimiter + parentText);
							}
							else if (!node.getNodeValue().endsWith(delimiter + parentText)) {
								if (node.getNodeValue().endsWith(delimiter)) {
									insertAfterNodeWith(node, parentText);
								}
								else {
									insertAfterNodeWith(node, delimiter + parentText);
								}
							}
							else {
								replaceNodeWith(node, delimiter + parentText);
							}
						}
					}
				}
			}
			else {
				if (node.getNodeType() != Node.TEXT_NODE || !node.getNodeValue().endsWith(delimiter + indent)) {
					if (node.getNodeType() == Node.TEXT_NODE && node.getNodeValue().endsWith(delimiter)) {
						if (clearBlankLines) {
							replaceNodeWith(node, delimiter + indent);
						}
						else {
							insertAfterNodeWith(node, indent);
						}
					}
					else if (node.getNodeType() == Node.TEXT_NODE) {
						if (node.getNodeValue().length() == 0) {
							replaceNodeWith(node, delimiter + indent);
						}
						else {
							insertAfterNodeWith(node, delimiter + indent);
						}
					}
					else {
						insertAfterNodeWith(node, delimiter + indent);
					}
				}
			}
		}
	}

	protected String getCompressedNodeText(XMLNode node, FormatContraints formatContraints) {
		return compressSpaces(getNodeText(node), formatContraints);
	}

	protected String getIndentation(XMLNode node, String indent) {
		String indentation = new String();
		if (node != null && node.getParentNode() != null) {
			Node parent = null;
			parent = node.getParentNode();
			while (parent.getParentNode() != null) {
				indentation = indentation.concat(indent);
				parent = parent.getParentNode();
			}
			return indentation;
		}
		else
			return indentation;
	}

	protected int getIndentationLength(String indentation) {
		int length = 0;
		for (int i = 0; i < indentation.length(); i++) {
			String substring = indentation.substring(i, i + 1);
			if (substring.compareTo(TAB) == 0)
				length = length + 4;
			else
				length++;
		}
		return length;
	}

	protected String getNodeIndent(XMLNode node) {
		String result = EMPTY_STRING;
		if (node != null && node.getNodeType() != Node.DOCUMENT_NODE && node.getParentNode() != null && node.getParentNode().getNodeType() != Node.DOCUMENT_NODE) {
			Node previousSibling = node.getPreviousSibling();
			if (previousSibling != null && previousSibling.getNodeType() == Node.TEXT_NODE) {
				String previousSiblingValue = previousSibling.getNodeValue();
				int value = previousSiblingValue.length();
				if ((previousSiblingValue != null) && (value > 0) && ((previousSiblingValue.charAt(value - 1) == SPACE_CHAR) || (previousSiblingValue.charAt(value - 1) == TAB_CHAR))) {
					int count = value - 1;
					while ((count >= 0) && ((previousSiblingValue.charAt(count) == SPACE_CHAR) || (previousSiblingValue.charAt(count) == TAB_CHAR)))
						count--;
					if (count < value)
						result = previousSiblingValue.substring(count + 1, value);
				}
			}
		}
		return result;
	}

	protected String getNodeName(XMLNode node) {
		return node.getNodeName();
	}

	protected String getNodeText(XMLNode node) {
		String result = null;
		if (node instanceof CharacterDataImpl && !(node instanceof CommentImpl) && !(node instanceof CDATASectionImpl) && !isJSPTag(node))
			result = ((CharacterDataImpl) node).getSource();
		else {
			ITextRegionCollection firstFlatNode = (ITextRegionCollection) node.getFirstFlatNode();
			result = firstFlatNode.getText();
		}
		return result;
	}

	protected Formatter getFormatter(XMLNode node) {
		int type = node.getNodeType();
		Formatter result = null;
		switch (type) {
			case Node.ELEMENT_NODE : {
				result = new VoiceXMLElementNodeFormatter();
				break;
			}
			case Node.TEXT_NODE : {
				if (node instanceof CDATASectionImpl) {
					result = new VoiceXMLNodeFormatter();
				}
				else {
					result = new VoiceXMLTextNodeFormatter();
				}
				break;
			}
			case Node.COMMENT_NODE : {
				result = new VoiceXMLCommentNodeFormatter();
				break;
			}
			case Node.PROCESSING_INSTRUCTION_NODE : {
				result = new VoiceXMLNodeFormatter();
				break;
			}
			case Node.DOCUMENT_NODE : {
				result = new VoiceXMLDocumentNodeFormatter();
				break;
			}
			default :
				result = new VoiceXMLNodeFormatter();
		}
		result.setFormatPreferences(this.getFormatPreferences());
		return result;
	}

	protected String getSiblingIndent(XMLNode node) {
		String siblingIndent = EMPTY_STRING;
		if (node != null && node.getNodeType() != Node.DOCUMENT_NODE && node.getParentNode() != null && node.getParentNode().getNodeType() != Node.DOCUMENT_NODE) {
			Node sibling = node.getPreviousSibling();
			while (sibling != null && (sibling.getNodeType() == Node.TEXT_NODE || sibling.getNodeType() == Node.COMMENT_NODE) && (sibling.getNodeType() != Node.COMMENT_NODE || sibling.getPreviousSibling() == null || sibling.getPreviousSibling().getNodeType() != Node.TEXT_NODE || !StringUtils.containsLineDelimiter(sibling.getPreviousSibling().getNodeValue())))
				sibling = sibling.getPreviousSibling();
			if (sibling == null) {
				sibling = node.getNextSibling();
				while (sibling != null && sibling.getNodeType() == Node.TEXT_NODE)
					sibling = sibling.getNextSibling();
			}
			String definedIndent = getFormatPreferences().getIndent();
			String parentIndent = getNodeIndent((XMLNode) node.getParentNode());
			if (sibling != null) {
				String siblingIndentTest1 = getNodeIndent((XMLNode) sibling);
				if (siblingIndentTest1.length() > 0) {
					siblingIndent = siblingIndentTest1;
				}
				else {
					String siblingIndentTest2 = getNodeIndent(node);
					if (siblingIndentTest2.length() > parentIndent.length()) {
						siblingIndent = siblingIndentTest2;
					}
					else {
						siblingIndent = parentIndent + definedIndent;
					}
				}
			}
			else {
				String siblingIndentTest2 = getNodeIndent(node);
				if (siblingIndentTest2.length() > parentIndent.length()) {
					siblingIndent = siblingIndentTest2;
				}
				else {
					siblingIndent = parentIndent + definedIndent;
				}
			}
		}
		return siblingIndent;
	}

	protected void insertAfterNodeWith(XMLNode node, String replaceWith) {
		replace((IStructuredDocument) ((StructuredModel) node.getModel()).getFlatModel(), ((IndexedNode) node).getEndOffset(), 0, replaceWith);
	}

	protected void insertBeforeNodeWith(XMLNode node, String replaceWith) {
		replace((IStructuredDocument) ((StructuredModel) node.getModel()).getFlatModel(), ((IndexedNode) node).getStartOffset(), 0, replaceWith);
	}

	public boolean isAdapterForType(Object type) {
		return type.equals(formatterClass == null ? (formatterClass = loadClass("com.ibm.sed.partitionFormat.Formatter")) : formatterClass);
	}

	protected boolean isEndTagMissing(XMLNode node) {
		boolean result = false;
		if (node != null && node.getNodeType() != Node.DOCUMENT_NODE && !isJSPTag(node)) {
			ITextRegionCollection firstFlatNode = node.getFirstFlatNode();
			ITextRegionCollection lastFlatNode = node.getLastFlatNode();
			ITextRegion firstNameEndRegion = null;
			if (firstFlatNode.getRegions().size() > 1)
				firstNameEndRegion = firstFlatNode.getRegions().get(1);
			ITextRegion lastNameEndRegion = null;
			if (lastFlatNode.getRegions().size() > 1)
				lastNameEndRegion = lastFlatNode.getRegions().get(1);
			ITextRegionList firstNodeRegions = firstFlatNode.getRegions();
			if (firstNameEndRegion == lastNameEndRegion && firstNameEndRegion != null && firstNodeRegions.get(0).getType() != "XML_END_TAG_OPEN" && firstNodeRegions.get(firstNodeRegions.size() - 1).getType() != "XML_EMPTY_TAG_CLOSE")
				result = true;
		}
		return result;
	}

	protected boolean isJSPTag(XMLNode node) {
		boolean result = false;
		ITextRegion region = node.getFirstFlatNode();
		if (region != null) {
			String regionType = region.getType();
			if (regionType == "JSP_CONTENT" || regionType == "JSP_EXPRESSION_OPEN" || regionType == "JSP_SCRIPTLET_OPEN" || regionType == "JSP_DECLARATION_OPEN" || regionType == "JSP_DIRECTIVE_CLOSE" || regionType == "JSP_DIRECTIVE_NAME" || regionType == "JSP_DIRECTIVE_OPEN" || regionType == "JSP_CLOSE")
				result = true;
		}
		return result;
	}

	protected boolean nodeHasSiblings(XMLNode node) {
		return node.getPreviousSibling() != null || node.getNextSibling() != null;
	}

	protected boolean firstFlatNodeContainsLineDelimiters(XMLNode node) {
		boolean result = false;
		if (node != null) {
			ITextRegionCollection container = node.getFirstFlatNode();
			if (container != null && container.getText() != null)
				result = StringUtils.containsLineDelimiter(container.getText());
		}
		return result;
	}

	public void notifyChanged(Notifier n, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos) {
	}

	protected void removeRegionSpaces(XMLNode node, IStructuredDocumentRegion flatNode, ITextRegion region) {
		if (region != null && region instanceof ContextRegion) {
			int regionStart = flatNode.getEndOffset(region);
			int regionEnd = flatNode.getTextEndOffset(region);
			if (regionStart > regionEnd) {
				int index = flatNode.getTextEndOffset(region);
				int length = flatNode.getEndOffset(region) - flatNode.getTextEndOffset(region);
				replace((IStructuredDocument) ((StructuredModel) node.getModel()).getFlatModel(), index, length, "");
			}
		}
	}

	protected void removeRegionSpacesLeaveSeperator(XMLNode node, ITextRegion region) {
	}

	/**
	 * Replaces a region
	 * 
	 * @param flatModel
	 *            com.ibm.sed.structured.text.IStructuredDocument
	 * @param start
	 *            int
	 * @param length
	 *            int
	 * @param replaceWith
	 *            java.lang.String
	 */
	protected void replace(IStructuredDocument flatModel, int start, int length, String replaceWith) {
		String before;
		try {
			before = flatModel.get(start, length);
			if (before.compareTo(replaceWith) != 0) {
				flatModel.replaceText(flatModel, start, length, replaceWith);
			}
		}
		catch (BadLocationException e) {
			throw new SourceEditingRuntimeException(e);
		}
	}

	/**
	 * Replaces a node.
	 * 
	 * @param node
	 *            com.ibm.sed.model.xml.XMLNode
	 */
	protected void replaceNodeWith(XMLNode node, String replaceWith) {
		String before;
		IStructuredDocument flatModel = ((StructuredModel) node.getModel()).getFlatModel();
		int start = ((IndexedNode) node).getStartOffset();
		int length = ((IndexedNode) node).getEndOffset() - ((IndexedNode) node).getStartOffset();
		try {
			before = flatModel.get(start, length);
			if (before.compareTo(replaceWith) != 0) {
				replace(flatModel, start, length, replaceWith);
			}
		}
		catch (BadLocationException e) {
			throw new SourceEditingRuntimeException(e);
		}
	}

	public void setProgressMonitor(IProgressMonitor progressMonitor) {
		fProgressMonitor = progressMonitor;
	}

	protected void updateProgressMonitorDesc(String message) {
		if (fProgressMonitor != null)
			fProgressMonitor.subTask(message);
	}

	protected void updateProgressMonitorWorked() {
		if (fProgressMonitor != null)
			fProgressMonitor.worked(1);
	}

	protected boolean isProgressMonitorCanceled() {
		if (fProgressMonitor != null)
			return fProgressMonitor.isCanceled();
		else
			return false;
	}

	/**
	 * Loads a class
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static java.lang.Class formatterClass;
}
