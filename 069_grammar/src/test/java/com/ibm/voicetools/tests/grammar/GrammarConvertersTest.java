/*
 * Tests the grammar converters and readers on small grammars. A JSGF grammar goes to BNF and back,
 * GSL goes to JSGF through temporary files, and ABNF is read, rejected and written again. An
 * inline grammar is pulled out of a VoiceXML page, and rule tags are carried from BNF and JSGF
 * into SRGS XML and ABNF. Most outputs are compared after every run of whitespace is collapsed to
 * one space, so only layout-independent text is checked.
 */
package com.ibm.voicetools.tests.grammar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import com.ibm.voicetools.grammar.ConvertGSLToJSGF;
import com.ibm.voicetools.grammar.ConvertToBNF;
import com.ibm.voicetools.grammar.ConvertToJSGF;
import com.ibm.voicetools.grammar.GSLSyntaxError;
import com.ibm.voicetools.grammar.GrammarUtil;
import com.ibm.voicetools.grammar.converter.GramSyntax;
import com.ibm.voicetools.grammar.converter.GrammarABNF;
import com.ibm.voicetools.grammar.converter.GrammarJSGF;
import com.ibm.voicetools.grammar.converter.GrammarSRCL;
import com.ibm.voicetools.grammar.converter.GrammarSRGXML;
import com.ibm.voicetools.grammar.converter.SyntaxException;
import com.ibm.voicetools.grammar.validator.InlineGramExtractor;

/** The grammar converters behind Convert Grammar, the ABNF reader and the inline grammar extractor. */
public class GrammarConvertersTest {

	@Test
	public void convertsJsgfToBnfAndBack() throws Exception {
		StringWriter bnf = new StringWriter();
		// The third constructor argument is false in every converter call this test makes.
		new ConvertToBNF(new StringReader("#JSGF V1.0;\ngrammar colors;\npublic <color> = red | <shade> green;\n<shade> = dark | light;\n"),
				bnf, false).doConversion();
		// Only the public rule is wrapped in double angle brackets (<<color>>); the private one
		// stays <shade>, and each rule ends with a period.
		assertEquals("<<color>> = red | <shade> green. <shade> = dark | light.", bnf.toString().replaceAll("\\s+", " ").trim());
		StringWriter jsgf = new StringWriter();
		// The BNF text carries no grammar name, so "colors" is passed here to rebuild the JSGF
		// header.
		new ConvertToJSGF(new StringReader(bnf.toString()), jsgf, "colors").doConversion();
		assertEquals("#JSGF V1.0; grammar colors; public <color> = red | <shade> green; <shade> = dark | light;",
				jsgf.toString().replaceAll("\\s+", " ").trim());
	}

	@Test
	public void convertsGslToJsgfAndRefusesUnbalancedParentheses() throws Exception {
		// The square-bracket list of two parenthesized words becomes two JSGF alternatives joined
		// by "|".
		assertEquals("#JSGF V1.0; grammar answer; public <Main> = (yes) | (no);", gsl("Main [(yes) (no)]").replaceAll("\\s+", " ").trim());
		try {
			// The "(" before yes is never closed, so the conversion must throw GSLSyntaxError.
			gsl("Main [(yes no]");
			fail("unbalanced parentheses converted");
		} catch (GSLSyntaxError e) {
			// the conversion stops with the GSL syntax error
		}
	}

	/**
	 * The test fails if the conversion runs longer than 20 seconds.
	 */
	@Test(timeout = 20000)
	public void convertsAGslWeightOnTheFirstWordOfAGroup() throws Exception {
		// The GSL weight after the first word of the group, "yes~0.5", becomes "/0.5/" in front of
		// that word inside the group.
		assertEquals("#JSGF V1.0; grammar answer; public <Main> = (/0.5/yes no) | maybe;",
				gsl("Main [(yes~0.5 no) maybe]").replaceAll("\\s+", " ").trim());
	}

	/**
	 * The GSL converter takes file paths, so the grammar is written to a temp file and the output
	 * is read back as UTF-8; both files are deleted in finally, even when the conversion throws.
	 */
	private static String gsl(String grammar) throws Exception {
		File in = File.createTempFile("answer", ".gsl");
		File out = File.createTempFile("answer", ".jsgf");
		try {
			Files.write(in.toPath(), grammar.getBytes(StandardCharsets.UTF_8));
			new ConvertGSLToJSGF(in.toString(), out.toString(), "answer").doConversion();
			return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		} finally {
			in.delete();
			out.delete();
		}
	}

