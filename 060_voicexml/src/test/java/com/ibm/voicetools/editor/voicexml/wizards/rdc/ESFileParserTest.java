/*
 * Checks that default values are pulled from ECMAScript source while comments, calls on this and
 * equality tests are passed over. Each test writes its script to a temporary .es file and then
 * reads one of two results: getDefaultParameterValues gives name/value rows with strings in single
 * quotes, and getFieldNamesAndValues gives this.-field rows that keep the source's own quotes.
 */
package com.ibm.voicetools.editor.voicexml.wizards.rdc;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** The RDC wizard reads a component's default parameter values from its ECMAScript file. */
public class ESFileParserTest {
	/**
	 * Writes the script as UTF-8 to a fresh temporary file, deleted when the JVM exits, because
	 * the parser is built from a File.
	 */
	static ESFileParser parser(String script) throws Exception {
		File file = File.createTempFile("component", ".es");
		file.deleteOnExit();
		Files.write(file.toPath(), script.getBytes(StandardCharsets.UTF_8));
		return new ESFileParser(file);
	}

	/**
	 * Each row is {name, value} in the order the assignments appear, and a name assigned twice
	 * gives two rows.
	 */
	static String[][] defaults(String script, String... names) throws Exception {
		return parser(script).getDefaultParameterValues(names);
	}

	@Test
	public void valuesSkipCommentsKeepNumbersAndQuoteStringsOnce() throws Exception {
		// The skipped parts are the leading line comment, the block comment holding maxTries = 9
		// and the trailing '// not this'. noinput's value is read from the line after its '='.
		String[][] values = defaults("// the confirm settings\nfunction Confirm() {\n"
				+ "\tthis.prompt = \"Please say yes or no.\"; // not this = 'x';\n"
				+ "\t/* this.maxTries = 9;\n\t   an old default */\n"
				+ "\tthis.maxTries = 3;\n"
				+ "\tthis.noinput =\n\t\t'Say something';\n}\n", "prompt", "maxTries", "noinput");
		assertArrayEquals(new String[][] {{"prompt", "'Please say yes or no.'"}, {"maxTries", "3"}, {"noinput", "'Say something'"}}, values);
	}

	@Test
	public void aDoubleSlashInsideAStringIsNoComment() throws Exception {
		String script = "function Audio() {\n\tthis.src = \"http://example.com/hello.wav\"; // the prompt\n}\n";
		assertArrayEquals(new String[][] {{"src", "'http://example.com/hello.wav'"}}, defaults(script, "src"));
		assertArrayEquals(new String[][] {{"src", "\"http://example.com/hello.wav\""}}, parser(script).getFieldNamesAndValues());
	}

	@Test
	public void aMethodCallOnThisIsNoField() throws Exception {
		String script = "function Confirm() {\n\tthis.prompt = 'Say yes';\n\tthis.init();\n\tthis.maxTries = 3;\n}\n";
		assertArrayEquals(new String[][] {{"prompt", "'Say yes'"}, {"maxTries", "3"}}, parser(script).getFieldNamesAndValues());
	}

	@Test
	public void anEqualityTestIsNoAssignment() throws Exception {
		String script = "function Confirm() {\n\tthis.maxTries = 3;\n\tif(this.maxTries == 0)\n\t\tthis.maxTries = 1;\n}\n"
				+ "var paramPrompt = 'Please say yes or no.';\nif(paramPrompt == null) {\n\tparamPrompt = 'Yes or no?';\n}\n";
		assertArrayEquals(new String[][] {{"paramPrompt", "'Please say yes or no.'"}, {"paramPrompt", "'Yes or no?'"}}, defaults(script, "paramPrompt"));
		assertArrayEquals(new String[][] {{"maxTries", "3"}, {"maxTries", "1"}}, parser(script).getFieldNamesAndValues());
	}
}
