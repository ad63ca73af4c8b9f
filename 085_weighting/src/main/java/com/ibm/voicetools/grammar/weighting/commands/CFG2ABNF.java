/*
 * Writes a probabilistic context-free grammar, held in a PCFG, out as ABNF-style grammar text with
 * weighted alternatives. The public convert methods open the output writer and write a header, a
 * single root declaration and comments, then one rule per non-term, closing the writer on success
 * and on failure. Non-terms whose names start with __NT__ followed by a number count as introduced
 * helpers: they get no rule of their own, and recursivePrint expands them in place wherever they
 * appear, as a repeat group, an optional group or a parenthesised alternation. Dotted non-term
 * names are split into at most two parts for printing.
 */
package com.ibm.voicetools.grammar.weighting.commands;

import com.ibm.voicetools.grammar.weighting.Logger;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

public class CFG2ABNF  {

    /**
     * Loads the grammar from fin, requires a non-null root and hands over to the PCFG-based
     * convert; the null check on root runs only after the input has been parsed.
     */
    public void convert(String fin, String fout, String root, String baseRHS)
	throws Exception
    {
	PCFG pcfg = new PCFG(fin);
	if (root == null) {
	    Logger.log(this,"CFG2ABNF: ERROR: null rootWord not accepted");
	    throw new Exception();
	}
	pcfg.setRootWord(root);
	convert(pcfg,fout,baseRHS);
    }

    private void printHeader(BufferedWriter bw) {
	abnfPreProcess.printHeader(bw);
    }

    private void printComments(BufferedWriter bw) {
	abnfPreProcess.printComments(bw);
    }

    /**
     * Splits a non-term name at dots: "a.b" gives [a, b] and a name with no dot gives a
     * one-element list. A leading dot, or three or more parts such as "a.b.c", is logged and
     * thrown. Because StringTokenizer drops empty tokens, "a..b" also gives [a, b].
     */
    private ArrayList parseNonTerm(String snt) throws Exception {
	ArrayList snList = new ArrayList();
	if (snt.indexOf(".") > 0) {
	    StringTokenizer st = new StringTokenizer(snt,".");
	    while (st.hasMoreTokens()) {
		snList.add(st.nextToken());
	    }
	}
	else if (snt.indexOf(".") == 0) {
	    Logger.log(this,"CFG2ABNF: ERROR: unknown form of non-term " 
		       + snt);
	    throw new Exception();
	}
	else {
	    snList.add(snt);
	}
	if (snList.size() > 2) {
	    Logger.log(this,"CFG2ABNF: ERROR: unknown non-term kind " 
		       + snt);
	    throw new Exception();
	}
	return snList;
    }

