/*
 * Parses grammar text from one static token stream by recursive descent and flattens it into
 * weighted rewrite lines of the form weight name --> right side, kept as strings in the shared
 * static list out. Input drives the parse: an optional header, then one Line per rule, which calls
 * expression, oneOf, unaryTerm and unit. Alternatives, optional parts and repeats are replaced by
 * fresh __NT__ names numbered from the static globalCounter.counter; their rules are added to out
 * as a side effect and only the name is returned upward. Output then sorts all collected lines and
 * writes them to a file. All parser state is static, so only one constructor call is allowed and
 * later inputs go through ReInit.
 */
package com.ibm.voicetools.grammar.weighting.commands;

import com.ibm.voicetools.grammar.weighting.Logger;

import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

// Attempt to produce a GSL from an ABNF file

// Initial reset functions allow for interactive use.
public class abnfP implements abnfPConstants {

  // Output vector
  private static java.util.Vector out = new java.util.Vector();

  /**
   * Writes the collected rules to outPath in the encoding returned by abnfPreProcess.getEncoding,
   * each ending in CR LF. A null path only logs and returns. Write failures are logged, not
   * thrown, so the method returns normally even after a failed write.
   */
  public static final
  void Output( String outPath ) {
    if ( outPath == null ) {
       Logger.log("", "outPath is null");
       return;
    }
    java.io.BufferedWriter oStr = null;
    Object[] outArray = out.toArray ();
    // Sorts a copy as strings, so the file is ordered alphabetically by whole line, and each line
    // begins with its weight: 0.25 lines come before 1.0 lines. The list out keeps insertion
    // order.
    java.util.Arrays.sort( outArray );
    try {
      oStr = new java.io.BufferedWriter( 
          new java.io.OutputStreamWriter( 
          new java.io.FileOutputStream( outPath ), abnfPreProcess.getEncoding() ) );
      for ( int i = 0; i < outArray.length; i++ ) {
          oStr.write( outArray[i] + "\r\n" );
      }
    } catch ( java.io.IOException e ) {
      Logger.log(e);
    }
    
    // The close is in its own try so the writer is still closed when a write above failed. oStr
    // stays null if opening the file threw.
    try {
      if ( oStr != null ) {
          oStr.close();
      }
    } catch ( java.io.IOException e ) {
      Logger.log(e);
    }
  }

  /**
   * Top-level parse. A header is read only when the first token kind is 6, followed by one or more
   * rules. After each Line, another rule follows only if the next kind is 11; otherwise kind 0
   * must come next or jj_consume_token throws ParseException. The plain Exception from nonTerm
   * passes through, which is why this method declares Exception.
   */
  public static final
  void Input() throws Exception {
    // The object is only handed down. Each __NT__ number is read from and advanced on the static
    // field globalCounter.counter.
    globalCounter counterObj = new globalCounter();

    if ( jj_ntk == -1 )
    jj_ntk();
    switch ( jj_ntk )
    {
    case 6:
    header();
    break;
    default:
    // Records the current generation at choice point 0. A later error at this position then lists
    // kind 6 as expected: entry 0 of jj_la1_0 is 64, which is bit 6.
    jj_la1[0] = jj_gen;
    break;
    }
    for( ;; ) {
        Line( counterObj );
        if ( jj_ntk == -1 )
        jj_ntk();
        switch ( jj_ntk )
        {
        case 11:;
          break;
        default:
          jj_la1[1] = jj_gen;
        jj_consume_token(0);
        return;
        }
    }
  }

    /**
     * Consumes one or more header groups. Each group is a kind-6 token, any run of kinds 7, 11 and
     * 13 in any order, and a closing kind 8. It loops while the next token is again kind 6. Header
     * content adds nothing to out.
     */
    public static final void header() throws ParseException {
        for ( ;; ) {
            jj_consume_token(6);
alphaLoop:for ( ;; ) {
                if ( jj_ntk == -1 )
                jj_ntk();
                switch ( jj_ntk )
                {
                case 7:
                case 11:
                case 13:
                    if ( jj_ntk == -1 )
                    jj_ntk();
                    switch ( jj_ntk )
                    {
                    case 7:
                        jj_consume_token(7);
                        break;
                    case 11:
                        jj_consume_token(11);
                        break;
                    case 13:
                        jj_consume_token(13);
                        break;
                    default:
                        jj_la1[3] = jj_gen;
                        jj_consume_token(-1);
                        throw new ParseException();
                    }
                    break;
                default:
                    jj_la1[2] = jj_gen;
                    break alphaLoop;
                }
            }
            jj_consume_token(8);
            if ( jj_ntk == -1 )
            jj_ntk();
            switch ( jj_ntk )
            {
            case 6:;
              break;
            default:
              jj_la1[4] = jj_gen;
            return;
            }
        }
    }

