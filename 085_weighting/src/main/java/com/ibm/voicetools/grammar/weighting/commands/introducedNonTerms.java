/*
 * Reads a list of non-terminal names, loads a grammar and strips its non-terminal modifiers, then
 * gathers the "introduced" non-terminals reachable from the listed names. The output starts as a
 * copy of the input list. A depth-first walk then adds each introduced symbol that appears on a
 * right-hand side, and the walk continues into the productions of each symbol it adds. Both files
 * are read and written in the encoding abnfPreProcess last recorded, which stays at its
 * "ISO-8859-1" default unless abnf2cfg has run earlier in the same process.
 */
package com.ibm.voicetools.grammar.weighting.commands;

import com.ibm.voicetools.grammar.weighting.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
  * Picks out all introduced non-terminals in a cfg.
  *
  */
public class introducedNonTerms {

  private static void usage()
  {
    Logger.log( "", "Usage: ./introducedNonTerms <in-grammar-file> <in-non-term-file> ");
    Logger.log( "", "<out-non-term-file>" );
    Logger.log( "", "" );
  }


  /**
   * Requires exactly three arguments; with any other count it prints the usage text and throws a
   * bare Exception.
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


  /**
   * A name counts as introduced when it begins with "__NT__" and its first token is an integer;
   * for example, "__NT__12" splits to "12" and passes, while "__NT__x" splits to "x" and fails.
   */
  private static boolean isIntroduced( String s )
  {
    if( s.indexOf( "__NT__" ) != 0 )
        return false;

    // The delimiters are the single characters '_', 'N' and 'T', not the string "_NT", so any run
    // of them separates tokens.
    StringTokenizer st = new StringTokenizer( s, "_NT" );
    String numStr = st.nextToken();

    try {
        // The parsed value is not used; only whether parsing succeeds matters.
        int num = Integer.parseInt( numStr );
    }
    catch (NumberFormatException e) {
        return false;
    }

    return true;
  }


  /**
   * Starts the walk with an empty visited set.
   */
  private static void findRecursive( String sym, HashSet intro, PCFG g, HashSet result )
  {
    findRecursive( sym, intro, g, result, new HashSet() );
  }

  /**
   * For each production of sym, every introduced right-hand-side symbol other than sym itself goes
   * into result, and the walk descends into it only the first time visited sees it, so cyclic
   * grammars still terminate.
   */
  private static void findRecursive( String sym, HashSet intro, PCFG g, HashSet result, HashSet visited )
  {
    HashSet ps = g.getRHSs( sym );

    // A symbol with no productions (null set) adds nothing.
    if( ps != null ) {
        Iterator phs = ps.iterator();
        while( phs.hasNext() ) {
            Production p = (Production) phs.next();
            String [] rhs = p.rhs();
            int i;
            for( i=0; i<rhs.length; i++ ) {
                String s = rhs[i];
                // Skipping sym handles direct self-reference cheaply; longer cycles are stopped by
                // the visited check.
                if( !s.equals(sym) && intro.contains( s ) ) {
                    result.add( s );
                    if( visited.add( s ) )
                        findRecursive( s, intro, g, result, visited );
                }
            }
        }
    }
    return;
  }



  public static void findNonTerms( String inGrammar, String inNonTerm, String outNonTerm )
    throws Exception
  {
    String s;
    HashSet nt = new HashSet();

    // load in-non-term
    BufferedReader in = null;
    try {
      in = new BufferedReader( new InputStreamReader(
        new FileInputStream(inNonTerm), abnfPreProcess.getEncoding() ) );
      // A repeated name is logged as a warning and kept once.
      while( (s = in.readLine()) != null ) {
          if( nt.contains( s ) )
              Logger.log( "", "introducedNonTerms: WARNING: duplicate " + s );
          else
              nt.add( s );
      }
      in.close();
    }
    catch( FileNotFoundException e ) {
      Logger.log( e );
      throw new Exception();
    }
    catch( IOException ie ) {
      Logger.log( ie );
      throw new Exception();
    }
    finally {
      if( in != null )
        try { in.close(); } catch( IOException ce ) { }
    }

    //load grammar
    PCFG cfgInput = new PCFG( inGrammar );

    Logger.log( "", "introducedNonTerms: discarding modifiers....." );
    CFGSimplify f0 = new CFGSimplify();
    PCFG intCFG0 = new PCFG();
    intCFG0.setName( "interimCFGm1" );
    // The walk and the symbol scan both run on the modifier-free grammar intCFG0, not on cfgInput.
    f0.removeNTModifiers( cfgInput, intCFG0 );

    // initialize introducedNonTerms
    HashSet intro = new HashSet();
    Iterator nts = intCFG0.getNonTermSymbolSet().iterator();
    while( nts.hasNext() ) {
        String tmpS = (String) nts.next();
        if( isIntroduced( tmpS ) )
            intro.add( tmpS );
    }

    // Every input name reaches the output, even one that is itself introduced.
    HashSet out = new HashSet(nt);

    // First go through nt and its RHS and find any introduced sym in them.
    // Then go down recursively for each sym found.
    nts = nt.iterator();
    while( nts.hasNext() ) {
        String tmp = (String) nts.next();
        // Input names that are already introduced are not used as starting points for the walk.
        if( !intro.contains( tmp ) )  // if it is not an introduced sym
            findRecursive( tmp, intro, intCFG0, out );
    }

    //write out-non-term
    BufferedWriter out_buff = null;

    try {
       out_buff = new BufferedWriter( new OutputStreamWriter(
       new FileOutputStream(outNonTerm), abnfPreProcess.getEncoding() ) );
       // HashSet order, so the lines in the output file have no defined order.
       nts = out.iterator();
       while( nts.hasNext() ) {
           String sym = (String) nts.next();
           out_buff.write( sym + "\n" );
       }

       out_buff.close();
    }
    catch( FileNotFoundException e ) {
           Logger.log( e );
           throw new Exception();
    }
    catch( IOException ie ) {
           Logger.log( ie );
           throw new Exception();
    }
    finally {
           if( out_buff != null )
               try { out_buff.close(); } catch( IOException ce ) { }
    }

    Logger.log( "", "Weight Update Done!" );
    return;
  }
}
