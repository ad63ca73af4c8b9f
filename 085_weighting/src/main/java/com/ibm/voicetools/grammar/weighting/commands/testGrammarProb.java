/*
 * Reports the probability of each yield under a grammar. It applies the same reduction chain as
 * testCounts down to CNF, then runs the IO algorithm on every yield with weight 1.0 and logs the
 * exponentiated result next to the yield. No counts are carried back or written.
 */
package com.ibm.voicetools.grammar.weighting.commands;

import com.ibm.voicetools.grammar.weighting.Logger;

import java.util.ArrayList;

/**
  * Test function for the IO algorithm.
  *
  */
public class testGrammarProb {

  private static void usage()
  {
    Logger.log( "", "Usage: ./testGramarProb <in-grammar-file> <root-word> ");
    Logger.log( "", "<in-yield-file>" );
    Logger.log( "", "" );
  }


  private static ArrayList parseInput( String [] args )
  	throws Exception
  {
    int i;

    // Requires exactly three arguments: grammar, root word, yield file.
    if( args.length != 3 ) {
      usage();
      throw new Exception();
    }

    ArrayList input = new ArrayList( args.length );
    for( i=0; i<args.length; i++ )
        input.add( args[i] );

    return input;
  }


  // manual test
  public static void main(String[] args)
  	throws Exception
  {
    ArrayList input = parseInput( args );
    String in_grammar_file = (String) input.get( 0 );
    String rootWord = (String) input.get( 1 );
    String yield_file = (String) input.get( 2 );

    //load grammar
    PCFG cfgInput = new PCFG( in_grammar_file );
    cfgInput.setRootWord( rootWord );
    cfgInput.setName( "cfgIn" );

    // discard grammar interpretations
    Logger.log( "", "discarding (top down) dangling productions....." );
    CFGSimplify f0 = new CFGSimplify();
    PCFG intCFG0 = new PCFG();
    intCFG0.setName( "interimCFG0" );
    f0.removeInterpretations( cfgInput, intCFG0 );

    //discard unreachable productions (top down)
    Logger.log( "", "discarding (top down) dangling productions....." );
    CFGSimplify filter = new CFGSimplify();
    PCFG intCFG = new PCFG();
    intCFG.setName( "interimCFG1" );
    filter.discardTopDown( intCFG0, intCFG );

    //discard unproducable productions (bottom up)
    Logger.log( "", "discarding (bottom up) dangling productions....." );
    CFGSimplify filter1 = new CFGSimplify();
    PCFG nodangCFG = new PCFG();
    nodangCFG.setName( "noDanglingProductions" );
    filter1.discardBottomUp( intCFG, nodangCFG );

    Logger.log( "", "eliminating epsilon productions....." );
    CFGSimplify f2 = new CFGSimplify();
    PCFG epsCFG = new PCFG();
    epsCFG.setName( "noEpsilonProductions" );
    // The epsilon marker passed here must be the same string the grammar uses for empty
    // productions.
    f2.eliminateEpsilonProductions( nodangCFG, epsCFG, "<__epsilon__>" );

    Logger.log( "", "eliminating unit productions....." );
    CFGSimplify f3 = new CFGSimplify();
    PCFG unitCFG = new PCFG();
    unitCFG.setName( "noUnitProductions" );
    f3.eliminateUnitProductions( epsCFG, unitCFG );

    Logger.log( "", "converting to CNF....." );
    CFGSimplify cnf_f = new CFGSimplify();
    PCFG cnfCFG = new PCFG();
    cnfCFG.setName( "cnf" );
    // IO is built on cnfCFG, so this conversion must come before the loop.
    cnf_f.toCNF( unitCFG, cnfCFG );

    Logger.log( "", "loading yields....." );
    Yields yields = new Yields( yield_file );
    IO ecf = new IO( cnfCFG );


    double prob;
    double logProb;
    // Counts are reset before io runs, as in testCounts, even though none are read afterwards.
    cnfCFG.resetCounts();
    yields.resetPosition();

    String currentYield;
    // getNext returns each yield as a plain string and, unlike getNextUnique, does not skip
    // repeats, so a repeated yield is logged again.
    while( (currentYield = yields.getNext()) != null ) {
        logProb = ecf.io( currentYield, 1.0 );
        // io returns a log-probability here; for example, logProb -2.302585 gives prob about 0.1,
        // and values below about -745 make Math.exp return 0.0.
        prob = Math.exp( logProb );
        Logger.log( "", "prob = " + prob + " " + currentYield );

    }
  }
}
