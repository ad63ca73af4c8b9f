/*
 * Wraps the outcome of one speech recognition request: either an MRCP reply, or the exception that
 * stopped the request, together with the audio given as a file or a URI. Status and completion
 * cause are read from the reply header lines. The NLSML body is parsed lazily into Interpretation
 * objects the first time getParsedNLSML is called, and then cached. Grammar URIs in the result are
 * mapped back to local grammar file names through the map supplied at construction.
 */
package com.ibm.voicetools.engines.mrcp.spi;

import com.ibm.voice.server.pt.MrcpReply;
import com.ibm.voicetools.engines.Logger;
import com.ibm.voicetools.engines.services.IRecognitionResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RecognitionResult implements IRecognitionResult {
	private static final String CONTENTTYPE_NLSML;

	static {
		CONTENTTYPE_NLSML = "application/x-nlsml";
	}

	private static final String COMPCAUSE1 = "Completion-Cause:";

	private static final String COMPCAUSE2 = "completion-cause:";

	/**
	 * getCauseHeader returns the first entry in this table that the header value starts with, and
	 * a value not listed here yields null.
	 */
	private static String CompletionCodes[] = { "000",
			"001",
			"002",
			"003",
			"004",
			"005",
			"006",
			"007",
			"008",
			"009",
			"010",
	};

	private MrcpReply reply = null;

	private IRecognitionResult.Interpretation[] nlsml;

	private File audio = null;

	private String uri = null;

	private Throwable throwable;

	/**
	 * Maps a grammar URI, as it appears in an interpretation's grammar attribute, to a grammar
	 * file name. It may be null, in which case no file name is filled in.
	 */
	private Map fileMap;

	public RecognitionResult(MrcpReply reply, File file, Map fileMap) {
		this.reply = reply;
		this.audio = file;
		this.fileMap = fileMap;
	}

	/**
	 * The exception constructors leave reply null, so the reply-based accessors apply only to
	 * results built from a reply.
	 */
	public RecognitionResult(Throwable e, File audio) {
		this.throwable = e;
		this.audio = audio;
	}

	public RecognitionResult(MrcpReply reply, String uri, Map fileMap) {
		this.reply = reply;
		this.uri = uri;
		this.fileMap = fileMap;
	}

	public RecognitionResult(Throwable e, String uri) {
		this.throwable = e;
		this.uri = uri;
	}

	// The NLSML content is parsed on demand, on first request.
	private void parse() {				
		// nlsml stays null when parsing fails, so each later call tries parsing again and logs
		// again.
		if (nlsml == null) {
			try {				
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// External entities and external DTD loading are switched off, so parsing the
				// reply never fetches outside resources.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				factory.setExpandEntityReferences(false);
				Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(reply.content));
				parse(document);
			}
			catch (Exception e) {				
				Logger.logException("Could not parse NLSML result " + new String(reply.content), e);
			}
		}
	}

	private void parse(Document document) {
		// getElementsByTagName finds interpretation elements at any depth, in document order. The
		// array is published only after every entry has been filled.
		NodeList interpretations = document.getElementsByTagName("interpretation");
		IRecognitionResult.Interpretation[] result = new IRecognitionResult.Interpretation[interpretations.getLength()];
		for (int i = 0; i < result.length; i++) {
			result[i] = new IRecognitionResult.Interpretation();
			parse(interpretations.item(i), result[i]);
		}
		nlsml = result;
	}

	private String getAttribute(Node node, String attributeName) {
		if (node != null) {
			Node attr = node.getAttributes().getNamedItem(attributeName);
			if (attr != null) {
				return attr.getNodeValue();
			}
		}		
		return null;
	}

	/**
	 * A missing or non-numeric attribute gives the default. For example, "85" gives 85, while
	 * "high" gives defaultValue.
	 */
	private int getIntAttribute(Node node, String attributeName, int defaultValue) {
		String str = getAttribute(node, attributeName);
		if (str != null) {
			try {
				int value = Integer.parseInt(str);
				return value;
			}
			catch(NumberFormatException e) {
			}
		}
		return defaultValue;
	}

	private void parse(Node interpretationNode, IRecognitionResult.Interpretation interpretation) {
		if (interpretationNode == null) {
			return;
		}
		
		interpretation.grammarURI = getAttribute(interpretationNode, "grammar");
		if (interpretation.grammarURI != null) {
			if (fileMap != null) {
				interpretation.grammarFile = (String) fileMap.get(interpretation.grammarURI);
			}
		}

		// Interpretations without a confidence attribute report -1.
		interpretation.confidence = getIntAttribute(interpretationNode, "confidence", -1);

		NodeList children = interpretationNode.getChildNodes();
		if (children == null) {
			return;
		}
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child == null) {
				continue;
			}
			
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				// Only direct element children are examined. If input or instance appears more
				// than once, the last one wins.
				if (child.getNodeName().equals("input")) {
					interpretation.input = new IRecognitionResult.Input();
					parse(child, interpretation.input);
				}
				else if (child.getNodeName().equals("instance")) {
					interpretation.instance = new IRecognitionResult.Instance();
					parse(child, interpretation.instance);					
				}
			}
		}			
	}

	private void parse(Node instanceNode, IRecognitionResult.Instance instance) {
		if (instanceNode == null) {
			return;
		}
		// With an ne child, the text is rebuilt from the ne text and the emb siblings. Otherwise
		// the instance's own leading text is used.
		Node ne = getNamedEntityNode(instanceNode);
		if (ne != null) {
			ArrayList list = new ArrayList();
			NodeList children = instanceNode.getChildNodes();
			if ((children != null) && (children.getLength() > 0)) {				
				for (int i = 0; i < children.getLength(); i++) {
					Node child = children.item(i);
					if ((child.getNodeType() == Node.ELEMENT_NODE) && (child.getNodeName().equals("emb"))) {
						list.add(child);
					}
				}
			}
			
			instance.text = parseEmbs(list, ne);
		}
		else {
		    instance.text = (instanceNode.getFirstChild() != null) ? instanceNode.getFirstChild().getNodeValue() : "";
			if (instance.text != null) {
				instance.text = instance.text.trim();
			}
			
			// Example: <instance><city>Paris</city><day>Mon</day></instance> has no leading text,
			// so the result is "city:Paris day:Mon".
			if ((instance.text == null) || (instance.text.length() == 0)) {
				// build the text from the child elements as "name:value" pairs
				NodeList children = instanceNode.getChildNodes();
				if ((children != null) && (children.getLength() > 0)) {
					instance.text = "";
					for (int i = 0; i < children.getLength(); i++) {
						Node child = children.item(i);						
						if ((child.getNodeType() == Node.ELEMENT_NODE) && (child.getFirstChild() != null) && (child.getFirstChild().getNodeValue() != null)) {
							instance.text += child.getNodeName() + ":" + child.getFirstChild().getNodeValue().trim() + " ";
						}
					}
				}				
				instance.text = instance.text.trim(); // remove trailing space
			}
		}
	}

	/**
	 * Each emb's name is found in the ne text at or after the previous match and rewritten as
	 * "name si name". Example: ne text "go to X now", with an emb named X whose si is v: the match
	 * is at 6, the output becomes "go to X v X", pos becomes 7, and the tail " now" gives "go to X
	 * v X now". Embs whose name is missing or not found add nothing.
	 */
	private String parseEmbs(ArrayList embs, Node ne) {
		String tmp = ne.getFirstChild().getNodeValue();		
		StringBuffer buffer = new StringBuffer();
		if (tmp != null) {
			tmp = tmp.trim();
			
			int pos = 0;
			for (Iterator iterator = embs.iterator(); iterator.hasNext(); ) {
				Node nextEmb = (Node) iterator.next();
				
				String sirefName = getEmbName(nextEmb);
				if (sirefName != null) {
					String siRef = getSemanticInterpretation(nextEmb);
					int newPos = replaceSiRef(tmp, sirefName, siRef, buffer, pos);
					pos = newPos;
				}			
			}
			
			if (pos < tmp.length()) {
				buffer.append(tmp.substring(pos));
			}
			return buffer.toString();
		}		
		return null;
	}

	private int replaceSiRef(String tmp, String sirefName, String siRef, StringBuffer buffer, int pos) {
		// Searching from pos keeps the matches in emb order and stops an earlier occurrence from
		// being matched twice. When the name is not found, pos is returned unchanged.
		int p = tmp.indexOf(sirefName, pos);
		if (p != -1) {
			buffer.append(tmp.substring(pos, p));
			buffer.append(sirefName).append(" ").append(siRef).append(" ").append(sirefName);
			return p + sirefName.length();
		}
		return pos;
	}

	/**
	 * Returns the trimmed text of the first direct name child element, or null when there is none.
	 */
	private String getEmbName(Node emb) {
		NodeList children = emb.getChildNodes();
		if ((children != null) && (children.getLength() > 0)) {	
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if ((child.getNodeType() == Node.ELEMENT_NODE) && (child.getNodeName().equals("name"))) {
					return child.getFirstChild().getNodeValue().trim();
				}
			}
		}
		return null;
	}

	/**
	 * Returns the trimmed text of the first direct si child element, or null when there is none.
	 */
	private String getSemanticInterpretation(Node emb) {
		NodeList children = emb.getChildNodes();
		if ((children != null) && (children.getLength() > 0)) {	
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if ((child.getNodeType() == Node.ELEMENT_NODE) && (child.getNodeName().equals("si"))) {
					return child.getFirstChild().getNodeValue().trim();
				}
			}
		}
		return null;
	}

	private Node getNamedEntityNode(Node node) {
		NodeList children = node.getChildNodes();
		if ((children != null) && (children.getLength() > 0)) {	
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if ((child.getNodeType() == Node.ELEMENT_NODE) && (child.getNodeName().equals("ne"))) {
					return child;
				}
			}
		}
		return null;
	}

	private void parse(Node inputNode, IRecognitionResult.Input input) {
		if (inputNode == null) {
			return;
		}
		
		// An input element with no child nodes gets null text. Confidence defaults to -1, as for
		// interpretations.
		input.text = (inputNode.getFirstChild() != null) ? inputNode.getFirstChild().getNodeValue() : null;
		if (input.text != null) {
			input.text = input.text.trim();
		}
		input.mode = getAttribute(inputNode, "mode");
		input.confidence = getIntAttribute(inputNode, "confidence", -1);
	}

	/**
	 * @see com.ibm.voicetools.engines.services.IRecognitionResult#getRawNLSML()
	 */
	public String getRawNLSML() {
		// The content type must equal the NLSML type exactly. The bytes are decoded with the
		// platform default charset.
		if ((reply.content != null) && (reply.contentType.equals(CONTENTTYPE_NLSML))) {			
			return new String(reply.content);
		}
		return null;
	}

	/**
	 * @see com.ibm.voicetools.engines.services.IResult#getStatus()
	 */
	public IStatus getStatus() {		
		// Checks are made in order: a stored exception first, then a reply with fewer than two
		// header lines, then missing content or a non-NLSML body. Only a reply that passes all of
		// them is OK.
		if (throwable != null) {
			return new Status(IStatus.ERROR, "com.ibm.voicetools.engines.mrcp", 0, "Exception in recognizer" + throwable.getMessage(), throwable);
		} 
		if (reply.reply.length < 2) {
			// incomplete reply
			return new Status(IStatus.ERROR, "com.ibm.voicetools.engines.mrcp", 0, "Incomplete MRCP Reply " + reply.reply[0], null);
		}
	
		if ((reply.content == null) || (! reply.contentType.equals(CONTENTTYPE_NLSML))) {
			return new Status(IStatus.ERROR, "com.ibm.voicetools.engines.mrcp", 0, "Recognition error: " + reply.reply[1], null);
		}
		else {
			return Status.OK_STATUS;
		}
	}

	/**
	 * @see com.ibm.voicetools.engines.services.IResult#getReplyHeaders()
	 */
	public String[] getReplyHeaders() {
		return reply.reply;
	}

	/**
	 * @see com.ibm.voicetools.engines.services.IResult#getReplyContent()
	 */
	public byte[] getReplyContent() {
		return reply.content;
	}
	
	/**
	 * @see com.ibm.voicetools.engines.services.IRecognitionResult#getParsedNLSML()
	 */
	public IRecognitionResult.Interpretation[] getParsedNLSML() {
		parse();
		return nlsml;
	}

	/**
	 * @see com.ibm.voicetools.engines.services.IRecognitionResult#getAudio()
	 */
	public File getAudio() {
		return audio;
	}

	/**
	 * @see com.ibm.voicetools.engines.services.IRecognitionResult#getAudioURI()
	 */
	public String getAudioURI() {
		return uri;
	}

	/**
	 * @see com.ibm.voicetools.engines.services.IRecognitionResult#getCompletionCause()
	 */
	public String getCompletionCause() {
		// Scans the header lines in order and accepts either capitalization of the header name.
		// The first matching line decides the result.
		for (int i = 0; i < reply.reply.length; i++) {
			if (reply.reply[i].indexOf(COMPCAUSE1) > -1) {
				return getCauseHeader(COMPCAUSE1, i);
			}
			else if (reply.reply[i].indexOf(COMPCAUSE2) > -1) {
				return getCauseHeader(COMPCAUSE2, i);
			}
		}
		return null;
	}

	private String getCauseHeader(String causeHeader, int replyIndex) {
		// Drops as many leading characters as the header name has, then trims. For example,
		// "Completion-Cause: 002 x" becomes "002 x", which matches "002".
		String line = reply.reply[replyIndex].substring(causeHeader.length()).trim();
		for (int i = 0; i < CompletionCodes.length; i++) {			
			if (line.startsWith(CompletionCodes[i])) {
				return CompletionCodes[i];
			}
		}
		return null;
	}

	/**
	 * @see com.ibm.voicetools.engines.services.IResult#getException()
	 */
	public Throwable getException() {
		return this.throwable;
	}

	/**
	 * @see com.ibm.voicetools.engines.services.IResult#hasResult()
	 */
	public boolean hasResult() {
		// True exactly when the result was built from a reply rather than from an exception.
		if (throwable == null) {
			return true;
		}
		return false;
	}
}
