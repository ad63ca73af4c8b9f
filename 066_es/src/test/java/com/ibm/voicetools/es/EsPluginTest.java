package com.ibm.voicetools.es;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;

import org.junit.BeforeClass;
import org.junit.Test;

/** The ECMAScript syntax check: an error comes back with its message and line; a good script passes. */
public class EsPluginTest {

	@BeforeClass
	public static void activate() {
		new EsPlugin(); // what the bundle's activation does
		assertTrue(EsPlugin.esExist());
	}

	@Test
	public void syntaxErrorGivesMessageAndLine() {
		try {
			EsPlugin.checkEsSyntax("var a = 1;\nvar b = ;\n");
			fail("no error reported");
		} catch (EsSyntaxError e) {
			assertEquals(e.ECMA_ERROR, e.errorType);
			assertEquals(2, e.getLine());
			assertTrue(e.getMessage(), e.getMessage().startsWith("ECMAScript error: ") && e.getMessage().contains("syntax error"));
		}
		EsPlugin.esExitContext();
	}

	@Test
	public void goodScriptPasses() throws Exception {
		assertEquals("x:a ", EsPlugin.checkEsSyntax(new StringReader("var o = {x: 'a'}; o;")));
		EsPlugin.esExitContext();
		assertEquals("1:a ", EsPlugin.checkEsSyntax(new StringReader("var o = {1: 'a'}; o;"))); // a numeric key
		EsPlugin.esExitContext();
	}
}
