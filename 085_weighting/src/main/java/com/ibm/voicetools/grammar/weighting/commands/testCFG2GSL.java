/*
 * Command-line check for GSL conversion: it loads a grammar file, sets the root word given on the
 * command line, and writes GSL through CFG2GSL, with "<__epsilon__>" as the epsilon marker.
 */
package com.ibm.voicetools.grammar.weighting.commands;

import com.ibm.voicetools.grammar.weighting.Logger;

import java.util.ArrayList;

/**
  * Test function for conversion from CFG to GSL.
  *
  */
public class testCFG2GSL {

  private static void usage()
  {
    Logger.log( "", "Usage: ./testCFG2GSL <in-cfg-file> <root-word> <out-gsl-file>");
    Logger.log( "", "" );
  }


  /**
   * Requires exactly three arguments; otherwise it prints usage and throws a bare Exception.
   */
  private static ArrayList parseInput( String [] args )
  	throws Exception
  {
    int i;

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
    // Argument order is input grammar, root word, output file.
    ArrayList input = parseInput( args );
    String in_cfg_file = (String) input.get( 0 );
    String rootWord = (String) input.get( 1 );
    String out_gsl_file = (String) input.get( 2 );

    //load cfg
    PCFG cfgInput = new PCFG( in_cfg_file );
    cfgInput.setRootWord( rootWord );
    cfgInput.setName( "cfgIn" );
    //write gsl
    CFG2GSL c2g = new CFG2GSL();
    // The third argument names the symbol treated as epsilon during conversion.
    c2g.convert( cfgInput, out_gsl_file, "<__epsilon__>" );
    Logger.log( "", "DONE - testCFG2GSL" );
  }

}
