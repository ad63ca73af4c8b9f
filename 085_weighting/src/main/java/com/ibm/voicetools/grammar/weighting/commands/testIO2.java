/*
 * Command-line tool that reestimates a grammar's probabilities from a yield file, using a list of
 * nonterminals read from a second file for selective smoothing. main maps five or six arguments
 * onto sWeightUpdate. That method loads the grammar, reads the list, and runs the same four
 * CFGSimplify steps and two CNF/IO passes as weightUpdate. Unlike weightUpdate, counts travel back
 * only as far as cfgOutm1. Probabilities are made there with countsToProbsSelectiveSmooth1 and
 * then passed to cfgIn through transferProbsBackSimple before the grammar is written.
 */
package com.ibm.voicetools.grammar.weighting.commands;

import com.ibm.voicetools.grammar.weighting.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;

public class testIO2 {
	public testIO2() {
	}	
	private static void usage() {
		Logger.log("","Usage: ./testIO2 <in-grammar-file> <root-word> ");
		Logger.log("","<in-yield-file> <in-non-term-file> <out-grammar>");
		Logger.log("","[<smoothing-weight>]");
		Logger.log("","");
		return;	
	}	
	/**
	 * Needs at least five arguments; otherwise it prints usage and throws an Exception with no
	 * message. All arguments are copied in order, including any beyond the sixth.
	 */
	private static ArrayList parseInput(String[] args) throws Exception {
		if (args.length < 5) {
			usage();
			throw new Exception();
		}
		ArrayList intList = new ArrayList(args.length);
		int i = 0;
		while (i < args.length) {
			intList.add(args[i]);
			i++;
		}
		return intList;
	}


	public static void main(String[] args) throws Exception {
		ArrayList cmdInput = parseInput(args);
		String inGrammar = (String) cmdInput.get(0);
		String rootWord = (String) cmdInput.get(1);
		String yieldFile = (String) cmdInput.get(2);
		String introducedNonTermsFile = (String) cmdInput.get(3);
		String outGrammar = (String) cmdInput.get(4);
		double smoothingWeight = 1e-2;

		// The smoothing weight is read only when exactly six arguments are given. With five
		// arguments, or with seven or more, it stays at 1e-2.
		if (cmdInput.size() == 6) {
			smoothingWeight = Double.parseDouble((String) cmdInput.get(5));
		}

		sWeightUpdate(inGrammar, rootWord, yieldFile, introducedNonTermsFile, outGrammar, smoothingWeight);
	}	
	
