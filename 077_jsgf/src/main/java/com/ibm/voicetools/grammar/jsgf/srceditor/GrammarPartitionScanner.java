/*
 * Partitions JSGF source into comment, javadoc, header, public-declaration, rule-name and tag
 * regions for the editor; text that no rule claims keeps the default content type. The constructor
 * builds the rule list in a fixed order, and the inherited scanner tries the rules in that order
 * at each position, taking the first one that returns a token. The two hand-written rules,
 * PublicRule and NonTermRule, read ahead character by character and must unread everything they
 * consumed when they fail, so that the next rule starts from the same position.
 */
package com.ibm.voicetools.grammar.jsgf.srceditor;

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

/**
 * This scanner splits JSGF source into comments, header lines, tags,
 * rule names and public rule declarations.
 */
public class GrammarPartitionScanner extends RuleBasedScanner {

   // words we are going to treat as header
   private static String[] headerKeywords = new String[]{"#JSGF", 
			                                              "import", 
														  "grammar"};

	public static final String JAVA_DOC = "__java_javadoc";
	public static final String JSGF_TAG = "__jsgf_tag";
	public static final String PUB = "__jsgf_pub";
	public static final String NON_TERM = "__non_term";
	public static final String JSGF_HEADER = "__jsgf_header";
	public static final String JSGF_COMMENT = "__jsgf_comment";

	public class PublicRule implements IRule
	{
		private IToken token = null;
		private String isNewLine = null;

		PublicRule(IToken token)
		{
			this.token = token;
		}

		public IToken evaluate(ICharacterScanner scanner)
		{
			// Matches "public", optional whitespace, a bracketed name and optional whitespace up
			// to '='; the token then ends with that '='. Each failed level unreads once for
			// itself, plus numUnreads for everything read after 'c'. For "publ x", five characters
			// are read, and the five enclosing levels unread five.
			int c = scanner.read();
			if (c == 'p')
			{
				c = scanner.read();
				if (c == 'u')
				{
					c = scanner.read();
					if (c == 'b')
					{
						c = scanner.read();
						if (c == 'l')
						{
							c = scanner.read();
							if (c == 'i')
							{
								c = scanner.read();
								if (c == 'c')
								{
									int numUnreads = 0;
									// match spaces
									do {
										c = scanner.read();
										numUnreads++;
									} while (c != ICharacterScanner.EOF && Character.isWhitespace((char)c));
									if (c == '<')
									{
										do {
											c = scanner.read();
											numUnreads++;
										} while (c != ICharacterScanner.EOF && c != '>');
										if (c == '>')
										{
											// match spaces
											do {
												c = scanner.read();
												numUnreads++;
											} while (c != ICharacterScanner.EOF && Character.isWhitespace((char)c));

											if (c == '=')
					                        {
					                        	return token;
					                        }
										}
									}
									for (int i=0;i<numUnreads;i++)
										scanner.unread();
								}
								scanner.unread();
							}
							scanner.unread();
						}
						scanner.unread();
					}
					scanner.unread();
				}
				scanner.unread();
			}
			scanner.unread();

			return Token.UNDEFINED;
		}
	}

	public class NonTermRule implements IRule
	{
		private IToken token = null;

		NonTermRule(IToken token)
		{
			this.token = token;
		}

		public IToken evaluate(ICharacterScanner scanner)
		{
			// Matches '<', anything up to '>', then any whitespace; the one character after the
			// whitespace is unread and left for the next rule. For "<digit> = x" the token covers
			// "<digit> " and '=' stays unscanned. A missing '>', or EOF after it, fails, and count
			// plus one unreads restore the position.
			int c = scanner.read();

			if (c == '<')	
			{
				int count = 0;
				int i;

				do {
					c = scanner.read();
					count++;
				} while (c != ICharacterScanner.EOF && c != (int)'>');

				if (c == (int)'>')
				{
					do {
						c = scanner.read();
						count++;
					} while (c != ICharacterScanner.EOF && Character.isWhitespace((char)c));
					
					if (c != ICharacterScanner.EOF)
					{
						scanner.unread(); // put back 1 character
						return token;
					}
				}

				for (i=0;i<count;i++)
					scanner.unread();
			}
			scanner.unread();

			return Token.UNDEFINED;
		}
	}

	/**
	 * Word detection in comments.
	 */
	class EmptyCommentDetector implements IWordDetector
	{
		/*
		 * @see IWordDetector
		 */
		public boolean isWordStart(char c)
		{
			return (c == '/');
		}

		/*
		 * @see IWordDetector
		 */
		public boolean isWordPart(char c)
		{
			return (c == '*' || c == '/');
		}
	}

	/**
	 * Creates the partitioner and sets up the appropriate rules.
	 */
	public GrammarPartitionScanner()
	{
		super();
		
		IToken javaDoc = new Token(JAVA_DOC);
		IToken jsgfHeader = new Token(JSGF_HEADER);
		IToken jsgfComment = new Token(JSGF_COMMENT);
		IToken jsgfTag = new Token(JSGF_TAG);
		IToken nonterm = new Token(NON_TERM);
		IToken pub = new Token(PUB);
		
		List rules = new ArrayList();

		// Add rule for empty comments		
		WordRule emptyCommentRule= new WordRule(new EmptyCommentDetector());
		emptyCommentRule.addWord("/**/", jsgfComment); //$NON-NLS-1$
		rules.add(emptyCommentRule);

		// Add rule for java doc
		rules.add(new MultiLineRule("/**", "*/", javaDoc)); //$NON-NLS-2$ //$NON-NLS-1$

		// Add rule for 'normal' comments.
		rules.add(new MultiLineRule("/*", "*/", jsgfComment)); //$NON-NLS-2$ //$NON-NLS-1$
		rules.add(new EndOfLineRule("//", jsgfComment)); //$NON-NLS-1$


		// regular rules
		rules.add(new SingleLineRule( headerKeywords[0], " ", jsgfHeader));
		// Each header rule runs from its keyword to the next space on the same line, so "#JSGF
		// V1.0;" yields a header partition of just "#JSGF ".
		rules.add(new SingleLineRule(headerKeywords[2], " ", jsgfHeader));
		rules.add(new SingleLineRule(headerKeywords[1], " ", jsgfHeader));

		rules.add(new PublicRule(pub));	

		rules.add(new NonTermRule(nonterm));	

		// Tags run from '{' to the next '}' and may span lines.
		rules.add(new MultiLineRule( "{", "}", jsgfTag));

		IRule[] result= new IRule[rules.size()];
		rules.toArray(result);
		setRules(result);
	}
}