   /**
    * Parses one rule: name, kind 14, expression, kind 8. It adds the rule with weight 1.0, so a
    * name a.b whose right side reduced to __NT__3 gives 1.0 a.b --> __NT__3. Helper rules for the
    * right side are added to out before this line.
    */
   public static final
   void Line( globalCounter counterObj ) throws Exception {
       String alias;                    // Name for top-level non-terminal 

       alias = nonTerm ();
       jj_consume_token(14);
       String expr = expression( counterObj );
       jj_consume_token(8);
 
       String gslStr = "1.0 ";
    
       gslStr += alias + " --> " + expr;
       out.add( gslStr );
   }

   /**
    * Collects one or more consecutive kind-11 token images and joins them with dots, so images x
    * and y give x.y. More than two parts are logged and rejected with a plain Exception; the
    * joined name is built first so it can appear in the message.
    */
   public static final
   String nonTerm() throws Exception {
      Token tok;
      ArrayList nonTermArray = new ArrayList();

      termLoop:
      for ( ;; ) {
          tok = jj_consume_token(11);
          nonTermArray.add ( tok.image );
          if ( jj_ntk == -1 )
          jj_ntk();
          switch ( jj_ntk )
          {
          case 11:;
            break;
          default:
            jj_la1[5] = jj_gen;
          break termLoop;
          }
      }

      int arraySize = nonTermArray.size();
      String nonTerminal = "";
      // The loop has no condition. The list is never empty because the first token is consumed
      // unconditionally, and the else break ends the loop after the last part.
      for ( Iterator iter = nonTermArray.iterator();
            ; ) {
          String tmpStr = (String)iter.next();
          nonTerminal += tmpStr;
          if ( iter.hasNext() )
             nonTerminal += ".";
          else break;
      }

      if ( arraySize > 2 ) {
        Logger.log("", "abnfP: unknown non-terminal " + nonTerminal );
        throw new Exception();
      }
      
      return nonTerminal;
   }

  /**
   * The list only ever receives the single oneOf result, so the join returns it unchanged with no
   * space added.
   */
  public static final
  String expression( globalCounter counterObj ) throws ParseException {
    ArrayList exprArray = new ArrayList();

    exprArray.add( oneOf( counterObj ) );
    String expression = "";
    for( Iterator iter = exprArray.iterator();
         ; ) {
        String tmpStr = (String)iter.next();
        expression += tmpStr;
        if ( iter.hasNext() )
          expression += " ";
        else break;
    }
    return expression;
  }

