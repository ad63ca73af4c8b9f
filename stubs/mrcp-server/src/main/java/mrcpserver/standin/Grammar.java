/*
 * Stand-in for the speech server's grammar compiler: reads an SRGS grammar, in its XML form or in
 * ABNF, and compiles its root rule into a finite-state graph of words (rule references expanded,
 * repeats unrolled, tags dropped). The graph is what the recognizer matches and what the compiled
 * package holds. A syntax error is reported as "LINE, COL: text", where the parse stopped.
 */
package mrcpserver.standin;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXParseException;

class Grammar {

    /** A piece of a rule expansion. */
    static class Expr {
        static final int WORD = 0, SEQ = 1, ALT = 2, REPEAT = 3, REF = 4, NULL = 5, VOID = 6;
        int kind;
        String text;
        List parts = new ArrayList();
        int min, max; // max -1: no limit

        Expr(int kind, String text) {
            this.kind = kind;
            this.text = text;
        }
    }

    final Map rules = new LinkedHashMap(); // rule name -> Expr
    String root;
    String language = "en-US";

    /** The graph: arcs (from, to, word number from 1, or 0 for none), start state 0, final states. */
    final List words = new ArrayList();
    final List arcs = new ArrayList(); // int[3]
    final List finals = new ArrayList(); // Integer
    int states;
    final List messages = new ArrayList();

    /** A grammar that did not compile: no graph, only the compiler's error message. */
    static Grammar failed(String error) {
        Grammar g = new Grammar();
        g.states = 1;
        g.messages.add("error: " + error);
        return g;
    }

    static Grammar parse(byte[] content) throws Exception {
        Grammar g = new Grammar();
        String text = new String(content, "UTF-8").trim();
        if (text.startsWith("#ABNF")) {
            new Abnf(g, text).parse();
        } else {
            g.parseXml(content);
        }
        // SRGS leaves a grammar that declares no root without a root rule; here the first rule
        // declared becomes the root, since the LinkedHashMap keeps the rules in file order.
        if (g.root == null && !g.rules.isEmpty()) {
            g.root = (String) g.rules.keySet().iterator().next();
        }
        if (g.root == null || !g.rules.containsKey(g.root)) {
            throw new Exception("The grammar has no root rule " + (g.root == null ? "" : g.root));
        }
        g.compile();
        return g;
    }

    // ---------------- SRGS XML ----------------

