/*
 * Command-line tool that reestimates a grammar's probabilities from a weighted yield file and
 * writes the reweighted grammar. The grammar passes through four CFGSimplify steps to reach
 * cfgOutBU. Two passes then rebuild a CNF grammar from it, run IO over each unique weighted yield,
 * carry the counts back to cfgOutBU and smooth them. Finally the counts are transferred back to
 * cfgIn, which is smoothed with the same weight and dumped.
 */
package com.ibm.voicetools.grammar.weighting.commands;

import com.ibm.voicetools.grammar.weighting.Logger;

import java.util.ArrayList;

public class testWIO {
	public testWIO() {
	}
	private static void usage() {
		Logger.log("","Usage: ./testWIO <in-grammar-file> <root-word> ");
		Logger.log("","<in-weighted-yield-file> <out-grammar> [<smoothing-weight>]");
		Logger.log("","");
		return;	
	}	
	/**
	 * At least four arguments are required; otherwise usage is printed and an Exception with no
	 * message is thrown. Extra arguments are kept.
	 */
	private static ArrayList parseInput(String[] args) throws Exception {
		if (args.length < 4) {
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
		String inYield = (String) cmdInput.get(2);
		String outGrammar = (String) cmdInput.get(3);
		double smoothingWeight = 1e-2;

		// Only exactly five arguments set the weight; with four, or with six or more, it stays at
		// 1e-2. A non-numeric fifth argument makes parseDouble throw NumberFormatException.
		if (cmdInput.size() == 5) {
			smoothingWeight = Double.parseDouble((String) cmdInput.get(4));
		}
		
		// cfgIn
		PCFG cfgIn = new PCFG(inGrammar);
		cfgIn.setRootWord(rootWord);
		cfgIn.setName("cfgIn");

		// discard modifiers
		Logger.log("","discarding modifiers.....");
		// Kept in its own variable because this instance later transfers counts back from cfgOutm1
		// to cfgIn.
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
		WeightedYields wYields = new WeightedYields(inYield);
		
		
		// perform I/O dealll!!!
		Logger.log("","IO.....");
		
		// iter takes 0 and 1. The second pass rebuilds cfgOut2 from cfgOutBU after the first
		// pass's smoothing has updated it.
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
				// Element 0 is a yield string and element 1 is a Double. llh adds io's return for
				// each unique yield, so returns of -2.0 and -0.5 give an llh of -2.5.
				llh += ioObject.io((String) temp.get(0),((Double) temp.get(1)).doubleValue());
				temp = wYields.getNextUnique();
			}
			Logger.log("","	iter="+iter+" llh = "+llh);
				
			//transfer counts
			c2cnf.transferCounts(cfgOut3, cfg2CNF);
			uh.transferCounts(cfgOut2,cfgOut3);
			// make probabilities
			eh.transferCounts(cfgOutBU,cfgOut2);
			// Runs once per pass on cfgOutBU, after all three inner transfers have reached it.
			cfgOutBU.countsToProbsSmooth1(smoothingWeight);
		}
		// go back
		discardBottomUp.transferCounts(cfgOutTD, cfgOutBU);
		// These transfers run after the loop, so cfgIn receives the counts that cfgOutBU holds
		// after the second pass.
		discardTopDown.transferCounts(cfgOut0,cfgOutTD);
		discardInterpretations.transferCounts(cfgOutm1,cfgOut0);	
		splitModifiers.transferCounts(cfgIn,cfgOutm1);
		//	make probabilities on original cfg.
		cfgIn.countsToProbsSmooth1(smoothingWeight);
					// output
		cfgIn.dumpGrammar(outGrammar);
			
		Logger.log("","DONE - testWIO");
		return;
	}
}