  /**
   * Parses one or more alternatives separated by kind 15. Each alternative has an optional leading
   * weight (kind 9), one or more terms from unaryTerm and an optional trailing follow token (kind
   * 12). All terms go into termArray in order. For each alternative, the weight, tail text and
   * cumulative term count are stored at the same index in weightArray, tailArray and tailEndArray.
   */
  public static final
  String oneOf( globalCounter counterObj ) throws ParseException {
      ArrayList termArray = new ArrayList();

      Token next_weight = null;
      ArrayList weightArray = new ArrayList();

      Token next_follow = null;
          
      ArrayList tailArray = new ArrayList();
      ArrayList tailEndArray = new ArrayList();

      if ( jj_ntk == -1 )
          jj_ntk();
      switch ( jj_ntk )
      {
      case 9:
      next_weight = jj_consume_token(9);
      break;
      default:
      jj_la1[6] = jj_gen;
      break;
      }
      firstTermLoop:
      for( ;; ) {
          String ALabel;

          ALabel = unaryTerm( counterObj );
          termArray.add ( ALabel );
          if ( jj_ntk == -1 )
          jj_ntk();
          switch ( jj_ntk )
          {
          // Kinds 11, 16 and 18 are the ones unit accepts, so the term loop continues only while
          // another term can begin.
          case 11:
          case 16:
          case 18:;
            break;
          default:
            jj_la1[7] = jj_gen;
          break firstTermLoop;
          }
      }

      if ( jj_ntk == -1 )
          jj_ntk();
      switch ( jj_ntk )
      {
      case 12:
      next_follow = jj_consume_token(12);
      break;
      default:
      jj_la1[8] = jj_gen;
      break;
      }

      // The default weight is 1.0. Only the text before the first slash is parsed, so an image of
      // 3/4 yields 3.0. Non-numeric text throws NumberFormatException out of the parse.
      double weightVal = 1.0;
      if ( next_weight != null ) {
          StringTokenizer ab;
          
          ab = new StringTokenizer( next_weight.image, "/" );
          // ??? For now, treat as simple, singular number, not as actual fraction!
          String tmpStr = ab.nextToken();
          weightVal = Double.parseDouble( tmpStr );
      }
      // Cleared so that later alternatives do not inherit this weight; the pipe loop reuses the
      // same variable.
      next_weight = null;
      weightArray.add( new Double( weightVal ) );

      String followStr = "";
      if ( next_follow != null ) 
          followStr = next_follow.image;
      next_follow = null;

      // Spaces inside the follow text are replaced by __sp__ so it stays one word in the output. A
      // follow image of a b c becomes a__sp__b__sp__c, and leading or trailing spaces are dropped.
      String tailStr = "";
      StringTokenizer tailStrTok = new StringTokenizer( followStr, " " );
      if ( tailStrTok.countTokens() > 0 ) {
          tailStr = tailStrTok.nextToken();
          for( ; tailStrTok.countTokens() > 0 ; ) {
              tailStr += "__sp__";
              tailStr += tailStrTok.nextToken();
          }
      }
      else {
          tailStr = followStr;
      }
      tailArray.add ( tailStr );
      // Stores the running term total, not this alternative's own count. The emit loop subtracts
      // the previous total to know how many terms belong to each alternative.
      tailEndArray.add ( new Integer( termArray.size() ) );

      // Each pass handles one more alternative, repeating the weight, term and follow steps above
      // with their own choice-point slots 10 to 12.
      pipeLoop:
      for( ;; ) {

          if ( jj_ntk == -1 )
          jj_ntk();
          switch ( jj_ntk )
          {
          case 15:;
            break;
          default:
            jj_la1[9] = jj_gen;
          break pipeLoop;
          }
          jj_consume_token(15);
          if ( jj_ntk == -1 )
          jj_ntk();
          switch ( jj_ntk )
          {
          case 9:
            next_weight = jj_consume_token(9);
            break;
          default:
            jj_la1[10] = jj_gen;
          break;
          }
          /* ??? looking at next token is sloppy as it hard codes assumption of
           * absence of section pluses for follow.
           */
          termLoop:
          for( ;; ) {
              String ALabel;
    
              ALabel = unaryTerm( counterObj );
              termArray.add ( ALabel );
              if ( jj_ntk == -1 )
              jj_ntk();
              switch ( jj_ntk )
              {
              case 11:
              case 16:
              case 18:;
                break;
              default:
                jj_la1[11] = jj_gen;
              break termLoop;
              }
          }
 
          if ( jj_ntk == -1 )
          jj_ntk();
          switch ( jj_ntk )
          {
          case 12:
            next_follow = jj_consume_token(12);
            break;
          default:
            jj_la1[12] = jj_gen;
          break;
          }

          double tmpWeight = 1.0;
          if ( next_weight != null ) {
              StringTokenizer ab;
              
              ab = new StringTokenizer( next_weight.image, "/" );
              // ??? For now, treat as simple, singular number, not as actual fraction!
              String tmpStr = ab.nextToken();
              tmpWeight = Double.parseDouble( tmpStr );
          }
          next_weight = null;
          weightArray.add( new Double( tmpWeight ) );
  
          String tmpFollowStr = "";
          if ( next_follow != null ) 
              tmpFollowStr = next_follow.image;
          next_follow = null;
  
          String tmpTailStr = "";
          StringTokenizer tmpTailStrTok = new StringTokenizer( tmpFollowStr, " " );
          if ( tmpTailStrTok.countTokens() > 0 ) {
              tmpTailStr = tmpTailStrTok.nextToken();
              for( ; tmpTailStrTok.countTokens() > 0 ; ) {
                  tmpTailStr += "__sp__";
                  tmpTailStr += tmpTailStrTok.nextToken();
              }
          }
          else {
              tmpTailStr = tmpFollowStr;
          }
          tailArray.add ( tmpTailStr );
          tailEndArray.add ( new Integer( termArray.size() ) );
      }

      String nonTerm = "";

      // More than one term means either several alternatives or one sequence, and both get a named
      // rule group. Example: a b | c gives termArray [a, b, c] and tailEndArray [2, 3]. The first
      // pass takes a plus one more term, giving 1.0 __NT__k --> a b; the second pass takes c
      // alone.
      if ( termArray.size() > 1 ) {
          // The name is read before the increment, so the next fresh name gets the next number.
          nonTerm = "__NT__" + globalCounter.counter;
          globalCounter.counter++;

          int tmpSinceLast = 0;
          for ( Iterator weightIter = weightArray.iterator(), 
                tailEndIter = tailEndArray.iterator(), 
                tmpAbsIter = termArray.iterator(),
                tailIter = tailArray.iterator();
                weightIter.hasNext(); ) {
              double tmpWeight = ((Double)(weightIter.next())).doubleValue();
              int tailEnd = ((Integer)(tailEndIter.next())).intValue();
              tailStr = (String)(tailIter.next());
              String abStr = null;
              if ( tmpAbsIter.hasNext() )
                  abStr = (String)(tmpAbsIter.next());
              else {
                  System.out.println ( "ERROR: oneOf(): mismatched tokens" );
                  System.exit( -1 );
              }
              // Together with the read above, this takes tailEnd minus tmpSinceLast terms in
              // total.
              for ( int i = 1; i < tailEnd - tmpSinceLast; i++ ) {
                  if ( tmpAbsIter.hasNext() )
                      abStr += " " + (String)(tmpAbsIter.next());
                  else {
                      System.out.println ( "ERROR: oneOf(): mismatched tokens" );
                      System.exit( -1 );
                  }
              }
              tmpSinceLast = tailEnd;

              String gslStr;
              // Weights print in Double's string form, so the default appears as 1.0. A tail is
              // appended after a space only when one was given.
              if ( tailStr.equals ( "" ) )
                 gslStr = tmpWeight + " " + nonTerm + " --> " + abStr;
              else 
                 gslStr = tmpWeight + " " + nonTerm + " --> " + abStr + " " + tailStr;
              out.add( gslStr );
          }
      }
      else {
          // Exactly one term means exactly one alternative, since each alternative contributes at
          // least one term. So index 0 is the only entry in each list.
          Double firstWeight = (Double)(weightArray.get(0));
          String firstTerm = (String)(termArray.get(0));
          String firstTail = (String)(tailArray.get(0));
          // A weight other than 1.0 has no alternative to attach to here. It is reported on stderr
          // and used only if a tail forces a new rule below.
          if ( firstWeight.doubleValue() != 1.0 ) {
              System.err.println ( "WARNING: unclear placement of weight with " + firstTerm );
          }
          String termsStr;
          Iterator termIter = termArray.iterator();
          termsStr = (String)termIter.next();
          for ( ; termIter.hasNext() ; )
              termsStr += " " + (String)(termIter.next());
          // With no tail the term is passed up directly, so this level adds no rule of its own.
          if ( firstTail.equals ( "" ) ) {
              nonTerm = termsStr;
          }
          else {
              nonTerm = "__NT__" + globalCounter.counter;
              globalCounter.counter++;
              String gslStr = firstWeight + " " + nonTerm + " --> " + termsStr + " " + firstTail;
              out.add( gslStr );
          }
      }
      return ( nonTerm );
  }

