/*
 * Tests the grammar weighting end to end and then its parts one at a time. The parts are the ABNF
 * lexer, the conversion of an ABNF grammar to weighted productions, the conversion of productions
 * to GSL, and the readers for yields and productions. Tests that need files write them as
 * ISO-8859-1 into a fresh temporary folder and read the results back as text or lines. The lexer
 * helper rewinds the static token manager before each use, so a lexing test does not depend on
 * what an earlier test left in it.
 */
package com.ibm.voicetools.grammar.weighting.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.Path;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Grammar weighting: an ABNF grammar re-weighted by a corpus of yields, and the rules of the
 * ABNF lexer and the yields readers that the weighting rests on.
 */
public class GrammarWeightingTest {

    /**
     * JUnit creates a new folder before each test and deletes it afterwards, so one test's output
     * files are never seen by another test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Writes the text as ISO-8859-1 bytes, replacing any earlier file with that name, and returns
     * the file.
     */
    File write(String name, String text) throws Exception {
        File f = new File(dir.getRoot(), name);
        Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
        return f;
    }

    @Test
    public void reweightsAbnfGrammarByYields() throws Exception {
        File grammar = write("drinks.gram", "#ABNF 1.0 ISO-8859-1;\nlanguage en-US;\nroot $main;\n"
                + "public $main = $drink [please];\n$drink = coffee | tea | /2/ milk;\n");
        File yields = write("drinks.yields", "coffee\ncoffee please\ntea\ncoffee\n");
        // The returned path points to the re-weighted grammar, which keeps the grammar's name and
        // sits in a "Converted Files" folder beside it.
        String out = GrammarWeightingProcess.execute(new Path(grammar.getPath()), yields.getPath(), null).toOSString();
        assertEquals(new File(dir.getRoot(), "Converted Files/drinks.gram").getPath(), out);
        String text = new String(Files.readAllBytes(new File(out).toPath()), "ISO-8859-1");
        assertTrue(text, text.startsWith("#ABNF 1.0 ISO-8859-1;"));
        // three of the four yields say coffee, one tea, none milk
        assertTrue(text, text.matches("(?s).*/0\\.74\\d*/ coffee.*"));
        assertTrue(text, text.matches("(?s).*/0\\.25\\d*/ tea.*"));
        assertTrue(text, text.matches("(?s).*/0\\.00\\d*/ milk.*"));
        // "please" followed one coffee in four
        assertTrue(text, text.matches("(?s).*\\( please \\)<0-1 /0\\.25\\d*/>.*"));
        // The intermediate production file is not left beside the converted grammar.
        assertFalse(new File(dir.getRoot(), "Converted Files/drinks.cfg").exists());
    }

    @Test
    public void refusesGrammarThatIsNotAbnf() throws Exception {
        // A grammar in XML form must be refused with the invalid_fileErr message before any output
        // folder is created.
        File grammar = write("x.gram", "<grammar/>\n");
        File yields = write("x.yields", "a\n");
        try {
            GrammarWeightingProcess.execute(new Path(grammar.getPath()), yields.getPath(), null);
            fail();
        } catch (Exception e) {
            assertEquals(GrammarWeightingProcess.invalid_fileErr, e.getMessage());
        }
        assertFalse(new File(dir.getRoot(), "Converted Files").exists());
    }

    static List kinds(String text) {
        // Each token is listed as kind:image, and the EOF token that ends the loop is left out of
        // the list.
        abnfPTokenManager.ReInit(new SimpleCharStream(new StringReader(text), 1, 1));
        List kinds = new ArrayList();
        for (Token t = abnfPTokenManager.getNextToken(); t.kind != abnfPConstants.EOF; t = abnfPTokenManager.getNextToken()) {
            kinds.add(t.kind + ":" + t.image);
        }
        return kinds;
    }

    @Test
    public void lexerSplitsRulesWeightsRepeatsAndTags() {
        // a<1-3 /0.8/> shows a name cut off at '<' (that character is given back) and then a
        // repeat read through '>' as one token, so the /0.8/ inside it is not a separate weight;
        // the tag keeps its nested braces, $<other.gram#r> stays one name, and the quoted name
        // keeps its space.
        assertEquals("[11:public, 11:$main, 14:=, 9:/0.5/, 11:a, 10:<1-3 /0.8/>, 12:{ x = {y} }, 15:|, "
                + "16:(, 11:$<other.gram#r>, 17:), 18:[, 11:\"two words\", 19:], 8:;]",
                kinds("public $main = /0.5/ a<1-3 /0.8/> { x = {y} } | ($<other.gram#r>) [\"two words\"];").toString());
        // numbers are words in rules, versions only in a header line
        assertEquals("[6:#ABNF, 7:1.0, 13:UTF-8, 8:;, 11:$n, 14:=, 11:1.0, 8:;]",
                kinds("#ABNF 1.0 UTF-8;\n$n = 1.0;").toString());
    }

