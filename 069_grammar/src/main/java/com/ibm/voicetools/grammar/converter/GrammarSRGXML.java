/*
 * Turns the in-memory grammar (rules in m_aRules, each a tree of RuleItem lists) into SRGS XML
 * text. write() wraps the output, optionally runs the tag converter over the rules, then print()
 * emits the header, every rule and the footer, and reset() clears the converter afterwards. Rule
 * bodies come from the recursive print(RuleItem). Opening and closing elements go through
 * writeRuleData, which keeps a stack of open tags and an indent level so closings match and nest.
 * All text passes through write(), which records whether output ended in a space so words get
 * single spacing.
 */
package com.ibm.voicetools.grammar.converter;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Stack;

/**
 * 
 * This class writes a grammar in SRGS XML format.
 * The grammar mode written to the header is taken from
 * the grammar's mode setting.
 * 
 *
 */

public class GrammarSRGXML extends VTGrammar {

	BufferedReader reader;
	/**
	 * Set by write(Writer); every print and write call goes through it, so print() must not run
	 * before write() has set it.
	 */
	PrintWriter writer;
	final int INDENT_SIZE = 4;
	final String ALT_SEPERATOR = "|";
	/**
	 * Updated by every write() call; lets word output skip the leading space when the previous
	 * text already ended with one.
	 */
	boolean m_fEndsWithSpaceChar = false;
	/**
	 * True when the last writeRuleData call was a closing tag; decides whether a new opening tag
	 * steps one level deeper and whether a closing tag gets its own line.
	 */
	boolean m_fLastWasTerm = true;
	int m_iIndentLevel = 0;
	/**
	 * Opening tags not yet closed; writeRuleData pops one when a matching closing tag arrives.
	 */
	Stack m_Stack = new Stack();
	final String TAGFORMAT = "tag-format=\"semantics/1.0\"";
	final String GRAMMAR_ELEMENT_BEGIN = "<grammar version=\"1.0\" xmlns=\"http://www.w3.org/2001/06/grammar\" ";
	EATToSISRTagConverter tagConv = new EATToSISRTagConverter();
	public static String SRGXMLDocType =  "<!DOCTYPE grammar PUBLIC \"-//W3C//DTD GRAMMAR 1.0//EN\" \"http://www.w3.org/TR/speech-grammar/grammar.dtd\"";

	public GrammarSRGXML() {
		
	}


	public void read(Reader inputGrammar)
	{
		reader = new BufferedReader(inputGrammar, 1024);
	}
	
	/**
	 * Unless doNotConvertTags is set, the collected tagList is given to the converter and convert
	 * runs from the root rule before anything is printed.
	 */
	public void write(Writer outputGrammar) {
		writer = new PrintWriter(outputGrammar);
		if(!doNotConvertTags) {
			tagConv.addTags(tagList);
			tagConv.convert(this,this.getRootRule());
		}
		this.print();
		reset();
	}
	
	public void clear()
	{
	}
	
    /**
     * Always returns an empty string, whatever the argument; writeHeader calls the no-argument
     * getEncoding() instead.
     */
    public String getEncoding(String encodingName) throws Exception
    {
        return new String();
    }
    
    public void reset() {
    	tagConv.reset();
    }
    

	
	/**
	 * Lines end in CRLF; tag-format falls back to semantics/1.0 when m_sTagFormat is null, and
	 * root is whatever getRootRule() returns.
	 */
	void writeHeader(){
		writer.print("<?xml version=\"1.0\" encoding=\"" + getEncoding() + "\"?>\r\n");
		writer.print("\r\n");
		writer.print(SRGXMLDocType + "\r\n");
		writer.print("\r\n");
		if (m_sTagFormat != null)
			writer.print(GRAMMAR_ELEMENT_BEGIN + "tag-format=\"" + m_sTagFormat + "\"" +  "\r\n");
		else 
			writer.print(GRAMMAR_ELEMENT_BEGIN + "tag-format=\"semantics/1.0\"" + "\r\n");
		
		// Underscores become hyphens, so a language of en_US is written as xml:lang="en-US".
		writer.print("         xml:lang=\"" + getLanguage().replace('_','-') + "\"");
		writer.print(" mode=\"" + gramMode + "\"" + " root=\"" + getRootRule() + "\">" + "\r\n");		
	}
	
	void writeFooter(){
		writer.print("\r\n</grammar>\r\n\r\n");
	}

	void print ()
	{
		this.writeHeader();
		int numRules = m_aRules.size();
		for(int i = 0; i < numRules; i++)
			this.print((GrammarRule)m_aRules.get(i));
		this.writeFooter();
	}
	
