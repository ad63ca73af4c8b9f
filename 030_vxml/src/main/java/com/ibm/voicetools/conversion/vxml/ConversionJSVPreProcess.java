/*
 * Rewrites a JSP-based VoiceXML page into text an XML parser can read, copying the input file to
 * the output file one character at a time in the given encoding. Before copying, every taglib line
 * with prefix and uri becomes an xmlns declaration in the static otherNameSpaceDecl, which is
 * added to the vxml root element and returned by getOtherNameSpaceDecl. Each '<' starts a
 * construct that is read whole. JSP blocks and marked sections are wrapped in XML comments, and
 * tags with embedded tags or single-quoted values are rewritten with TEMP_ markers. Inline grammar
 * or dtmf bodies go to ConversionGrammarTagProcess, and characters outside constructs pass through
 * unchanged.
 */
package com.ibm.voicetools.conversion.vxml;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Vector;

public class ConversionJSVPreProcess 
{
	/**
	 * Holds the xmlns declarations built from taglib lines, each with a leading space. It is
	 * static, so all instances share it, and each conversion rebuilds it before writing.
	 */
	protected static String otherNameSpaceDecl = "";
	/**
	 * Converts inline grammar and dtmf bodies, and is used only when the body holds no JSP
	 * delimiters.
	 */
	ConversionGrammarTagProcess grammarProcess = new ConversionGrammarTagProcess();
	
