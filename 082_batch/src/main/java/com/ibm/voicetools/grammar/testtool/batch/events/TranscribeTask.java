/*
 * Pairs one audio DOM node with a list of grammar file names for a transcription run. The grammar
 * list comes from one of three places: copied from a RecognizeTask, passed in directly, or
 * gathered from the "grammar" elements under the audio node's parent. Equality and hashing use
 * only the audio node's "file" attribute, so two tasks for the same audio file are equal even when
 * their grammars differ.
 */
package com.ibm.voicetools.grammar.testtool.batch.events;

import com.ibm.voicetools.grammar.testtool.batch.GrammarTestDocument;
import com.ibm.voicetools.grammar.testtool.batch.IDocumentConstants;

import java.util.ArrayList;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TranscribeTask implements IDocumentConstants {

	private ArrayList grammars;

	private Node audioNode;

	public TranscribeTask(RecognizeTask task) {

		Node audioNode = task.getAudioNode();
		ArrayList grammars = task.getGrammars();

		setAudioNode(audioNode);
		setGrammars(grammars);
	}

	public TranscribeTask(Node audioNode, ArrayList grammars) {
		setAudioNode(audioNode);
		setGrammars(grammars);
	}

	public TranscribeTask(Node audio) {
		setAudioNode(audio);
		setGrammars(getGrammars(audio));
	}

	public String getAudioFile() {
		// The cast requires the audio node to be an Element.
		Element e = (Element) audioNode;
		return e.getAttribute("file");
	}

	public Node getAudioNode() {
		return this.audioNode;
	}

	public void setAudioNode(Node audioNode) {
		this.audioNode = audioNode;
	}

	/**
	 * Only a node named exactly "audio" is searched; any other node gives an empty list.
	 * getElementsByTagName matches all descendants of the parent in document order, so grammars
	 * nested deeper or under sibling elements are included. A grammar with no file attribute adds
	 * the empty string.
	 */
	public static ArrayList getGrammars(Node node) {
		ArrayList results = new ArrayList();

		if (node.getNodeName().equals("audio")) {
			Element p = (Element) node.getParentNode();
			if (p != null) {
				NodeList nl = p.getElementsByTagName("grammar");
				for (int i = 0; i < nl.getLength(); i++) {
					results.add(
						((Element) nl.item(i)).getAttribute("file"));
				}
			}
		} // end audio pair match
		return results;
	}

	public ArrayList getGrammars() {
		return this.grammars;
	}

	public void setGrammars(ArrayList grammars) {
		this.grammars = grammars;
	}

	private Properties getRecoProperties(Node recognize) {
		return GrammarTestDocument.getMRCPPropertiesFromNode(recognize);
	}

	public boolean equals(Object object) {
		boolean result = false;
		// Only the audio file names are compared. Any other type falls back to Object identity.
		if (object instanceof TranscribeTask) {
			TranscribeTask compareTask = (TranscribeTask) object;
			result =
				this.getAudioFile().equals(compareTask.getAudioFile());
		} else
			result = super.equals(object);
		return result;
	}

	public int hashCode() {
		return this.getAudioFile().hashCode();
	}
}
