/*
 * Converts a JSGF-style grammar, read one character at a time from a reader, into a BNF text
 * written to a writer, and returns the public rule names. doConversion first drops or comments out
 * the header (#JSGF line, grammar line, imports, leading comments), then hands each rule to
 * printTarget, which rewrites it into the shared outBuff. In the rewrite, ';' becomes '.', '.' is
 * escaped, groups become "(...)" or "(...)?", comments become // lines, and weights and {tags} are
 * converted in compiled mode. All reading goes through peek and next, which set ended at end of
 * input. Only after parsing finishes does printToFile copy outBuff to the writer, adding extra
 * angle brackets around references to public rules.
 */
package com.ibm.voicetools.grammar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Stack;
import java.util.Vector;

public class ConvertToBNF
{
/*
 * Class:     ConvertToBNF
 * Method:    ConvertToBNF
 */
/*
 * trivial constructor
 */
  public ConvertToBNF ( Reader in, Writer out, boolean isCompiledGram )
  { reader = new BufferedReader ( in, 1024 );
    writer = new PrintWriter(out);
    this.isCompiledGram  = isCompiledGram;
  }

/*
 * method:  boolean in(char, String)
 * 
 * is a char in a string
 */
  boolean in ( char a, String b )
  { return b.indexOf(a) >= 0;
  }


  /*
   * method:  void clearKept()
   * 
   * clear kept buff
   */
  void clearKept ( )
  { kept = new StringBuffer();
  }

  
  /**
   * Turns a brace tag starting at the current '{' into // comment text in outBuff. nest starts at
   * -1, so the opening brace brings it to 0 and the loop stops only at the matching close; "{a {b}
   * c}" stops at the last '}'. Each '\r' or '\n' becomes "\n//", so a "\r\n" pair gives two
   * comment lines. The output ends with a line break so that what follows, such as the '.' made
   * from ';', is not swallowed by the comment.
   */
  void commentMultiLines ( char open, char close ) throws IOException
  {
    // Java style
    outBuff.append ( " //" );
    int nest = -1;
    while ( !ended &&
            ( close != peek() || nest != 0 ))
    { 
      if(open == peek()) 
      {
        nest++;
        outBuff.append( next() );
      }
      else if ( close==peek() ) 
      {
        nest--;
        outBuff.append( next() );
      }
      else if ( in ( peek(), newLine))
      { outBuff.append ('\n');
        outBuff.append( "//" );
        next();
      }
      else
      { outBuff.append (next());
      }
    }
    outBuff.append( next() );
    skipSpaces();
    // newline after the closing brace
    if( peek() == ';' ) 
      outBuff.append( "\r\n" );
    // alternative separator follows the comment
    else if( peek() == '|' ) 
    {
      outBuff.append( "\r\n" );
      // A '|' after the tag moves to the start of the next line, outside the comment.
      outBuff.append( next() );
      skip();
    }
    else 
      outBuff.append( "\r\n" );      
  }
  
  /**
   * Same brace-to-comment conversion, but appends to the given buffer, returns it and ignores what
   * follows the closing brace; convertParenth uses it to keep the comment inside the group text.
   */
  StringBuffer commentMultiLines ( StringBuffer sb, char open, char close ) throws IOException
  {
    // Java style
    sb.append ( " //" );
    int nest = -1;
    while ( !ended &&
            ( close != peek() || nest != 0 ))
    { 
      if(open == peek()) 
      {
        nest++;
        sb.append( next() );
      }
      else if ( close==peek() ) 
      {
        nest--;
        sb.append( next() );
      }
      else if ( in ( peek(), newLine))
      { sb.append ('\n');
        sb.append( "//" );
        next();
      }
      else
      { sb.append (next());
      }
    }
    sb.append( next() );
    sb.append( "\r\n" );      
    return sb;
  }
 