	@Test
	public void readsAbnfWithCommentsAndReportsAMissingSemicolonAtItsLine() throws Exception {
		new GrammarABNF().read(new StringReader("#ABNF 1.0;\nlanguage en-US;\n// a comment\n/* another\n one */\n"
				+ "public $a = x $b {out=1;};\n$b = y | z;\n"), false);
		try {
			new GrammarABNF().read(new StringReader("#ABNF 1.0;\nlanguage en-US;\npublic $a = x y\n$b = z;\n"), false);
			fail("a rule without its ';' was read");
		} catch (SyntaxException e) {
			GramSyntax error = e.getList()[0];
			assertEquals("ABNF.error.unexpectedToken 4", error.text + " " + error.startLine);
		}
	}

	@Test
	public void writesAnAbnfGrammarsExternalRuleReferencesAsRead() throws Exception {
		GrammarABNF abnf = new GrammarABNF();
		// One external reference carries a fragment and a media type, and the other a full URI;
		// both must come out unchanged.
		abnf.read(new StringReader("#ABNF 1.0;\nlanguage en-US;\npublic $a = to $<cities.gram#city>~<application/srgs> | $<http://x/b.gram>;\n"), false);
		StringWriter out = new StringWriter();
		abnf.write(out);
		// The writer puts the alternatives of the rule in parentheses.
		assertTrue(out.toString(), out.toString().replaceAll("\\s+", " ").contains("(to $<cities.gram#city>~<application/srgs> | $<http://x/b.gram>);"));
	}

	@Test(expected = FileNotFoundException.class)
	public void readingAMissingGrammarFileFails() throws Exception {
		new GrammarABNF().readFile(new File("no-such-grammar.gram").getAbsolutePath(), false);
	}

	@Test
	public void convertingAMissingGrammarFileToBnfNamesNoOutput() throws Exception {
		// For a file that does not exist, convertToBNF returns null instead of throwing.
		assertNull(GrammarUtil.convertToBNF(new File("no-such-grammar.jsgf").getAbsolutePath(), GrammarUtil.JSGF));
	}

	@Test
	public void writesAnInlineGrammarInTheEncodingItsHeaderDeclares() throws Exception {
		File dir = Files.createTempDirectory("inline").toFile();
		InlineGramExtractor extractor = new InlineGramExtractor(new StringReader("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
				+ "<vxml><form><field><grammar root=\"a\"><rule id=\"a\">caf\u00e9</rule></grammar></field></form></vxml>\n"), dir);
		assertTrue(extractor.extractNextAsFile());
		// The output is decoded as ISO-8859-1, so "café" matches only if it was written in that
		// encoding.
		String gram = new String(Files.readAllBytes(new File(extractor.getFileName()).toPath()), StandardCharsets.ISO_8859_1);
		new File(extractor.getFileName()).delete();
		dir.delete();
		assertTrue(gram, gram.contains("encoding=\"ISO-8859-1\"") && gram.contains("caf\u00e9"));
	}

	@Test
	public void writesTheTagsOfABnfGrammarAsSrgsXmlAndAbnf() throws Exception {
		GrammarSRCL bnf = new GrammarSRCL();
		// The tag follows "//" after the word, and it must still reach both writers.
		bnf.read(new StringReader("<<answer>> = yes // {out=1;}\n | no.\n"), true);
		GrammarSRGXML xml = new GrammarSRGXML();
		xml.copyData(bnf);
		StringWriter out = new StringWriter();
		xml.write(out);
		assertTrue(out.toString(), out.toString().contains("<tag><![CDATA[out=1;]]></tag>"));
		GrammarABNF abnf = new GrammarABNF();
		abnf.copyData(bnf);
		out = new StringWriter();
		abnf.write(out);
		assertTrue(out.toString(), out.toString().contains("{out=1;}"));
	}

	@Test
	public void convertsJsgfTagsSettingMembersOfNestedObjectsWithoutDroppingEarlierMembers() throws Exception {
		GrammarJSGF jsgf = new GrammarJSGF();
		jsgf.read(new StringReader("#JSGF V1.0;\ngrammar g;\npublic <r> = one {this.a.b.c = 1;} {this.a.d = 2;};\n"), true, false, false);
		GrammarSRGXML xml = new GrammarSRGXML();
		xml.copyData(jsgf);
		StringWriter out = new StringWriter();
		xml.write(out);
		// "this." becomes "$.", and each tag guards every intermediate object with "if (!$.x) $.x
		// = new Object();", so the second tag keeps a.b set by the first.
		assertTrue(out.toString(), out.toString().contains("<tag><![CDATA[if (!$.a) $.a = new Object();if (!$.a.b) $.a.b = new Object();$.a.b.c = 1;]]></tag>"
				+ "<tag><![CDATA[if (!$.a) $.a = new Object();$.a.d = 2;]]></tag>"));
	}
}
