package com.ibm.voicetools.grammar.testtool;

import com.ibm.voicetools.grammar.converter.GrammarABNF;
import com.ibm.voicetools.grammar.converter.GrammarJSGF;
import com.ibm.voicetools.grammar.converter.GrammarRule;
import com.ibm.voicetools.grammar.converter.GrammarSRCL;
import com.ibm.voicetools.grammar.converter.GrammarSRGXML;
import com.ibm.voicetools.grammar.converter.RuleItem;
import com.ibm.voicetools.grammar.converter.SyntaxException;
import com.ibm.voicetools.grammar.converter.TagItem;
import com.ibm.voicetools.grammar.converter.VTGrammar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The text test and enumeration engine of the grammar test tool. A rule is named by its rule file, one of
 * the File entries GrammarToolView.gramList holds for a grammar; the grammar is read with the grammar
 * converters' readers (by its extension) and the rule's expansion is walked: text is parsed against it
 * (accepted with the tags met on the way, or rejected), and sentences are enumerated from it, in order,
 * each with its probability from the alternatives' weights.
 */
public class JGramTest {

	/** Rule references and repeats nested deeper than this end the walk (recursive rules). */
	private static final int MAX_DEPTH = 60;

	private JGramTestListener listener;
	private boolean fStopTest;
	private boolean fPauseTest;
	private boolean fShowProbabilities;
	private boolean fShowAnnotation;
	private String result;
	private String probability;
	private Map grammars = new HashMap();
	private VTGrammar current; // the grammar of the rule being tested, where its rule references are looked up

	/** One way a piece of text matches (or a sentence is made): where it ends, the words, the tags, its probability. */
	private static class Path {
		int end;
		List words = new ArrayList();
		List tags = new ArrayList();
		double probability = 1;

		Path(int end) {
			this.end = end;
		}

		Path then(Path next) {
			Path p = new Path(next.end);
			p.words.addAll(words);
			p.words.addAll(next.words);
			p.tags.addAll(tags);
			p.tags.addAll(next.tags);
			p.probability = probability * next.probability;
			return p;
		}
	}

	/** Resets the options, the flags and the grammars read. */
	public void load() {
		result = null;
		probability = null;
		fStopTest = false;
		fPauseTest = false;
		fShowProbabilities = false;
		fShowAnnotation = false;
		grammars.clear();
	}

	public void registerListener(JGramTestListener listener) {
		this.listener = listener;
	}

	public void setStopTest(boolean stop) {
		fStopTest = stop;
	}

	public void setPauseTest(boolean pause) {
		fPauseTest = pause;
	}

	public boolean isStopped() {
		return fStopTest;
	}

	public boolean isPaused() {
		return fPauseTest;
	}

	public String getLineResult() {
		return result;
	}

	public String getProbability() {
		return probability;
	}

	public void setShowProbabilities(boolean show) {
		fShowProbabilities = show;
	}

	public void setShowAnnotation(boolean show) {
		fShowAnnotation = show;
	}

	/**
	 * Parses the text against the rule: "accepted" with the tags of the match, or "rejected".
	 */
	public String TestString(String rule, String text) {
		try {
			GrammarRule theRule = findRule(rule);
			String[] words = text.trim().split("\\s+");
			List matches = match(theRule.getRuleValue(), words, 0, 0);
			for (int i = 0; i < matches.size(); i++) {
				Path p = (Path) matches.get(i);
				if (p.end == words.length)
					return GrammarTestToolPlugin.getResourceString("GrammarTesttool.phraseAccepted") + text.trim() + tags(p);
			}
			return GrammarTestToolPlugin.getResourceString("GrammarTesttool.phraseRejected") + text.trim();
		} catch (IOException e) {
			return e.getMessage();
		}
	}

