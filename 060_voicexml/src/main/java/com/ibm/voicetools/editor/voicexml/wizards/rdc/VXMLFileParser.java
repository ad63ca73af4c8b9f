package com.ibm.voicetools.editor.voicexml.wizards.rdc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Scans a VoiceXML file line by line with string searches, collecting double-quoted attribute
 * values from opening tags that lie outside comments and CDATA sections.
 */
public class VXMLFileParser {
	
	private static final String openingVxmlComment = "<!--";
	private static final String closingVxmlComment = "-->";
	private static final String openingVxmlCdata = "<![CDATA[";
	private static final String closingVxmlCdata = "]]>";
	private static final String nameAttr = "name";
	private static final String srcAttr = "src";
	private static final String namelistAttr = "namelist";
	private static final String returnTag = "<return";
	private static final String subdialogTag = "<subdialog";
	private static final String varTag = "<var";
	private static final String closingElement = ">";
	private static final String doubleQuote = "\"";
	private static final String equalSign = "=";
	private static final String paramPrefix = "param";

	
	/**
	 * Input the voicexml file that will be parsed.
	 * 
	 * @param targetFile VoiceXML file that will be parsed.
	 */
	public VXMLFileParser(File targetFile) throws IOException {
		super();
		// A null file is reported as an IOException so callers handle it like any other read
		// failure.
		if (targetFile == null)
			throw new IOException();
		this.targetFile = targetFile;
	}
	
	/**
	 * Determines true if parameter is a parameter in
	 * the current targetFile of this parser.
	 * 
	 * @param param string parameter to test if it is in the current targetFile.
	 * @return True if param is a parameter of this parser.
	 * @throws IOException Thrown when parsing cannot be completed.
	 */
	public boolean hasParameterName(String param) throws IOException {
		boolean result = false;
		// Any IOException from the lookup, including the file having no param names, propagates
		// instead of yielding false.
		String[] allParams = getParameterNames();
		for (int i = 0; i < allParams.length; i++) {
			if (allParams[i].compareTo(param) == 0)
				result = true;
		}
			
		return result;
	}
	
	/**
	 * Returns all the names of all the parameters in the
	 * current targetFile of this parser.
	 * 
	 * @param paramName parameter to NOT include when getting all the parameters.
	 * @return String[] of all the parameter names.
	 * @throws IOException Thrown when parsing cannot be completed.
	 */
	public String[] getAllParamNamesButParamName(String paramName) throws IOException {
		String[] allParams = getParameterNames();
		Vector v = new Vector();
		for (int i = 0; i < allParams.length; i++) {
			if (allParams[i].compareTo(paramName) != 0)
				v.add(allParams[i]);
		}
			
		String[] result = new String[v.size()];
		for (int i = 0; i < v.size(); i++) {
			result[i] = (String) (v.elementAt(i));
		}
		return result;
	}
	
	/**
	 * Returns all the names of all the parameters in the current targetFile of this parser.
	 * Parameters are variables whose name starts with "param"
	 * 
	 * @return String[] of all the parameter names.
	 * @throws IOException Thrown when parsing cannot be completed.
	 */
	protected String[] getParameterNames() throws IOException {
		Vector attrValues = parseForTagGettingAttrValue(varTag, nameAttr);
		Vector uniques = new Vector();
		Vector params = new Vector();
		//eliminate duplicate param names...
		if (attrValues.size() <= 0)
			throw new IOException();
		else {
			String next = "";
			int i = 0;
			// Each pass removes every copy of the head element, so uniques keeps first-appearance
			// order. The inner index restarts at 0 after each removal.
			while (attrValues.size() != 0) {
				next = (String) (attrValues.elementAt(0));
				uniques.add(next);
				i = 0;
				while (i < attrValues.size()) {
					if (next.compareTo((String) (attrValues.elementAt(i))) == 0) {
						attrValues.removeElementAt(i);
						i = 0;
					} else {
						i++;
					}
				}
			}			
		}
		
		for (int i = 0; i < uniques.size(); i++) {
			String temp = (String) (uniques.elementAt(i));
			// The prefix test is case-sensitive: "param1" and "paramCount" qualify, "myParam" does
			// not.
			if (temp.startsWith(paramPrefix))
				params.add(temp);
		}
		
		// Also fails when vars exist but none carries the prefix.
		if (params.size() <= 0)
			throw new IOException();
		else {
			String[] sortedParams = new String[params.size()];
			for (int i = 0; i < params.size(); i++) {
				sortedParams[i] = (String) (params.elementAt(i));
			}			
			return sortedParams;
		}
	}
	