  /**
   * Copies characters after " //" until a line break, '|' or '.', which is left unconsumed, then
   * ends the line in either case.
   */
  void commentTrans ( ) throws IOException
  {
 
    String stop = "\r\n|.";
   
    outBuff.append( " //" );
    while ( stop.indexOf ( peek()) < 0 && !ended )
    {
        outBuff.append( next() ); 
    }
    if( '.' == peek() )
      outBuff.append( "\r\n" );
    else 
      outBuff.append( "\r\n" );      
  }

  void convertMultiComment( ) throws IOException
  {
	  int k = 0, t = 0;
      outBuff.append( "//" );
      next( "/*" );
      while ( !peek ( "*/" ) && !ended )
      { 
          if('\n' == peek())
          {
        	  outBuff.append(next());       	           	  
        	  for(t = 0; in(peek()," ") && !ended; t++)
                  outBuff.append( next() );
        	   if(t > 2) 
        	   {
        		   int n = outBuff.length() - 1;
        		   outBuff.deleteCharAt(n);
        		   outBuff.deleteCharAt(n - 1);
        	   }

              if(!in(peek(),"\r\n"))          	   
            	  outBuff.append("//");                  		  
          }          	            
          else
        	  outBuff.append( next() );
      }
      next("*/");
  }
  
  /**
   * Converts a group whose '(' or '[' is next, recursing for nested groups. The closing character
   * decides the form: ']' gives "(...)?" and ')' gives "(...)", so "[a (b|c)]" becomes "(a
   * (b|c))?". If input ends first, the text so far is returned without parentheses.
   */
  String convertParenth( ) throws IOException
  {
	//mandatory, optional, delim
	Character x = new Character('m');
	// This local buffer shadows the field kept, so each nesting level collects its own text.
	StringBuffer kept = new StringBuffer();
	// One marker is pushed per level and popped at its close; the pushed value is never read.
	stack.push(x);
	next();
	while ( !stack.empty() && !ended )
	{
		if ( '(' == peek() || '[' == peek() ) 
		{
			kept.append(convertParenth());
		} 
		else if ( ')' == peek() || ']' == peek())
		{
		    stack.pop();
		    if( ']' == peek() ) 
		    {
		      next();
		      return "("+kept+")"+"?";
		    }
		    next();
		    return "("+kept+")";
		}
		else if ( '{' == peek() ) 
		{
		  // comments in comments?!
	      kept = commentMultiLines(kept, '{', '}');
		}
		else if( peek("<NULL>") )
		{
		  kept.append("\"\"");
		  next("<NULL>");
		} 
		else if ( peek() == '.') 
		{
          // A '.' already preceded by a backslash is copied as is, so it is not escaped twice.
          if(kept.length() == 0 || kept.charAt(kept.length() - 1) != '\\') 
          {
            kept.append("\\.");
            next();
          } 
          else kept.append( next() );
		} 
		else kept.append( next() );
	}
	return kept.toString();
  }
 
/*
 * method:  Object[] doConversion()
 * 
 * convert the whole grammar, return the public rules
 */
// Exception:     IOException
  public Object[] doConversion() throws IOException
  { 
    // The header must be consumed first, since the loop below treats any other text as a rule.
    skipKeyWords();
    // Blank lines between rules are copied, with "\r\n" kept as one break.
    while(!ended)
    { while ( newLine.indexOf ( peek()) >= 0
              && !ended )
      { if ( peek() == '\n' )
          outBuff.append( next() );
        else if ( peek("\r\n"))
        { next("\r\n");
          outBuff.append( "\r\n" );
        }
      }
      skip();	
      if(peek ("public"))
      { 
        is_public = true;
        printPublic();
        printTarget();
      }
      else if (peek ("<"))
      {
        printTarget();
      }
      else if ( peek("//") )
      {
        outBuff.append( " " );
        // A line comment between rules is copied up to its line break, which the next pass copies.
        printTo( "\r\n" );
      } 
      else if ( peek("/*") )
      {
    	  convertMultiComment();
      }
      else printTarget();
    }
    printToFile();
    // The names include their angle brackets, as stored by printPublic.
    return vPublicRules.toArray();
  }

