/*
 * Colors the body of a JSGF grammar in the source editor by building an ordered list of Eclipse
 * scanner rules: block comments, whitespace, nonterminals in angle brackets on one line, and the
 * single-character operators "*" and "+". The two constructors build the same rules and differ
 * only in where the colors come from: either the color provider's default constants or an RGB map
 * supplied by the caller. RuleBasedScanner tries the rules in list order at each position and
 * takes the first one that matches.
 */
package com.ibm.voicetools.grammar.jsgf.srceditor;

import com.ibm.voicetools.grammar.abnf.srceditor.util.GrammarSEFColorProvider;
import com.ibm.voicetools.grammar.abnf.srceditor.util.GrammarSEFWhitespaceDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.graphics.RGB;

public class GrammarSEFBodyScanner extends RuleBasedScanner {
	
	/**
	 * Word detector that makes every word exactly one character long. Letters, digits, "*" and "+"
	 * may start a word, and since no character can continue one, the WordRule reads a single
	 * character. A letter or digit is read this way but is not a registered word, so this rule
	 * gives no token for it.
	 */
	class CharDetector implements IWordDetector {
		public boolean isWordPart(char c) {
			return false;
		}
		
		public boolean isWordStart(char c) {
			if ( Character.isLetterOrDigit(c) || (c=='*') || (c=='+') )
				return true;
			else
				return false;
		}
	}
	
	/**
	 * Operators registered with the word rule and given the keyword color.
	 */
	private static String[] fgKeywords= {"*", "+"};
	public GrammarSEFBodyScanner(GrammarSEFColorProvider provider) {
		IToken keyword= new Token(new TextAttribute(provider.getColor(GrammarSEFColorProvider.KEYWORD)));		
		IToken ntoken= new Token(new TextAttribute(provider.getColor(GrammarSEFColorProvider.NONTERMINAL)));
		IToken pubRule= new Token(new TextAttribute(provider.getColor(GrammarSEFColorProvider.PUBRULE)));
		IToken comment= new Token(new TextAttribute(provider.getColor(GrammarSEFColorProvider.COMMENT)));
		IToken tag= new Token(new TextAttribute(provider.getColor(GrammarSEFColorProvider.TAG)));
		IToken tokenTag= new Token(new TextAttribute(provider.getColor(GrammarSEFColorProvider.TAG)));
		IToken other= new Token(new TextAttribute(provider.getColor(GrammarSEFColorProvider.DEFAULT)));
		
		List rules= new ArrayList();

		rules.add(new MultiLineRule("/*", "*/", comment));		//Add rules 
		
		rules.add(new WhitespaceRule(new GrammarSEFWhitespaceDetector()));
	
		// A nonterminal such as "<digit>" must close on the same line, because SingleLineRule does
		// not match across a line break.
		rules.add(new SingleLineRule("<", ">", ntoken));
		
		WordRule wordRule= new WordRule(new CharDetector());
		
		for (int i= 0; i < fgKeywords.length; i++)
			wordRule.addWord(fgKeywords[i], keyword);
			
		rules.add(wordRule);		
		IRule[] result= new IRule[rules.size()];
		rules.toArray(result);
		setRules(result);
	}
	/**
	 * Builds the same rules as the other constructor. When pref is null each color falls back to
	 * the provider constant. Otherwise pref must map "keyWords", "nonTerm", "Pub", "comments" and
	 * "baseText" to RGB values, as produced by GrammarSEFEditorEnvironment.convertToRGB, because
	 * each value is cast to RGB.
	 */
	public GrammarSEFBodyScanner(GrammarSEFColorProvider provider, Map pref) {
		IToken keyword=null;
		if(pref==null){
			keyword= new Token(new TextAttribute(provider.getColor(GrammarSEFColorProvider.KEYWORD)));
		}
		else{
			keyword= new Token(new TextAttribute(provider.getColor((RGB)pref.get("keyWords"))));
		}	
		
		IToken ntoken=null; 
		if(pref==null){
			ntoken= new Token(new TextAttribute(provider.getColor(GrammarSEFColorProvider.NONTERMINAL)));
		}
		else{
			ntoken= new Token(new TextAttribute(provider.getColor((RGB)pref.get("nonTerm"))));
		}
		
		IToken pubRule=null;
		if(pref==null){
			pubRule= new Token(new TextAttribute(provider.getColor(GrammarSEFColorProvider.PUBRULE)));
		}
		else{
			pubRule= new Token(new TextAttribute(provider.getColor((RGB)pref.get("Pub"))));
		}
		IToken comment=null;
		if(pref==null){
			comment= new Token(new TextAttribute(provider.getColor(GrammarSEFColorProvider.COMMENT)));
		}
		else{
			comment= new Token(new TextAttribute(provider.getColor((RGB)pref.get("comments"))));
		}
		IToken other=null;
		if(pref==null){
			other= new Token(new TextAttribute(provider.getColor(GrammarSEFColorProvider.DEFAULT)));
		}
		else{
			other= new Token(new TextAttribute(provider.getColor((RGB)pref.get("baseText"))));
		}
		
		List rules= new ArrayList();

		rules.add(new MultiLineRule("/*", "*/", comment));		//Add rules 
		
		rules.add(new WhitespaceRule(new GrammarSEFWhitespaceDetector()));
	
		rules.add(new SingleLineRule("<", ">", ntoken));
		
		WordRule wordRule= new WordRule(new CharDetector());
		
		for (int i= 0; i < fgKeywords.length; i++)
			wordRule.addWord(fgKeywords[i], keyword);
			
		rules.add(wordRule);		
		IRule[] result= new IRule[rules.size()];
		rules.toArray(result);
		setRules(result);
	}

}
