/*
 * Loads a context-free grammar file, fixes its root to "ROOT", and writes it as ABNF through
 * CFG2ABNF, with "<__epsilon__>" as the epsilon marker.
 */
package com.ibm.voicetools.grammar.weighting.commands;

import com.ibm.voicetools.grammar.weighting.Logger;

import java.util.ArrayList;

/**
  * Test function for conversion from CFG to ABNF.
  *
  */
public class testCFG2ABNF {

  private static void usage()
  {
    Logger.log( "", "Usage: ./testCFG2ABNF <in-cfg-file> <root-word> <out-abnf-file>");
    Logger.log( "", "" );
  }


  /**
   * Requires exactly three arguments, or prints usage and throws.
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


  public static void cfg2abnf( String cfgFile, String abnfFile )
    throws Exception
  {
    // The root is fixed to "ROOT", the same name abnfPreProcess gives the rule it builds from a
    // "root" line.
    String rootWord = "ROOT";

    //load cfg
    PCFG cfgInput = new PCFG( cfgFile );
    cfgInput.setRootWord( rootWord );
    cfgInput.setName( "cfgIn" );
    //write abnf
    CFG2ABNF c2a = new CFG2ABNF();
    c2a.convert( cfgInput, abnfFile, "<__epsilon__>" );
    Logger.log( "", "Conversion from cfg to abnf Done!" );
  }
}