  /**
   * Copies outBuff from i through the next '>' (or to the end) via the field kept, which it
   * clears; with i at the '<' of "<a> = b" it returns "<a>".
   */
  String getBuffNonTerminal(int i)
  {
	  while( ( i < outBuff.length() ) && ( outBuff.charAt(i) != '>' ) )
	  {
		  kept.append( outBuff.charAt(i) );
		  i++;
	  }
	  if( i < outBuff.length() )
		  kept.append( outBuff.charAt(i) );
      String t = kept.toString();
      kept.delete(0,kept.length());
      return t;
  }

  /**
   * Skips whitespace, then returns the text between first and close without the delimiters, such
   * as "a" from "<a>". A backslash makes the next character be kept literally. Returns null with
   * kept cleared when the text does not start with first or '\0' or end of input comes before
   * close.
   */
  String getDelimited ( String first, String close, boolean bk ) throws IOException
  { char x;
     skip();
    if ( peek(first))
    { next();
      for ( ; ; )
      { if ( peek(close))
        { next();
          return getKept();
        }
        else if ( peek("\\"))
        { next();
          x = keep();
        }
        else x = keep();
        if ( x == '\0' || ended )
          break;
      }
    }
// didn't get to close
    clearKept();
    return null;
  }
/*
 * method:  String getKept()
 * 
 * return kept as a String
 */
  String getKept( )
  { String X = kept.toString();
    clearKept();
    return X;
    }

  /**
   * Callers stop at '<' without consuming it, so for "<main> = ..." the result is "<main>", '>'
   * included.
   */
  String getNonTerminal ( ) throws IOException
  {
	  while( ! peek(">") && !ended )
	  {
	  	kept.append( next() );
	  }
      kept.append( next() );
      String t= kept.toString(); 
      kept.delete(0,kept.length());
      return t;
  }

  /**
   * Returns a quoted string's content, else the characters up to the next place peekSpecial
   * accepts, or null if none were read.
   */
  String getTerminal ( ) throws IOException
  { skip();
    String X = getDelimited( "\"","\"",false);
    if ( X != null )
      return X;
    while ( !peekSpecial() && !ended )
    { keep();
    }
    if ( haveKept())
      return getKept();
      return null;
  }

  boolean haveKept()
  { return kept.length() > 0;
  }
  
  boolean isspace ( char x )
  {
    return in (x," \t\r\n");
  }

