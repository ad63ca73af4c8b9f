/*
 * Runs the content assist processor on a plain Document with the caret at the end of the script,
 * and checks the display strings it proposes.
 */
package com.ibm.voicetools.editor.ecmascript.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.junit.Test;

/** Content assist of the ECMAScript view: keywords by prefix, and the members of a built-in object after its dot. */
public class ECMAContentAssistProcessorTest {

	static List<String> proposals(String script) {
		Document document = new Document(script);
		// The proxy answers getDocument with the document and every other viewer call with null,
		// so the processor gets nothing else from this viewer.
		ITextViewer viewer = (ITextViewer) Proxy.newProxyInstance(ITextViewer.class.getClassLoader(), new Class[] { ITextViewer.class },
				(proxy, method, args) -> method.getName().equals("getDocument") ? document : null);
		List<String> shown = new ArrayList<>();
		// Passing script.length() puts the caret after the last character typed.
		for (ICompletionProposal p : new ECMAContentAssistProcessor().computeCompletionProposals(viewer, script.length()))
			shown.add(p.getDisplayString());
		return shown;
	}

	@Test
	public void aPrefixGetsTheKeywordsAndObjectsItStarts() {
		// The prefix is "fu" on the second line, so the earlier line has no effect on the
		// proposals.
		List<String> shown = proposals("var x = 1;\nfu");
		assertTrue(shown.toString(), shown.contains("function"));
		assertTrue(shown.toString(), shown.stream().allMatch(s -> s.startsWith("fu")));
	}

	@Test
	public void aDotGetsTheMembersOfTheBuiltInObject() {
		List<String> shown = proposals("var s = String.");
		assertTrue(shown.toString(), shown.contains("fromCharCode(char0, char1, ...)") && shown.contains("prototype"));
		// After "String." only the object's own two members are offered.
		assertEquals(shown.toString(), 2, shown.size());
		assertEquals("[fromCharCode(char0, char1, ...)]", proposals("var s = String.fromCh").toString());
		// A chained prefix is resolved through prototype, then filtered by "char", giving both
		// members in this order.
		assertEquals("[charAt(pos), charCodeAt(pos)]", proposals("var s = String.prototype.char").toString());
		shown = proposals("var s = String.prototype.");
		// Instance members are offered, but not "prototype" itself.
		assertTrue(shown.toString(), shown.contains("charAt(pos)") && !shown.contains("prototype"));
	}
}
