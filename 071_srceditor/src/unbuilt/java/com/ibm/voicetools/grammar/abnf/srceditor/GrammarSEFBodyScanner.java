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

public class GrammarSEFBodyScanner extends RuleBasedScanner
{
	/**
	 * Colors "$name" references. The "$<...>" form is read on up to the closing '>', and that '>'
	 * stays in the token. When nothing matches, every character read is given back, so the next
	 * rule starts at the same place.
	 */
	public class NonTermRule implements IRule
	{
		private IToken token = null;
		NonTermRule(IToken token) {
			this.token = token;
		}
	
		public IToken evaluate(ICharacterScanner scan) {
			// A non-term is detected by its start character '$'
			if (scan.read() == '$') {	
				// Counts the characters read after '$', including the one that ended the run.
				int charCount = 0;
				int read;
				do {
					read = scan.read();
					charCount++;
				} while (read != ICharacterScanner.EOF &&
				!Character.isWhitespace((char) read) && read != ';' && read != '<' && read != '(' && read != '[');
				// A charCount of 1 means '<' came straight after '$'. Only then is the bracketed
				// form read, and that loop stops on '>' instead of '<'.
				if (read == '<' && charCount == 1) {
					do {
						read = scan.read();
						charCount++;
					} while (read != ICharacterScanner.EOF &&
					!Character.isWhitespace((char) read) && read != ';' && read != '>' && read != '(' && read != '[');
				}
	
				// give back a terminating delimiter so it is not part of the token
				if (read == ';' || read == '(' || read == '[' || read == '<') {
					scan.unread();
					charCount--;
					if (charCount > 0)
						return token;
				}
				// A run ended by whitespace keeps that whitespace in the count and in the token, so
				// it needs more than one character after '$'. None is returned at EOF.
				if (charCount > 1 && read != ICharacterScanner.EOF)
					return token;
	
				// Rewinds the characters read after '$'. The unread below then returns the '$'
				// itself.
				for (int i = 0; i < charCount; i++)
					scan.unread();
			}
	
			// Gives back the first character, whether or not it was '$', so a failed match leaves
			// the position unchanged.
			scan.unread();
			return Token.UNDEFINED;
		} 
	}

	/**
	 * A word may start with a letter, a digit, '*' or '+'. Since no character is a word part, each
	 * word is exactly one character.
	 */
	class CharDetector implements IWordDetector {

		public boolean isWordPart(char c) {
			return false;
		}

		public boolean isWordStart(char c) {
			return Character.isLetterOrDigit(c) || c == '*' || c == '+';
		}

	};



	public GrammarSEFBodyScanner(GrammarSEFColorProvider provider) {
		
		// Keywords
		IToken key = new Token(new TextAttribute(provider.getColor(GrammarSEFColorProvider.KEYWORD)));
		
		// set up for nonTerm color
		IToken nonTermToken = new Token(new TextAttribute(provider.getColor(GrammarSEFColorProvider.NONTERMINAL)));

		// set up for pubRule color
		IToken pubRuleToken = new Token(new TextAttribute(provider.getColor(GrammarSEFColorProvider.PUBRULE)));

		// Comments
		IToken javaToken = new Token(new TextAttribute(provider.getColor(GrammarSEFColorProvider.COMMENT)));

		IToken tagToken = new Token(new TextAttribute(provider.getColor(GrammarSEFColorProvider.TAG)));
		IToken xmlToken = new Token(new TextAttribute(provider.getColor(GrammarSEFColorProvider.TAG)));

		IToken defaultToken = new Token(new TextAttribute(provider.getColor(GrammarSEFColorProvider.DEFAULT)));

		List rules = new ArrayList();

// Rule order is very important - ragardless of the other tokens we get, a block comment must come
// before the more generic WhitespaceRule

		// Add rule for java comment
		rules.add(new MultiLineRule("/*", "*/", javaToken));

		// Add rule for whitespace
		rules.add(new WhitespaceRule(new GrammarSEFWhitespaceDetector()));

    rules.add(new NonTermRule(nonTermToken));

		// This comes after NonTermRule, so "$<...>" is claimed as a non-terminal before this
		// keyword rule sees the '<'.
		rules.add(new SingleLineRule("<", ">", key));

		IRule[] result = new IRule[rules.size()];
		rules.toArray(result);
		setRules(result);
	}

	/**
	 * A null map means the provider's default colors. Otherwise each key must map to an RGB, or
	 * the cast fails. Only the comment, whitespace and non-terminal rules are installed here.
	 */
	public GrammarSEFBodyScanner(GrammarSEFColorProvider provider,Map map) {
		// Common Keywords
		IToken key;
		IToken cToken;
		IToken pubRuleToken;
		IToken defaultToken;
		IToken javaToken;
		
		if(map == null){
		 	key = new Token(new TextAttribute(provider.getColor(GrammarSEFColorProvider.KEYWORD)));}
		else{
		 	key = new Token(new TextAttribute(provider.getColor((RGB)map.get("keyWords"))));}
		
		// Common NonTerm
		if(map == null){ 	
			cToken = new Token(new TextAttribute(provider.getColor(GrammarSEFColorProvider.NONTERMINAL)));}
		else{
			cToken = new Token(new TextAttribute(provider.getColor((RGB)map.get("nonTerm"))));}
		
		// set up for pubRule color
		if(map == null){
			pubRuleToken = new Token(new TextAttribute(provider.getColor(GrammarSEFColorProvider.PUBRULE)));}
		else{
			pubRuleToken = new Token(new TextAttribute(provider.getColor((RGB)map.get("Pub"))));}
		
		
		// Comments
		
		if(map == null){
			javaToken = new Token(new TextAttribute(provider.getColor(GrammarSEFColorProvider.COMMENT)));}
		else{
			javaToken = new Token(new TextAttribute(provider.getColor((RGB)map.get("comments"))));}
		
		if(map == null){
			defaultToken = new Token(new TextAttribute(provider.getColor(GrammarSEFColorProvider.DEFAULT)));}
		else{
			defaultToken = new Token(new TextAttribute(provider.getColor((RGB)map.get("baseText"))));}
		
		// Add rules

		List rules = new ArrayList();
		
// Rule order is very important - ragardless of the other tokens we get, a java block comment
// must come before the more generic WhitespaceRule

		// Add rule for java comment
		rules.add(new MultiLineRule("/*", "*/", javaToken));


		// Add rule for whitespace
		rules.add(new WhitespaceRule(new GrammarSEFWhitespaceDetector()));

  		rules.add(new NonTermRule(cToken));

		IRule[] result = new IRule[rules.size()];
		rules.toArray(result);
		setRules(result);
	}

}
