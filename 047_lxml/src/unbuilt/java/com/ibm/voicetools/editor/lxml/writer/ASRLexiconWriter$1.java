/*
 * A conversion generator whose comment step writes the captured DOM node list as XML through the
 * owning ASRLexiconWriter, logging rather than propagating any IOException.
 */
package com.ibm.voicetools.editor.lxml.writer;

import com.ibm.voicetools.editor.Logger;
import com.ibm.voicetools.editor.registry.LanguageDTD;

import java.io.IOException;
import java.io.PrintWriter;

import org.w3c.dom.NodeList;

final class ASRLexiconWriter$1 extends ASRLexiconWriter.ConversionGenerator {
	final ASRLexiconWriter owner;
	private final NodeList nodeList;

	ASRLexiconWriter$1(ASRLexiconWriter writer, LanguageDTD dtd, NodeList list) {
		// Qualified super call binds the inner ConversionGenerator superclass to this outer writer
		// instance.
		writer.super(dtd);
		owner=writer;
		nodeList = list;
	}

	public void writeComment(PrintWriter out) {
		try {
			owner.writeXML(out, nodeList);
		} catch (IOException e) {
			Logger.logException ("ASRLexiconWriter.writeLexiconFile", e);
		}
	}
}
