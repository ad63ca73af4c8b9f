package com.ibm.voicetools.editor.ecmascript.text;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.internal.ui.text.CombinedWordRule;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;

public class ECMAScriptCodeScanner extends AbstractECMAScanner {
	protected ECMAScannerProperties scannerProperties;
   
 	/**
	 * Operator rule
	 */
	
	//TODO Repalce usage of this operator with something that
	//returns a new token (not fToken) comprised of the
	//operator, so it can be highlighted.
	protected class OperatorRule implements IRule {
		/**
		 * A run of any of these characters, such as "+=" or ");", is returned as one operator
		 * token.
		 */
		protected final char[] ECMA_OPERATORS= {';', '(', ')', '{', '}','.', '=', '/', '\\', '+', '-', '*', '[', ']','<', '>', ':', '?', '!', ',', '|', '&', '^', '%', '~'};
		protected final IToken fToken;
    
	
		/**
		 * Creates a rule which returns the given token for a run of
		 * operator characters.
		 */
		public OperatorRule(IToken token) {
			fToken = token;
		}
	   
		public boolean isOperator(char c) {
				for (int i= 0; i < ECMA_OPERATORS.length; i++) {
					if (ECMA_OPERATORS[i] == c) {
				 		return true;
			  	 	}
			   	}
		   	return false;
		  }
	  	
		/*
		 * @see IRule#evaluate(ICharacterScanner)
		 */
		public IToken evaluate(ICharacterScanner scanner) {
	  	
	   	
			// The cast turns end of input (-1) into the character 0xFFFF, which is not an
			// operator, so the loop stops there.
			int c= scanner.read();
			if (isOperator((char) c)) {
				c= scanner.read();
				while (isOperator((char) c)) {
					c= scanner.read();
				}
				// Gives back the first non-operator character read.
				scanner.unread();	 
				return fToken;
			} else {
				// Nothing is consumed when the first character is not an operator, so the next
				// rule starts at the same place.
				scanner.unread();
				return Token.UNDEFINED;
			}
		}
	}	
	
	/**
	 * This class is a specialization of a word rule. The specialization looks ahead 
	 * a few more buffers to ensure that this is indeed a method name.
	 */
	protected static class MethodNameMatcher extends CombinedWordRule.WordMatcher {
		protected final IToken fToken;
		private final ECMAScriptCodeScanner codeScanner;
	
		public MethodNameMatcher(ECMAScriptCodeScanner codeScanner, IToken token) {
			this.codeScanner = codeScanner;
			fToken= token;
		}
	
		/*
		 * @see WordRule.WordMatcher#evalutate(ICharacterScanner, CharacterBuffer)
		 */
		public IToken evaluate(ICharacterScanner scanner, CombinedWordRule.CharacterBuffer word) {
			IToken result= Token.UNDEFINED;
			// Starts at 1 because the first read is counted too. For "foo  (" three characters are
			// read, two spaces and '(', so wsCount ends at 3.
			int wsCount= 1;
			
			int c= scanner.read();
			while (Character.isWhitespace((char) c)) {
				c= scanner.read();
				wsCount++;
			}
		
			if (c == '(') {
				boolean isKeyWord = false;
				// Only the keyword list is checked, so a type, constant or future keyword followed
				// by '(', such as "Number(", is still a method name.
				final String[] keywords = codeScanner.scannerProperties.getKeywords();
				for (int index = 0; index < keywords.length; index++) {
					if (word.equals(keywords[index])) {
						isKeyWord = true;
						break;
					}
				}
				if (!isKeyWord) {
					// Only the '(' is given back; the whitespace stays with the method name
					scanner.unread();
					return fToken;
				}
			}	
			// Unread additional whitespace read
			for (int i= 0; i < wsCount; i++) {
				scanner.unread();
			}
			return result;
		}
	}	
  
 	public ECMAScriptCodeScanner() {
	 	scannerProperties = ECMAScannerProperties.getDefault();
	 	initialize();
  	}
	