  /**
   * Parses one unit. If a kind-10 token follows, the unit's name is replaced by a new repeat group
   * from processRepeat.
   */
  public static final
  String unaryTerm( globalCounter counterObj ) throws ParseException {
      String ALabel = unit( counterObj );
      Token the_repeat = null;
     
      if ( jj_ntk == -1 )
      jj_ntk();
      switch ( jj_ntk )
      {
      case 10:
      the_repeat = jj_consume_token(10);
      ALabel = processRepeat( ALabel, counterObj, the_repeat.image );
      break;
      default:
      jj_la1[13] = jj_gen;
      break;
      }
      return ALabel;
  }

  /**
   * Returns the name standing for one term. A kind-11 token gives its image as is; an expression
   * between kinds 16 and 17 gives the nested result. An expression between kinds 18 and 19 gives a
   * new __NT__ name that rewrites to <__epsilon__> or to the inner result with weight 0.5 each.
   * Any other token raises ParseException.
   */
  public static final
  String unit( globalCounter counterObj ) throws ParseException {
      Token alias;
      String alabel;

      if ( jj_ntk == -1 )
      jj_ntk();
      switch ( jj_ntk )
      {
      case 11:
      alias = jj_consume_token(11);
      alabel = alias.image;
      break;
      case 16:
      jj_consume_token(16);
      alabel = expression( counterObj );
      jj_consume_token(17);
      break;
      case 18:
      jj_consume_token(18);
      String tmpStr = expression( counterObj );
      jj_consume_token(19);
      // The inner expression is parsed first, so names it creates take lower counter numbers than
      // this optional group's name.
      String newNT = "__NT__" + globalCounter.counter;
      globalCounter.counter++;
      String epsilon = "<__epsilon__>";
      String gslStr = "0.5 " + newNT + " --> " + epsilon;
      out.add( gslStr );
      gslStr = "0.5 " + newNT + " --> " + tmpStr;
      out.add( gslStr );
      alabel = newNT;
      break;
      default:
      jj_la1[14] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
      }
      return alabel;
  }

