/*
 * Extracts the scripts of an XML grammar by parsing the file named at construction with DOM, not
 * the reader. Each script is the joined text of the tags in effect at a tag, collected in walk
 * order into prevTagMap. These are then paired by position with the source lines that contain
 * "<tag>", and rule ids go to gramRules. Parse and read failures are printed, and done is set so
 * later extract calls return an empty Vector.
 */
package com.ibm.voicetools.grammar.validator.sisr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GRXMLExtractor extends SIExtractor {

	String fileName = "";
	/**
	 * Cursor into fileContents, moved by getNextTagLocation so that successive calls find
	 * successive tag lines.
	 */
	int index = 0;
	ArrayList fileContents = new ArrayList(10);
	/**
	 * Script texts in the order tags are met; each is paired with the next "<tag>" line, so this
	 * order must follow the file.
	 */
	ArrayList prevTagMap = new ArrayList(5);
	Vector finalTags = new Vector();
	public GRXMLExtractor(Reader rdr, String filename) {
		reader = new LineNumberReader(rdr);
		fileName = filename;

	}

	@Override
	Vector extractScripts() throws IOException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
			// do not resolve external entities nor load the external DTD
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder(); 
			Document document = db.parse(new File(fileName)); 
			NodeList rules = document.getDocumentElement().getChildNodes();
			String tagBeginning = "";
			// Tags directly under the root build up: the second entry holds the text of both, and
			// tagBeginning then seeds the walk of every rule.
			for (int i = 0; i < rules.getLength(); i++) {
				if (rules.item(i).getNodeName().equals("tag")) {
					tagBeginning += rules.item(i).getTextContent();
					prevTagMap.add("$ = new Object(); $$ = new Object(); $$$ = new Object(); $$.$value = new Object(); $.$value = new Object();" + tagBeginning);
				}
			}
			
			/* Set previous tags in parse tree using depth first search */
			NodeList ruleList = document.getElementsByTagName("rule");
			for (int i = 0; i < ruleList.getLength(); i++) {
				setPreviousTags(ruleList.item(i), tagBeginning);
				String ruleName = ruleList.item(i).getAttributes().getNamedItem("id").getTextContent();
				gramRules.add(ruleName);
			}
			
			loadFileContents();
			index = 0;
			// Offsets come from a text scan, not the DOM: a tag written with attributes as "<tag "
			// is not matched, and once tag lines run out the offset is -1.
			for (int i = 0; i < prevTagMap.size(); i++) {
				int tag_offset = getNextTagLocation();
				finalTags.add(new SIScript((String)prevTagMap.get(i), tag_offset));
			}
			

		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (SAXException se) {
			se.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		this.done = true;
		return finalTags;
	}

	/**
	 * Reads the whole file as lines into fileContents, so each list index equals the 0-based line
	 * number.
	 */
	private void loadFileContents() {
		File file = null;
		FileReader fReader = null;
		BufferedReader bReader = null;
		String currLine = "";
		int i;
		try {
			file = new File(fileName);
			fReader = new FileReader(file);
			bReader = new BufferedReader(fReader);
			currLine = bReader.readLine();
			for (i = 0; currLine != null; i++) {
				fileContents.add(i, currLine);
				currLine = bReader.readLine();
			}
			fReader.close();
			bReader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bReader != null) {
					bReader.close();
				} else if (fReader != null) {
					fReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private int getNextTagLocation() {
		String currLine = "";
		while (index < fileContents.size()) {
			currLine = (String) fileContents.get(index);
			if (currLine.contains("<tag>")) {
				index++;
				if (!currLine.endsWith("<tag>")) {
					return index - 1;
				} else {
					return index;
				}
			}
			index++;
		}
		return -1;
	}
	
	/**
	 * Depth-first walk that passes down the text of the tags already in effect, joined with no
	 * separator. An item's first tag is added before descending, except under one-of, where each
	 * alternative starts from the same text. A one-of's first tag is added after its branches. A
	 * tag node adds its text unless its parent element sits directly under a rule, and it records
	 * a prevTagMap entry.
	 */
	private void setPreviousTags(Node node, String parentTag) {
		NodeList neighbors = node.getChildNodes();
		String currTag = parentTag;
		for (int i = 0; i < neighbors.getLength(); i++) {
			String tag_text = getTagOfNode(neighbors.item(i));
			if (neighbors.item(i).getNodeName().equals("item")) {
				if (!node.getNodeName().equals("one-of") && tag_text != null) {
					currTag += tag_text;
				}
				setPreviousTags(neighbors.item(i), currTag);
			} else if (neighbors.item(i).getNodeName().equals("one-of")) {
				setPreviousTags(neighbors.item(i), currTag);
				if (tag_text != null) {
					currTag += tag_text;
				}
			} else if (neighbors.item(i).getNodeName().equals("tag")) {
				if (!node.getParentNode().getNodeName().equals("rule") && tag_text != null) {
					currTag += tag_text;
				}
				prevTagMap.add("$ = new Object(); $$ = new Object(); $$$ = new Object(); $$.$value = new Object(); $.$value = new Object();" + currTag);
				setPreviousTags(neighbors.item(i), currTag);
			}
			
		}
	}
	
	/**
	 * Returns a tag's text, or for one-of and item the first tag found depth-first among
	 * descendants; any other element gives null even when it contains tags.
	 */
	private String getTagOfNode(Node node) {
		String tag = null;
		if (node.getNodeName().equals("tag")) {
			tag = node.getTextContent();
			return tag;
		} else if (node.getNodeName().equals("one-of") || node.getNodeName().equals("item")) {
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				tag = getTagOfNode(children.item(i));
				if (tag != null) {
					return tag;
				}
			}
		}
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			tag = getTagOfNode(children.item(i));
		}
		return null;
	}
	
	/**
	 * Empty because extractScripts adds the rule ids itself.
	 */
	@Override
	void addRuleName() throws IOException {
		
	}




}