	void print(GrammarRule r)
	{
		// The opening rule element goes through writeRuleData so that the closing </rule> is
		// matched against it on the stack; rules without m_fIsPublic get no scope attribute.
		m_iIndentLevel = 0; //Reset the indentation level for the new rule
		StringBuffer rData = new StringBuffer();
		rData.append("<rule id=\"" + r.m_sRuleName + "\"");
		if(r.m_fIsPublic)
			rData.append(" scope=\"public\"");
		rData.append(">");
		this.writeRuleData(rData.toString());
		print(r.m_RuleValue);
		this.writeRuleData("</rule>");
		write("\r\n");
	}
	
	/**
	 * Wraps the item in up to three layers, an outer item for repeat or weight, a group item, then
	 * one-of for alternatives, and closes them in reverse order after children and tags.
	 */
	void print(RuleItem ri)
	{	
		boolean fHadItem = false;
		boolean fHadGroup = false;
		// An outer item is only needed when repeat or weight differ from their defaults;
		// repeat-prob alone does not trigger it but is added when the item is written.
		if(ri.m_iMinRepeat != 1 || ri.m_iMaxRepeat != 1 || ri.m_dWeight != 0.0)
		{
			fHadItem = true;
			StringBuffer sData = new StringBuffer();
			sData.append("<item");
			if(ri.m_iMinRepeat != 1 || ri.m_iMaxRepeat != 1)
			{
				sData.append(" repeat=\"" + ri.m_iMinRepeat + "-");
				// A maximum of -1 means unbounded, so min 0 and max -1 give repeat="0-", while min
				// 2 and max 4 give repeat="2-4".
				if(ri.m_iMaxRepeat != -1)
					sData.append(ri.m_iMaxRepeat);
				sData.append("\"");
			}
			if(ri.m_dRepeatProbability != 0.0)
			{
				sData.append(" repeat-prob=\"" + ri.m_dRepeatProbability + "\"");
			}
			if(ri.m_dWeight != 0.0)
			{
				sData.append(" weight=\"" + ri.m_dWeight + "\"");
			}
			sData.append(">");
			writeRuleData(sData.toString());
		}

		
		boolean fHadSequence = false;
		if(ri.getGroup())
		{
			writeRuleData("<item>");
			fHadGroup = true;
		}
			

		if(ri.m_fSequence)
		{
			writeRuleData("<one-of>");
			// checkAltSequence decides whether the first alternative needs its own item;
			// fHadSequence remembers that one is open and must be closed.
			fHadSequence = this.checkAltSequence(ri,0);
		}

		int iSize = ri.size();
		for(int i = 0; i < iSize; i++)
		{
			Object o = ri.get(i);
			// Children are dispatched by class-name suffix: strings are words or rule names,
			// RuleItems recurse.
			String sObjectType = o.getClass().getName();
			if(sObjectType.endsWith("String"))
			{
				if(o.toString().equals(ALT_SEPERATOR))
				{
					// Separators produce no output
				} 
				else if(o.toString().equals(""))
				{
					continue;
				} 
				else
				{
					// NULL, VOID and GARBAGE map to SRGS special rules; external references use
					// the name as the URI unchanged, with an optional type, and local ones get a
					// "#" prefix, so "digits" becomes uri="#digits".
					if(ri.m_fRuleRef)
					{
						if(o.toString().equals("NULL"))
							write("<ruleref special=\"NULL\"/>");
						else if(o.toString().equals("VOID"))
							write("<ruleref special=\"VOID\"/>");
						else if(o.toString().equals("GARBAGE"))
							write("<ruleref special=\"GARBAGE\"/>");
						else if (ri.getExternalRuleRef())
						{
							write("<ruleref uri=\"" + o + "\" ");
							if (ri.getExternalRuleRefType() != null)
								write("type=\"" + ri.getExternalRuleRefType() + "\"");
							write("/>");
						}
						else
							write("<ruleref uri=\"#" + o + "\"/" + ">");
					}
					else
					{
						// Each word is written with a trailing space; a leading space is added
						// only if the previous write did not end with one.
						if(!m_fEndsWithSpaceChar)
							write(" ");
						write(o.toString() + " ");
					}
				}
			}
			else if(sObjectType.endsWith("RuleItem"))
			{
				RuleItem riSub = (RuleItem)o;
				if(riSub.m_TagList.isEmpty()){
				}
				this.print(riSub); //Recursion!
				// A child starting with "|" separates alternatives: the current alternative's item
				// is closed if one was opened, then the next alternative, which starts after the
				// separator, is checked.
				if(riSub.size() > 0 && riSub.get(0).toString().equals(ALT_SEPERATOR))
				{
					if (fHadSequence) {
						this.writeRuleData("</item>");
					}
					fHadSequence = this.checkAltSequence(ri,i+1);
				}
			}
		}
		// The last alternative has no following separator, so its item is closed here before
		// </one-of>.
		if(ri.m_fSequence)
		{
			if (fHadSequence) {
				this.writeRuleData("</item>");
			}
			this.writeRuleData("</one-of>");
		}
		int tagListSize = ri.m_TagList.size();
		for(int i = 0; i < tagListSize; i++) {
			// Tags are wrapped in CDATA so script text with < or & needs no escaping; they sit
			// after the children, inside any group or repeat item.
			write("<tag>");
			write("<![CDATA[");
			write(((TagItem)ri.m_TagList.get(i)).getValue());
			write("]]>");
			write("</tag>");
		}
		
		if(fHadGroup)
			this.writeRuleData("</item>");
		if(fHadItem)
			this.writeRuleData("</item>");//Repeat or weight
	}
	
	
	/**
	 * Opening tags are pushed and written on a new line; the indent grows when the previous call
	 * was also an opening tag. A closing tag is written only if it matches the top of the stack
	 * (which must not be empty); it goes on its own line one level out when the previous call was
	 * also a closing tag, otherwise it follows the content inline. A non-matching closing tag
	 * produces no output.
	 */
	void writeRuleData(String sData)
	{
		String sTopData = null;
		
		if(m_Stack == null)
			m_Stack = new Stack();
		
		if(sData.startsWith("</")) //See if its time to close 
		{
			if(this.isRuleTerminator((String)m_Stack.peek(),sData)) //If it is then
			{
				m_Stack.pop();
				if(m_fLastWasTerm)
				{
					write("\r\n");
					m_iIndentLevel--;
					write(this.indent(m_iIndentLevel));
					write(sData);
				}
				else
				{
					write(sData);
				}
			}
			m_fLastWasTerm = true;
		}
		else
		{
			m_Stack.push(sData);
			if(m_fLastWasTerm == false)
				m_iIndentLevel++;
			write("\r\n");
			write(this.indent(m_iIndentLevel));
			write(sData);
			m_fLastWasTerm = false;
		}
	}
	
