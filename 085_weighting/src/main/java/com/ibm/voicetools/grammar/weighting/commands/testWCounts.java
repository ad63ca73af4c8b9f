/*
 * Command-line tool that collects counts for a grammar from a weighted yield file and writes those
 * counts rather than a grammar. The grammar goes through the four outer CFGSimplify steps and then
 * one epsilon, unit and CNF pass. IO runs once over each unique weighted yield. The counts are
 * then transferred back through every step in reverse order until they reach cfgIn, whose counts
 * are dumped.
 */
package com.ibm.voicetools.grammar.weighting.commands;

import com.ibm.voicetools.grammar.weighting.Logger;

import java.util.ArrayList;

public class testWCounts {
	public testWCounts() {
	}
	private static void usage() {
		Logger.log("","Usage: ./testWIO <in-grammar-file> <root-word> ");
		Logger.log("","<in-weighted-yield-file> <out-counts>");
		Logger.log("","");
		return;	
	}	
	private static ArrayList parseInput(String[] args) throws Exception {
		// Exactly four arguments are accepted; any other number prints usage and throws an
		// Exception with no message.
		if (args.length != 4) {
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
		String outCounts = (String) cmdInput.get(3);
		
		// cfgIn
		PCFG cfgIn = new PCFG(inGrammar);
		cfgIn.setRootWord(rootWord);
		cfgIn.setName("cfgIn");

		// discard modifiers
		Logger.log("","discarding modifiers.....");
		// Each CFGSimplify instance is held to the end because the same instance later transfers
		// counts back across its own step.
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
		// WeightedYields is read the same way Yields is: getNextUnique returns a list of a String
		// and a Double, or null once the entries run out.
		WeightedYields wYields = new WeightedYields(inYield);
		
		// perform I/O dealll!!!
		Logger.log("","IO.....");
		
		// Runs once, with no loop, and no countsToProbs call is made anywhere in this tool.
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
			llh += ioObject.io((String) temp.get(0),((Double) temp.get(1)).doubleValue());
			temp = wYields.getNextUnique();
		}
		// llh is only logged; the output file receives counts, not the likelihood.
		Logger.log("","	llh = "+llh);
				
		//transfer counts
		c2cnf.transferCounts(cfgOut3, cfg2CNF);
		uh.transferCounts(cfgOut2,cfgOut3);
		eh.transferCounts(cfgOutBU,cfgOut2);

		// go back
		discardBottomUp.transferCounts(cfgOutTD, cfgOutBU);
		discardTopDown.transferCounts(cfgOut0,cfgOutTD);
		discardInterpretations.transferCounts(cfgOutm1,cfgOut0);	
		// This is the last of seven transferCounts calls, each on the instance that made the
		// matching step, and all of them precede dumpCounts on cfgIn.
		splitModifiers.transferCounts(cfgIn,cfgOutm1);
			// output
		cfgIn.dumpCounts(outCounts);
			
		Logger.log("","DONE - testWCounts");
		return;
	}
}