    private void parseXml(byte[] content) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Element grammar;
        try {
            grammar = f.newDocumentBuilder().parse(new ByteArrayInputStream(content)).getDocumentElement();
        } catch (SAXParseException e) {
            throw new Exception(e.getLineNumber() + ", " + e.getColumnNumber() + ": " + e.getMessage());
        }
        if (!"grammar".equals(grammar.getLocalName())) {
            throw new Exception("Not an SRGS grammar: " + grammar.getNodeName());
        }
        if (grammar.getAttribute("root").length() > 0) root = grammar.getAttribute("root");
        if (grammar.getAttribute("xml:lang").length() > 0) language = grammar.getAttribute("xml:lang");
        for (Node n = grammar.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "rule".equals(n.getLocalName())) {
                rules.put(((Element) n).getAttribute("id"), xmlSequence(n));
            }
        }
    }

    private Expr xmlSequence(Node parent) throws Exception {
        Expr seq = new Expr(Expr.SEQ, null);
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                // SRGS reads a double-quoted stretch of text as one token, but here the text is
                // split at whitespace only, so the quote marks stay on the first and last words.
                addWords(seq, n.getNodeValue());
            } else if (n instanceof Element) {
                Expr e = xmlElement((Element) n);
                if (e != null) seq.parts.add(e);
            }
        }
        return seq;
    }

    private Expr xmlElement(Element e) throws Exception {
        String name = e.getLocalName();
        if (name.equals("item")) {
            Expr body = xmlSequence(e);
            // The repeat-prob attribute is not read, so a repeat sets only how many times the body
            // may occur.
            String repeat = e.getAttribute("repeat");
            return repeat.length() == 0 ? body : repeat(body, repeat);
        } else if (name.equals("one-of")) {
            Expr alt = new Expr(Expr.ALT, null);
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                // An item's weight attribute is not read, so the alternatives carry no weights
                // into the graph.
                if (n instanceof Element && "item".equals(n.getLocalName())) alt.parts.add(xmlElement((Element) n));
            }
            return alt;
        } else if (name.equals("ruleref")) {
            String special = e.getAttribute("special");
            if (special.length() > 0) return special(special);
            return new Expr(Expr.REF, e.getAttribute("uri"));
        } else if (name.equals("token")) {
            return new Expr(Expr.WORD, e.getTextContent().trim());
        }
        return null; // tag, example, meta, lexicon
    }

    static Expr special(String name) {
        // GARBAGE, like NULL, lets the path through without a word
        return new Expr(name.equalsIgnoreCase("VOID") ? Expr.VOID : Expr.NULL, null);
    }

    static void addWords(Expr seq, String text) {
        String[] ws = text.trim().split("\\s+");
        for (int i = 0; i < ws.length; i++) {
            if (ws[i].length() > 0) seq.parts.add(new Expr(Expr.WORD, ws[i]));
        }
    }

    /** "0-1", "1-", "3" and the like. */
    static Expr repeat(Expr body, String spec) {
        Expr r = new Expr(Expr.REPEAT, null);
        r.parts.add(body);
        spec = spec.trim();
        int dash = spec.indexOf('-');
        if (dash < 0) {
            r.min = r.max = Integer.parseInt(spec);
        } else {
            r.min = Integer.parseInt(spec.substring(0, dash).trim());
            String max = spec.substring(dash + 1).trim();
            r.max = max.length() == 0 ? -1 : Integer.parseInt(max);
        }
        return r;
    }

    // ---------------- ABNF ----------------

    static class Abnf {
        final Grammar g;
        final String s;
        int p;

        Abnf(Grammar g, String s) {
            this.g = g;
            // comments blanked out in place, so that positions keep their line and column
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?s)/\\*.*?\\*/|//[^\n]*").matcher(s);
            StringBuffer b = new StringBuffer();
            while (m.find()) m.appendReplacement(b, m.group().replaceAll("[^\n]", " "));
            this.s = m.appendTail(b).toString();
        }

        /** A syntax error at the current position: "LINE, COL: text". */
        Exception error(String text) {
            int line = 1, start = 0;
            for (int i = 0; i < Math.min(p, s.length()); i++) {
                if (s.charAt(i) == '\n') {
                    line++;
                    start = i + 1;
                }
            }
            return new Exception(line + ", " + (p - start + 1) + ": " + text);
        }

        void parse() throws Exception {
            try {
                declarations();
            } catch (RuntimeException e) { // ran past the end of the text, or a malformed repeat
                throw error("Syntax error");
            }
        }

        void declarations() throws Exception {
            p = s.indexOf(';') + 1; // the #ABNF line
            for (skip(); p < s.length(); skip()) {
                int end = s.indexOf(';', p);
                String decl = s.substring(p, end < 0 ? s.length() : end).trim();
                if (decl.startsWith("root ")) {
                    g.root = decl.substring(5).trim().substring(1);
                } else if (decl.startsWith("language ")) {
                    g.language = decl.substring(9).trim();
                } else if (decl.startsWith("$") || decl.startsWith("public ") || decl.startsWith("private ")) {
                    if (!decl.startsWith("$")) p = s.indexOf('$', p);
                    int eq = s.indexOf('=', p);
                    String name = s.substring(p + 1, eq).trim();
                    p = eq + 1;
                    g.rules.put(name, alternatives());
                    skip();
                    if (p >= s.length() || s.charAt(p) != ';') throw error("';' expected after rule " + name);
                    p++;
                    continue;
                }
                p = end < 0 ? s.length() : end + 1; // mode, tag-format, lexicon, meta
            }
        }

        void skip() {
            while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++;
        }

        Expr alternatives() throws Exception {
            Expr alt = new Expr(Expr.ALT, null);
            for (;;) {
                skip();
                // An SRGS weight such as "/10/" before an alternative is skipped over and has no
                // effect on the graph.
                if (p < s.length() && s.charAt(p) == '/') p = s.indexOf('/', p + 1) + 1; // weight
                alt.parts.add(sequence());
                skip();
                if (p < s.length() && s.charAt(p) == '|') {
                    p++;
                } else {
                    return alt.parts.size() == 1 ? (Expr) alt.parts.get(0) : alt;
                }
            }
        }

        Expr sequence() throws Exception {
            Expr seq = new Expr(Expr.SEQ, null);
            for (;;) {
                skip();
                if (p >= s.length() || ";|)]".indexOf(s.charAt(p)) >= 0) return seq;
                Expr item = primary();
                skip();
                if (p < s.length() && s.charAt(p) == '<') {
                    int end = s.indexOf('>', p);
                    // A repeat probability, as in "<0-1 /0.7/>", is removed together with its
                    // slashes, which leaves only the count.
                    String spec = s.substring(p + 1, end).replaceAll("/.*?/", "").trim();
                    p = end + 1;
                    item = repeat(item, spec);
                }
                if (item != null) seq.parts.add(item);
            }
        }

        Expr primary() throws Exception {
            char c = s.charAt(p);
            if (c == '(' || c == '[') {
                p++;
                Expr inner = alternatives();
                skip();
                char close = c == '(' ? ')' : ']';
                if (p >= s.length() || s.charAt(p) != close) throw error("'" + close + "' expected");
                p++;
                return c == '(' ? inner : repeat(inner, "0-1");
            }
            if (c == '{') { // tag
                int depth = 0;
                do {
                    if (s.charAt(p) == '{') depth++;
                    else if (s.charAt(p) == '}') depth--;
                    p++;
                } while (depth > 0 && p < s.length());
                return null;
            }
            if (c == '"') {
                int end = s.indexOf('"', p + 1);
                Expr seq = new Expr(Expr.SEQ, null);
                // SRGS ABNF takes a quoted string as a single token, but here it becomes a
                // sequence with one word for each whitespace-separated piece.
                addWords(seq, s.substring(p + 1, end));
                p = end + 1;
                return seq;
            }
            if (c == '$') {
                int start = ++p;
                if (p < s.length() && s.charAt(p) == '<') {
                    p = s.indexOf('>', p) + 1;
                    return new Expr(Expr.REF, s.substring(start + 1, p - 1));
                }
                while (p < s.length() && (Character.isLetterOrDigit(s.charAt(p)) || "_-.:".indexOf(s.charAt(p)) >= 0)) p++;
                String name = s.substring(start, p);
                if (name.equals("NULL") || name.equals("VOID") || name.equals("GARBAGE")) return special(name);
                return new Expr(Expr.REF, "#" + name);
            }
            int start = p;
            while (p < s.length() && !Character.isWhitespace(s.charAt(p)) && ";|()[]{}<\"!".indexOf(s.charAt(p)) < 0) p++;
            if (p == start) throw error("Unexpected '" + c + "'");
            String word = s.substring(start, p);
            // A language attachment such as "word!en-US" is dropped, and the word is kept without
            // it.
            if (p < s.length() && s.charAt(p) == '!') { // language attachment
                while (p < s.length() && !Character.isWhitespace(s.charAt(p)) && ";|)]".indexOf(s.charAt(p)) < 0) p++;
            }
            return new Expr(Expr.WORD, word);
        }
    }

    // ---------------- compiling to a graph ----------------

    private final Map wordNumbers = new HashMap();

    private void compile() throws Exception {
        states = 1;
        int end = build((Expr) rules.get(root), 0, 0);
        if (end >= 0) finals.add(new Integer(end));
    }

    private int newState() {
        return states++;
    }

    private void arc(int from, int to, int word) {
        arcs.add(new int[] { from, to, word });
    }

    /** Adds the paths of e from state from; the state they end in, or -1 if there is none. */
    private int build(Expr e, int from, int depth) throws Exception {
        if (e == null) return from;
        switch (e.kind) {
        case Expr.WORD: {
            Integer n = (Integer) wordNumbers.get(e.text);
            if (n == null) {
                words.add(e.text);
                wordNumbers.put(e.text, n = new Integer(words.size()));
            }
            int to = newState();
            arc(from, to, n.intValue());
            return to;
        }
        case Expr.SEQ:
            for (int i = 0; i < e.parts.size() && from >= 0; i++) from = build((Expr) e.parts.get(i), from, depth);
            return from;
        case Expr.ALT: {
            int to = newState();
            for (int i = 0; i < e.parts.size(); i++) {
                int end = build((Expr) e.parts.get(i), from, depth);
                if (end >= 0) arc(end, to, 0);
            }
            return to;
        }
        case Expr.REPEAT: {
            Expr body = (Expr) e.parts.get(0);
            for (int i = 0; i < e.min && from >= 0; i++) from = build(body, from, depth);
            if (from < 0) return -1;
            int to = newState();
            arc(from, to, 0);
            if (e.max < 0) { // any number more: a loop
                int end = build(body, from, depth);
                if (end >= 0) arc(end, from, 0);
            } else {
                for (int i = e.min; i < e.max && from >= 0; i++) {
                    from = build(body, from, depth);
                    if (from >= 0) arc(from, to, 0);
                }
            }
            return to;
        }
        case Expr.REF: {
            String uri = e.text;
            // SRGS lets a rule reference name a rule of another grammar by URI, but here only a
            // local "#name" reference to a declared rule resolves, and any other reference leaves
            // that path with no end state.
            if (!uri.startsWith("#") || !rules.containsKey(uri.substring(1))) {
                messages.add("warning: Rule reference " + uri + " cannot be resolved; it matches nothing");
                return -1;
            }
            // SRGS allows recursive rules, but here a reference is refused once nine references
            // are already open. A recursive rule therefore keeps only the expansions that fit
            // within that depth, through its alternatives that do not recurse further.
            if (depth > 8) {
                messages.add("warning: Rule " + uri + " is expanded to a depth of 8 only");
                return -1;
            }
            return build((Expr) rules.get(uri.substring(1)), from, depth + 1);
        }
        case Expr.NULL:
            return from;
        default:
            return -1;
        }
    }

    /** The sentences of the graph, at most max of them, each at most 24 words long. */
    List sentences(int max) {
        List out = new ArrayList();
        List[] next = new List[states];
        for (int i = 0; i < arcs.size(); i++) {
            int[] a = (int[]) arcs.get(i);
            if (next[a[0]] == null) next[a[0]] = new ArrayList();
            next[a[0]].add(a);
        }
        walk(0, new ArrayList(), new int[states], next, out, max);
        return out;
    }

    private void walk(int state, List path, int[] visits, List[] next, List out, int max) {
        if (out.size() >= max || path.size() > 24 || visits[state] > 1) return;
        if (finals.contains(new Integer(state)) && !path.isEmpty()) {
            StringBuffer b = new StringBuffer();
            for (int i = 0; i < path.size(); i++) b.append(i > 0 ? " " : "").append(path.get(i));
            if (!out.contains(b.toString())) out.add(b.toString());
        }
        if (next[state] == null) return;
        visits[state]++;
        for (int i = 0; i < next[state].size(); i++) {
            int[] a = (int[]) next[state].get(i);
            if (a[2] > 0) path.add(words.get(a[2] - 1));
            walk(a[1], path, visits, next, out, max);
            if (a[2] > 0) path.remove(path.size() - 1);
        }
        visits[state]--;
    }
}
