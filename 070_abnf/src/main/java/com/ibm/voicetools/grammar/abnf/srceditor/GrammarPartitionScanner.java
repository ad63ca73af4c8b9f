/*
 * Splits ABNF grammar source into typed partitions with an ordered rule list, and at each position
 * the first rule that returns a token wins. Comments, doc comments, header keywords, public rule
 * heads, non-terminal references and brace tags each map to one of the type strings below, which
 * the document provider hands to its partitioner. The two inner rules read ahead by hand and must
 * put the scanner back where it started whenever they do not match.
 */
package com.ibm.voicetools.grammar.abnf.srceditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;

public class GrammarPartitionScanner extends RuleBasedScanner {

    public final static String JAVA_DOC = "__java_javadoc"; //$NON-NLS-1$
    public final static String ABNF_TAG = "__abnf_tag";     //$NON-NLS-1$
    public final static String PUB = "__abnf_pub";     //$NON-NLS-1$
    public final static String NON_TERM = "__abnf_nonterm";     //$NON-NLS-1$
    public final static String ABNF_HEADER = "__abnf_header";     //$NON-NLS-1$
    public final static String ABNF_COMMENT = "__abnf_comment";     //$NON-NLS-1$


    class EmptyCommentDetector implements IWordDetector {
	 public boolean isWordStart(char c) {
	  if(c=='/')    
		  return true;
	  else
		  return false;
	 }
	 public boolean isWordPart(char c) {
		  if(c=='*' || c == '/')    
			  return true;
		  else
			  return false;
	}

}    
    
    
    
    
	public GrammarPartitionScanner() {
	   
	    IToken javaDoc = new Token(JAVA_DOC);
	    IToken header = new Token(ABNF_HEADER);
	    IToken comment = new Token(ABNF_COMMENT);
	    IToken tag = new Token(ABNF_TAG);
	    IToken nonTerm = new Token(NON_TERM);
	    IToken pub = new Token(PUB);

		List rules = new ArrayList();
		
		WordRule emptyCommentRule= new WordRule(new EmptyCommentDetector());
	    
	    emptyCommentRule.addWord("/**/", comment);
	    rules.add(emptyCommentRule);
   
	    
	    // JavaDoc
		rules.add(new MultiLineRule("/**", "*/", javaDoc)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-1$
		
	    // regular comment
		rules.add(new MultiLineRule("/*", "*/", comment)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-1$
		
		rules.add(new EndOfLineRule("//", comment)); //$NON-NLS-1$
		
		// Each header partition runs from the keyword to the next space on the same line. The
		// keywords match anywhere, even at the end of a longer word such as "database ", so the
		// provider's partitioner later drops header partitions that are outside the leading header
		// block.
		rules.add(new SingleLineRule("#ABNF", " ", header)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-1$			
		rules.add(new SingleLineRule("language", " ", header)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-1$
		rules.add(new SingleLineRule("mode", " ", header)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-1$
		rules.add(new SingleLineRule("meta", " ", header)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-1$
		rules.add(new SingleLineRule("root", " ", header)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-1$
		rules.add(new SingleLineRule("lexicon", " ", header)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-1$			
		rules.add(new SingleLineRule("tag-format", " ", header)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-1$			
		rules.add(new SingleLineRule("base", " ", header)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-1$			
		rules.add(new SingleLineRule("http-equiv", " ", header)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-1$							
	
		rules.add(new PublicRule(pub));
		rules.add(new NonTermRule(nonTerm));
		
		rules.add(new MultiLineRule("{", "}", tag)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-1$

		IRule[] result = new IRule[rules.size()];
		rules.toArray(result);
		setRules(result);
	}
	
	/**
	 * Matches "public", optional whitespace, then "$" and a name, then whitespace, then "=". The
	 * name must be followed by whitespace, so "public $a= x" is rejected.
	 */
	public class PublicRule implements IRule{
	    
	    private IToken fToken = null;
	    private String fIsNewLine = null ;
	    
	    PublicRule(IToken token) {
	        fToken = token;
	    }
    	
	    // *  public $Greeting    = (Good Morning)? {return Hello();}
	    public IToken evaluate(ICharacterScanner scanner){
	               
	        if (scanner.read() == 'p') {
	         if (scanner.read() == 'u') {
	          if (scanner.read() == 'b') {
	           if (scanner.read() == 'l') {
	            if (scanner.read() == 'i') {
	             if (scanner.read() == 'c') {
	                // count tracks every character read after "public", including the character
	                // that ends each loop, so that a failure can be undone exactly.
	                int count = 0;
	                int c;
	                // read white space or new line if any
	                do {
	                    c = scanner.read();
	                    count ++;
	                } while (c != -1 && Character.isWhitespace((char) c));
	                // For "public $Greeting = (Good Morning)?" the token covers "public $Greeting
	                // =", up to and including the "=".
	                if(c== '$'){
	                    //read the pub rule until we find a white space    
	                    do {
	                        c = scanner.read();
	                        count ++;
	                    } while (c != -1 && !Character.isWhitespace((char) c));
	      
	                    if(Character.isWhitespace((char) c)){
	                       do {
	                          c = scanner.read();
	                          count++;
	                       } while (c != -1 && Character.isWhitespace((char) c));
	                       if(c == '=')
			                return fToken;
	                    }
	                }
	                //bring the pointer back to where it was
	                for(int i=0;i<count;i++)
	                    scanner.unread();
	             }
	             scanner.unread(); //c
	            }
	            scanner.unread(); //i
	           }
	           scanner.unread(); //l
	          }
	          scanner.unread(); //b
	         }
	         scanner.unread(); //u
	        }
	     
	        scanner.unread(); //p
	   	    return Token.UNDEFINED;
	     }
	}
	
	/**
	 * Matches "$name" or "$<...>". The name stops at whitespace or at one of ; < ( [ { |, and such
	 * a delimiter is pushed back so that it stays outside the token.
	 */
	public class NonTermRule implements IRule{
	    
	    private IToken fToken = null;
	    
	    NonTermRule(IToken token) {
		    fToken = token;
	    }
	    
	    	    // *  | $abc
	    public IToken evaluate(ICharacterScanner scanner){
	        int c;
	        
	        if( scanner.read()== '$'){
	            int count = 0;

	            //read the non-term rule until we find a white space, ;, <, (, [, { or |
	            do{
	                c = scanner.read();
	                count ++;
	            } while(c != -1 && !Character.isWhitespace((char) c) && c!=';' && c!='<' && c!='(' && c!='['
	                    && c!='{' && c!='|');
	            
	            // A "<" directly after "$" starts the bracketed form. For "$<abc>" reading stops
	            // on ">" with count 5, and the count check below then returns a token that
	            // includes the ">".
	            if(c=='<' && count == 1){
	              do{
	                c = scanner.read();
	                count ++;
	              } while(c != -1 && !Character.isWhitespace((char) c) && c!='>');
	            }
	            
	            // For example, "$abc;" counts 4, unreads ";" and returns "$abc", while "$;" drops
	            // count to 0 and falls through to be undone.
	            if(c == ';' || c=='(' || c =='[' || c =='<' || c =='{' || c =='|'){
	                scanner.unread();
	                count --;
	                if(count > 0)
	                    return fToken;
	            }
	      
	            // A whitespace character that ends the name stays inside the token. Reaching end
	            // of input (-1) never yields a token, and neither does "$" followed directly by
	            // whitespace, where count is 1.
	            if(count > 1 && c!=-1)
	                return fToken;
	            //bring the pointer back to where it was
	            for(int i=0;i<count;i++)
	                scanner.unread();
	        }  
	        
	        scanner.unread();        
	   	    return Token.UNDEFINED;
	     }   
	}
}
