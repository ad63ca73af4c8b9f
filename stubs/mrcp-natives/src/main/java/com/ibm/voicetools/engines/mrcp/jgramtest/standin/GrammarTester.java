/*
 * Stand-in for the native grammar tester (vvgp and JGramTestMRCP libraries): the Java side the JNI
 * shim hands JGramTestMRCP's native methods to. It reads the word graph of a compiled grammar
 * package (the fsg entry: arcs, start state, final states, words), tests whether a text is a
 * sentence of it, tests the lines of a text file, and enumerates sentences (all of them, or random
 * ones), with their likelihood. Results go into the tester's result, probability and semantic
 * fields and are announced through its onLineTested and onTestComplete. Grammars keep no tags, so
 * there is no semantic interpretation.
 */
package com.ibm.voicetools.engines.mrcp.jgramtest.standin;

import com.ibm.speech.pkg.PkgCPCharset;
import com.ibm.speech.pkg.PkgEntry;
import com.ibm.speech.pkg.PkgInputStream;
import com.ibm.voicetools.engines.mrcp.jgramtest.JGramTestMRCP;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class GrammarTester {

    int[][] arcs; // from, to, word number (0: none)
    int start;
    Set finals = new HashSet();
    String[] words;

    GrammarTester(String pkgFile) throws Exception {
        PkgInputStream in = new PkgInputStream(new FileInputStream(pkgFile));
        try {
            ByteBuffer fsg = null;
            int codepage = 1252;
            for (PkgEntry e; (e = in.getNextEntry()) != null;) {
                ByteBuffer b = in.getEntryBuffer();
                if (e.getName().equals("fsg")) fsg = b;
                else if (e.getName().equals("bgf")) codepage = b.getInt(36);
            }
            if (fsg == null) throw new Exception("No word graph in " + pkgFile);
            int p = fsg.getInt(16), nArcs = fsg.getInt(24) / 12, nStarts = fsg.getInt(32) / 4, nEnds = fsg.getInt(40) / 4;
            arcs = new int[nArcs][3];
            for (int i = 0; i < nArcs; i++, p += 12) arcs[i] = new int[] { fsg.getInt(p), fsg.getInt(p + 4), fsg.getInt(p + 8) };
            start = fsg.getInt(p);
            p += 4 * nStarts;
            for (int i = 0; i < nEnds; i++, p += 4) finals.add(new Integer(fsg.getInt(p)));
            words = new String[fsg.getInt(52)];
            for (int i = 0; i < words.length; i++) {
                int end = p;
                while (fsg.get(end) != 0) end++;
                byte[] w = new byte[end - p];
                fsg.position(p);
                fsg.get(w);
                words[i] = PkgCPCharset.decode(codepage, w);
                p = end + 1;
            }
        } finally {
            in.close();
        }
    }

    /** The states reached from states without a word. */
    Set closure(Set states) {
        Set out = new HashSet(states);
        for (boolean grew = true; grew;) {
            grew = false;
            for (int i = 0; i < arcs.length; i++) {
                if (arcs[i][2] == 0 && out.contains(new Integer(arcs[i][0]))) grew |= out.add(new Integer(arcs[i][1]));
            }
        }
        return out;
    }

    boolean accepts(String text) {
        Set states = new HashSet();
        states.add(new Integer(start));
        states = closure(states);
        String[] ws = text.trim().split("\\s+");
        for (int k = 0; k < ws.length && !states.isEmpty(); k++) {
            if (ws[k].length() == 0) continue;
            Set next = new HashSet();
            for (int i = 0; i < arcs.length; i++) {
                if (arcs[i][2] > 0 && states.contains(new Integer(arcs[i][0])) && words[arcs[i][2] - 1].equalsIgnoreCase(ws[k])) {
                    next.add(new Integer(arcs[i][1]));
                }
            }
            states = closure(next);
        }
        states.retainAll(finals);
        return !states.isEmpty();
    }

    String test(String text) {
        return (accepts(text) ? "valid: " : "invalid: ") + text.trim();
    }

    public static String testString(Object tester, String grammar, String text, int type) {
        try {
            return new GrammarTester(grammar).test(text);
        } catch (Exception e) {
            return "invalid: " + e.getMessage();
        }
    }

    public static void testTextFile(Object tester, String grammar, String file, int type) {
        JGramTestMRCP t = (JGramTestMRCP) tester;
        try {
            GrammarTester g = new GrammarTester(grammar);
            BufferedReader r = new BufferedReader(new FileReader(file));
            try {
                for (String line; (line = r.readLine()) != null && !t.isStopped();) {
                    while (t.isPaused() && !t.isStopped()) Thread.sleep(100);
                    if (line.trim().length() == 0) continue;
                    report(t, g.test(line), null);
                }
            } finally {
                r.close();
            }
        } catch (Exception e) {
            report(t, "invalid: " + e.getMessage(), null);
        }
        t.onTestComplete();
    }

    /** Every sentence in order when the tester asks for full enumeration, else count random ones. */
    public static void enumerate(Object tester, String grammar, int count, int maxWords, int type) {
        JGramTestMRCP t = (JGramTestMRCP) tester;
        try {
            GrammarTester g = new GrammarTester(grammar);
            if (t.PerformFullEnumeration()) {
                List all = new ArrayList(), likelihoods = new ArrayList();
                g.walk(g.start, new ArrayList(), new int[g.states()], all, likelihoods, 1, maxWords);
                for (int i = 0; i < all.size() && !t.isStopped(); i++) {
                    while (t.isPaused() && !t.isStopped()) Thread.sleep(100);
                    report(t, (String) all.get(i), t.ShowProbabilities() ? likelihoods.get(i) + " " : "");
                }
            } else {
                Random random = new Random();
                for (int i = 0; i < count && !t.isStopped(); i++) {
                    while (t.isPaused() && !t.isStopped()) Thread.sleep(100);
                    double[] p = { 1 };
                    String s = g.random(random, maxWords, p);
                    if (s != null) report(t, s, t.ShowProbabilities() ? p[0] + " " : "");
                }
            }
        } catch (Exception e) {
            report(t, e.getMessage(), null);
        }
        t.onTestComplete();
    }

    int states() {
        int n = start + 1;
        for (int i = 0; i < arcs.length; i++) n = Math.max(n, Math.max(arcs[i][0], arcs[i][1]) + 1);
        return n;
    }

    /** The sentences of at most maxWords words from state, with their likelihood as random() gives it. */
    private void walk(int state, List path, int[] visits, List out, List likelihoods, double p, int maxWords) {
        if (path.size() > maxWords || visits[state] > 1) return;
        boolean canStop = finals.contains(new Integer(state)) && !path.isEmpty();
        int choices = canStop ? 1 : 0;
        for (int i = 0; i < arcs.length; i++) if (arcs[i][0] == state) choices++;
        if (choices > 0) p /= choices;
        if (canStop && !out.contains(join(path))) {
            out.add(join(path));
            likelihoods.add(new Double(p));
        }
        visits[state]++;
        for (int i = 0; i < arcs.length; i++) {
            if (arcs[i][0] != state) continue;
            if (arcs[i][2] > 0) path.add(words[arcs[i][2] - 1]);
            walk(arcs[i][1], path, visits, out, likelihoods, p, maxWords);
            if (arcs[i][2] > 0) path.remove(path.size() - 1);
        }
        visits[state]--;
    }

    /** A random path to a final state, each way out of a state (stopping included) equally likely. */
    private String random(Random random, int maxWords, double[] p) {
        for (int tries = 0; tries < 100; tries++) {
            List path = new ArrayList();
            int state = start;
            p[0] = 1;
            for (int steps = 0; steps < 1000 && path.size() <= maxWords; steps++) {
                List out = new ArrayList();
                for (int i = 0; i < arcs.length; i++) if (arcs[i][0] == state) out.add(arcs[i]);
                boolean canStop = finals.contains(new Integer(state)) && !path.isEmpty();
                int choices = out.size() + (canStop ? 1 : 0);
                if (choices == 0) break;
                int c = random.nextInt(choices);
                p[0] /= choices;
                if (c == out.size()) return join(path);
                int[] a = (int[]) out.get(c);
                if (a[2] > 0) path.add(words[a[2] - 1]);
                state = a[1];
            }
        }
        return null;
    }

    static String join(List path) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < path.size(); i++) b.append(i > 0 ? " " : "").append(path.get(i));
        return b.toString();
    }

    static void report(JGramTestMRCP t, String result, String probability) {
        try {
            set(t, "result", result);
            set(t, "probability", probability == null ? "" : probability);
            set(t, "semantic", null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        t.onLineTested();
    }

    static void set(Object o, String field, String value) throws Exception {
        Field f = JGramTestMRCP.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(o, value);
    }
}
