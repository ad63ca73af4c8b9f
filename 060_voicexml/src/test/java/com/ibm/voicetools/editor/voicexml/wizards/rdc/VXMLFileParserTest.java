/*
 * Checks how parameter names, return variables and subdialog names are read from a VoiceXML file
 * written to a temporary file. Parameters are the var names beginning with "param", each kept once
 * in first-seen order. Return names come from namelist attributes split on whitespace, again
 * without repeats.
 */
package com.ibm.voicetools.editor.voicexml.wizards.rdc;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** The RDC wizard reads a component's parameters, return values and subdialogs from its VoiceXML file. */
public class VXMLFileParserTest {
	static VXMLFileParser parser(String vxml) throws Exception {
		File file = File.createTempFile("component", ".vxml");
		file.deleteOnExit();
		Files.write(file.toPath(), vxml.getBytes(StandardCharsets.UTF_8));
		return new VXMLFileParser(file);
	}

	/**
	 * paramSubdialogObj is declared twice with the non-param var count between them, and answer is
	 * returned twice. The expected arrays therefore check both the prefix filter and
	 * de-duplication.
	 */
	static final String COMPONENT = "<vxml version=\"2.1\">\n<form>\n<var name=\"paramSubdialogObj\"/>\n<var name=\"count\"/>\n"
			+ "<var name=\"paramPrompt\"/>\n<var name=\"paramSubdialogObj\"/>\n"
			+ "<subdialog name=\"ask\" src=\"../common/ask.vxml\"/>\n<subdialog name=\"ask2\" src=\"ask.vxml\"/>\n"
			+ "<block><return namelist=\"answer confidence\"/></block>\n<block><return namelist=\"answer\"/></block>\n</form>\n</vxml>\n";

	@Test
	public void parametersAreTheUniqueParamVariablesAndReturnsAndSubdialogsAreUnique() throws Exception {
		VXMLFileParser parser = parser(COMPONENT);
		assertArrayEquals(new String[] {"paramSubdialogObj", "paramPrompt"}, parser.getParameterNames());
		// This is the same parameter list with the given name left out, so only paramPrompt
		// remains.
		assertArrayEquals(new String[] {"paramPrompt"}, parser.getAllParamNamesButParamName("paramSubdialogObj"));
		assertArrayEquals(new String[] {"answer", "confidence"}, parser.getReturnVariables());
		assertArrayEquals(new String[] {"ask"}, parser.getAllSubdialogNames());
	}

	@Test
	public void aTagAfterAnotherOnItsLineAndANamelistOverTwoLinesAreRead() throws Exception {
		VXMLFileParser parser = parser("<vxml><form><block><var name=\"paramA\"/>\n<var name=\"paramB\"/>\n"
				+ "<return namelist=\"answer\nconfidence\"/></block></form></vxml>\n");
		assertArrayEquals(new String[] {"paramA", "paramB"}, parser.getParameterNames());
		assertArrayEquals(new String[] {"answer", "confidence"}, parser.getReturnVariables());
	}

	/**
	 * Asking for parameters from a file with no param-prefixed var throws IOException rather than
	 * returning an empty array.
	 */
	@Test(expected = IOException.class)
	public void aFileWithoutParamVariablesIsRefused() throws Exception {
		parser("<vxml><form><var name=\"count\"/></form></vxml>").getParameterNames();
	}
}