  /**
   * '\0' is the end marker from next and is not kept.
   */
  char keep ( ) throws IOException
  { char x;
    x = next();
    if ( x != '\0' )
      kept.append ( x );
    return x;
  }

/*
 * method:  char next()
 * 
 * get the next char in the stream
 */
  char next ( ) throws IOException
  {
    
    // '\0' doubles as the end-of-input value.
    int n;
    n = reader.read(buf,0,1);
    if ( n > 0 )
      return buf[0];
    else
    { ended = true;
      return '\0';
    }
  }

/*
 * method:  boolean next(String)
 * 
 * advance if we get the string
 */
  boolean next ( String s ) throws IOException
  {
    
    int n;
    int i;
    // The mark lets a mismatch push back what was read, so s is consumed only on a match. s may be
    // at most bufLen characters, the size of buf and of the mark limit.
    reader.mark(100);
    n = reader.read(buf,0,s.length());
    if ( n > 0 ) 
    { for ( i=0; i<n; i++ )
      { if ( s.charAt(i) != buf[i])
        { reader.reset();
          return false;
        }
      }
      return true;
    }
    else
    { ended = true;
      return false;
    }

  }
  
/*
 * method:  char peek()
 * 
 * see next char in the stream
 */
  char peek ( ) throws IOException
  {
    
    int n;
    // At end of input ended is set although nothing is consumed.
    reader.mark(1);
    n = reader.read(buf,0,1);
    if ( n > 0 )
    { reader.reset();
      return buf[0];
    }
    ended = true;
    return '\0';
  }
 
/*
 * method:  boolean peek(String)
 * 
 * is the next thing in the stream the passed string
 */
  boolean peek ( String s ) throws IOException
  {
    int n;
    int i;
    // Same test as next(String), but the stream is reset on a match too, so nothing is consumed.
    reader.mark(100);
    n = reader.read(buf,0,s.length());
    if ( n > 0 )
    { for ( i=0; i<n; i++ )
      { if ( s.charAt(i) != buf[i])
        { reader.reset();
          return false;
        }
      }
      reader.reset();
      return true;
    }
    else
    { ended = true;
      return false;
    }

  }
/*
 * is peek at a point to get a terminal or non terminal
 */
  boolean peekSpecial() throws IOException
  {
    // True where a token ends: end of input, whitespace, any listed punctuation, or "->".
    char x;
    x = peek();
    return ( x == '\0' ||
             isspace(x) || in(x,"<|+=()/{}*[]\";.") || peek ( "->" ) );
  }



/*
 * method:  void printPublic()
 * 
 * handle public rules
 */
  void printPublic() throws IOException
  {

    
    // For "public <main>" the name is stored as "<main>" and outBuff gets "<<main>>", a form
    // printToFile copies unchanged.
    next ( "public" );
    skip();
    if ( peek ("<"))
    {
    publicRule = getNonTerminal();
    vPublicRules.add(publicRule);
    outBuff.append("<"+publicRule+">");
    }
  }
/*
 * method:  void printTarget()
 * 
 * main grammar pumper, print a rule up to its closing ;
 */
  void printTarget () throws IOException
  {
    // Copies one rule through its ';'. afterToken records whether the last item was a rule
    // reference, <NULL> or <VOID>; in compiled mode a '{' right after one is commented rather than
    // made an annotation. A non-space character reaching the final branch clears it.
    boolean afterToken = false; // set after a rule reference, <NULL> or <VOID>
    while ( !ended )
    { 
	  pending = null;
      if ( peek(";"))
      { 
        // replace the closing ; by .
        int found = 0;
        next();
        // A line break right after the ';' is copied so the next rule starts on its own line.
        outBuff.append('.');
        if ( newLine.indexOf ( peek()) >= 0 )
        { if ( peek() == '\n' )
            outBuff.append( next() );
          else if ( peek("\r\n"))
          { next("\r\n");
            outBuff.append( "\r\n" );
          }
        }
        break;
      }
      else if ( peek ( "//" ) )
      {
        outBuff.append( " " );
        printTo( "\r\n" );
        continue;
      }
      else if ( '/' == peek() && !peek ( "/*" ) )
      {
        // A weight such as "/5/" becomes "+5 " in compiled mode; otherwise it is dropped through
        // its closing '/'.
        if ( isCompiledGram )
        {
          convertWeight();
          continue;
        }
      	next();
        throwAway('/'); 
        continue;
      }
      else if ( peek ( "/*" ) )
      {
        convertMultiComment();
        continue;
      }
      else if(peek ( "<NULL>" ))
	  {
    	afterToken = true;
		outBuff.append("\"\"");
		next ( "<NULL>" );		
		continue; 
	  }
      else if(peek ( "<VOID>" )) 
      {
    	afterToken = true;
    	outBuff.append("\"12345\"");
    	next ( "<VOID>" );
        continue; 
      }
      else if(peek ( "(" ))
      {
   	    // convertParenth consumes the whole group, nested groups included.
   	    pending = convertParenth();
   	    outBuff.append(pending);
        pending = null;
        continue; 
      }
      else if(peek ( "[" ))
      {
   	    pending = convertParenth();
   	    outBuff.append(pending);
        pending = null;
        continue; 
      }
      else if( '\n' == peek() || '\r' == peek() )
      {
    	// Both "\r\n" and "\n" are written as "\r\n".
    	if (peek() == '\r') 
    	  next();
      	outBuff.append( "\r\n" );  
      	next();
        continue;
      }
      else if ('<' == peek() )
      {
    	// '<' is known to be next, so null here means '\0' or end of input came before '>'.
    	pending = getDelimited( "<" ,">",true);
     	if ( pending != null )
     	{
     		afterToken = true;
     		outBuff.append ( "<"+pending+">" );
     	} 
     	else
     	{
     		afterToken = false;
     		outBuff.append ( next() );
     	}
     	continue;
     }
     else if( '{' == peek() )
     {
    	 if (isCompiledGram && !afterToken)
    	   printAnnotation();
    	 else
    	   commentMultiLines ( '{', '}' );
     }
     else if ( peek() == '.') 
     {
        if (outBuff.charAt(outBuff.length() - 1) != '\\') 
        {
          outBuff.append ( "\\." );
          next();
        } else outBuff.append( next() );  
     } 
     else if ( !ended )
     { 
    	if ( peek() != ' ' ) afterToken = false; 
        outBuff.append ( next());
     }
    }
  }

  
/*
 * method:  printTo(char)
 * 
 * print until the character
 */
  void printTo ( char stop ) throws IOException
  {
    while ( stop != peek()
            && !ended )
    {
      outBuff.append ( next() );
    }
  }

/*
 * method:  printTo(String)
 * 
 * print until we get one of them
 */
  void printTo ( String stops ) throws IOException
  {
    while ( stops.indexOf ( peek()) < 0  && !ended )
    {
      outBuff.append ( next() );
    }
  }