	/**
	 * Converts inputFile into outputFile, using encoding for both reading and writing. With
	 * addHeader set, an XML declaration, a DOCTYPE whose system id is doctype and an opening vxml
	 * element are written first, and a closing vxml tag is written last. Errors are printed rather
	 * than thrown, and the streams are closed in every case.
	 */
	protected void JSVPreProcessing(File inputFile, File outputFile, String encoding, String doctype, boolean addHeader)
	{
   	    BufferedReader b = null;
      	    BufferedWriter writer = null;
   	    try
   	    {
			boolean hasDoctype = false;
			//get other namespace declarations from prefix and uri of taglib
			getAnyNamespaceDeclarations(inputFile, encoding);
      	   
      	    b = new BufferedReader (new InputStreamReader(new FileInputStream(inputFile), encoding));
            writer= new BufferedWriter( new OutputStreamWriter( new FileOutputStream(outputFile), encoding) );
       	    int c;

			if (addHeader)
			{
           	    writer.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
           	    writer.newLine();
           	    writer.write("<!DOCTYPE vxml PUBLIC \"vxml\" " + "\""+doctype+"\">");
           	    writer.newLine();
           	    // The default vxml namespace is appended unless the taglib declarations already
           	    // contain it as an unprefixed xmlns attribute. The trim only drops the spaces
           	    // around the search text.
           	    if(otherNameSpaceDecl.indexOf(" xmlns=\"http://www.w3.org/2001/vxml\" ".trim()) == -1) //if vxml name space does not exist
                writer.write("<vxml xmlns:jsp=\"http://java.sun.com/JSP/Page\"" + otherNameSpaceDecl + " xmlns=\"http://www.w3.org/2001/vxml\" " + ">");
           	    else
           	    	writer.write("<vxml xmlns:jsp=\"http://java.sun.com/JSP/Page\"" + otherNameSpaceDecl + ">");
    			writer.newLine();
    		}
			
    	    int k=0;
    	    // Set while an XML comment is handled, so the DOCTYPE, quote and grammar rewrites skip
    	    // it and it is written unchanged. It is cleared once written.
    	    boolean startJspComment = false;
    	    // Each pass reads one character. For '<' the whole construct is consumed and the
    	    // reader is marked just past it; otherwise the reset at the end of the pass gives back
    	    // the two peeked characters.
    	    while((c=b.read())!=-1)
    	    {	
    	    	int ahead = 0;
    	    	// Peeks two characters to choose the construct type. mark(2) allows a reset after
    	    	// exactly these two reads.
    	    	b.mark(2);
    	    	int end1 = b.read();
    	    	int end2 = b.read();
    	    	// Set when a plain tag holds a nested '<', such as a JSP expression inside an
    	    	// attribute value.
    	    	boolean hasCDATAInside = false;
    	    	// Set when a grammar or dtmf body contains '<%' or '%>'.
    	    	boolean hasJspTagInside = false;
    	    	boolean plainTag = false;
    	    	if(c =='<')
   	    		{
       	    		// ahead counts the '<' characters not yet closed, and the plain-tag scan stops
       	    		// when it returns to zero.
       	    		ahead++;
       	    		StringBuffer temp=new StringBuffer();
       	    		// JSP construct: reset and skip(1) put the reader just past the '%'.
       	    		// Characters are then copied until a '%' followed by '>' or the end of input,
       	    		// and the final skip consumes the '>'.
       	    		if (end1 == '%')
       	    		{
       	    			boolean hasEnd=false;
         	    		temp.append((char)c);
         	    		temp.append((char)end1);
         	    		b.reset();
         	    		b.skip(1);
         	    		while (hasEnd == false)
         	    		{
         	    			end1 = b.read();
         	    			b.mark(1);
           	    			end2 = b.read();
         	    			// Dashes become DASH_ so that no '--' from the content lands inside
         	    			// the XML comment this text is written into, which XML does not allow.
         	    			if (end1 == '-')
         	    				temp.append("DASH_");
         	    			else
           	    				temp.append((char)end1);
           	    			b.reset();
         	    			if((end1 == '%' && end2 == '>')||end1==-1)
         	    				hasEnd = true;	
         	    		}
         	    		temp.append('>');
         	    		b.reset();
         	    		b.skip(1);
         	    		// Records the position after the construct, so the resets that follow,
         	    		// with nothing read in between, return here.
         	    		b.mark(0);
       	    		}
       	    		else if (end1 == '!' && end2 == '[')
       	    		{
       	    			boolean hasEnd=false;
       	    			
       	    			temp.append((char)c);
       	    			b.reset();
       	    			while (hasEnd == false)
       	    			{
       	    				end1 = b.read();
       	    				b.mark(1);
       	    				end2 = b.read();
       	    				if (end1 == '-')
       	    					temp.append("DASH_");
       	    				else
       	    					temp.append((char)end1);
       	    				b.reset();
       	    				if((end1 == ']' && end2 == '>')||end1==-1)
       	    					hasEnd = true;	
       	    			}
       	    			temp.append('>');
       	    			b.reset();
       	    			b.skip(1);
       	    			b.mark(0);
       	    		}
       	    		else if (end1== '!' && end2 == '-')
       	    		{
       	    			boolean hasEnd=false;
       	    			int end3;
       	    			startJspComment = true;
       	    			
       	    			
       	    			temp.append((char)c);
       	    			b.reset();
       	    			while (hasEnd == false)
       	    			{
       	    				end1 = b.read();
       	    				b.mark(2);
       	    				end2 = b.read();
       	    				end3 = b.read();
       	    				if (end1 == '!' && end2 == '-' && end3 == '-')
       	    				{
       	    					temp.append((char)end1);
           	    				temp.append((char)end2);
           	    				temp.append((char)end3);
        
       	    					b.reset();
       	    					b.skip(2);
       	    					b.mark(0);
       	    				}
       	    				else if (end1 =='-' && end2 == '-' && end3 == '>')
       	    				{
       	    					temp.append((char)end1);
           	    				temp.append((char)end2);
           	    				temp.append((char)end3);
       	    					b.reset();
       	    					b.skip(2);
       	    					b.mark(0);
       							hasEnd = true;
       	    				}
       	    				else if (end1 == -1)
       	    					hasEnd = true;
       	    				else
       	    				{
       	    					
       	    					if (end1 == '-')
       	    					{
       	    						temp.append("DASH_");
       	    						b.reset();
       	    					}
       	    					else
       	    					{
           	    					temp.append((char)end1);
           	    					b.reset();
       	    					}

       	    					
       	    				}
       	    				// Returns to the latest mark. After a marker was matched the mark had
       	    				// moved past it, so the position stays there.
       	    				b.reset();
       	    					
       	    			}
       	    			
       	    		}
       	    		else if (end1!= '%')
       	    		{
           	    		boolean hasEnd=false;
           	    		plainTag = true;
         	    		temp.append((char)c);
          	    		b.reset();
         	    		//read up to the '>' that closes this tag, counting nested tags
         	    		while (hasEnd == false)
         	    		{
         	    			c=b.read();
         	    			b.mark(1);
           	    			end1 = b.read();
           	    			temp.append((char)c);
             	    		b.reset();
             	    		if (c=='<')
             	    		{
             	    			hasCDATAInside = true;
             	    			ahead++;
             	    		}
             	    		else if (c=='>')
             	    		{
             	    			ahead--;
             	    		}
           	    			// Example: for <value expr="<%= x %>"/>, the inner '<' raises ahead to
           	    			// 2, '%>' lowers it to 1, and the final '>' brings it to 0 and ends
           	    			// the scan.
           	    			if((c == '/' && end1 == '>' && ahead == 0)||(c =='>'&& ahead == 0)||c==-1)
         	    				hasEnd = true;	
         	    		}
         	    		// Adds a closing '>' when the scan stopped on something else, such as the
         	    		// end of input.
         	    		if ((c!='>'))
         	    			temp.append('>');
         	    		b.reset();
         	    		b.mark(0);
       	    		}

    	    		String temp_comp = temp.toString();
    	    		// A DOCTYPE with an empty pair of quotes, such as <!DOCTYPE vxml PUBLIC "vxml"
    	    		// "">, gets the doctype argument placed between those quotes. hasDoctype stops
    	    		// another DOCTYPE being written before the vxml tag.
    	    		if (temp_comp.indexOf("<!DOCTYPE") != -1 && startJspComment == false)
    	    		{
        	    		hasDoctype = true;
    	    			int pub_id = temp_comp.indexOf("\"\"");
    	    			if (pub_id > 0)
    	    			{
    	    				String temp1 = temp_comp.substring(0,pub_id + 1);
    	    				String temp2 = temp_comp.substring(pub_id + 1);
    	    				temp_comp = temp1 + doctype + temp2;
    	    			}
    	    		}

    	    		// Each '=' directly followed by a quote is examined. A single-quoted value not
    	    		// opened by '%=' is turned into a double-quoted value framed by markers, so
    	    		// cond='x' becomes cond="TEMP_SINGLE_QUOTE_BEGINxTEMP_SINGLE_QUOTE_END".
    	    		if ((temp_comp.indexOf('\'') != -1)&&(plainTag==true)&&(startJspComment==false))
    	    		{
    	    			boolean hasSingleQuote=true;
    	    			boolean hasCheckDoubleQuote=false;
    	    			int i = 0;
    	    			int index = 0;
    	    			int j;
    	    			while (hasSingleQuote == true)
    	    			{
    	    				boolean convert = true;
    	    				//a JSP expression value (<%= ... %>) is left as it is
    	    				boolean notJspExpression = true;
    	    				hasCheckDoubleQuote=false;
    	    				char check = 0;
    	    				// When '=' is not followed by a quote, index moves on by one only, so
    	    				// the same '=' is found again on later passes until index passes it.
    	    				int equalIndex = temp_comp.indexOf('=',index);
    	    				if(equalIndex!=-1)
    	    				{
    	    					i = equalIndex;
    	    					while ((hasCheckDoubleQuote==false))
    	    					{
    	    						i++;
    	    						check = temp_comp.charAt(i); 
    	    						if ((check == '\'')||(check == '\"'))
    	    						{
    	    							hasCheckDoubleQuote=true;
    	    							convert=false;
    	    						}
    	    						else
    	    						{
    	    							convert=true;
    	    							index++;
    	    							break;
    	    						}
     	    					}
    	    					if (convert==false)
    	    					{
    	    						j = temp_comp.indexOf(check,i+1);
    	    						// A '%' just before '=' means the value belongs to a JSP
    	    						// expression, and its quotes are left alone.
    	    						if (temp_comp.charAt(equalIndex-1) == '%')
    	    							notJspExpression = false;

    	    						if ((check != '\"') && (notJspExpression==true))
    	    						{
    	    							StringBuffer temp_touse = new StringBuffer(temp_comp);
    	    							// The opening marker puts 24 characters in place of one,
    	    							// shifting later positions by 23. So j+23 is the closing
    	    							// quote's new index, and i+24 is the first character of
    	    							// the value.
    	    							temp_touse.replace(i,i+1, "\"TEMP_SINGLE_QUOTE_BEGIN");
    	    							temp_touse.replace(j+23,j+24, "TEMP_SINGLE_QUOTE_END\"");
    	    							temp_comp = temp_touse.toString();
    	    							String middle = temp_comp.substring(i+24, j+23);
    	    							// Only the first pair of double quotes in the value is
    	    							// renamed. TEMP_DOUBLE_QUOTE is 17 characters, so the
    	    							// second quote has moved by 16, and the loop body runs
    	    							// once.
    	    							if (middle.indexOf('\"')!=-1)
    	    							{
                	    					boolean contains = true;
                            				while (contains == true)
                            				{	  
           	    							int a = temp_comp.indexOf('\"',i+1);
           	    							int second = temp_comp.indexOf('\"',a+1);
           	    							temp_touse.replace(a,a+1,"TEMP_DOUBLE_QUOTE");
           	    							temp_touse.replace(second+16,second+17,"TEMP_DOUBLE_QUOTE");
          	    							temp_comp = temp_touse.toString();
	                							contains = false;
	                						}
    	    							}
    	    							index = j+23;
    	    						}
    	    						else
    	    							index = j+1;
    	    					}
    	    				}
    	    				else
       	    					hasSingleQuote = false;
    	    					
    	    			}
   	    			
    	    		}
    	    		
    	    		// An inline grammar or dtmf tag, with no 'src' anywhere in its text, is
    	    		// extended with its body and end tag, read straight from the stream. The body
    	    		// goes to convertGrammarTag unless it holds JSP delimiters. In that case the
    	    		// raw text is kept, and hasJspTagInside sends it to the JSP-marker rewrite.
    	    		if (((temp_comp.indexOf("<grammar") != -1)||
    	    				(temp_comp.indexOf("<dtmf") != -1))&&
    	    				(temp_comp.indexOf("src") == -1)&&(startJspComment == false))
    	    		{
        	    		StringBuffer temp_touse = new StringBuffer(temp_comp);
        	    		StringBuffer grammar_temp = new StringBuffer();
  
        	    		boolean hasEnd = false;
        	    		String stopTag = null;
        	    		String converted=null;
        	    		boolean isDtmf=false;
        	    		if (temp_comp.indexOf("<grammar")!=-1)
        	    		{
        	    			stopTag = "</grammar>";
        	    		}
        	    		else if (temp_comp.indexOf("<dtmf") != -1)
        	    		{
            	    		stopTag = "</dtmf>";	
            	    		isDtmf=true;
        	    		}
        	    		char		t1, t2, t3, t4, t5, t6 ;
        	    		while (hasEnd == false)
        	    		{
            	    		t1 = (char) b.read();
            	    		// Six characters are peeked to recognise an end tag by its first six
            	    		// characters. Only t1 is consumed per pass, because the reset returns
            	    		// to the mark just after it.
            	    		b.mark(5);
            	    		t2 = (char) b.read();
            	    		t3 = (char) b.read();
            	    		t4 = (char) b.read();
            	    		t5 = (char) b.read();
            	    		t6 = (char) b.read();	
            	    		StringBuffer sbuf_compare = new StringBuffer();
           	    			sbuf_compare.append(t1);
            	    		sbuf_compare.append(t2);
           	    			sbuf_compare.append(t3);
           	    			sbuf_compare.append(t4);
           	    			sbuf_compare.append(t5);
           	    			sbuf_compare.append(t6);
            	    		String str_compare = sbuf_compare.toString();
            	    		// At end of input read returns -1, which the cast turns into the char
            	    		// 0xFFFF, and that stops the loop.
            	    		if ( t1 == (char)-1)
           	    				hasEnd = true;
           	    				
           	    			if (str_compare.startsWith("</gram")||str_compare.startsWith("</dtmf"))
            	    		{
           	    				temp_touse.append(stopTag);
           	    				if ((((grammar_temp.toString()).indexOf("<%") != -1))||(grammar_temp.toString().indexOf("%>") != -1))
           	    					hasJspTagInside = true;
           	    				else
           	    					converted = grammarProcess.convertGrammarTag(grammar_temp.toString(), encoding, isDtmf);
           	    				hasEnd=true;
           	    				// reset returns to just after the '<' of the end tag, and skipping
           	    				// stopTag length minus one consumes the rest of it, for example 9
           	    				// characters for </grammar>.
           	    				b.reset();
           	    				b.skip(stopTag.length()-1);
           	    				b.mark(0);
                    		}
           	    			else
           	    			{
           	    				temp_touse.append(t1);
           	    				grammar_temp.append(t1);
           	    			}
           	    			b.reset();
        	    		}
 
        	    		// When converted is still null, because of JSP content or a null result
        	    		// from convertGrammarTag, the original tag, body and end tag are kept.
        	    		if (converted == null)
        	    			temp_comp = temp_touse.toString();
        	    		else
        	    			temp_comp = converted;
    	    		}
    	    		
        	    	// The first matching test decides how the construct is written. Order matters,
        	    	// since an XML comment may contain any of the later patterns.
        	    	if (startJspComment)
        	    	{
        	    	 	writer.write(temp_comp); 
        	    	 	startJspComment = false;
        	    	}
        	    	else if(temp_comp.indexOf("<?xml") != -1)
    	    		{
        	    		// Only the first GBK in the declaration is renamed gb2312.
        	    		if(temp_comp.indexOf("GBK")!=-1)
        	    		{
        	    			StringBuffer temp_touse = new StringBuffer(temp_comp);
        	    			int gIndex = temp_comp.indexOf("GBK");
        	    			temp_touse.replace(gIndex, gIndex+3, "gb2312");
        	    			temp_comp = temp_touse.toString();
                	    		
        	    		}
        	    		  writer.write(temp_comp);
    	    		}
    	    		else if(temp_comp.indexOf("<vxml ") != -1 && (hasCDATAInside == false))
    	    		{
    	    			// Namespace attributes go just before the last character of the tag,
    	    			// normally its '>'. For example, <vxml version="2.1"> gains xmlns:jsp, the
    	    			// taglib declarations and, when neither the tag nor those declarations
    	    			// supply it, the default vxml namespace.
    	    			StringBuffer temp_touse = new StringBuffer(temp_comp);
    	    			if ((temp_comp.indexOf(" xmlns=\"http://www.w3.org/2001/vxml\" ".trim()) == -1)&&
    	    			    (otherNameSpaceDecl.indexOf(" xmlns=\"http://www.w3.org/2001/vxml\" ".trim()) == -1))	
    	    				temp_touse.insert(temp_comp.length()-1," xmlns:jsp=\"http://java.sun.com/JSP/Page\"" + 
    											           otherNameSpaceDecl + " xmlns=\"http://www.w3.org/2001/vxml\" ");
     	    			else
     	    				temp_touse.insert(temp_comp.length()-1," xmlns:jsp=\"http://java.sun.com/JSP/Page\"" + otherNameSpaceDecl);
      					String str = temp_touse.toString();
      					// A DOCTYPE is written here only when none appeared earlier in the input.
      					if (hasDoctype == false)
      					{
                    	  writer.write("<!DOCTYPE vxml PUBLIC \"vxml\" " + "\""+doctype+"\">");
                    	  writer.newLine();
      					}
                    	writer.write(str);
    	    		}
    	    		else if(temp_comp.indexOf("</vxml>") != -1 && (hasCDATAInside == false) ) 
    	    		{
      					String str = temp_comp;
                    	writer.write(str);
    	    		}
    	    		else if (hasJspTagInside)
    	    		{
        	    		// Turns every JSP delimiter in the grammar text into comment markers.
        	    		// Neither replacement contains '<%' or '%>', so both loops end.
        	    		StringBuffer temp_touse = new StringBuffer(temp_comp);
        	    		boolean hasBegin = true;
        	    		boolean hasEnd = true;
        	    		while (hasBegin == true)
        	    		{
        	    			String selected = temp_touse.toString();
        	    			int a = selected.indexOf("<%");
        	    			if (a == -1)
        	    				hasBegin = false;
        	    			else	
        	    				temp_touse.replace(a,a+2, "<!-- TEMP_JSP_BEGIN");
        	    		}
        	    		while (hasEnd == true)
        	    		{
        	    			String selected = temp_touse.toString();
        	    			int a = selected.indexOf("%>");
        	    			if (a == -1)
        	    				hasEnd = false;
        	    			else	
        	    				temp_touse.replace(a,a+2, "TEMP_JSP_END -->");
        	    		}
        	    		writer.write(temp_touse.toString());
    	    			
    	    		}
    	    		else if((hasCDATAInside == true))
    	    		{
    	    			boolean hasLeft = true;
    	    			boolean hasRight = true;
    	    			boolean isMultiQuotes=false;
    	    			boolean hasMultiQuotes=false;
    	    			int multiQuotesCount = 10;
    	    			int leftIndex = 0;
    	    			int rightIndex = 0;
    	    			int rightContinual = 0;
    	    			int leftContinual = 0;
    	    			String comment = null;	
    	    			String temp2_touse = temp_comp.substring(1,temp_comp.length()-1);

    	    			//a JSP comment inside the tag is taken out and written after it
    	    			if (temp2_touse.indexOf("<%--")!=-1)
    	    			{
    	    				// The text between '<%--' and '--%>' is kept trimmed, and the whole
    	    				// JSP comment is removed from the tag.
    	    				int a = temp2_touse.indexOf("<%--");
    	    				int endIndex = temp2_touse.indexOf("--%>");
    	    				int c_end = endIndex+4;
    	    				comment = temp2_touse.substring(a+4,c_end-4);
    	    				comment = comment.trim(); 
    	    				String temp2=temp2_touse.substring(0,a);
    	    				String temp3=temp2_touse.substring(c_end,temp2_touse.length());
    	    				temp2_touse = temp2+temp3;
    	    			}	
	
    	    			StringBuffer b2 = new StringBuffer(temp2_touse);

    	    			while (hasLeft == true)
    	    			{
    	    				String selected = b2.toString();
							isMultiQuotes = false;
    	    				leftIndex = selected.indexOf("<");
    	    				if (leftIndex == -1)
    	    					hasLeft = false;
    	    				else
    	    				{
        						// Counts the double quotes from this '<' to the end of the text.
        						// An even count places the '<' outside any quoted value, so it
        						// gets a numbered marker ending in '=' and later an opening quote.
        						// An odd count places it inside quotes, and it gets the plain
        						// marker. For value expr=<%= x %>/ no quotes follow, so the '<'
        						// becomes TEMP_MULTI_TAG_WITH_QUOTE_BEGIN10=.
        						boolean hasEvenNos=true;
        						int leftMarkIndex = leftIndex;
        						int counter = 0;
								while (hasEvenNos)
								{
    	    						leftContinual=selected.indexOf("\"",leftMarkIndex);
    	    						if (leftContinual!=-1)
	   	    						{
    	    							leftMarkIndex = leftContinual+1;
    	    							counter++;
	   	    						}
    	    						else if (leftContinual==-1)
    	    						{
    	    							if (counter%2 == 0)
    	    								isMultiQuotes = true;
    	    							hasEvenNos=false;
    	    						}
							
    	    					}
    	    					b2.deleteCharAt(leftIndex);
    	    					if (isMultiQuotes==true)
    	    					{
    	    						b2.insert(leftIndex,"TEMP_MULTI_TAG_WITH_QUOTE_BEGIN"+multiQuotesCount+"=");
            	    				hasMultiQuotes=true;
            	    				multiQuotesCount++;
    	    					}
    	    					else
    	    						b2.insert(leftIndex,"TEMP_MULTI_TAG_BEGIN");
    	    				}
    	    			}
    	    			
    	    			while (hasRight == true)
    	    			{
    	    				String selected = b2.toString();
        	    			isMultiQuotes = false;
    	    				rightIndex = selected.indexOf(">");
    	    				if (rightIndex == -1)
    	    					hasRight = false;
    	    				else
    	    				{
        						// Applies the same even or odd quote test to each '>'. The length
        						// check ends the count once the search start passes the end of the
        						// text.
        						boolean hasEvenNos=true;
        						int rightMarkIndex = rightIndex;
        						int counter = 0;
								while (hasEvenNos)
								{
									if (rightMarkIndex<selected.length())
	   	    						{
	   	    							rightContinual=selected.indexOf("\"",rightMarkIndex);
	   	    						}
    	    						else 
    	    							rightContinual = -1;
    	    					
    	    					
    	    					
    	    					if (rightContinual!=-1)
    	    					{
    	    						rightMarkIndex = rightContinual+1;
       	    						counter++;
    	    					}
    	    					else if (rightContinual==-1)
    	    					{
    	    						if (counter%2 == 0)
    	    							isMultiQuotes = true;
    	    						hasEvenNos=false;
    	    					}
							
    	    					}
        	    				b2.deleteCharAt(rightIndex);
        	    				if (isMultiQuotes==true)
        	    				{
        	    					b2.insert(rightIndex,"TEMP_MULTI_TAG_WITH_QUOTE_END");
            	    				hasMultiQuotes=true;
        	    				}
    	    					else
        	    					b2.insert(rightIndex,"TEMP_MULTI_TAG_END");        				    				

    	    				}
    	    			}
    	    			
    	    			// Wraps each unquoted span in quotes, adding one after each numbered begin
    	    			// marker and one after each WITH_QUOTE_END. Continuing the example, <value
    	    			// expr=<%= x %>/> ends as <value
    	    			// expr=TEMP_MULTI_TAG_WITH_QUOTE_BEGIN10="%= x
    	    			// %TEMP_MULTI_TAG_WITH_QUOTE_END"/>.
    	    			if (hasMultiQuotes)
    	    			{
    	    				boolean hasMore = true;
    	    				boolean hasMoreStart = true;
    	    				boolean hasMoreEnd = true;
    	    				int multiArrIndex = 0;
    	    				while (hasMore)
    	    				{
    	    					int multiBegin = 0;
    	    					int multiEnd = 0;
    	    					String selected = b2.toString();
    	    					while (hasMoreStart)
        	    				{
        	    					multiBegin=selected.indexOf("WITH_QUOTE_BEGIN",multiArrIndex);
        	    					if (multiBegin==-1)
        	    					{
        	    						hasMoreStart=false;
        	    						multiArrIndex = 0;
        	    					}
        	    					else if((multiBegin!=-1)&&((selected.charAt(multiBegin+19))!='\"'))
        	    					{
        	    						// The marker ends in WITH_QUOTE_BEGIN (16 characters), a
        	    						// two-digit counter and '=', so offset 19 is where the
        	    						// value's opening quote goes. This holds only while the
        	    						// counter stays between 10 and 99.
        	    						b2.insert(multiBegin+19,'\"');
        	    						// Searching again from five characters past this marker
        	    						// skips it, so each begin marker gets one quote.
        	    						multiArrIndex = multiBegin+5;
        	    						selected = b2.toString();
        	    					}									
        	    				}
    	    					while (hasMoreEnd)
        	    				{
       	    						selected = b2.toString();
       	    						if (multiArrIndex<selected.length())
           	    						multiEnd=selected.indexOf("WITH_QUOTE_END",multiArrIndex);
        	    					if (multiEnd==-1)
        	    					{
        	    						hasMoreEnd=false;
        	    						multiArrIndex=0;
        	    					}
        	    					else
	        	    				if((multiEnd!=-1)&&((multiEnd+14>=selected.length())||(selected.charAt(multiEnd+14))!='\"'))
        	    					{
        	    						// WITH_QUOTE_END is 14 characters long, so the quote goes right
        	    						// after it. The check above stops a second pass from
        	    						// adding another.
        	    						b2.insert(multiEnd+14,'\"');
        							    multiArrIndex = multiEnd+5;
        	    					}
        	    				}

    	    					if ((hasMoreStart == false)&&(hasMoreEnd == false))
    	    						hasMore=false;    	    					
    	    				}
    	    			}
    	    			

    	    			// Restores the outer brackets removed before marking.
    	    			temp_comp = "<" + b2.toString()+">";
    	    			if(temp_comp.indexOf("<vxml ") != -1)
    	    			{
    	    				StringBuffer temp_touse = new StringBuffer(temp_comp);
    	    			    if ((temp_comp.indexOf(" xmlns=\"http://www.w3.org/2001/vxml\" ".trim()) == -1)&&
    	    			    	(otherNameSpaceDecl.indexOf(" xmlns=\"http://www.w3.org/2001/vxml\" ".trim()) == -1))	
    	    				temp_touse.insert(temp_comp.length()-1," xmlns:jsp=\"http://java.sun.com/JSP/Page\"" + 
    	    						          otherNameSpaceDecl + " xmlns=\"http://www.w3.org/2001/vxml\" ");
    	    			    else
    	    			    	temp_touse.insert(temp_comp.length()-1," xmlns:jsp=\"http://java.sun.com/JSP/Page\"" + 
    	    			    					  otherNameSpaceDecl);
    	    				writer.write(temp_touse.toString());
    	    			}
    	    			else
    	    				writer.write(temp_comp);
    	    			
    	    			
    	    			// The JSP comment cut from the tag is written after it as an XML comment,
    	    			// headed by the localized Conversion.comment message.
    	    			if (comment != null)
    	    			{
    	    				writer.write("\n\n<!-- VXML_CONVERSION_BEGIN: "+ Messages.getString("Conversion.comment"));
							writer.write(comment);
    	    				writer.write("\nVXML_CONVERSION_END -->\n\n");
    	    			}
      	    		
    	    		}
    	    		else if((temp_comp.indexOf("<%") != -1) && hasCDATAInside == false)
    	    		{
    	    			// A JSP block with no nested '<' is written as an XML comment, and the
    	    			// substring removes its delimiters. For example, <%= x %> becomes <!--
    	    			// TEMP_JSP_BEGIN= x TEMP_JSP_END -->.
    	    			if (temp_comp.indexOf("<%--") != -1)
       	    			{
       	    			    String temp1=temp_comp.substring(4,temp_comp.length()-4);
       	    			    writer.write("<!-- TEMP_JSP_COMMENT_BEGIN"+temp1+"TEMP_JSP_COMMENT_END -->");
       	    			}
    	    			else
    	    			{
    	    				String temp1=temp_comp.substring(2,temp_comp.length()-2);
    	    				writer.write("<!-- TEMP_JSP_BEGIN"+temp1+"TEMP_JSP_END -->");
    	    			}
      	    			// Nothing has been read since the mark set just past the construct, so
      	    			// this reset leaves the position unchanged.
      	    			b.reset();
    	    		}
    	    		else if((temp_comp.indexOf("<![") != -1))
    	    		{
	    	    		// Example: <![CDATA[a]]> is written as <!--
	    	    		// TEMP_CDATA_COMMENT_BEGIN![CDATA[a]]TEMP_CDATA_COMMENT_END -->.
	    	    		String temp1=temp_comp.substring(1,temp_comp.length()-1);
    	    			writer.write("<!-- TEMP_CDATA_COMMENT_BEGIN"+temp1+"TEMP_CDATA_COMMENT_END -->");
    	    			b.reset();
					}
    	    		else
    	    			writer.write(temp_comp);
    	    		// Each '<' construct is followed by a line break in the output.
    	    		writer.newLine();
       	    }
    	    else
    	    	writer.write((char)c);
    	    k=0;
    	    // For a character other than '<' this gives back the two peeked characters; after a
    	    // construct it returns to the mark just past it.
    	    b.reset();
    	    	
    	    }
    	    // Closes the root element that the header opened.
    	    if (addHeader)
    	    {
	    	    writer.newLine();
	    	    writer.write("</vxml>");
    	    }

   	    	b.close(); 
            writer.close();
    	    return;
    	    }
   	    catch(Exception f)
   	    {
   	    	// A failure is only printed, and the output file may be left partly written.
   	    	f.printStackTrace();
   	    }
   	    finally
   	    {
   	    	try
   	    	{
   	    		if (b != null)
   	    			b.close();
   	    	}
   	    	catch(Exception e)
   	    	{
   	    		e.printStackTrace();
   	    	}
   	    	try
   	    	{
   	    		if (writer != null)
   	    			writer.close();
   	    	}
   	    	catch(Exception e)
   	    	{
   	    		e.printStackTrace();
   	    	}
   	    }
	}
	/**
	 * Reads the whole file once before conversion and keeps each line naming taglib, prefix and
	 * uri. With no such lines, the static declarations are cleared.
	 */
	private void getAnyNamespaceDeclarations(File originalFile, String c) 
	{
    	try
    	{
    		BufferedReader b;
    		b = new BufferedReader (new InputStreamReader(new FileInputStream(originalFile), c));
    		String line;
    		Vector v = new Vector();
    		Object o=null;
    		while((line =b.readLine())!=null)
    		{
    			// Each line is tested on its own, so a directive whose taglib, prefix and uri sit
    			// on separate lines is not collected.
    			if((line.indexOf("taglib") != -1)&&
    				(line.indexOf("prefix")!= -1)&&
    				(line.indexOf("uri")!= -1))
    				v.add(line);
    		}
    		b.close();
    		if(!(v.isEmpty()))
    			processNameSpaces(v);
    		else
    			otherNameSpaceDecl = "";

        } 
        catch(Exception e)
        {
        	e.printStackTrace();
        }
		
	}
	/**
	 * Builds one ' xmlns:prefix="uri"' for each collected line. Each value is taken from the text
	 * after the first 'prefix' or 'uri': one character, normally '=', is dropped, and the value is
	 * read between the next pair of matching quotes, single or double. For example, <%@ taglib
	 * uri="/tags" prefix="c" %> yields xmlns:c="/tags".
	 */
	private void processNameSpaces(Vector v) {
		try
		{
			String xmlnsStr = "xmlns:";
			String ns_prefix=null;
			String ns_uri=null;
			String line_prefix;
			String line_uri;
			String line;
			String tmp_compare;
			String tmp_compare_new=null;
			Object o;
			char quote;
			int quoteIndex;
			// Any failure while parsing a line is printed and leaves the declarations built so
			// far.
			otherNameSpaceDecl = "";
			for (int i=0; i<v.size();i++)
			{
			    o = v.elementAt(i);
			    line=o.toString();
			    if(line.indexOf("prefix")!=-1)
			    {
			    	line_prefix = line;
			    	tmp_compare=line_prefix;
			    	tmp_compare_new=tmp_compare.substring(tmp_compare.indexOf("prefix")+"prefix".length(),tmp_compare.length()).trim();
			    	tmp_compare = tmp_compare_new.substring(1,tmp_compare_new.length()).trim();
			    	quote=tmp_compare.charAt(0);
			    	quoteIndex = tmp_compare.indexOf(quote);
			    	int quote_index = quoteIndex+1;
			    	int tmp_index_last_quote = tmp_compare.indexOf(quote,quote_index);
			    	ns_prefix = tmp_compare.substring(quote_index,tmp_index_last_quote).trim().trim();
			    }
			    if(line.indexOf("uri")!=-1)
			    {
			    	line_uri = line;
			    	
			    	tmp_compare=line_uri;
			    	tmp_compare_new=tmp_compare.substring(tmp_compare.indexOf("uri")+"uri".length(),tmp_compare.length()).trim();
			    	tmp_compare = tmp_compare_new.substring(1,tmp_compare_new.length()).trim();
			    	quote=tmp_compare.charAt(0);
			    	quoteIndex = tmp_compare.indexOf(quote);
			    	int quote_index = quoteIndex+1;
			    	int tmp_index_last_quote = tmp_compare.indexOf(quote,quote_index);
			    	ns_uri = tmp_compare.substring(quote_index,tmp_index_last_quote).trim().trim();
			    }
			    // The leading space lets the result be appended directly after another attribute.
			    otherNameSpaceDecl+= " "+ xmlnsStr+ns_prefix+"="+"\""+ns_uri+"\"";
			}		
		}
		catch(Exception x){x.printStackTrace();}
		
	}
	/**
	 * Returns the declarations from the latest conversion. All instances see the same value
	 * because the field is static.
	 */
	protected String getOtherNameSpaceDecl()
	{
		return otherNameSpaceDecl;
	}	
}