	/**
	 * Tests each non-empty line of the file, telling the listener after each one and at the end.
	 */
	public void TestFile(String rule, String fileName) {
		try {
			BufferedReader in = new BufferedReader(new FileReader(fileName));
			try {
				for (String line = in.readLine(); line != null && !waitWhilePaused(); line = in.readLine()) {
					if (line.trim().length() == 0)
						continue;
					result = TestString(rule, line);
					listener.onLineTested();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			result = e.getMessage();
			listener.onLineTested();
		}
		listener.onTestComplete();
	}

	/**
	 * Enumerates the rule's sentences in order: at most numSentences of them (all when 0), each of at most
	 * maxWords words (any length when 0), telling the listener after each one and at the end.
	 */
	public void enumerate(String rule, int numSentences, int maxWords) {
		try {
			GrammarRule theRule = findRule(rule);
			int limit = numSentences > 0 ? numSentences : Integer.MAX_VALUE;
			List sentences = generate(theRule.getRuleValue(), maxWords > 0 ? maxWords : Integer.MAX_VALUE, limit, 0);
			for (int i = 0; i < sentences.size() && i < limit && !waitWhilePaused(); i++) {
				Path p = (Path) sentences.get(i);
				StringBuffer sentence = new StringBuffer();
				for (int w = 0; w < p.words.size(); w++)
					sentence.append(w == 0 ? "" : " ").append(p.words.get(w));
				result = sentence.toString() + (fShowAnnotation ? tags(p) : "");
				probability = fShowProbabilities ? (float) p.probability + " " : "";
				listener.onLineTested();
			}
		} catch (IOException e) {
			result = e.getMessage();
			probability = "";
			listener.onLineTested();
		}
		listener.onTestComplete();
	}

	/** Waits while the test is paused; answers whether it was stopped. */
	private boolean waitWhilePaused() {
		while (fPauseTest && !fStopTest)
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return true;
			}
		return fStopTest;
	}

	private static String tags(Path p) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < p.tags.size(); i++)
			b.append(" {").append(p.tags.get(i)).append("}");
		return b.toString();
	}

	/**
	 * The grammar rule the rule file stands for: the rule of that name in the grammar whose gramList entry
	 * holds the file.
	 */
	private GrammarRule findRule(String rule) throws IOException {
		for (Enumeration e = GrammarToolView.gramList.keys(); e.hasMoreElements();) {
			String grammar = (String) e.nextElement();
			File[] rules = (File[]) GrammarToolView.gramList.get(grammar);
			for (int i = 0; i < rules.length; i++) {
				if (rules[i].getAbsoluteFile().toString().equals(rule)) {
					String name = rules[i].getName().substring(0, rules[i].getName().length() - 4);
					VTGrammar g = (VTGrammar) grammars.get(grammar);
					if (g == null)
						grammars.put(grammar, g = loadGrammar(grammar));
					GrammarRule r = g.getRule(name);
					current = g;
					if (r != null)
						return r;
				}
			}
		}
		throw new IOException(GrammarTestToolPlugin.getResourceString("GrammarTesttool.noRuleSelected") + " " + rule);
	}

	/**
	 * Reads a grammar file (BNF, JSGF, ABNF or SRGS XML, by its extension) into the converters' model.
	 */
	public static VTGrammar loadGrammar(String fileName) throws IOException {
		String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
		VTGrammar g;
		if (ext.equals("bnf"))
			g = new GrammarSRCL();
		else if (ext.equals("jsgf") || ext.equals("jsg"))
			g = new GrammarJSGF();
		else if (ext.equals("gram") || ext.equals("gra") || ext.equals("abnf"))
			g = new GrammarABNF();
		else if (ext.equals("grxml") || ext.equals("grx"))
			g = new GrammarSRGXML();
		else
			throw new IOException(GrammarTestToolPlugin.getResourceString("GrammarTesttool.unknownGrammarType") + " " + fileName);
		try {
			g.readFile(fileName, false);
		} catch (SyntaxException e) {
			if (e.hasErrors())
				throw new IOException(GrammarTestToolPlugin.getResourceString("GrammarTesttool.grammarErrors") + " " + fileName);
		}
		return g;
	}

	/** The alternatives of an item's children: the runs between the "|" separators. */
	private static List alternatives(RuleItem item) {
		List alternatives = new ArrayList();
		List current = new ArrayList();
		for (int i = 0; i < item.size(); i++) {
			Object child = item.get(i);
			if ("|".equals(child) || (child instanceof RuleItem && ((RuleItem) child).isStringToken()
					&& "|".equals(((RuleItem) child).getFirst()) && !((RuleItem) child).hasTags())) {
				alternatives.add(current);
				current = new ArrayList();
			} else
				current.add(child);
		}
		alternatives.add(current);
		return alternatives;
	}

	/** Each alternative's share of the probability, by its first item's weight (1 when none is given). */
	private static double[] shares(List alternatives) {
		double[] shares = new double[alternatives.size()];
		double total = 0;
		for (int i = 0; i < shares.length; i++) {
			List alt = (List) alternatives.get(i);
			double w = !alt.isEmpty() && alt.get(0) instanceof RuleItem ? ((RuleItem) alt.get(0)).getWeight() : 0;
			total += shares[i] = w > 0 ? w : 1;
		}
		for (int i = 0; i < shares.length; i++)
			shares[i] /= total;
		return shares;
	}

	/** Where matching the item (a token or a RuleItem) from word pos can end. */
	private List match(Object item, String[] words, int pos, int depth) throws IOException {
		List out = new ArrayList();
		if (depth > MAX_DEPTH)
			return out;
		if (!(item instanceof RuleItem)) {
			String[] tokens = item.toString().trim().split("\\s+");
			int end = pos;
			for (int i = 0; i < tokens.length && end >= 0; i++) {
				if (tokens[i].length() == 0)
					continue;
				end = end < words.length && words[end].equalsIgnoreCase(unquote(tokens[i])) ? end + 1 : -1;
			}
			if (end >= 0)
				out.add(new Path(end));
			return out;
		}
		RuleItem ri = (RuleItem) item;
		List once = new ArrayList(); // the paths of one repetition, from a start position
		List starts = new ArrayList();
		starts.add(new Path(pos));
		int max = ri.getMaxRepeat() < 0 ? words.length - pos + 1 : ri.getMaxRepeat();
		for (int count = 1; count <= max && !starts.isEmpty(); count++) {
			List next = new ArrayList();
			for (int s = 0; s < starts.size(); s++) {
				Path start = (Path) starts.get(s);
				once = matchOnce(ri, words, start.end, depth);
				for (int i = 0; i < once.size(); i++) {
					Path p = (Path) once.get(i);
					if (p.end > start.end || count == 1)
						next.add(start.then(p));
				}
			}
			if (count >= ri.getMinRepeat())
				out.addAll(next);
			starts = next;
		}
		for (int i = 0; i < out.size(); i++)
			((Path) out.get(i)).tags.addAll(tagValues(ri));
		if (ri.getMinRepeat() == 0)
			out.add(new Path(pos)); // the item skipped: none of its tags
		return out;
	}

	/** One repetition of the item: a rule reference, or its alternatives each matched as a sequence. */
	private List matchOnce(RuleItem ri, String[] words, int pos, int depth) throws IOException {
		List out = new ArrayList();
		if (ri.getRuleRef()) {
			String name = ri.isEmpty() ? "" : ri.getFirst().toString();
			if (name.equals("NULL"))
				out.add(new Path(pos));
			else if (name.equals("GARBAGE"))
				for (int end = pos; end <= words.length; end++)
					out.add(new Path(end));
			else if (!name.equals("VOID") && !ri.getExternalRuleRef() && rule(name) != null)
				out.addAll(match(rule(name).getRuleValue(), words, pos, depth + 1));
			return out;
		}
		List alternatives = alternatives(ri);
		for (int a = 0; a < alternatives.size(); a++) {
			List paths = new ArrayList();
			paths.add(new Path(pos));
			List seq = (List) alternatives.get(a);
			for (int i = 0; i < seq.size() && !paths.isEmpty(); i++) {
				List next = new ArrayList();
				for (int p = 0; p < paths.size(); p++) {
					Path path = (Path) paths.get(p);
					List ends = match(seq.get(i), words, path.end, depth + 1);
					for (int e = 0; e < ends.size(); e++)
						next.add(path.then((Path) ends.get(e)));
				}
				paths = next;
			}
			out.addAll(paths);
		}
		return out;
	}

	/** Sentences (word lists) the item makes, of at most budget words, at most limit of them. */
	private List generate(Object item, int budget, int limit, int depth) throws IOException {
		List out = new ArrayList();
		if (depth > MAX_DEPTH)
			return out;
		if (!(item instanceof RuleItem)) {
			Path p = new Path(0);
			String[] tokens = item.toString().trim().split("\\s+");
			for (int i = 0; i < tokens.length; i++)
				if (tokens[i].length() > 0)
					p.words.add(unquote(tokens[i]));
			if (p.words.size() <= budget)
				out.add(p);
			return out;
		}
		RuleItem ri = (RuleItem) item;
		if (ri.getMinRepeat() == 0)
			out.add(new Path(0));
		List once = generateOnce(ri, budget, limit, depth);
		List reps = new ArrayList();
		reps.add(new Path(0));
		int max = ri.getMaxRepeat() < 0 ? Math.min(budget, 20) : ri.getMaxRepeat();
		for (int count = 1; count <= max && !reps.isEmpty() && out.size() < limit && !fStopTest; count++) {
			List next = new ArrayList();
			for (int r = 0; r < reps.size() && next.size() < limit; r++)
				for (int o = 0; o < once.size() && next.size() < limit; o++) {
					Path p = ((Path) reps.get(r)).then((Path) once.get(o));
					if (p.words.size() <= budget && (count == 1 || !((Path) once.get(o)).words.isEmpty()))
						next.add(p);
				}
			if (count >= ri.getMinRepeat())
				out.addAll(next);
			reps = next;
		}
		for (int i = ri.getMinRepeat() == 0 ? 1 : 0; i < out.size(); i++) // past the sentence that skips the item
			((Path) out.get(i)).tags.addAll(tagValues(ri));
		return out;
	}

	private List generateOnce(RuleItem ri, int budget, int limit, int depth) throws IOException {
		List out = new ArrayList();
		if (ri.getRuleRef()) {
			String name = ri.isEmpty() ? "" : ri.getFirst().toString();
			if (name.equals("NULL") || name.equals("GARBAGE"))
				out.add(new Path(0));
			else if (!name.equals("VOID") && !ri.getExternalRuleRef() && rule(name) != null)
				out.addAll(generate(rule(name).getRuleValue(), budget, limit, depth + 1));
			return out;
		}
		List alternatives = alternatives(ri);
		double[] shares = shares(alternatives);
		for (int a = 0; a < alternatives.size() && out.size() < limit; a++) {
			List paths = new ArrayList();
			Path first = new Path(0);
			first.probability = shares[a];
			paths.add(first);
			List seq = (List) alternatives.get(a);
			for (int i = 0; i < seq.size() && !paths.isEmpty(); i++) {
				List next = new ArrayList();
				for (int p = 0; p < paths.size() && next.size() < limit; p++) {
					Path path = (Path) paths.get(p);
					List parts = generate(seq.get(i), budget - path.words.size(), limit, depth + 1);
					for (int e = 0; e < parts.size() && next.size() < limit; e++)
						next.add(path.then((Path) parts.get(e)));
				}
				paths = next;
			}
			out.addAll(paths);
		}
		return out;
	}

	/** The rule of this name in the grammar being walked. */
	private GrammarRule rule(String name) {
		return current.getRule(name);
	}

	private static List tagValues(RuleItem ri) {
		List values = new ArrayList();
		for (int i = 0; i < ri.getTagList().size(); i++) {
			Object tag = ri.getTagList().get(i);
			if (tag instanceof TagItem) {
				String v = ((TagItem) tag).getValue();
				values.add(v.length() > 0 || ((TagItem) tag).getEATValue() == null ? v : ((TagItem) tag).getEATValue());
			} else
				values.add(tag.toString());
		}
		return values;
	}

	private static String unquote(String token) {
		return token.length() > 1 && token.startsWith("\"") && token.endsWith("\"") ? token.substring(1, token.length() - 1) : token;
	}
}