  /**
   * Comment lines from "//" through '\n' are copied untouched, so names in comments are not
   * changed. "<<", the head of a public rule, is copied as is; any other "<name>" found in
   * vPublicRules gets an extra pair of brackets, so "<main>" becomes "<<main>>" while "<digit>"
   * stays.
   */
  void printToFile()
  {   
	String temp;
	for(int i = 0; i < outBuff.length(); i++) 
	  if((outBuff.charAt(i) == '/' || outBuff.charAt(i) == '<')) 
	  {
		  if((outBuff.charAt(i) == '/') && (outBuff.charAt(i+1) == '/')) 
		  {
			  //just print the comment
			 while(i < outBuff.length() && (outBuff.charAt(i)!='\n'))
			 {
				 writer.print(outBuff.charAt(i));
				 i++;
			 }
			 if(i < outBuff.length() && (outBuff.charAt(i)=='\n'))
				 writer.print(outBuff.charAt(i));
		  } 
		  else if(( outBuff.charAt(i) == '<' ))
		  {
			  if ((outBuff.charAt(i+1) == '<'))
			  {
                 writer.print(outBuff.charAt(i));
	             writer.print(outBuff.charAt(i+1));
	             i++;
			  }
			  else
			  {
				  temp = getBuffNonTerminal(i);
				  if(ruleIsPublic(temp))
				  {
				      // Adding length-1 plus the loop's own step puts i just past the '>'.
				      i += temp.length() - 1;
				      writer.print("<"+temp+">");
				  }
				  else
				  {
					  i += temp.length()  - 1;
					  writer.print(temp);
				  }  	  
			  }
		  }
		  else writer.print( outBuff.charAt(i) );
	  } 
	  else writer.print( outBuff.charAt(i));   
  }

  /**
   * The bracketed name must match exactly, as Vector.contains uses equals.
   */
  boolean ruleIsPublic( String rule )
  {
	  if(!vPublicRules.isEmpty() && vPublicRules.contains(rule)) 
	  {
		  return true;
	  }
	  else
	  {
		  return false;
	  }
  }
/*
 * method:  skip()
 * 
 * skip over white space
 */
  void skip ( ) throws IOException
  {
    while ( isspace ( peek())
            && !ended )
      next();
  }