	/**
	 * Returns all the variable names that are returned by the subdialogs.
	 * 
	 * @return String[] of all the returned variable names.
	 * @throws IOException Thrown when parsing cannot be completed.
	 */
	public String[] getReturnVariables() throws IOException {
		Vector attrValues = parseForTagGettingAttrValue(returnTag, namelistAttr);
		Vector varReturns = new Vector();
		Vector uniques = new Vector();
		for (int i = 0; i < attrValues.size(); i++) {
			String temp = (String) (attrValues.elementAt(i));
			// Splits only on spaces. Runs of spaces yield no empty tokens, so "a  b" gives "a" and
			// "b".
			StringTokenizer tk = new StringTokenizer(temp, " ");
			int count = tk.countTokens();
			for (int j = 0; j < count; j++) {
				varReturns.add(tk.nextToken());
			}			
		}
		//eliminate duplicates...
		if (varReturns.size() <= 0)
			throw new IOException();
		else {
			String next = "";
			int i = 0;
			while (varReturns.size() != 0) {
				next = (String) (varReturns.elementAt(0));
				uniques.add(next);
				i = 0;
				while (i < varReturns.size()) {
					if (next.compareTo((String) (varReturns.elementAt(i))) == 0) {
						varReturns.removeElementAt(i);
						i = 0;
					} else {
						i++;
					}
				}
			}			
		}
		String[] sortedReturns = new String[uniques.size()];
		for (int i = 0; i < uniques.size(); i++) {
			sortedReturns[i] = (String) (uniques.elementAt(i));
		}			
		return sortedReturns;		
	}
	/**
	 * Returns all the variable names that are subdialogs.
	 * 
	 * @return String[] of all the subdialog names without their path or file extension.
	 * @throws IOException Thrown when parsing cannot be completed.
	 */
	public String[] getAllSubdialogNames() throws IOException {
		Vector attrValues = parseForTagGettingAttrValue(subdialogTag, srcAttr);
		Vector subdialogs = new Vector();
		Vector uniques = new Vector();
		if (attrValues.size() <= 0)
			throw new IOException();
		else {
			IPath path;
			String temp;
			for (int i = 0; i < attrValues.size(); i++) {
				temp = (String) (attrValues.elementAt(i));
				// Keeps only the file base name, so "dialogs/getDate.vxml" becomes "getDate".
				path = new Path(temp);
				path = path.removeFileExtension();
				// lastSegment is null for a path with no segments, such as "/"; such values are
				// skipped.
				if (path.lastSegment() != null)
					subdialogs.add(path.lastSegment());
			}
		}
		if (subdialogs.size() <= 0)
			throw new IOException();
		else {
			String next = "";
			int i = 0;
			while (subdialogs.size() != 0) {
				next = (String) (subdialogs.elementAt(0));
				uniques.add(next);
				i = 0;
				while (i < subdialogs.size()) {
					if (next.compareTo((String) (subdialogs.elementAt(i))) == 0) {
						subdialogs.removeElementAt(i);
						i = 0;
					} else {
						i++;
					}
				}
			}			
		}
		String[] sortedSubdialogs = new String[uniques.size()];
		for (int i = 0; i < uniques.size(); i++) {
			sortedSubdialogs[i] = (String) (uniques.elementAt(i));
		}			
		return sortedSubdialogs;				
	}
	