	public static void sWeightUpdate(String grammarIn, String rootWord, 
										 String yieldFile,
										 String introducedNonTermsFile,
										 String outGrammar,
										 double smoothingWeight) throws Exception {
		// cfgIn
		PCFG cfgIn = new PCFG(grammarIn);
		cfgIn.setRootWord(rootWord);
		cfgIn.setName("cfgIn");
			
		// Filled from introducedNonTermsFile with one entry per line, and handed to both selective
		// smoothing calls below.
		HashSet introducedNonTerms = new HashSet();
		// load non terms to avoid smoothing
		InputStreamReader file = null;
		BufferedReader in = null;
		String s = null;
		try {
			// The file is decoded with the encoding returned by abnfPreProcess.getEncoding().
			file = new InputStreamReader(new FileInputStream(introducedNonTermsFile), 
					abnfPreProcess.getEncoding());
			in = new BufferedReader(file);
			while ((s = in.readLine()) != null) {
				// A repeated line is logged as a warning and not added again, so the set holds
				// each line once.
				if (introducedNonTerms.contains(s)) {
					Logger.log("","introducedNonTerms: WARNING: duplicate "+s);
				}
				else {
					introducedNonTerms.add(s);
				}
			}
			in.close();
		}
		catch (FileNotFoundException exc) {
			// A missing or unreadable file is logged and rethrown as a plain Exception, which
			// stops the update before any grammar simplification runs.
			Logger.log(exc);
			throw new Exception();
		}
		catch (IOException exc) {
			Logger.log(exc);
			throw new Exception();
		}
		// discard modifiers
		Logger.log("","discarding modifiers.....");
		CFGSimplify splitModifiers = new CFGSimplify();
		PCFG cfgOutm1 = new PCFG();
		cfgOutm1.setName("interimCFGm1");
		splitModifiers.removeNTModifiers(cfgIn,cfgOutm1);
			
		// discard interpretations
		Logger.log("","discarding interpretations.....");

		CFGSimplify discardInterpretations = new CFGSimplify();
		PCFG cfgOut0 = new PCFG();
		cfgOut0.setName("interimCFG0");
		discardInterpretations.removeInterpretations(cfgOutm1,cfgOut0);
		// discard (top down) dangling productions
		Logger.log("","discarding (top down) dangling productions.....");

		CFGSimplify discardTopDown = new CFGSimplify();
		PCFG cfgOutTD = new PCFG();
		cfgOutTD.setName("interimCFG1");
		discardTopDown.discardTopDown(cfgOut0,cfgOutTD);
		
		// discard (bottom up) dangling productions
		Logger.log("","discarding (bottom up) dangling productions.....");

		CFGSimplify discardBottomUp = new CFGSimplify();
		PCFG cfgOutBU = new PCFG();
		cfgOutBU.setName("noDanglingProductions");
		discardBottomUp.discardBottomUp(cfgOutTD,cfgOutBU);
		
		// load yields
		Logger.log("","loading yields.....");
		Yields wYields = new Yields(yieldFile);
		
		// perform I/O dealll!!!
		Logger.log("","IO.....");
		
		// Two passes are made. The second rebuilds the CNF grammar from cfgOutBU after the first
		// pass's selective smoothing.
		int iterations = 2;
		for (int iter = 0; iter < iterations; ++iter) {
			//eliminate epsilon productions
			Logger.log("","eliminating epsilon productions.....");

			CFGSimplify eh = new CFGSimplify();		
			PCFG cfgOut2 = new PCFG();
			cfgOut2.setName("noEpsilonProductions");
			eh.eliminateEpsilonProductions(cfgOutBU,cfgOut2,"<__epsilon__>");

			//eliminate unit productions
			Logger.log("","eliminating unit productions.....");

			CFGSimplify uh = new CFGSimplify();
			PCFG cfgOut3 = new PCFG();
			cfgOut3.setName("noUnitProductions");
			uh.eliminateUnitProductions(cfgOut2,cfgOut3);
			//convert to CNF
			Logger.log("","converting to CNF.....");

			CFGSimplify c2cnf = new CFGSimplify();
			PCFG cfg2CNF = new PCFG();
			cfg2CNF.setName("cnf");
			c2cnf.toCNF(cfgOut3, cfg2CNF);

			// do I/O dealll.
			IO ioObject = new IO(cfg2CNF);
			double llh = 0.0;
			cfg2CNF.resetCounts();
			// walk through the new style yields
			wYields.resetPosition();
			ArrayList temp = wYields.getNextUnique();
			while (temp != null) {
				// Element 0 is the yield string and element 1 is a Double passed to io. llh adds
				// io's return for each unique yield until getNextUnique returns null.
				llh += ioObject.io((String) temp.get(0),((Double) temp.get(1)).doubleValue());
				temp = wYields.getNextUnique();
			}
			Logger.log("","	iter="+iter+" llh = "+llh);
				
			//transfer counts
			c2cnf.transferCounts(cfgOut3, cfg2CNF);
			uh.transferCounts(cfgOut2,cfgOut3);
			eh.transferCounts(cfgOutBU,cfgOut2);
			// make probabilities
			cfgOutBU.countsToProbsSelectiveSmooth1(introducedNonTerms,smoothingWeight);
		}
		
		// go back
		discardBottomUp.transferCounts(cfgOutTD, cfgOutBU);
		// The outer transfers stop at cfgOutm1. splitModifiers.transferCounts onto cfgIn is never
		// called here; cfgIn instead gets its values through transferProbsBackSimple.
		discardTopDown.transferCounts(cfgOut0,cfgOutTD);
		discardInterpretations.transferCounts(cfgOutm1,cfgOut0);	

		//	make probabilities.
		cfgOutm1.countsToProbsSelectiveSmooth1(introducedNonTerms,smoothingWeight);
		// Called after cfgOutm1 is smoothed, with cfgIn as the target grammar that dumpGrammar
		// then writes.
		splitModifiers.transferProbsBackSimple(cfgIn, cfgOutm1);		

			// output
		cfgIn.dumpGrammar(outGrammar);
			
		Logger.log("","Weight Update Done!");
	}	
}
