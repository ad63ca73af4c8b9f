/*
 * Runs the call-flow-to-VoiceXML stylesheet over small flows and checks the resulting page.
 * transform applies the stylesheet with name/value parameters, page parses the output from its
 * vxml root on, and at reads one XPath string from that page. Most assertions concatenate several
 * values into one string so that a single comparison checks them together. The last test drives
 * XSLProcessor with an unreadable flow file and expects the parse error as the cause of a
 * RuntimeException.
 */
package com.ibm.voicetools.callflow.generation.vxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.voicetools.callflow.designer.generation.XSLProcessor;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/** The stylesheet that turns a call flow's intermediate XML into VoiceXML (the generators run it). */
public class CallFlowToVoiceXMLTest {

	/**
	 * Shared flow: a prompt with help and goto catches, responses with key, alternate and link,
	 * two statement kinds, a disconnect, a decision outside start, and a global grammar.
	 */
	static final String FLOW = "<?xml version=\"1.0\"?><callflow>"
			+ "<start type=\"Start\" version=\"500\" next=\"P00010\" wiresourceterminal=\"OUT\" wiretargetterminal=\"A\">"
			+ "<prompt id=\"P00010\" description=\"Which colour?\" type=\"Prompt\" bargein=\"false\" score=\"\">"
			+ "<catch help1=\"Say red or blue.\" goto1=\"Z00010\"><event name=\"help\" count=\"1\"><speech tts=\"Say red or blue.\" audio =\"a/P00010_help_1.wav\"/></event>"
			+ "<event name=\"goto\" count=\"1\"><link next=\"Z00010\" goto=\"true\"/></event></catch>"
			+ "<link next=\"S00010\" goto=\"true\" wiresourceterminal=\"1\" wiretargetterminal=\"A\"/>"
			+ "<response value=\"red\"><dtmf value=\"1\"/><alternate value=\"crimson\"/><link next=\"Z00010\" goto=\"true\" option=\"red\"/></response>"
			+ "<response value=\"blue\"/></prompt>"
			+ "<statement id=\"S00010\" description=\"Blue it is.\" type=\"Statement\"><sprompts><sprompt markup=\"tts\" value=\"Blue\" src=\"a/S00010s1.au\"/>"
			+ "<sprompt markup=\"date\" value=\"20240101\" src=\"\"/></sprompts><link next=\"T00010\" goto=\"true\"/></statement>"
			+ "<statement id=\"T00010\" description=\"Connecting.\" type=\"Transfer\"><phone value=\"5550100\"/><link next=\"Z00010\" goto=\"true\"/></statement>"
			+ "<statement id=\"Z00010\" description=\"Bye.\" type=\"Disconnect\" action=\"Disconnect\"/></start>"
			+ "<decision id=\"D00010\" description=\"x\" type=\"Decision\"><condition expr=\"count\" cond=\"&gt;\" compare=\"2\"/>"
			+ "<response value=\"false\"><link next=\"S00010\"/></response><response value=\"true\"><link next=\"Z00010\"/></response></decision>"
			+ "<globalgrammar type=\"Link\"><response value=\"operator\" gotoid=\"T00010\"><alternate value=\"agent\"/></response></globalgrammar>"
			+ "</callflow>";

	/**
	 * Parameters come as name, value, name, value; with an odd count the trailing name is skipped,
	 * e.g. three strings set only the first pair.
	 */
	static String transform(String flow, String... params) throws Exception {
		// The stylesheet path is relative to the working directory and is compiled again on each
		// call.
		Transformer t = TransformerFactory.newInstance().newTransformer(new StreamSource(new File("XSLT/CallFlowToVoiceXML.xsl")));
		for (int i = 0; i + 1 < params.length; i += 2)
			t.setParameter(params[i], params[i + 1]);
		StringWriter out = new StringWriter();
		// The output keeps whatever the stylesheet writes before the root, such as the XML
		// declaration and JSP lines.
		t.transform(new StreamSource(new StringReader(flow)), new StreamResult(out));
		return out.toString();
	}