    /**
     * Checks that the root has exactly one production, with exactly one right-hand symbol that is
     * not an introduced non-term. It then writes "root X;" followed by a blank line, using the
     * part after the dot when the symbol is "a.b". An IOException from this write is logged and
     * not rethrown, unlike in the other writers here.
     */
    private void printRootRule(HashSet pset, String rootWord, 
			       BufferedWriter bw,
			       HashSet introducedSet, 
			       HashSet nontermTable) 
	throws Exception
    {
	if (pset.size() != 1) {
	    Logger.log(this, 
		       "CFG2ABNF: ERROR: root=" + rootWord 
		       + " has 0 or more than one productions");
	    throw new Exception();
	}
	Object[] aa = pset.toArray();
	Production pd1 = (Production)aa[0];
	String[] rhs = pd1.rhs();
	if (rhs.length != 1) {
	    Logger.log(this,
		       "CFG2ABNF: ERROR: improper root production "
		       + pd1.str());
	    throw new Exception();
	}
	if (introducedSet.contains(rhs[0])) {
	    Logger.log(this,
		       "CFG2ABNF: ERROR: root production contains" 
		       + " an introduced non-term " + pd1.str());
	    throw new Exception();
	}
	// A symbol missing from the non-term table is still accepted if it equals the part after the
	// dot of some non-term, or a whole undotted name. Otherwise it is taken as a terminal and
	// rejected. For example, with the table {g.city}, the root symbol city passes.
	if (!nontermTable.contains(rhs[0])) {
	    HashSet bareForms = new HashSet();
	    Iterator itr = nontermTable.iterator();
	    while (itr.hasNext()) {
		String nt = (String)itr.next();
		String left;
		String right = "";
		if (nt.indexOf(".") > 0) {
		    ArrayList aal = parseNonTerm(nt);
		    left = (String)aal.get(0);
		    right = (String)aal.get(1);
		}
		else if (nt.indexOf(".") == 0) {
		    Logger.log(this,"CFG2ABNF: ERROR: unknown form of non-term " 
			       + nt);
		    throw new Exception();
		}
		else {
		    right = nt;
		}
		bareForms.add(right);
	    }
	    if (!bareForms.contains(rhs[0])) {
		Logger.log(this,
			   "CFG2ABNF: ERROR: root production contains" 
			   + " a terminal " +  pd1.str());
		throw new Exception();
	    }
	}
	try {
	    ArrayList aa1 = parseNonTerm(rhs[0]);
	    if (aa1.size() == 1) {
		bw.write("root " 
			 + (String)aa1.get(0) 
			 + ";" + "\n\n");
	    }
	    else if (aa1.size() == 2) {
		bw.write("root " 
			 + (String)aa1.get(1) 
			 + ";" + "\n\n");
	    }
	}
	catch (IOException ioe) {
	    Logger.log(this,ioe);
	}
    }

    /**
     * True when s begins with __NT__ and its first run of characters other than '_', 'N' and 'T'
     * parses as an int, e.g. __NT__12 or __NT__12_x, while __NT__ab gives false. The delimiters
     * form a set of single characters, not the string _NT.
     */
    private boolean isIntroduced(String s) {
	if (s.indexOf("__NT__") != 0) return false;
	StringTokenizer stok = new StringTokenizer(s,"_NT");
	String token = stok.nextToken();
	try {
	    Integer.parseInt(token);
	}
	catch(NumberFormatException nfe) {
	    return false;
	}
	return true;
    }