  	public ECMAScriptCodeScanner(ECMAScannerProperties properties) {
		scannerProperties = properties;
		initialize();
  	}

	/*
	 * @see com.ibm.voicetools.editor.ecmascript.text.AbstractECMAScanner#createRules()
	 */
	protected List createRules() {
		List rules = new ArrayList();

		// Add strings rules
		Token stringToken = getToken(IECMAColorConstants.ECMA_STRING);
		rules.add(new SingleLineRule("'", "'", stringToken, '\\'));  //$NON-NLS-1$//$NON-NLS-2$	

		// Add rule for whitespace
		rules.add(new WhitespaceRule(new ECMAWhitespaceDetector()));
		
		// Add word rule for keywords, types, and constants.

		Token defaultToken = getToken(IECMAColorConstants.ECMA_DEFAULT);		
		// The default token is what this rule returns for a word that no matcher claims.
		CombinedWordRule combinedWordRule = new CombinedWordRule(new ECMAWordDetector(), defaultToken);

	  	
		//Add Operator Rule.
		Token operatorToken = getToken(IECMAColorConstants.ECMA_OPERATOR);
		rules.add(new OperatorRule(operatorToken));
	  	
		// Matchers are tried in the order added, so "return" followed by '(' keeps the return
		// token instead of the method-name token.
		CombinedWordRule.WordMatcher returnMatcher = new CombinedWordRule.WordMatcher();
		returnMatcher.addWord("return", getToken(IECMAColorConstants.ECMA_KEYWORD_RETURN));
		combinedWordRule.addWordMatcher(returnMatcher);

		Token methodToken = getToken(IECMAColorConstants.ECMA_METHOD_NAME);
		combinedWordRule.addWordMatcher(new MethodNameMatcher(this,methodToken));
		
		//Add word rule for keywords, types, and constants.
		defaultToken = getToken(IECMAColorConstants.ECMA_DEFAULT);
		CombinedWordRule.WordMatcher wordMatcher = new CombinedWordRule.WordMatcher();
	  	
		Token keywordToken = getToken(IECMAColorConstants.ECMA_KEYWORD);
		String[] keywords = scannerProperties.getKeywords();
		String[] types = scannerProperties.getTypes();
		String[] constants = scannerProperties.getConstants();
		

		for (int i= 0; i < keywords.length; i++) {
			wordMatcher.addWord(keywords[i], keywordToken);
		}

		for (int i= 0; i < types.length; i++) {
			wordMatcher.addWord(types[i], keywordToken);
		}

		for (int i= 0; i < constants.length; i++) {
			wordMatcher.addWord(constants[i], keywordToken);
		}
	    // Added after the method matcher, so a keyword reaches this matcher even when '(' follows
	    // it.
	    combinedWordRule.addWordMatcher(wordMatcher);
		
		// Add word rule for future keywords
		String[] futureKeywords = scannerProperties.getFutureKeywords();
		CombinedWordRule.WordMatcher wordMatcher2 = new CombinedWordRule.WordMatcher();
		Token futureKeywordToken = getToken(IECMAColorConstants.ECMA_FUTURE_KEYWORD);
		for (int i= 0; i < futureKeywords.length; i++) {
			wordMatcher2.addWord(futureKeywords[i], futureKeywordToken);
		}
		combinedWordRule.addWordMatcher(wordMatcher2);	  	

		rules.add(combinedWordRule);
	  	
	  	//Set Default return token.
	  	setDefaultReturnToken(
	 		getToken(IECMAColorConstants.ECMA_DEFAULT)
	  	);
		// Characters that no rule matches get the default token set just above.
		return rules;
	}
/* (non-Javadoc)
 * @see com.ibm.voicetools.editor.ecmascript.text.AbstractECMAScanner#getTokenProperties()
 */
protected String[] getTokenProperties() {
	return scannerProperties.getTokenProperties();
}
  
}