    /**
     * Turns a repeat token image into rules for a new name. The first part, split on <, > or
     * space, is min or min-max. An optional second part gives the repeat probability p, taken
     * before any slash, and 1 - p becomes the stop weight. The base rule rewrites to min copies,
     * or to <__epsilon__> when min is 0, with weight 1 - p.
     */
    public static final
    String processRepeat( String RepeatedNonTerm, globalCounter counterObj, String repeat ) throws ParseException {
        // Regex f-ed up hybrid of [S]**{A-B<nm2>}S
        StringTokenizer repeatTok = new StringTokenizer( repeat, "<> " );

        int minrepeat = -1;
        int maxrepeat = -1;
        double prob = .5;
        double epsilon_prob = .5;

        // An image with no parts makes nextToken throw NoSuchElementException. A non-integer count
        // throws NumberFormatException.
        String first = repeatTok.nextToken();
        StringTokenizer first_tok = new StringTokenizer( first, "-" );
        String tmpStr = first_tok.nextToken();
        minrepeat = Integer.parseInt( tmpStr );

        if ( first_tok.hasMoreTokens() ) {
            tmpStr = first_tok.nextToken();
            maxrepeat = Integer.parseInt( tmpStr );
        }

        StringTokenizer prob_tok;
        if ( repeatTok.hasMoreTokens() ) {
            String nm2 = repeatTok.nextToken();
            prob_tok = new StringTokenizer( nm2, "/" );
            String tmp = prob_tok.nextToken();
            prob = Double.parseDouble( tmp );
            epsilon_prob = 1 - prob;
            // This only warns. A p of 1.5 still goes ahead with a stop weight of -0.5 in the rules
            // below.
            if ( prob <= 0.0 || epsilon_prob <= 0.0 )
                System.err.println( "WARNING: negative or >1 repeat weight" );
        }

        String newNT = "__NT__" + globalCounter.counter;
        globalCounter.counter++;

        String tmpNonTerm = "";
        if ( minrepeat != 0 ) {
            tmpNonTerm = RepeatedNonTerm;
            for ( int i = 1; i < minrepeat; i++ ) {
                tmpNonTerm += " " + RepeatedNonTerm;
            }
        }
        else {
            tmpNonTerm = "<__epsilon__>";
        }
        
        String gslStr = epsilon_prob + " " + newNT + " --> " + tmpNonTerm;
        out.add( gslStr );

        // Example 1-3 with the default p of 0.5: the base rule is 0.5 N --> X, then 0.25 N --> X
        // X. For count 3 the weight 0.125 is divided by 0.5 to give 0.25, so the three weights sum
        // to 1.0. When max is not above min, no further rules are added.
        if ( maxrepeat != -1 ) {
            double theProb = epsilon_prob;
            for ( int i = minrepeat + 1; i <= maxrepeat; i++ ) {
                theProb = theProb * prob;
                if ( i == maxrepeat )
                    // Rebalance terminating weight
                    theProb = theProb / epsilon_prob;
                // When min is 0, the first added copy replaces the epsilon marker instead of being
                // appended to it.
                if ( tmpNonTerm == "<__epsilon__>" )
                    tmpNonTerm = RepeatedNonTerm;
                else
                    tmpNonTerm += " " + RepeatedNonTerm;
                gslStr = theProb + " " + newNT + " --> " + tmpNonTerm;
                out.add( gslStr );
            }
        }
        else {
            // With no max, the rule N --> X N with weight p lets the group repeat any number of
            // times past min. The repetition ends through the base rule.
            gslStr = prob + " " + newNT + " --> " + RepeatedNonTerm + " " + newNT;
            out.add( gslStr );
        }
        return newNT;
    }