    /**
     * Detects a repeat pattern for node: exactly two productions, one of which contains node once,
     * at its start or end. The other symbols of that production form the repeated unit. If the
     * other production's text equals baseRHS, the result is [weight, 0, unit]; otherwise that
     * production must be the unit repeated n times exactly, and the result is [weight, n, unit].
     * Returns null after a warning when the shape does not match, and null without a warning when
     * no production refers to node.
     */
    private ArrayList nOrMore(String node, HashSet pset, String baseRHS) 
	throws Exception
    {
	Production pd1 = null;
	Iterator itr = pset.iterator();
	while (itr.hasNext()) {
	    Production pd = (Production)itr.next();
	    String[] other = pd.rhs();
	    int count = 0;
	    for (int ii = 0; ii < other.length; ii++) {
		if (node.equals(other[ii])) {
		    count++;
		    // A node in the middle of a right-hand side cannot be written as a repeat, so the
		    // search gives up.
		    if (ii != 0 && ii != other.length-1) {
			Logger.log(this,
				   "CFG2ABNF: nOrMore: WARNING: pset = "
				   + pset.toString());
			return null;
		    }
		}
	    }
	    if (count > 1) {
		Logger.log(this,
			   "CFG2ABNF: nOrMore: WARNING: pset = "
			   + pset.toString());
		return null;
	    }
	    if (count == 1) {
		pd1 = pd;
		if (pset.size() != 2) {
		    Logger.log(this,
			       "CFG2ABNF: nOrMore: WARNING: pset = "
			       + pset.toString());
		    return null;
		}
		// other1 keeps pd1's symbols other than node, in order; for example, a b N gives [a, b].
		String[] other1 = new String[other.length-count];
		int ii1 = 0;
		for (int ii = 0; ii < other.length; ii++) {
		    if (!node.equals(other[ii])) {
			other1[ii1] = other[ii];
			ii1++;
		    }
		}
		// Restarts the iteration to find the production that is not pd1; the outer loop never
		// resumes, because every path below returns or throws.
		itr = pset.iterator();
		Production pd2 = (Production)itr.next();
		if (pd2.equals(pd1)) pd2 = (Production)itr.next();
		// When the other production's text equals baseRHS, the unit may repeat any number of
		// times, which is encoded as n = 0.
		if (pd2.rhsstr().equals(baseRHS)) {
		    ArrayList aal = new ArrayList();
		    aal.add(0,new Double(pd1.weight()));
		    aal.add(1,new Integer(0));
		    aal.add(2,other1);
		    return aal;
		}
		// Count how many times the remaining symbols repeat in the other production
		int ntimes = 0;
		int bIndex = 0;
		String[] otherfl = pd2.rhs();
		if (other1.length == 0) {
		    Logger.log(this,
			       "CFG2ABNF: nOrMore: ERROR: no symbols besides "
			       + node + " in pset = " + pset.toString());
		    throw new Exception();
		}
		// Walks pd2 in steps of the unit's length. With the unit [a, b], a pd2 of a b a b gives
		// ntimes 2, while a b a runs off the end inside the unit and returns null.
		while (bIndex < otherfl.length) {
		    for (int kk = 0; kk < other1.length; kk++) {
			if (bIndex >= otherfl.length) {
			    Logger.log(this,
				       "CFG2ABNF: nOrMore: WARNING: pset = "
				       + pset.toString());
			    return null;
			}
			if (!other1[kk].equals(otherfl[bIndex])) {
			    Logger.log(this,
				       "CFG2ABNF: nOrMore: WARNING: pset = "
				       + pset.toString());
			    return null;
			}
			else {
			    bIndex++;
			}
		    }
		    ntimes++;
		}
		// Reached only when pd2 has no symbols and its text still differs from baseRHS.
		if (ntimes == 0) {
		    Logger.log(this,
			       "CFG2GSL: nOrMore: ERROR: n should be > 0");
		    throw new Exception();
		}
		ArrayList aal = new ArrayList();
		aal.add(0,new Double(pd1.weight()));
		aal.add(1,new Integer(ntimes));
		aal.add(2,other1);
		return aal;
	    }
	}
	return null;
    }

    /**
     * Detects an optional pattern: exactly two productions, one whose text equals baseRHS and
     * another that does not mention node. Returns [weight of the other production, its symbols].
     * Returns null if no production matches baseRHS, if the count is not two, or if the other
     * production refers to node.
     */
    private ArrayList zeroOrOne(String node, HashSet pset, String baseRHS) 
    {
	Production pd1 = null;
	Iterator itr = pset.iterator();
	while (itr.hasNext()) {
	    Production pd2 = (Production)itr.next();
	    if (pd2.rhsstr().equals(baseRHS)) {
		pd1 = pd2;
		break;
	    }
	}
	if (pd1 == null) return null;
	if (pset.size() != 2) {
	    Logger.log(this,
		       "CFG2ABNF: zeroOrOne: WARNING: pset = "
		       + pset.toString());
	    return null;
	}
	itr = pset.iterator();
	Production pd2 = (Production)itr.next();
	if (pd2.equals(pd1)) pd2 = (Production)itr.next();
	String[] other = pd2.rhs();
	for (int ii = 0; ii < other.length; ii++) {
	    if (node.equals(other[ii])) {
		Logger.log(this,
			   "CFG2ABNF: zeroOrOne: WARNING: pset = "
			   + pset.toString());
		return null;
	    }
	}
	ArrayList aal = new ArrayList();
	aal.add(0,new Double(pd2.weight()));
	aal.add(other);
	return aal;
    }