	/**
	 * Retrieves the attribute values in a tag in a vxml file.
	 * The tag in the file can be on many lines, similarly for the 
	 * attribute name and value assignement.  All these forms will be
	 * parsed fine.
	 *
	 * @param tagName name of the tag <tagName ...>...</tag> that will be parsed.
	 * @param attrName name of the attribute name in the tag <.. attrName=...>.
	 * @return Vector of Strings, where each String is the 
	 * value of the attribute from an opening tag.
	 * @throws IOException Thrown when parsing cannot be completed.
	 */
	private Vector parseForTagGettingAttrValue(String tagName, String attrName) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(targetFile));
		String line = "";		
		boolean inVxmlComments = false;
		boolean inVxmlCdata = false;
		boolean inTag = false;
		Vector v = new Vector();
		String saving = "";
		
		try {
			// Go through the entire file...
			while ( (line = reader.readLine() )!= null ) {	
				// Comment and CDATA state carry across lines. Once the closing marker is found,
				// only the text after it is scanned.
				if (inVxmlComments) {
					if (line.indexOf(closingVxmlComment) != -1) {
						line = line.substring(line.indexOf(closingVxmlComment) + closingVxmlComment.length());
						inVxmlComments = false;
					} else {
						// The whole line is inside a comment: skip the line...
						continue;
					}
				}		

				if (inVxmlCdata) {
					if (line.indexOf(closingVxmlCdata) != -1) {
						line = line.substring(line.indexOf(closingVxmlCdata) + closingVxmlCdata.length());
						inVxmlCdata = false;
					} else {
						// the whole line is inside the cdata: skip the line...
						continue;
					}
				}	
				
				// Completes a tag left open on an earlier line. Its pieces are trimmed and joined
				// with a single space.
				if (inTag){
					//didn't finish the tag yet, we are still going!
					if (line.indexOf(closingElement) == -1) {
						saving += " " + line.trim();	
						continue;
					}
					//else done with the tag since we found a closing element
					else {
						saving += " " + line.substring(0, line.indexOf(closingElement) + closingElement.length()).trim();
						v.add(saving);
						//the rest of the line is what we actually want to parse
						line = line.substring(line.indexOf(closingElement) + closingElement.length());
						inTag = false;
					}
				}		

				//***Here we know that the tag is closed or it was never open...
				
				//look for the opening comment:
				while (line.indexOf(openingVxmlComment) != -1) { 
					// Uses the first "-->" on the line. One that comes before the "<!--" does not
					// close it, so the rest of the line is dropped and comment state begins.
					if ((line.indexOf(closingVxmlComment) == -1) || (line.indexOf(closingVxmlComment) <= line.indexOf(openingVxmlComment))) {
						line = line.substring(0, line.indexOf(openingVxmlComment));
						inVxmlComments = true;
						break;
					} else {
						// Cuts out one complete inline comment and loops for more on the same
						// line.
						line = line.substring(0, line.indexOf(openingVxmlComment)) +
							line.substring(line.indexOf(closingVxmlComment) + closingVxmlComment.length());
					}
				}	

				while (line.indexOf(openingVxmlCdata) != -1) {
					if ((line.indexOf(closingVxmlCdata) == -1) || (line.indexOf(closingVxmlCdata) <= line.indexOf(openingVxmlCdata))) {
						line = line.substring(0, line.indexOf(openingVxmlCdata));
						inVxmlCdata = true;
						break;
					} else {
						line = line.substring(0, line.indexOf(openingVxmlCdata)) +
							line.substring(line.indexOf(closingVxmlCdata) + closingVxmlCdata.length());
					}
				}			
				
				// This is a plain substring match. Each tag found is cut from the line so the next
				// one can be found. When no ">" on the line follows the tag, the
				// tag is treated as continuing onto later lines.
				while (line.indexOf(tagName) != -1) {	
					int tagPos = line.indexOf(tagName);
					int closePos = line.indexOf(closingElement, tagPos);
					//we would like to verify that there is a closing element after the tag
					if (closePos != -1) {
						// Keeps the text after the tag name through the first ">" after it, so
						// '<var name="param1"/>' is stored as 'name="param1"/>'.
						v.add(line.substring(tagPos + tagName.length(), closePos + closingElement.length()).trim());
						line = line.substring(0, tagPos) +
								line.substring(closePos + closingElement.length());
					} else {
						saving = line.substring(tagPos + tagName.length()).trim();	
						inTag = true;
						break;
					}
				}
			}
		} finally {
			reader.close();
		}

		Vector attrValues = new Vector();
		
		for (int i = 0; i < v.size(); i++) {
			String attrString = (String) (v.elementAt(i));
			int endQuote1;
			int endQuote2;
			String whitespacedName;
			// Walks name="value" pairs left to right. For 'name="param1" expr="x"/>' the first
			// pass finds name "name" and value "param1", and ' expr="x"/>' is scanned next.
			while (attrString.indexOf(equalSign) != -1) {
					whitespacedName = attrString.substring(0, attrString.indexOf(equalSign)).trim();
					// stop at the first value that is not double quoted
					if (!attrString.substring(attrString.indexOf(equalSign) + 1).trim().startsWith(doubleQuote))
						break;
					endQuote1 = attrString.indexOf(doubleQuote, attrString.indexOf(equalSign));
					if (endQuote1 == -1)
						break;
					endQuote2 = attrString.indexOf(doubleQuote, endQuote1 + 1);
					if (endQuote2 == -1)
						break;	
					if (whitespacedName.compareTo(attrName) == 0)
						attrValues.add(attrString.substring(endQuote1 + 1, endQuote2));								
					attrString = attrString.substring(endQuote2 + 1);
			}			
		}
			
			return attrValues;
	}
	
	private File targetFile;
}