    /**
     * State shared by all static methods. token is the last consumed token and the head of a
     * linked chain of lookahead tokens. jj_ntk caches the next token's kind, with -1 meaning not
     * yet read.
     */
    public static abnfPTokenManager token_source;
    static SimpleCharStream jj_input_stream;
    public static Token token, jj_nt;
    private static int jj_ntk;
    /**
     * jj_gen counts consumed tokens. jj_la1 holds, for each of the 15 choice points, the jj_gen
     * value from when its default branch was last taken.
     */
    private static int jj_gen;
    private static final int[] jj_la1 = new int[15];
    private static int[] jj_la1_0;
    static {
        jj_la1_0();
    }
    /**
     * Each entry is a bit set of the token kinds its choice point accepts, with bit k standing for
     * kind k. These sets are read only by generateParseException.
     */
    private static void jj_la1_0() {
       jj_la1_0 = new int[] {64, 2048, 10368, 10368, 64, 2048, 512, 329728, 4096, 32768, 512, 329728, 4096, 1024, 329728,};
    }

    /**
     * Set by the first constructor. A second constructor call throws Error, so later inputs must
     * go through ReInit.
     */
    private static boolean jj_initialized_once = false;

    public static boolean isInitialized() {
      return jj_initialized_once;
    }

    /** Constructor. */
    public abnfP(InputStream stream) {
      if (jj_initialized_once) {
        Logger.log("", "ERROR: Second call to constructor of static parser.  You must" );
        Logger.log("", "       either use ReInit() or set the JavaCC option STATIC to false" );
        Logger.log("", "       during parser generation.");
        throw new Error();
      }
      jj_initialized_once = true;
      jj_input_stream = new SimpleCharStream(stream, 1, 1);
      token_source = new abnfPTokenManager(jj_input_stream);
      token = new Token();
      jj_ntk = -1;
      jj_gen = 0;
      // The value -1 marks each choice point as not passed, since jj_gen starts at 0.
      for (int i = 0; i < 15; i++) jj_la1[i] = -1;
    }

    /** Reinitialise. */
    public static void ReInit(InputStream stream) {
      // A constructor must have run first, because jj_input_stream is only created there. Unlike
      // the token-manager form, this also empties out; the __NT__ counter is kept until
      // resetGlobalCounter is called.
      jj_input_stream.ReInit(stream, 1, 1);
      abnfPTokenManager.ReInit(jj_input_stream);
      token = new Token();
      jj_ntk = -1;
      jj_gen = 0;
      for (int i = 0; i < 15; i++) jj_la1[i] = -1;
	  out.removeAllElements();
    }

    /** Constructor. */
    public abnfP(Reader stream) {
      if (jj_initialized_once) {
        Logger.log("", "ERROR: Second call to constructor of static parser.  You must" );
        Logger.log("", "       either use ReInit() or set the JavaCC option STATIC to false" );
        Logger.log("", "       during parser generation.");
        throw new Error();
      }
      jj_initialized_once = true;
      jj_input_stream = new SimpleCharStream(stream, 1, 1);
      token_source = new abnfPTokenManager(jj_input_stream);
      token = new Token();
      jj_ntk = -1;
      jj_gen = 0;
      for (int i = 0; i < 15; i++) jj_la1[i] = -1;
    }

    /** Reinitialise. */
    public static void ReInit(Reader stream) {
      jj_input_stream.ReInit(stream, 1, 1);
      abnfPTokenManager.ReInit(jj_input_stream);
      token = new Token();
      jj_ntk = -1;
      jj_gen = 0;
      for (int i = 0; i < 15; i++) jj_la1[i] = -1;
	  out.removeAllElements();
    }

    /** Constructor. */
    public abnfP(abnfPTokenManager tm) {
      if (jj_initialized_once) {
        Logger.log("", "ERROR: Second call to constructor of static parser.  You must" );
        Logger.log("", "       either use ReInit() or set the JavaCC option STATIC to false" );
        Logger.log("", "       during parser generation.");
        throw new Error();
      }
      jj_initialized_once = true;
      token_source = tm;
      token = new Token();
      jj_ntk = -1;
      jj_gen = 0;
      for (int i = 0; i < 15; i++) jj_la1[i] = -1;
    }