    /**
     * Writes one right-hand symbol, with a space before each word. Terminals are written as words,
     * and plain non-terms are written by name as references. Introduced non-terms are expanded in
     * place by recursing into their productions, so a chain of introduced non-terms becomes nested
     * groups.
     */
    private void recursivePrint(String node, BufferedWriter bw, 
				HashSet terminalSet,
				HashSet nonTermTable,
				HashSet introducedSet,
				PCFG pcfg, String baseRHS) 
	throws Exception
    {
	try {
	if (terminalSet.contains(node)) {
	    // Terminals joined with "__sp__" are written as separate words
	    if (node.indexOf("__sp__") >= 0) {
		int jj = node.length();
		int ii = node.indexOf("__sp__");
		while (ii >= 0) {
		    String blah = node.substring(0,ii);
		    bw.write(" " + blah);
		    // Skips the six characters of __sp__; for example, new__sp__york writes " new" and
		    // then " york".
		    node = node.substring(ii+6,jj);
		    jj = node.length();
		    ii = node.indexOf("__sp__");
		}
		bw.write(" " + node);
	    }
	    else {
		bw.write(" " + node);
	    }
	    return;
	}
	else if (introducedSet.contains(node)) {
	    boolean alreadyDone = false;
	    HashSet pset = pcfg.getRHSs(node);
	    if (!alreadyDone) {
		// The repeat form is tried first. With ntimes 1 and weight 0.3 it writes " ( a b )<1-
		// /0.3/>"; a weight of exactly 0.5 is left out, giving " ( a b )<1->".
		ArrayList aal = nOrMore(node,pset,baseRHS);
		if (aal != null) {
		    alreadyDone = true;
		    double weight = ((Double)aal.get(0)).doubleValue();
		    int ntimes = ((Integer)aal.get(1)).intValue();
		    String[] other = (String[])aal.get(2);
		    bw.write(" (");
		    for (int ii = 0; ii < other.length; ii++) {
			recursivePrint(other[ii],bw,
				       terminalSet,nonTermTable,
				       introducedSet,pcfg,baseRHS);
		    }
		    if (weight == 0.5) {
			bw.write(" )<" + ntimes + "->");
		    }
		    else {
			bw.write(" )<" + ntimes + "- /" + weight + "/>");
		    }
		}
	    }
	    if (!alreadyDone) {
		// The optional form is tried only when no repeat form matched. It writes the group with
		// <0-1>, again leaving out a 0.5 weight.
		ArrayList aal = zeroOrOne(node,pset,baseRHS);
		if (aal != null) {
		    alreadyDone = true;
		    double weight = ((Double)aal.get(0)).doubleValue();
		    String[] other = (String[])aal.get(1);
		    bw.write(" (");
		    for (int ii = 0; ii < other.length; ii++) {
			recursivePrint(other[ii],bw,
				       terminalSet,nonTermTable,
				       introducedSet,pcfg,baseRHS);
		    }
		    if (weight == 0.5) {
			bw.write(" )<0-1>");
		    }
		    else {
			bw.write(" )<0-1 /" + weight + "/>");
		    }
		}
	    }
	    // As a fallback the productions are written as an alternation, in parentheses only when
	    // there are more than one. Each is prefixed by /weight/ unless its weight is 1.0, and is
	    // grouped when it has several symbols.
	    if (!alreadyDone) {
		boolean innerGroupNeeded = false;
		if (pset.size() > 1) {
		    innerGroupNeeded = true;
		    bw.write(" (");
		}
		int count = 0;
		Iterator itr = pset.iterator();
		Production pd = (Production)itr.next();
		boolean closeGroup = false;
		boolean openGroup = false;
		if (pd.weight() != 1.0) {
		    bw.write("/" + pd.weight() + "/");
		}
		String[] other = pd.rhs();
		if (other.length > 1) {
		    openGroup = true;
		    bw.write(" (");
		}
		for (int ii = 0; ii < other.length; ii++) {
		    recursivePrint(other[ii],bw,
				   terminalSet,nonTermTable,
				   introducedSet,pcfg,baseRHS);
		}
		if (closeGroup) {
		    bw.write(" )");
		}
		if (openGroup) {
		    bw.write(" )");
		}
		while (itr.hasNext()) {
		    count++;
		    // count reaches 2 on every second extra alternative, so a line break is written before
		    // the third, fifth and later alternatives.
		    if ((count%2) == 0) {
			bw.write("\n");
			count = 0;
		    }
		    bw.write(" | ");
		    pd = (Production)itr.next();
		    closeGroup = false;
		    openGroup = false;
		    if (pd.weight() != 1.0) {
			bw.write("/" + pd.weight() + "/");
		    }
		    other = pd.rhs();
		    if (other.length > 1) {
			openGroup = true;
			bw.write(" (");
		    }
		    for (int ii = 0; ii < other.length; ii++) {
			recursivePrint(other[ii],bw,
				       terminalSet,nonTermTable,
				       introducedSet,pcfg,baseRHS);
		    }
		    if (closeGroup) {
			bw.write(" )");
		    }
		    if (openGroup) {
			bw.write(" )");
		    }
		}
		if (innerGroupNeeded) bw.write(" )");
		alreadyDone = true;
	    }
	}
	else {
	    bw.write(" " + node);
	}
	}
	catch (IOException ioe) {
	    Logger.log(this,ioe);
	    throw ioe;
	}
    }