	/** The page from its root element on, read with prefixed names as they stand. */
	static Document page(String text) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Cutting at the first "<vxml" drops the JSP lines, which are not XML. With no vxml
		// element, indexOf gives -1 and substring throws. The factory is not namespace aware, so
		// prefixed names stay literal.
		return f.newDocumentBuilder().parse(new InputSource(new StringReader(text.substring(text.indexOf("<vxml")))));
	}

	static String at(Document page, String xpath) throws Exception {
		// A path that matches nothing yields an empty string rather than an error.
		return XPathFactory.newInstance().newXPath().evaluate(xpath, page);
	}

	@Test
	public void eachNodeIsAFormStartFirstAndTheWiresAreJumps() throws Exception {
		Document vxml = page(transform(FLOW, "vxmlVersion", "2.1", "lang5", "en-US"));
		// xml:lang is matched through name() because the parse keeps prefixed names as plain
		// names.
		assertEquals("2.1 en-US", at(vxml, "concat(/vxml/@version, ' ', /vxml/@*[name()='xml:lang'])"));
		// Start's form comes first, then the other nodes in flow order, with the decision after
		// everything inside start.
		assertEquals("Start P00010 S00010 T00010 Z00010 D00010", at(vxml, "concat(//form[1]/@id,' ',//form[2]/@id,' ',//form[3]/@id,' ',//form[4]/@id,' ',//form[5]/@id,' ',//form[6]/@id)"));
		assertEquals("#P00010", at(vxml, "//form[@id='Start']/block/goto/@next"));
		// a choice answers by its words, its alternates and its key; its wire goes on from there
		assertEquals("red 1, red crimson, blue", at(vxml, "concat(//option[1]/@value,' ',//option[1]/@dtmf,', ',//option[2]/@value,' ',//option[2],', ',//option[3])"));
		// The red response's own link becomes a conditional jump inside filled.
		assertEquals("P00010 == 'red' #Z00010", at(vxml, "concat(//filled/if/@cond,' ',//filled/if/goto/@next)"));
		// The prompt's own wire is the unconditional jump taken after the conditional ones.
		assertEquals("#S00010", at(vxml, "//filled/goto/@next"));
		assertEquals("false Which colour?", at(vxml, "concat(//field/prompt/@bargein,' ',//field/prompt)"));
		assertEquals("1 a/P00010_help_1.wav Say red or blue.", at(vxml, "concat(//help/@count,' ',//help/prompt/audio/@src,' ',//help/prompt/audio)"));
		assertEquals("noinput nomatch #Z00010", at(vxml, "concat(//field/catch/@event,' ',//field/catch/goto/@next)"));
		// prompt items with their audio and say-as markup stand for the text
		assertEquals("a/S00010s1.au Blue date 20240101", at(vxml, "concat(//form[@id='S00010']//audio/@src,' ',//form[@id='S00010']//audio,' ',//say-as/@interpret-as,' ',//say-as)"));
		assertEquals("tel:5550100 #Z00010", at(vxml, "concat(//transfer/@dest,' ',//form[@id='T00010']/block/goto/@next)"));
		assertEquals("Bye. 1", at(vxml, "concat(//form[@id='Z00010']//prompt,' ',count(//form[@id='Z00010']//disconnect))"));
		// The true branch comes first even though the flow lists false first: true goes to Z00010
		// and false to S00010.
		assertEquals("count > 2 #Z00010 #S00010", at(vxml, "concat(//form[@id='D00010']//if/@cond,' ',//form[@id='D00010']//if/goto[1]/@next,' ',//form[@id='D00010']//if/goto[2]/@next)"));
		// a global command links from anywhere
		assertEquals("#T00010 agent", at(vxml, "concat(/vxml/link/@next,' ',/vxml/link//item[2])"));
	}

	@Test
	public void withComponentsTheJumpsGoToItemsAndGroupsWaitForTheirMembers() throws Exception {
		String flow = "<?xml version=\"1.0\"?><callflow><start type=\"Start\" next=\"R00010\">"
				+ "<statement id=\"R00010\" type=\"Processing\" isRDC=\"true\" isGroup=\"false\">"
				+ "<rdc:date xmlns:rdc=\"http://jakarta.apache.org/taglibs/rdc-1.0\" id=\"when\" config=\"rdcconfig/f.R00010_config.xml\"></rdc:date>"
				+ "<link next=\"R00020\"/></statement>"
				+ "<statement id=\"R00020\" type=\"Processing\" isRDC=\"true\" isGroup=\"true\"/></start></callflow>";
		// With hasRDCs and isJSV set, the content type and submit strings come out as raw lines
		// ahead of the vxml element.
		String text = transform(flow, "hasRDCs", "true", "isJSV", "true", "groupComment", "RDC group members",
				"JSVContentTypeString", "<%@ page contentType=\"text/x-vxml\" %>", "RDCCoreSubmit", "<c:url var=\"self\" value=\"x\" />");
		// the JSP lines come before the page, each on a line of its own
		assertTrue(text, text.matches("(?s)<\\?xml[^>]*>\\s*\n<%@ page contentType=\"text/x-vxml\" %>\n<c:url var=\"self\" value=\"x\" />\n<vxml.*"));
		Document page = page(text);
		// Component jumps use nextitem rather than next.
		assertEquals("rdcconfig/f.R00010_config.xml R00020", at(page, "concat(//*[name()='rdc:date']/@config,' ',//form[@id='R00010']/block/goto/@nextitem)"));
		// a group's members are put in after its comment line by the generators
		assertEquals("R00020 RDC group members", at(page, "concat(//*[name()='rdc:group']/@id,' ',//*[name()='rdc:group']/comment())"));
		// Checked on the raw text because JSVCodeGenerationAction inlines group members only when
		// the group comment sits on the line right after the group tag.
		assertTrue(text, text.matches("(?s).*<rdc:group[^>]*>\\s*\n<!--RDC group members-->.*"));
	}

	@Test
	public void aFlowFileThatCannotBeReadFailsTheGeneration() throws Exception {
		// Both files are temporary; the flow is cut off after an open start element, so it cannot
		// be parsed.
		File flow = File.createTempFile("flow", ".xml");
		File vxml = File.createTempFile("flow", ".vxml");
		try {
			Files.write(flow.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<callflow><start type=\"Start\">\n".getBytes(StandardCharsets.UTF_8));
			// The constructor runs the transform itself, so the failure must surface from this
			// call.
			new XSLProcessor(flow, vxml, new File("XSLT/CallFlowToVoiceXML.xsl").toURI().toString());
			fail("the generation reported no error");
		} catch (RuntimeException expected) {
			// Only the cause's type is checked; the cause is printed as the assertion message if
			// it differs.
			assertTrue(String.valueOf(expected.getCause()), expected.getCause() instanceof SAXParseException);
		} finally {
			// Both temp files are removed whether the test passes or fails.
			flow.delete();
			vxml.delete();
		}
	}
}