    @Test
    public void parserWritesOptionalsAndRepeatsAsWeightedRules() throws Exception {
        // Each production is written as a line "weight lhs --> rhs". Both [b] and the repeat
        // become generated nonterminals with an empty alternative, and the rule body becomes a
        // third nonterminal.
        File grammar = write("r.gram", "#ABNF 1.0 ISO-8859-1;\n$r = a [b] c<0-2 /0.5/>;\n");
        File cfg = new File(dir.getRoot(), "r.cfg");
        new abnfPreProcess().abnf2cfg(grammar.getPath(), cfg.getPath());
        List lines = Files.readAllLines(cfg.toPath());
        assertTrue(lines.toString(), lines.contains("0.5 __NT__0 --> <__epsilon__>"));
        assertTrue(lines.toString(), lines.contains("0.5 __NT__0 --> b"));
        // zero, one or two c: 0.5, then 0.25 and the remaining 0.25
        assertTrue(lines.toString(), lines.contains("0.5 __NT__1 --> <__epsilon__>"));
        assertTrue(lines.toString(), lines.contains("0.25 __NT__1 --> c"));
        assertTrue(lines.toString(), lines.contains("0.25 __NT__1 --> c c"));
        assertTrue(lines.toString(), lines.contains("1.0 $r --> __NT__2"));
        assertTrue(lines.toString(), lines.contains("1.0 __NT__2 --> a __NT__0 __NT__1"));
        // Exactly these seven lines are written: two for the optional, three for the repeat and
        // two for the rule.
        assertEquals(lines.toString(), 7, lines.size());
        // a block comment opened and closed on one line leaves the rules after it to the parser
        new abnfPreProcess().abnf2cfg(write("c.gram", "#ABNF 1.0 ISO-8859-1;\n/* drinks */\n$r = a;\n").getPath(), cfg.getPath());
        // The same .cfg file is overwritten and now holds only the rule that follows the comment.
        assertEquals("[1.0 $r --> a]", Files.readAllLines(cfg.toPath()).toString());
    }

    @Test
    public void gslWeightsHaveADecimalPointInAnyLocale() throws Exception {
        PCFG pcfg = new PCFG(write("w.cfg", "1.0 ROOT --> $r\n0.75 $r --> coffee\n0.25 $r --> tea\n").getPath());
        pcfg.setRootWord("ROOT");
        File gsl = new File(dir.getRoot(), "w.gsl");
        Locale locale = Locale.getDefault();
        // Under Locale.GERMANY, Java's locale-aware formatting uses a comma as the decimal
        // separator, so this checks that the GSL weights keep a point anyway; the finally block
        // restores the old default for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            new CFG2GSL().convert(pcfg, gsl.getPath(), "<__epsilon__>");
        } finally {
            Locale.setDefault(locale);
        }
        String text = new String(Files.readAllBytes(gsl.toPath()), "ISO-8859-1");
        // Each word's weight follows a tilde and has ten decimal places.
        assertTrue(text, text.contains("coffee~0.7500000000") && text.contains("tea~0.2500000000"));
    }

    @Test
    public void yieldsCountRepeatsAndWeightedYieldsAddWeights() throws Exception {
        // The double space in "a  b" is collapsed to one, so the first and last lines count as the
        // same sentence, and the blank line is skipped.
        Yields y = new Yields(write("a.yields", "a  b\n\nc\na b\n").getPath());
        assertEquals("a b", y.getNext());
        assertEquals("c", y.getNext());
        assertEquals("a b", y.getNext());
        assertEquals(null, y.getNext());
        // Distinct sentences come back in the order first seen, each as a two-item list of the
        // sentence and its summed weight: "a b" occurs twice, giving 1.0 + 1.0 = 2.0.
        assertEquals("[a b, 2.0]", y.getNextUnique().toString());
        assertEquals("[c, 1.0]", y.getNextUnique().toString());
        assertEquals(null, y.getNextUnique());
        // Rewinds both walks.
        y.resetPosition();
        assertEquals("a b", y.getNext());

        WeightedYields w = new WeightedYields(write("b.wyields", "2.5 call home\n0.5 call home\n1 stop\n").getPath());
        // The repeated sentence adds up to 2.5 + 0.5 = 3.0, and "1" parses as 1.0.
        assertEquals("[call home, 3.0]", w.getNextUnique().toString());
        assertEquals("[stop, 1.0]", w.getNextUnique().toString());
        try {
            // A line with no space after its weight has no sentence, and that makes the whole read
            // fail.
            new WeightedYields(write("c.wyields", "2.5\n").getPath());
            fail();
        } catch (Exception e) {
        }
    }

    @Test
    public void productionTextRoundTripsAndEqualityIgnoresWeight() throws Exception {
        Production p = new Production("0.25 $a --> b c");
        assertEquals("$a", p.lhs());
        assertEquals("b c", p.rhsstr());
        assertEquals(2, p.rhsLen());
        assertEquals(p.str(), new Production(p.str()).str());
        // The two productions are equal although their weights are 0.75 and 0.25, but swapping the
        // right-side words makes them unequal.
        assertEquals(p, new Production("$a", new String[] { "b", "c" }, 0.75));
        assertFalse(p.equals(new Production("0.25 $a --> c b")));
        try {
            // Text that is not in the "weight lhs --> rhs" form is refused with an exception.
            new Production("$a = b");
            fail();
        } catch (Exception e) {
        }
    }
}