    /**
     * Writes one alternative of a top-level rule: a /weight/ prefix unless the weight is exactly
     * 1.0, then its symbols through recursivePrint, in parentheses when there are two or more.
     */
    private void printProduction(Production pd, double norm,
				 BufferedWriter bw,
				 HashSet terminalSet,
				 HashSet nonTermTable,
				 HashSet introducedSet,
				 PCFG pcfg, String baseRHS) 
	throws Exception
    {
	try {
	    boolean closeGroup = false;
	    boolean openGroup = false;
	    if (pd.weight() != 1.0) {
		bw.write("/" + pd.weight() + "/");
	    }
	    String[] other = pd.rhs();
	    if (other.length > 1) {
		openGroup = true;
		bw.write(" (");
	    }
	    for (int ii = 0; ii < other.length; ii++) {
		recursivePrint(other[ii],bw,
			       terminalSet,nonTermTable,
			       introducedSet,pcfg,baseRHS);
	    }
	    if (closeGroup) {
		bw.write(" )");
	    }
	    if (openGroup) {
		bw.write(" )");
	    }
	}
	catch (IOException ioe) {
	    Logger.log(this,ioe);
	    throw ioe;
	}
    }

    /**
     * Writes one rule, "name = body ;", for lhs; a dotted lhs "a.b" gives the head "a b = ".
     * Alternatives are joined by " | ", and when there are several they are wrapped so that the
     * rule ends with " );". The root is skipped because printRootRule has already declared it.
     */
    private void printRule(String lhs, 
			   BufferedWriter bw,
			   HashSet terminalSet,
			   HashSet nonTermTable,
			   HashSet introducedSet,
			   PCFG pcfg, String baseRHS) 
    throws Exception
    {
	if (lhs.equals(pcfg.rootWord())) return;
	try {
	    ArrayList aal = parseNonTerm(lhs);
	    if (aal.size() == 1) {
		bw.write((String)aal.get(0) 
			 + " = ");
	    }
	    else if (aal.size() == 2) {
		bw.write((String)aal.get(0) 
			 + " " + (String)aal.get(1)
			 + " = ");
	    }
	    HashSet pset = pcfg.getRHSs(lhs);
	    int size = pset.size();
	    double norm = 1.0 / (double)size;
	    boolean closeGroup = false;
	    if (pset.size() > 1) {
		closeGroup = true;
		bw.write("(");
	    }
	    Iterator itr = pset.iterator();
	    printProduction((Production)itr.next(),norm,bw,
			    terminalSet,nonTermTable,
			    introducedSet,pcfg,baseRHS);
	    while (itr.hasNext()) {
		bw.write(" | ");
		printProduction((Production)itr.next(),norm,bw,
				terminalSet,nonTermTable,
				introducedSet,pcfg,baseRHS);
	    }
	    if (closeGroup) {
		bw.write(" )" + ";\n");
	    }
	    else {
		bw.write(" ;\n");
	    }
	}
	catch (IOException ioe) {
	    Logger.log(this,ioe);
	    throw ioe;
	}
    }

