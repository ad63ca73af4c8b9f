package com.ibm.voicetools.grammar.abnf.srceditor;

import com.ibm.voicetools.grammar.abnf.srceditor.util.GrammarSEFColorProvider;
import com.ibm.voicetools.grammar.abnf.srceditor.util.GrammarSEFWordDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.graphics.RGB;

public class GrammarSEFHeaderScanner extends RuleBasedScanner {

	/**
	 * Matched as whole words by the WordRule below, so "#ABNF" and "tag-format" match only if
	 * GrammarSEFWordDetector accepts '#' and '-' as word characters.
	 */
	private static String[] headerKeywords= {
		"#ABNF",
		"language",
		"mode",
		"root",
		"meta",
		"lexicon",
		"tag-format",
		"base",
		"http-equiv"	
	};
	

	public GrammarSEFHeaderScanner(GrammarSEFColorProvider provider, Map pref) {

	
		Token keyword, nonterm, comment, base;
		keyword=null;
		nonterm=null;
		comment=null;
		base=null;
		// use the default colors unless color preferences are given

		if(pref == null)
		{
			keyword = new Token(new TextAttribute(provider.getColor(GrammarSEFColorProvider.KEYWORD)));
			nonterm = new Token(new TextAttribute(provider.getColor(GrammarSEFColorProvider.NONTERMINAL)));
			comment = new Token(new TextAttribute(provider.getColor(GrammarSEFColorProvider.COMMENT)));
			base = new Token(new TextAttribute(provider.getColor(GrammarSEFColorProvider.DEFAULT)));
		}
		else
		{
			// These casts need pref to have already gone through
			// GrammarSEFEditorEnvironment.convertToRGB; a String value here would throw
			// ClassCastException.
			keyword = new Token(new TextAttribute(provider.getColor((RGB) pref.get("keyWords"))));
			nonterm = new Token(new TextAttribute(provider.getColor((RGB) pref.get("nonTerm"))));
			comment = new Token(new TextAttribute(provider.getColor((RGB) pref.get("comments"))));
			base = new Token(new TextAttribute(provider.getColor((RGB) pref.get("baseText"))));
		}
		
		List rules = new ArrayList();

		// Add rule for single line comments.
		rules.add(new EndOfLineRule("//", comment)); //$NON-NLS-1$
		// Add rule for multi line comments.
		rules.add(new MultiLineRule("/*", "*/", comment)); //$NON-NLS-1$ //$NON-NLS-2$
 
	    // base is the WordRule's default token, so a detected word that is not a header keyword is
	    // still returned, in the base color.
	    WordRule keyword_rule = new WordRule(new GrammarSEFWordDetector(), base);

		for (int i= 0; i < headerKeywords.length; i++)
			keyword_rule.addWord(headerKeywords[i], keyword);
		rules.add(keyword_rule);
        
        IRule[] result= new IRule[rules.size()];
		rules.toArray(result);
		setRules(result);

	}

}
