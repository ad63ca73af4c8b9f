/*
 * Runs VoiceXML and JSV pages through the wizard's three steps and checks the text that comes out.
 * Each test writes its page into a new temporary directory next to an empty vxml.dtd, whose file
 * URI goes to the pre-process. The pre-process output feeds XSLT/VXML2.xsl, which is opened
 * relative to the working directory, and the transform output feeds the post-process for the
 * page's kind. The convert helper runs this chain, and one test expects IOException when a
 * post-process's output path is a directory.
 */
package com.ibm.voicetools.conversion.vxml;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;

/**
 * A VoiceXML 1.0 page through the wizard's three steps: the pre-process, XSLT/VXML2.xsl and the post-process.
 */
public class VXML2ConversionTest {

	@Test
	public void convertsVoiceXml1MarkupAndKeepsScriptsCommentsAndSrgsGrammars() throws Exception {
		File dir = Files.createTempDirectory("vxml").toFile();
		File page = new File(dir, "page.vxml"), pre = new File(dir, "pre"), post = new File(dir, "post"), out = new File(dir, "out");
		File dtd = new File(dir, "vxml.dtd");
		dtd.createNewFile();
		// The page holds one case of each conversion checked below: a comment and a CDATA script
		// that must pass through unchanged, old prompt markup, a JSGF, an inline and a DTMF
		// grammar, and telephone event names.
		Files.write(page.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<vxml version=\"1.0\" lang=\"en-US\" base=\"http://localhost/app/\">\n"
				+ "<!-- an old <vxml> in a comment -->\n"
				+ "<script><![CDATA[\n  var n = 3 - 1;\n]]></script>\n"
				+ "<form>\n"
				+ "<block><prompt caching=\"safe\"><div type=\"sentence\">Call <sayas class=\"phone\">5551234</sayas></div>"
				+ "<pros vol=\"loud\">now</pros><value expr=\"n\" class=\"digits\"/><break size=\"small\"/></prompt></block>\n"
				+ "<field name=\"answer\">\n"
				+ "<grammar src=\"answer.jsgf\" type=\"application/x-jsgf\"/>\n"
				+ "<grammar><rule id=\"yes\">yes</rule></grammar>\n"
				+ "<dtmf src=\"answer.dtmf\"/>\n"
				+ "<catch event=\"error.telephone.noroute telephone.disconnect.transfer\"><throw event=\"error.telephone.busy\"/></catch>\n"
				+ "</field>\n</form>\n</vxml>\n").getBytes(StandardCharsets.UTF_8));