    /**
     * Requires a root, opens fout with the encoding that abnfPreProcess supplies, then writes in a
     * fixed order: header, root declaration, comments, rules. The introduced set has to be built
     * before the root rule and the other rules, since both consult it.
     */
    public void convert(PCFG pcfg, String fout, String baseRHS) 
	throws Exception
    {
	if (pcfg.rootWord() == null) {
	    Logger.log(this,"CFG2ABNF: ERROR: null rootWord not accepted");
	    throw new Exception();
	}
	//============================================
	//Open the output file
	//============================================

	BufferedWriter bw = null;
	try {
	    bw = new BufferedWriter(
				    new OutputStreamWriter(
				       new FileOutputStream(fout), abnfPreProcess.getEncoding()
				    )
				   ); 
	}
	catch (FileNotFoundException fnfe) {
	    Logger.log(this,fnfe);
	    throw fnfe;
	}
	catch (IOException ioe) {
	    Logger.log(this,ioe);
	    throw ioe;
	}

	//============================================
	//Print the header and find the root word
	//============================================

	try {
	printHeader(bw);
	String rootWord = pcfg.rootWord();

	//============================================
	//Find the introduced non-terms
	//from the nonterminal list
	//============================================
	HashSet introducedSet = new HashSet();
	HashSet nontermTable = pcfg.getNonTermSymbolSet();
	Iterator itr = nontermTable.iterator();
	while (itr.hasNext()) {
	    String node = (String)itr.next();
	    if (isIntroduced(node)) {
		introducedSet.add(node);
	    }
	}
	//============================================
	//Print the root rule
	//============================================

	HashSet productionSet = pcfg.getProductionSet();
	HashSet terminalSet = pcfg.getTermSymbolSet();
	HashSet pset = pcfg.getRHSs(rootWord);
	
	printRootRule(pset,rootWord,bw,
		      introducedSet,nontermTable);

	//============================================
	//Print out all nonterminal definitions except for the introduced ones
	//============================================

	printComments(bw);
	// Only non-introduced non-terms get a rule; introduced ones appear only inlined inside those
	// rules. Rules come out in HashSet iteration order, not in the order of the grammar.
	itr = nontermTable.iterator();
	while (itr.hasNext()) {
	    String node = (String)itr.next();
	    if (!introducedSet.contains(node)) {
		printRule(node,bw,
			  terminalSet,nontermTable,
			  introducedSet,pcfg,baseRHS);
	    }
	}
	}
	catch (Exception e) {
	    // Any failure after the file is opened closes the writer, which flushes the partial output
	    // and releases the file, before the exception is rethrown.
	    try {
		bw.close();
	    }
	    catch (IOException ioe) {
		Logger.log(this,ioe);
	    }
	    throw e;
	}

	//============================================
	//Close the output file
	//============================================

	try {
	    // Closing flushes the buffered text; a failure here is logged and rethrown.
	    bw.close();
	}
	catch (IOException ioe) {
	    Logger.log(this,ioe);
	    throw ioe;
	}
    }
}