  void skipKeyWords() throws IOException
  {
    for ( ; ; )
    { 
      while ( isspace ( peek())
              && !ended )
      {
        next();
      }
      if ( next( "//"))
        throwAway ( '\n');
      else if ( next( "/*"))
        throwAway ( "*/");
      else if ( next ( "#JSGF"))
        throwAway (';');
      else if ( next ( "grammar" ))
        throwAway (';');
      else if ( peek ("import"))
      {
       outBuff.append( "//");
       printTo(';');
       outBuff.append( next()+"\n");
      } else break;
    }
    if ( ended )
    {
    }
  }


/*
 * method:  skipSpaces()
 * 
 * skip blanks only
 * A little different from isspace - no \r \n
 */
  void skipSpaces ( ) throws IOException
  {
    // Only ' ' is skipped; tabs and line breaks stay.
    while ((peek() == ' ') 
            && !ended )
      next();
  }



/*
 * method:  throwAway(char)
 * 
 * throw away characters until we get the delim or EOF
 */
  void throwAway ( char stop ) throws IOException
  {
    // Consumes through stop inclusive, or to end of input.
    char x = next();
    while ( x != '\0'
            && x != stop
            && !ended )
    { x = next();
    }
  }

/*
 * method:  throwAway(String)
 * 
 * throw away until we get the string
 */
  void throwAway ( String stop ) throws IOException
  {
    // One character is read before the first test, so a stop starting at the current position is
    // not found there.
    char x = next();
    while ( x != '\0'
            && !next(stop)
            && !ended )
    {
      x = next();
    }
  }

  /**
   * "/0.5/ x" becomes "+0.5 " with the stream left at 'x'.
   */
  void convertWeight() throws IOException
  {
      next();
      outBuff.append( '+' );
      while (peek() != '/' && !ended )
	 	  outBuff.append( next() );
	 next();
	 skip();
	 outBuff.append( " ");
  }
  
  /**
   * Called at '{'. For a quoted tag, up to 100 characters are scanned for the closing quote before
   * any '}'; if found, ":\"text\" " is written and the stream advanced past the text, whitespace
   * and one character, the '}'. For { "go" } temp is "\"go\"", four characters; the first quote is
   * already consumed, so three more are read. Otherwise the tag is dropped through "}".
   */
  void printAnnotation() throws IOException
  {
	StringBuffer temp = new StringBuffer();
    next();
    skip();
	if(peek ( "\"" ))
	{
	   temp.append(next());
	   reader.mark(100);
	   int n = reader.read(buf,0,100);
	   if(n > 0) 
	   {
		 boolean tagsEmpty = true;
		 int i = 0;
		 while(i < n && buf[i] != '}')
		 {
			 if(buf[i] != '"') 
			 {
				 temp.append(buf[i]);
				 i++;
			 }
			 else 
			 {
				temp.append(buf[i]);
				tagsEmpty = false;
				break;
			 }
		 }		 
		if(tagsEmpty) 
		{	
			reader.reset();
			throwAway ( "}" );
		}
		else 
		{
			outBuff.append(":"+temp.toString()+" ");
			reader.reset();
		    for(int j = 1; j < temp.length(); j++)
			  next();
		    skip();
		    next();
		    return;
		}
	  }
	}
	else throwAway ( "}" );
  }

/*
 * member data
 */
  BufferedReader     reader;
  /**
   * Set by peek and next at end of input; loops test it.
   */
  boolean            ended = false;
  PrintWriter        writer;
  static final int   bufLen = 100;
  /**
   * Shared by peek and next for reading.
   */
  char[]             buf = new char[bufLen];

  String             publicRule   = null;
  boolean            is_public    = false;
  char               c;

  /**
   * Shared scratch buffer for getDelimited, getNonTerminal, getBuffNonTerminal and keep.
   */
  StringBuffer       kept     = new StringBuffer();		//keep buffer
  final char         SPACE    = ' ';

  Stack              stack  = new Stack();
  /**
   * Used as a set of line-break characters.
   */
  String 			 newLine= "\r\n";
  /**
   * Holds the converted grammar until printToFile runs.
   */
  StringBuffer       outBuff = new StringBuffer();
  /**
   * Chooses "+w" weights and ":\"...\"" annotations; otherwise weights are dropped and tags
   * commented out.
   */
  protected boolean	isCompiledGram = false;
  /**
   * Public rule names with brackets, as "<main>".
   */
  Vector			 vPublicRules = new Vector();
  String  			 pending = null;
}