		new ConversionVXMLPreProcess().VXMLPreProcessing(page, pre, "UTF-8", dtd.toURI().toString());
		Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(new File("XSLT/VXML2.xsl")));
		// The expected root keeps xml:lang en-US from the page's own lang attribute, not the en-GB
		// passed as lang5.
		transformer.setParameter("lang5", "en-GB");
		transformer.setParameter("vxmlVersion", "2.0");
		transformer.transform(new StreamSource(pre), new StreamResult(post));
		new ConversionVXMLPostProcess().VXMLPostProcessing(post, out, "UTF-8"); // formats nothing outside the workbench

		String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		// Each fragment is searched for on its own, so their order in the output is not checked.
		// Carriage returns are dropped first so the expected text holds with either line ending.
		for (String converted : new String[] {
				"<vxml xmlns=\"http://www.w3.org/2001/vxml\" version=\"2.0\" xml:lang=\"en-US\" xml:base=\"http://localhost/app/\">",
				"<!-- an old <vxml> in a comment -->",
				"<script><![CDATA[\n  var n = 3 - 1;\n]]></script>",
				"<prompt maxage=\"0\"><s>Call <say-as interpret-as=\"phone\">5551234</say-as></s><prosody volume=\"loud\">now</prosody>"
						+ "<value expr=\"n\"/><break strength=\"weak\"/></prompt>",
				"<!--The grammar below is a JSGF grammar: convert it to SRGS with the grammar conversion wizard.-->\n"
						+ "<grammar src=\"answer.jsgf\" type=\"application/x-jsgf\"/>",
				"<grammar><rule id=\"yes\">yes</rule></grammar>",
				"<grammar mode=\"dtmf\" src=\"answer.dtmf\"/>",
				"<catch event=\"error.connection.noroute connection.disconnect.transfer\"><throw event=\"error.connection.busy\"/></catch>" })
			assertTrue(text, text.replace("\r", "").contains(converted));
	}

	@Test
	public void keepsScriptsOverSeveralLinesAndTwoCdataSectionsOnALine() throws Exception {
		// Both scripts must come out exactly as written. One spans several lines and the other
		// line holds two CDATA sections, so joining or splitting lines would break the contains
		// check.
		String script = "<script><![CDATA[\n  var i = 3;\n  i--;\n  i--;\n]]></script>\n";
		String twoScripts = "<script><![CDATA[ var a = 1; ]]></script><script><![CDATA[ var b = a - 1; ]]></script>\n";
		String text = convert("page.vxml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<vxml version=\"2.0\">\n"
				+ script + twoScripts + "<form><block><prompt>hi</prompt></block></form>\n</vxml>\n");
		assertTrue(text, text.contains(script) && text.contains(twoScripts));
	}

	/**
	 * The timeout turns a conversion that never returns into a failure.
	 */
	@Test(timeout = 60000)
	public void convertsAJsvPageWithJspExpressionsInsideTags() throws Exception {
		// JSP expressions sit inside start tags, before and after the cond attribute and with both
		// quote styles, and each tag must come out unchanged.
		String text = convert("page.jsv", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<vxml version=\"2.0\">\n<form><block>\n"
				+ "<if <%= extra %> cond='a == 1'><prompt>one</prompt></if>\n"
				+ "<if cond=\"b\" <%= more %>><prompt>two</prompt></if>\n</block></form>\n</vxml>\n");
		assertTrue(text, text.contains("<if <%= extra %> cond='a == 1'>") && text.contains("<if cond=\"b\" <%= more %>>"));
	}

	/** A post-process that cannot write its output says so, so that the conversion is not reported as passed. */
	@Test
	public void aPostProcessThatCannotWriteItsOutputFails() throws Exception {
		File dir = Files.createTempDirectory("vxml").toFile(), post = new File(dir, "post");
		// The post file is a well-formed page, so the only thing that can fail is the output,
		// which is the directory itself and not a file.
		Files.write(post.toPath(), "<vxml version=\"2.1\"/>\n".getBytes(StandardCharsets.UTF_8));
		assertThrows(IOException.class, () -> new ConversionJSVPostProcess().JSVPostProcessing(post, dir, "UTF-8", false, ""));
		assertThrows(IOException.class, () -> new ConversionVXMLPostProcess().VXMLPostProcessing(post, dir, "UTF-8"));
	}

	/** The page through the pre-process, XSLT/VXML2.xsl and the post-process of its kind, as ConversionUtils runs them. */
	private static String convert(String name, String content) throws Exception {
		File dir = Files.createTempDirectory("vxml").toFile();
		File page = new File(dir, name), pre = new File(dir, "pre"), post = new File(dir, "post"), out = new File(dir, "out");
		File dtd = new File(dir, "vxml.dtd");
		dtd.createNewFile();
		Files.write(page.toPath(), content.getBytes(StandardCharsets.UTF_8));
		// The JSV pre-process object is kept because its getOtherNameSpaceDecl result, gathered
		// while pre-processing, is handed to the JSV post-process.
		ConversionJSVPreProcess jsv = new ConversionJSVPreProcess();
		if (name.endsWith(".jsv"))
			jsv.JSVPreProcessing(page, pre, "UTF-8", dtd.toURI().toString(), false);
		else
			new ConversionVXMLPreProcess().VXMLPreProcessing(page, pre, "UTF-8", dtd.toURI().toString());
		Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(new File("XSLT/VXML2.xsl")));
		// Unlike the first test, these pages are converted to VoiceXML 2.1 with en-US.
		transformer.setParameter("lang5", "en-US");
		transformer.setParameter("vxmlVersion", "2.1");
		transformer.transform(new StreamSource(pre), new StreamResult(post));
		if (name.endsWith(".jsv"))
			new ConversionJSVPostProcess().JSVPostProcessing(post, out, "UTF-8", false, jsv.getOtherNameSpaceDecl());
		else
			new ConversionVXMLPostProcess().VXMLPostProcessing(post, out, "UTF-8");
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).replace("\r", "");
	}
}
