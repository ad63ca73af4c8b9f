/*
 * Each test writes an SRGS grammar to a temporary file and transforms it into a second temporary
 * file. Both files are deleted in a finally block whatever the outcome. The first test checks the
 * exact ABNF text and then parses it, and the second expects an IOException when the target cannot
 * be written.
 */
package com.ibm.voicetools.conversion.grammar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.voicetools.grammar.converter.GrammarABNF;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** SRGS XML to ABNF: XSLProcessor with the wizard's grammar-transformer.xsl, then the ABNF reader on the result. */
public class GrammarTransformerTest {

	@Test
	public void writesEachSrgsConstructInAbnf() throws Exception {
		File xml = File.createTempFile("grammar", ".grxml");
		File abnf = File.createTempFile("grammar", ".gram");
		try {
			// The grammar covers meta, example, fixed and ranged repeats with a probability, a
			// special rule reference, an external rule reference, tags, a weighted one-of and a
			// token.
			Files.write(xml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<grammar version=\"1.0\" xmlns=\"http://www.w3.org/2001/06/grammar\" xml:lang=\"en-US\""
					+ " root=\"pin\" tag-format=\"semantics/1.0\">\n"
					+ "<meta name=\"author\" content=\"toolkit\"/>\n"
					+ "<rule id=\"pin\" scope=\"public\"><example>1 2 3 4</example>\n"
					+ "  <item repeat=\"4\"><ruleref uri=\"#digit\"/></item> <item repeat=\"0-1\">#</item>"
					+ " <item repeat=\"1-\" repeat-prob=\"0.5\"><ruleref special=\"NULL\"/></item>"
					+ " <ruleref uri=\"more.grxml#tail\"/> <tag>out = {pin: rules.digit};</tag></rule>\n"
					+ "<rule id=\"digit\"><one-of><item weight=\"2\">1<tag>out=1;</tag></item><item><token>2</token></item></one-of></rule>\n"
					+ "</grammar>\n").getBytes(StandardCharsets.UTF_8));
			// The stylesheet path is relative to the working directory, so the test must run where
			// the XSLT folder sits.
			new XSLProcessor(xml, abnf, new File("XSLT/grammar-transformer.xsl").toURI().toString(), null, true);

			String text = new String(Files.readAllBytes(abnf.toPath()), StandardCharsets.UTF_8);
			// Runs of whitespace collapse to single spaces, so only the content and order of the
			// ABNF are compared, not its layout.
			assertEquals("#ABNF 1.0 UTF-8; language en-US; mode voice; root $pin; tag-format <semantics/1.0>; "
					+ "meta \"author\" is \"toolkit\"; "
					+ "public $pin = ( $digit ) <4> [ # ] ( $NULL ) <1- /0.5/> $<more.grxml#tail> {!{out = {pin: rules.digit};}!}; "
					+ "$digit = ( /2/ ( 1 {out=1;} ) | ( \"2\" ) );", text.replaceAll("\\s+", " ").trim());
			// The raw output must also be read by the ABNF reader, not only match the text.
			new GrammarABNF().read(new StringReader(text), false);
		} finally {
			xml.delete();
			abnf.delete();
		}
	}

	@Test
	public void aTargetThatCannotBeWrittenFailsTheConversion() throws Exception {
		File xml = File.createTempFile("grammar", ".grxml");
		// A regular file serves as the parent directory, so no file can be created inside it.
		File notADirectory = File.createTempFile("grammar", ".gram");
		try {
			Files.write(xml.toPath(), "<grammar version=\"1.0\" root=\"a\"><rule id=\"a\">yes</rule></grammar>\n".getBytes(StandardCharsets.UTF_8));
			new XSLProcessor(xml, new File(notADirectory, "a.gram"), new File("XSLT/grammar-transformer.xsl").toURI().toString(), "UTF-8", true);
			// Reached only if the constructor returned without throwing.
			fail("the conversion reported no error");
		} catch (IOException expected) {
		} finally {
			xml.delete();
			notADirectory.delete();
		}
	}
}
