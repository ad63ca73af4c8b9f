package com.ibm.voicetools.callflow.generation.vxml;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;

/** The stylesheet that turns a call flow's intermediate XML into VoiceXML (the generators run it). */
public class CallFlowToVoiceXMLTest {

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

	static String transform(String flow, String... params) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer(new StreamSource(new File("XSLT/CallFlowToVoiceXML.xsl")));
		for (int i = 0; i + 1 < params.length; i += 2)
			t.setParameter(params[i], params[i + 1]);
		StringWriter out = new StringWriter();
		t.transform(new StreamSource(new StringReader(flow)), new StreamResult(out));
		return out.toString().replaceAll(">\\s+<", "><");
	}

	static void contains(String text, String... parts) {
		for (String part : parts)
			assertTrue(part + " in " + text, text.contains(part));
	}

	@Test
	public void eachNodeIsAFormStartFirstAndTheWiresAreJumps() throws Exception {
		String vxml = transform(FLOW, "vxmlVersion", "2.1", "lang5", "en-US");
		contains(vxml, "<vxml version=\"2.1\" xml:lang=\"en-US\" xmlns=\"http://www.w3.org/2001/vxml\">",
				"<form id=\"Start\"><block name=\"Start\"><goto next=\"#P00010\"/></block></form><form id=\"P00010\">",
				// a choice answers by its words, its alternates and its key; its wire goes on from there
				"<option dtmf=\"1\" value=\"red\">red</option><option value=\"red\">crimson</option><option value=\"blue\">blue</option>",
				"<if cond=\"P00010 == 'red'\"><goto next=\"#Z00010\"/></if><goto next=\"#S00010\"/></filled>",
				"<prompt bargein=\"false\">Which colour?</prompt>",
				"<help count=\"1\"><prompt><audio src=\"a/P00010_help_1.wav\">Say red or blue.</audio></prompt><reprompt/></help>",
				"<catch event=\"noinput nomatch\" count=\"4\"><goto next=\"#Z00010\"/></catch>",
				// prompt items with their audio and say-as markup stand for the text
				"<prompt><audio src=\"a/S00010s1.au\">Blue</audio> <say-as interpret-as=\"date\">20240101</say-as> </prompt><goto next=\"#T00010\"/>",
				"<transfer name=\"T00010\" bridge=\"false\" dest=\"tel:5550100\"><prompt>Connecting.</prompt></transfer><block><goto next=\"#Z00010\"/></block>",
				"<prompt>Bye.</prompt><disconnect/>",
				"<if cond=\"count &gt; 2\"><goto next=\"#Z00010\"/><else/><goto next=\"#S00010\"/></if>",
				// a global command links from anywhere
				"<link next=\"#T00010\"><grammar mode=\"voice\" version=\"1.0\"");
		assertTrue(vxml, vxml.indexOf("<form id=\"Start\"") < vxml.indexOf("<form id=\"P00010\""));
	}

	@Test
	public void withComponentsTheJumpsGoToItemsAndGroupsWaitForTheirMembers() throws Exception {
		String flow = "<?xml version=\"1.0\"?><callflow><start type=\"Start\" next=\"R00010\">"
				+ "<statement id=\"R00010\" type=\"Processing\" isRDC=\"true\" isGroup=\"false\">"
				+ "<rdc:date xmlns:rdc=\"http://jakarta.apache.org/taglibs/rdc-1.0\" id=\"when\" config=\"rdcconfig/f.R00010_config.xml\"></rdc:date>"
				+ "<link next=\"R00020\"/></statement>"
				+ "<statement id=\"R00020\" type=\"Processing\" isRDC=\"true\" isGroup=\"true\"/></start></callflow>";
		String page = transform(flow, "hasRDCs", "true", "isJSV", "true", "groupComment", "RDC group members",
				"JSVContentTypeString", "<%@ page contentType=\"text/x-vxml\" %>", "RDCCoreSubmit", "<c:url var=\"self\" value=\"x\" />");
		contains(page, "<%@ page contentType=\"text/x-vxml\" %>", "<c:url var=\"self\" value=\"x\" />",
				"<rdc:date xmlns:rdc=\"http://jakarta.apache.org/taglibs/rdc-1.0\" id=\"when\" config=\"rdcconfig/f.R00010_config.xml\"/>",
				"<goto nextitem=\"R00020\"/>", "<rdc:group xmlns:rdc=\"http://jakarta.apache.org/taglibs/rdc-1.0\" id=\"R00020\"><!--RDC group members--></rdc:group>");
		// the JSP lines come before the page
		assertTrue(page, page.indexOf("<%@") < page.indexOf("<vxml"));
	}
}
