/*
 * Reestimates a grammar's rule probabilities from a yield file and writes the reweighted grammar.
 * Four CFGSimplify steps turn cfgIn into cfgOutBU. Two passes then rebuild a CNF grammar from
 * cfgOutBU, run IO over each unique yield, carry the counts back to cfgOutBU and smooth them into
 * probabilities. The counts then travel back through the four outer steps to cfgIn, which is
 * smoothed and dumped.
 */
package com.ibm.voicetools.grammar.weighting.commands;

import com.ibm.voicetools.grammar.weighting.Logger;

import java.util.ArrayList;

public class testIO {
	public testIO() {
	}
	
	public void weightUpdate(String grammarIn, String rootWord, 
							 String yieldFile,
							 String outGrammar,
							 double smoothingWeight)
	throws Exception {
		// cfgIn
		PCFG cfgIn = new PCFG(grammarIn);
		cfgIn.setRootWord(rootWord);
		cfgIn.setName("cfgIn");
			
		// discard modifiers
		Logger.log("","discarding modifiers.....");
		// Each CFGSimplify is kept in its own variable because the same instance that builds a
		// grammar later calls transferCounts onto that grammar's source, in reverse order of
		// construction.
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
		
		// iter takes 0 and 1. The second pass rebuilds cfgOut2 from cfgOutBU after the first
		// pass's countsToProbsSmooth1 call has updated it.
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
			// Each entry holds the yield string at index 0 and a Double at index 1. The walk ends
			// at the first null, and llh sums io's returns, so returns of -3.2 and -1.1 give an
			// llh of -4.3.
			ArrayList temp = wYields.getNextUnique();
			while (temp != null) {
				llh += ioObject.io((String) temp.get(0),((Double) temp.get(1)).doubleValue());
				temp = wYields.getNextUnique();
			}
			Logger.log("","	iter="+iter+" llh = "+llh);
				
			//transfer counts
			c2cnf.transferCounts(cfgOut3, cfg2CNF);
			uh.transferCounts(cfgOut2,cfgOut3);
			eh.transferCounts(cfgOutBU,cfgOut2);
			// make probabilities
			cfgOutBU.countsToProbsSmooth1(smoothingWeight);
		}
		
		// go back
		discardBottomUp.transferCounts(cfgOutTD, cfgOutBU);
		// These transfers run after the loop, so cfgIn receives what cfgOutBU holds after the
		// second pass.
		discardTopDown.transferCounts(cfgOut0,cfgOutTD);
		discardInterpretations.transferCounts(cfgOutm1,cfgOut0);	
		splitModifiers.transferCounts(cfgIn,cfgOutm1);

		//	make probabilities on original cfg.
		cfgIn.countsToProbsSmooth1(smoothingWeight);

			// output
		cfgIn.dumpGrammar(outGrammar);
			
		Logger.log("","Found Non-Terms Done!");
	}	
}
