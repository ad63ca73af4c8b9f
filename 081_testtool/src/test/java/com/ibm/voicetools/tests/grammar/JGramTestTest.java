/*
 * Checks JGramTest on a small ABNF grammar written to a temporary directory. It covers text
 * parsing with repeats, rule references, the NULL, VOID and GARBAGE rules and tags. It also covers
 * enumeration with weights and probabilities, and file tests stopped from the listener.
 */
package com.ibm.voicetools.tests.grammar;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.ibm.voicetools.grammar.testtool.GrammarToolView;
import com.ibm.voicetools.grammar.testtool.JGramTest;
import com.ibm.voicetools.grammar.testtool.JGramTestListener;

/** The test tool's text test and enumeration over an ABNF grammar's rules. */
public class JGramTestTest {

	/**
	 * The weights of the $digit alternatives are 1, 1 and 3, so their shares are 1/5, 1/5 and 3/5.
	 */
	private static final String GRAMMAR = "#ABNF 1.0;\nlanguage en-US;\n"
			+ "public $pin = $digit <2-3>;\n"
			+ "public $other = $NULL bye | $VOID hello | please $GARBAGE;\n"
			+ "public $digit = one | two {out=\"2\";} | /3/ three;\n"
			+ "public $polite = [please] {out=\"p\";} stop;\n";

	private File dir;
	private JGramTest test = new JGramTest();
	private List<String> lines = new ArrayList<>();
	/**
	 * The listener sets the stop flag once this many lines are recorded; MAX_VALUE never stops the
	 * test.
	 */
	private int stopAfter = Integer.MAX_VALUE;

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("jgramtest").toFile();
		File grammar = new File(dir, "pin.gram");
		Files.write(grammar.toPath(), GRAMMAR.getBytes(StandardCharsets.UTF_8));
		// gramList maps the grammar path to its rule files, and the tests name a rule by one of
		// these .fsg paths.
		GrammarToolView.gramList.put(grammar.getPath(), new File[] { rule("pin"), rule("other"), rule("digit"), rule("polite") });
		test.load();
		test.registerListener(new JGramTestListener() {
			public void onLineTested() {
				// The probability stays null after load until enumerate sets it, so text tests
				// record only the result.
				lines.add(test.getProbability() == null ? test.getLineResult() : test.getProbability() + test.getLineResult());
				test.setStopTest(lines.size() == stopAfter);
			}

			public void onTestComplete() {
				lines.add("done");
			}
		});
	}

	private File rule(String name) {
		return new File(dir, name + ".fsg");
	}

	@Test
	public void parsesRepeatsReferencesSpecialRulesAndTags() {
		String pin = rule("pin").getPath(), other = rule("other").getPath();
		assertEquals("Accepted: one three", test.TestString(pin, "one three"));
		// The input is trimmed and matched without regard to case; the tag comes from the two
		// alternative.
		assertEquals("Accepted: Two one {out=\"2\";}", test.TestString(pin, " Two one "));
		assertEquals("Rejected: one", test.TestString(pin, "one"));
		// Four digits exceed the <2-3> repeat.
		assertEquals("Rejected: one two three two", test.TestString(pin, "one two three two"));
		assertEquals("Accepted: bye", test.TestString(other, "bye"));
		assertEquals("Rejected: hello", test.TestString(other, "hello"));
		// GARBAGE matches any number of trailing words.
		assertEquals("Accepted: please do it now", test.TestString(other, "please do it now"));
		assertEquals("Accepted: please stop {out=\"p\";}", test.TestString(rule("polite").getPath(), "please stop"));
		assertEquals("Accepted: stop", test.TestString(rule("polite").getPath(), "stop"));
	}

	@Test
	public void enumeratesSentencesWithTheirProbabilities() {
		test.setShowProbabilities(true);
		test.enumerate(rule("digit").getPath(), 0, 1);
		assertEquals("[0.2 one, 0.2 two, 0.6 three, done]", lines.toString());
		lines.clear();
		test.setShowAnnotation(true);
		// The optional please is skipped first, so stop comes before please stop, and only the
		// path that uses please carries the tag.
		test.enumerate(rule("polite").getPath(), 0, 0);
		assertEquals("[1.0 stop, 1.0 please stop {out=\"p\";}, done]", lines.toString());
	}

	@Test
	public void testsAFileLineByLineUntilStopped() throws Exception {
		File texts = new File(dir, "texts.txt");
		Files.write(texts.toPath(), "one one\n\nthree\none one one\n".getBytes(StandardCharsets.UTF_8));
		// The blank line is skipped; after the second recorded result, the stop flag ends the loop
		// before one one one is tested.
		stopAfter = 2;
		test.TestFile(rule("pin").getPath(), texts.getPath());
		assertEquals("[Accepted: one one, Rejected: three, done]", lines.toString());
	}
}