	/**
	 * Four spaces per level, so level 2 yields eight spaces.
	 */
	String indent(int iLevel)
	{
		StringBuffer sData = new StringBuffer();
		for(int i = 0; i < iLevel; i++)
		{
			for(int j = 0; j < INDENT_SIZE; j++)
				sData.append(' ');			
		}
		return sData.toString();
	}
	
	/*
	 * Checks whether sEnd is the closing element for the opening element sStart
	 */	
	boolean isRuleTerminator(String sStart,String sEnd)
	{
		// Inserting "/" after "<" turns "<item repeat=\"0-1\">" into "</item repeat=...", whose
		// first six characters equal those of "</item>"; the closing tag's last character is not
		// compared, so opening-tag attributes are ignored.
		boolean fIsRuleTerm = true;
		StringBuffer sData = new StringBuffer(sStart);
		sData.insert(1,'/');
		int iCounter = sEnd.length() - 1;
		for(int i = 0; i < iCounter; i++)
		{
			if(sEnd.charAt(i) != sData.charAt(i))
			{
				fIsRuleTerm = false;
				break;
			}
		}
		return fIsRuleTerm;
	}
	
	
	void write(String sData)
	{
		// Every piece of output passes here so the trailing-space flag stays accurate.
		m_fEndsWithSpaceChar = sData.endsWith(" ");
		writer.print(sData);
	}
	
	/**
	 * Scans children from iCurPos up to the next "|" separator, casting each to RuleItem. An item
	 * is written when the alternative has two or more children, or its first child has no repeat
	 * or weight; a lone modified child, such as one with repeat 0-1, is left unwrapped because
	 * print(RuleItem) gives it its own item. The return value tells the caller an item must be
	 * closed later.
	 */
	boolean checkAltSequence(RuleItem ri, int iCurPos)
	{
		boolean fAppendedItemTag = false;
		int iNumAlts = 0;
		//Need to check for alts that contain seq, rep, weight
		for(int i = iCurPos; i < ri.size(); i++)
		{
			RuleItem instance = (RuleItem)ri.get(i);
			if(instance.isStringToken() && ((String)instance.get(0)).equals(ALT_SEPERATOR))
				break; //Another alt, so stop
			if((iNumAlts == 0) && !instance.hasModifiedProperties())
				fAppendedItemTag = true;
			iNumAlts++;
			if(iNumAlts > 1) //If 2 or more alts
			{
				fAppendedItemTag = true;
				break;

			}
			
		}
		
		//Write out item
		if(fAppendedItemTag) 
		{
			//Need to append an item
			this.writeRuleData("<item>");
		}
		
		return fAppendedItemTag;
	}

	/**
	 * Prefers the first public rule, falls back to the first rule, and yields null when there are
	 * no rules.
	 */
	String getRootRule()
	{
		String rootRuleReturn = null;
		
		String rootRule[] = getPublicRuleNames();
		
		if(rootRule.length > 0)
			rootRuleReturn = rootRule[0];
		
		if(rootRuleReturn == null)
			if(getRules().length > 0)
				rootRuleReturn = getRules()[0].m_sRuleName;

		return(rootRuleReturn);			
	}

}
