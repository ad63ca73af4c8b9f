/*
 * Describes one recognition job: an audio DOM node, the grammar file names to recognise against,
 * recognition properties, and the last result with a count of recorded results. A task is built
 * either from explicit values or from an audio node alone, in which case grammars are gathered
 * from the node's parent and properties come from GrammarTestDocument. Equality and hashing use
 * the audio node's file attribute, so audioNode must be an Element whenever tasks are compared or
 * hashed.
 */
package com.ibm.voicetools.grammar.testtool.batch.events;

import com.ibm.voicetools.grammar.testtool.batch.GrammarTestDocument;
import com.ibm.voicetools.grammar.testtool.batch.IDocumentConstants;
import com.ibm.voicetools.grammar.testtool.batch.MRCPTestToolPlugin;

import java.util.ArrayList;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RecognizeTask implements IDocumentConstants{
	private ArrayList grammars; //a list of file names of grammars
	private Node audioNode;
	private RecognizeResult result;

	private Properties recoProperties;

	private int attempts = 0;
	public RecognizeTask(Node audioNode, ArrayList grammars, Properties mrcpProperties) {
		super();
		setAudioNode(audioNode);
		setGrammars(grammars);
		setRecoProperties(mrcpProperties);
	}

	public RecognizeTask(Node node) {
		super();
		setAudioNode(node);
		setGrammars(getGrammars(node));
		setRecoProperties(getRecoProperties(node));
	}

	public RecognizeResult getResult() {
		return result;
	}

	public void setResult(RecognizeResult result) {
		// Every call counts as an attempt; a null result is replaced by an ERROR result so
		// getResult is non-null after the first call.
		attempts++;
		if (result != null) {
			this.result = result;
		}
		else {
			this.result = new RecognizeResult(
					new Status(
							IStatus.ERROR,
							"com.ibm.voicetools.grammar.testtool.batch",
							IStatus.ERROR,
							MRCPTestToolPlugin.getResourceString("RecognizerManager.NULLRecognitionResult"),
							null));
		}
	}

	public String getAudioFile() {
		return ((Element)audioNode).getAttribute("file");
	}
	
	public Node getAudioNode() {
		return audioNode;
	}
	public void setAudioNode(Node node) {
		this.audioNode = node;
	}
	
	private ArrayList getGrammars(Node node) {
		ArrayList list = new ArrayList();
		// Only an audio node collects grammars: every grammar element anywhere below its parent,
		// in document order, adds its file attribute; any other node gives an empty list, never
		// null.
		if (node.getNodeName().equals("audio")) {
			Element parentNode = (Element)node.getParentNode();
			if (parentNode != null) {
				NodeList nodeList = parentNode.getElementsByTagName("grammar");
				for (int i = 0; i < nodeList.getLength(); i++) {
					list.add(((Element)nodeList.item(i)).getAttribute("file"));
				}
				return list;
			}
		}
		return list;
	}

	public ArrayList getGrammars() {
		return grammars;
	}
	public void setGrammars(ArrayList grammars) {
		this.grammars = grammars;
	}

	private Properties getRecoProperties(Node node) {
		return GrammarTestDocument.getMRCPPropertiesFromNode(node);
	}

	public Properties getRecoProperties() {
		return recoProperties;
	}

	public void setRecoProperties(Properties recoProperties) {
		this.recoProperties = recoProperties;
	}

	public boolean equals(Object object) {
		if (object instanceof RecognizeTask) {
			return getAudioFile().equals(((RecognizeTask)object).getAudioFile());
		}
		// Objects that are not RecognizeTask instances fall back to identity comparison.
		return super.equals(object);
	}
	
	public int hashCode() {
		return getAudioFile().hashCode();
	}

	public int getAttempts() {
		return attempts;
	}

}
