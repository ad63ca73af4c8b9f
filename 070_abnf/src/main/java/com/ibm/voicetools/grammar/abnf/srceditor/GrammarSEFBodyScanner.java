/*
 * Colours the body of ABNF grammar text with an ordered rule list: block comments, whitespace runs
 * and non-terminal references, and in the first constructor also a "<...>" keyword rule. Colours
 * come from the colour provider's defaults, or in the second constructor from a preferences map of
 * RGB values. The inner rule reads ahead by hand and must put the scanner back where it started
 * whenever it does not match.
 */
package com.ibm.voicetools.grammar.abnf.srceditor;

import com.ibm.voicetools.grammar.abnf.srceditor.util.GrammarSEFColorProvider;
import com.ibm.voicetools.grammar.abnf.srceditor.util.GrammarSEFWhitespaceDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.swt.graphics.RGB;

public class GrammarSEFBodyScanner extends RuleBasedScanner  {
	
	
	class  CharDetector implements IWordDetector{
	    public boolean isWordPart(char c) {
	      return false;
	    }

	    public boolean isWordStart(char c) {
	      if (Character.isLetterOrDigit(c) || c=='*' || c=='+')
	        return true;
	      return false;
	    }
	    
	  }
	
	
	/**
	 * Follows the same scheme as the partition scanner's non-terminal rule, except that "{" and
	 * "|" do not end a name here, and the bracketed "$<...>" form also stops at ; ( [ besides
	 * whitespace and ">".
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

	            //read the non-term rule until we find a white space, ;, <, ( or [
	            do{
	                c = scanner.read();
	                count ++;
	            } while(c != -1 && !Character.isWhitespace((char) c) && c!=';' && c!='<' && c!='(' && c!='[');
	            
	            // For example, "$<en>" reads "<" with count 1, then "e", "n" and ">" to reach
	            // count 4; since ">" is not a delimiter, the count check below returns the whole
	            // "$<en>".
	            if(c=='<' && count == 1){
	              do{
	                c = scanner.read();
	                count ++;
	              } while(c != -1 && !Character.isWhitespace((char) c) && c!=';' && c!='>' && c!='(' && c!='[');
	            }
	            
	            // The delimiter is pushed back so that it stays outside the token: "$abc(" counts
	            // 4, unreads "(" and returns "$abc", while "$(" drops count to 0 and falls through
	            // to be undone.
	            if(c == ';' || c=='(' || c =='[' || c =='<'){
	                scanner.unread();
	                count --;
	                if(count > 0)
	                    return fToken;
	            }
	      
	            // Reaching end of input never yields a token, and "$" followed directly by
	            // whitespace has count 1 and is rejected; the loop below then undoes every counted
	            // read.
	            if(count > 1 && c!=-1)
	                return fToken;
	            //bring the pointer back to where it was
	            for(int i=0;i<count;i++)
	                scanner.unread();
	        }  
	        
	        // Undoes the first read, whether or not it was "$".
	        scanner.unread();        
	   	    return Token.UNDEFINED;
	     }   
	}
	
	
	
	public GrammarSEFBodyScanner(GrammarSEFColorProvider manager) {
		IToken keyword = new Token(
			new TextAttribute(manager.getColor(GrammarSEFColorProvider.KEYWORD)));
		IToken nonTerm = new Token(
			new TextAttribute(manager.getColor(GrammarSEFColorProvider.NONTERMINAL)));	
		IToken pub= new Token(
			new TextAttribute(manager.getColor(GrammarSEFColorProvider.PUBRULE)));	
		IToken comment = new Token(
			new TextAttribute(manager.getColor(GrammarSEFColorProvider.COMMENT)));
		IToken tag = new Token(
			new TextAttribute(manager.getColor(GrammarSEFColorProvider.TAG)));
		IToken other = new Token(
				new TextAttribute(manager.getColor(GrammarSEFColorProvider.TAG)));
		IToken def = new Token(
				new TextAttribute(manager.getColor(GrammarSEFColorProvider.DEFAULT)));

		List rules = new ArrayList();
		
	    	    
		// Multi line Comment rule
		rules.add(new MultiLineRule("/*", "*/", comment)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-1$
		
		rules.add(new WhitespaceRule(new GrammarSEFWhitespaceDetector()));
		
		rules.add(new NonTermRule(nonTerm));
		// Text from "<" to the next ">" on the same line takes the keyword colour; a "<" directly
		// after "$" has already been taken by the non-terminal rule.
		rules.add(new SingleLineRule("<",">", keyword)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-1$
	

		IRule[] result = new IRule[rules.size()];
		rules.toArray(result);
		setRules(result);
	}
	
	
	/**
	 * When prefs is not null, each colour is read as an RGB value under the keys "keyWords",
	 * "nonTerm", "Pub", "comments" and "baseText"; when prefs is null, every colour falls back to
	 * the colour provider's default.
	 */
	public GrammarSEFBodyScanner(GrammarSEFColorProvider manager,Map prefs) {
		
		IToken keyword;
		if(prefs==null)
			keyword = new Token( new TextAttribute(
					manager.getColor(GrammarSEFColorProvider.KEYWORD)));
		else
			keyword = new Token( new TextAttribute(
					manager.getColor((RGB)prefs.get("keyWords"))));		//$NON-NLS-1$
		
		IToken nonTerm;		
		if(prefs==null)
			nonTerm = new Token( new TextAttribute(
					manager.getColor(GrammarSEFColorProvider.NONTERMINAL)));		
		else
			nonTerm = new Token( new TextAttribute(
					manager.getColor((RGB)prefs.get("nonTerm")))); //$NON-NLS-1$
					
		
		IToken pub;
		if(prefs==null)
		  pub = new Token( new TextAttribute (
		  			manager.getColor(GrammarSEFColorProvider.PUBRULE)));		
		else
		 pub = new Token( new TextAttribute (
		  			manager.getColor((RGB)prefs.get("Pub"))));			//$NON-NLS-1$
			
		IToken comment;
		if(prefs==null)
			comment = new Token( new TextAttribute(
					manager.getColor(GrammarSEFColorProvider.COMMENT)));
		
		else
			comment = new Token( new TextAttribute(
					manager.getColor((RGB)prefs.get("comments"))));			//$NON-NLS-1$
			
		IToken other;
		if(prefs==null)
			other = new Token ( new TextAttribute(
					manager.getColor(GrammarSEFColorProvider.DEFAULT)));			
	
		else
			other = new Token ( new TextAttribute(
					manager.getColor((RGB)prefs.get("baseText"))));		//$NON-NLS-1$			
			
			

		List rules = new ArrayList();
		
	    
	    
		// Multi line Comment rule
		rules.add(new MultiLineRule("/*", "*/", comment)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-1$
		
	
		rules.add(new WhitespaceRule(new GrammarSEFWhitespaceDetector()));
		
		// Unlike the other constructor, this rule list has no "<...>" keyword rule.
		rules.add(new NonTermRule(nonTerm));
	

		IRule[] result = new IRule[rules.size()];
		rules.toArray(result);
		setRules(result);
	}
	
	
}
