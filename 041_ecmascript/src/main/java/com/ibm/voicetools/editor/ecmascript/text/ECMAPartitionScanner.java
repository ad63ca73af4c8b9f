package com.ibm.voicetools.editor.ecmascript.text;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;

public class ECMAPartitionScanner extends RuleBasedPartitionScanner {
	static class EmptyCommentDetector implements IWordDetector {
		public boolean isWordStart(char c) {
			return (c == '/');
		}
		public boolean isWordPart(char c) {
			return (c == '*' || c == '/');
		}
	}
	static class EmptyCommentRule extends WordRule implements IPredicateRule {
		private IToken fSuccessToken;
		public EmptyCommentRule(IToken successToken) {
			super(new EmptyCommentDetector());
			fSuccessToken = successToken;
			addWord("/**/", fSuccessToken);//$NON-NLS-1$
		}
		/**
		 * The resume flag is ignored, so the word is always matched from where the scanner stands.
		 */
		public IToken evaluate(ICharacterScanner scanner, boolean resume) {
			return evaluate(scanner);
		}
		public IToken getSuccessToken() {
			return fSuccessToken;
		}
	}
	public ECMAPartitionScanner() {
		Token stringToken = new Token(IECMAPartitions.ECMA_STRING);
      	Token characterToken = new Token(IECMAPartitions.ECMA_CHARACTER);
		Token javadocToken = new Token(IECMAPartitions.ECMA_JAVA_DOC);
		Token multilineCommentToken = new Token(IECMAPartitions.ECMA_MULTI_LINE_COMMENT);
		Token singlelineCommentToken = new Token(IECMAPartitions.ECMA_SINGLE_LINE_COMMENT);
		
		List rules = new ArrayList();
		//add rule for single line comments
		rules.add(new EndOfLineRule("//", singlelineCommentToken)); //$NON-NLS-1$
	  
		//add rules for strings and character constants
		rules.add(new SingleLineRule("\"", "\"", stringToken, '\\')); //$NON-NLS-2$ //$NON-NLS-1$
		rules.add(new SingleLineRule("'", "'", characterToken, '\\'));//$NON-NLS-1$ //$NON-NLS-2$
        
		// Add special case word rule.
		rules.add(new EmptyCommentRule(multilineCommentToken));
		
        // Add rules for multi-line comments and javadoc
		rules.add(new MultiLineRule("/**", "*/", javadocToken)); //$NON-NLS-1$ //$NON-NLS-2$
		rules.add(new MultiLineRule("/*","*/", multilineCommentToken)); //$NON-NLS-1$ //$NON-NLS-2$
		
		IPredicateRule[] result= new IPredicateRule[rules.size()];
		rules.toArray(result);
		setPredicateRules(result);
	}
}