    /** Reinitialise. */
    public void ReInit(abnfPTokenManager tm) {
      // Swaps the token source but leaves out as it is, so rules from the previous input remain.
      token_source = tm;
      token = new Token();
      jj_ntk = -1;
      jj_gen = 0;
      for (int i = 0; i < 15; i++) jj_la1[i] = -1;
    }

    /**
     * Moves to the next token, reusing one already read by lookahead. On a kind match the
     * generation advances and the token is returned. On a mismatch, token is restored and the
     * ParseException lists the wanted kind plus each kind expected at choice points passed since
     * the last consumed token.
     */
    private static final Token jj_consume_token(int kind) throws ParseException {
      Token oldToken;
      if ((oldToken = token).next != null) token = token.next;
      else token = token.next = abnfPTokenManager.getNextToken();
      jj_ntk = -1;
      if (token.kind == kind) {
        jj_gen++;
        return token;
      }
      token = oldToken;
      jj_kind = kind;
      throw generateParseException();
    }

    /** Get the next Token. */
    public static final Token getNextToken() {
      // Advances without checking the kind.
      if (token.next != null) token = token.next;
      else token = token.next = abnfPTokenManager.getNextToken();
      jj_ntk = -1;
      jj_gen++;
      return token;
    }

    /** Get the specific Token. */
    public static final Token getToken(int index) {
      // Looks index tokens ahead without consuming. getToken(0) is the current token and
      // getToken(1) the next; more tokens are read from the token manager as needed.
      Token t = token;
      for (int i = 0; i < index; i++) {
        if (t.next != null) t = t.next;
        else t = t.next = abnfPTokenManager.getNextToken();
      }
      return t;
    }

    private static final int jj_ntk() {
      // Fetches the next token only once and links it after token, so the following
      // jj_consume_token reuses it.
      if ((jj_nt=token.next) == null)
        return (jj_ntk = (token.next=abnfPTokenManager.getNextToken()).kind);
      else
        return (jj_ntk = jj_nt.kind);
    }

    /**
     * Scratch list of expected-token sequences, rebuilt by each generateParseException. jj_kind is
     * the kind the failed consume wanted, or -1.
     */
    private static java.util.Vector jj_expentries = new java.util.Vector();
    private static int[] jj_expentry;
    private static int jj_kind = -1;

    /** Generate ParseException. */
    public static ParseException generateParseException() {
      jj_expentries.removeAllElements();
      // One flag for each token kind from 0 to 19.
      boolean[] la1tokens = new boolean[20];
      for (int i = 0; i < 20; i++) {
        la1tokens[i] = false;
      }
      // A negative jj_kind, as left by jj_consume_token(-1), adds no kind of its own.
      if (jj_kind >= 0) {
        la1tokens[jj_kind] = true;
        jj_kind = -1;
      }
      for (int i = 0; i < 15; i++) {
        // Only choice points whose recorded generation equals the current one were passed at the
        // error position.
        if (jj_la1[i] == jj_gen) {
          for (int j = 0; j < 32; j++) {
            if ((jj_la1_0[i] & (1<<j)) != 0) {
              la1tokens[j] = true;
            }
          }
        }
      }
      for (int i = 0; i < 20; i++) {
        if (la1tokens[i]) {
          jj_expentry = new int[1];
          jj_expentry[0] = i;
          jj_expentries.addElement(jj_expentry);
        }
      }
      int[][] exptokseq = new int[jj_expentries.size()][];
      for (int i = 0; i < jj_expentries.size(); i++) {
        exptokseq[i] = (int[])jj_expentries.elementAt(i);
      }
      // Each expected kind becomes a one-element sequence. tokenImage comes from the
      // abnfPConstants interface.
      return new ParseException(token, exptokseq, tokenImage);
    }

  /** Enable tracing. */
  public static final void enable_tracing() {
  }

  /** Disable tracing. */
  public static final void disable_tracing() {
  }

  /**
   * Restarts fresh names at __NT__0. ReInit leaves the counter alone, so call this between inputs
   * if names should not continue from the previous run.
   */
  public static void resetGlobalCounter() {
      globalCounter.counter = 0;
  }
}
