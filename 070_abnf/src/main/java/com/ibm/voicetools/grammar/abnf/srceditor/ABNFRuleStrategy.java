/*
 * Reformats ABNF grammar text in two passes over a StringReader. The first pass, removeSpaces,
 * normalizes spacing: it puts one space on each side of '=', trims trailing blanks and moves each
 * '|' alternative onto its own line. The second pass, doFormat, copies the header statements and
 * then the rules. It aligns each '|' under its rule's '=', indents continuation lines and adds
 * empty lines after rules and comments. Both passes share the reader, the ended flag, the index
 * counter and the char array, so format resets them before each pass.
 */
package com.ibm.voicetools.grammar.abnf.srceditor;

import com.ibm.voicetools.ide.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.Stack;

import org.eclipse.jface.text.formatter.IFormattingStrategy;
import org.eclipse.jface.text.source.ISourceViewer;

public class ABNFRuleStrategy implements IFormattingStrategy {

	private StringBuffer  buf1= new StringBuffer();
	/**
	 * Output of the second pass; format returns its contents.
	 */
	private StringBuffer  buf2= new StringBuffer(); 
	/**
	 * Result of the first pass, which becomes the input of the second.
	 */
	private StringBuffer  strippedBuf= new StringBuffer();
	private GrammarSEFSourceViewerConfiguration config;
	private ISourceViewer sourceViewer;
	private final int SPACES_AFTER_EQUAL =1; 
	private final char SPACE = ' ';
	/**
	 * Set by next, peek, peek(String) or trailingComment when the reader is exhausted; every copy
	 * loop stops on it.
	 */
	boolean	ended = false;				//	end of string
	boolean afterComment = false;
	private StringReader reader	;
	final static int bufLen = 100;
	/**
	 * Scratch array for single reads; its length also caps the lookahead of peek(String) and
	 * trailingComment at bufLen characters.
	 */
	char buf[] = new char[bufLen];;
	/**
	 * Value of index when the rule's '=' was copied; addSpaces pads by this many spaces.
	 */
	private int markEqual = 0;
	/**
	 * Counts characters copied with next(true) since the last ';' or the start of the pass;
	 * newlines, read with next(false), do not count.
	 */
	private int index = 0;
	/**
	 * Nesting counter for printParenth: one entry per open bracket; the pushed object itself is
	 * never read.
	 */
	Stack stack = new Stack();

	public ABNFRuleStrategy(GrammarSEFSourceViewerConfiguration c, ISourceViewer s) {
		super();
		config = c;
		sourceViewer = s;
	}


	private String addSpaces() {

		StringBuffer buf = new StringBuffer();
		for (int i = 0; i< markEqual; i++)
			buf.append(SPACE);
		return buf.toString();
	}

	public void alignPassEqual(String content){
    		  
	  } //alignPassEqual

  public void alignUnderEqual(String content){
    
		buf2.append(content);		  
  } //alignUnderEqual

	/**
	 * Copies characters to buf2 up to and including ch; if input ends first, everything read is
	 * kept. addIndex decides whether the copied characters advance index.
	 */
	void appendTo(char ch, boolean addIndex) throws IOException {
		while (peek() != ch && !ended) 
			if (addIndex)
				buf2.append(next(true));
			else
				buf2.append(next(false));
			
		if (ended)
			return;
		if (addIndex)
			buf2.append(next(true));
		else buf2.append(next(false));
	}



	StringBuffer appendTo(char ch, boolean addIndex, StringBuffer buffer) throws IOException {
		while (peek() != ch && !ended)
			if (addIndex)
				buffer.append(next(true));
			else
				buffer.append(next(false));
		if (ended)
			return buffer;
		if (addIndex)
			buffer.append(next(true));
		else
			buffer.append(next(false));
		return buffer;
	}


	void appendTo(String tag , boolean addIndex ) throws IOException {

		while (!peek(tag) && !ended) 
			if (addIndex)
				buf2.append(next(true));
			else
				buf2.append(next(false));
				
		if (ended)
			return;						//	 not found
		if (addIndex)
			for (int i=0; i < tag.length(); i++)
				buf2.append(next(true));
		else
			for (int i=0; i < tag.length(); i++)
				buf2.append(next(false));
  }
	StringBuffer appendTo(String tag , boolean addIndex,  StringBuffer buffer ) throws IOException {

		while (!peek(tag) && !ended) 
			if (addIndex)
				buffer.append(next(true));
			else
				buffer.append(next(false));
		if (ended) return buffer ;	 //not found
		buffer.append(next(true));     
		buffer.append(next(true));     		
		return buffer;
	}


	void clearBuf(StringBuffer buf) {
		if (buf != null)
			buf.delete(0,buf.length());
	}	

	/**
	 * Strips trailing spaces, tabs, CR and LF; with flag false it stops at the first CR or LF so a
	 * line break survives. Example with flag true: "a = b \t\n" becomes "a = b".
	 */
	private StringBuffer deleteSpacesAtEnd(StringBuffer buffer, boolean flag) {
		

		if (buffer.length()>0)
				  for (int i = buffer.length()-1; i>=0;i-- )
				  	if (buffer.charAt(i) ==' ' || buffer.charAt(i) =='\t' || buffer.charAt(i)=='\r' || buffer.charAt(i) =='\n'){
				  		if (!flag && (buffer.charAt(i)=='\r' || buffer.charAt(i)=='\n'))
				  		  return buffer;
							buffer.deleteCharAt(i);
				  	}	
				  else break;	
	
	return buffer;
	
  }

	/**
	 * Second pass: after getHeader copies the header statements, peek picks one layout case per
	 * step until the input ends.
	 */
	private void doFormat() throws IOException {
		Object ob  = null;

 	boolean beginOfLine = true;
   		
	 getHeader();
	 while (!ended){

		// Characters that start a layout decision; anything else is copied as a plain token by the
		// final else.
		if (peek() == '|' || peek()== '\n' || peek()== '{' ||peek()== '=' ||peek("/*") ||peek("<") || peek("//") || peek()== ';' || peek()== '\\')  
		{



				
                              if (peek()== '<')   //  skip tag
				  appendTo('>',true);
                              else
				if (peek()=='|'){
					ob = null;
					// Example: for "$a = b\n|c;", index is 3 when '=' is read, so three spaces and
					// then "| " are written, giving "   | c" with '|' under '='.
					buf2.append(addSpaces());
				        buf2.append(next(true));
					for (int i = 0; i< 1; i++)
					     buf2.append(SPACE);

				} else
                            	if (peek()== '\n'){            // new line	
						buf2.append(next(false));				
				} else
                           	 if (peek()=='='){
					// Remember the column of '=' before copying it, so later '|' and continuation
					// lines align to it.
					markEqual = index;
					buf2.append(next(true));      //   keep '='
                           	 } else 
				if (peek()==';'){	//  end of rule
					// A ';' that starts its own line is indented to the '=' column too.
					if (buf2.charAt(buf2.length()-1)=='\n') {
						ob = null;			
				
						buf2.append(addSpaces());
					}
				
					beginOfLine=true;
					buf2.append(next(true));
					// Reset the count so the next rule measures its '=' from its own start.
					index =0;
				
					// A comment after ';' on the same line stays there. Otherwise spaces are
					// skipped, one newline is kept, and a second one is added unless the next line
					// is already empty.
					if (!trailingComment("//") &&!trailingComment("/*")){
						skipSpaces(false);
					
						if (peek() == '\n')
					    		buf2.append(next(false));
                          	 	        if (peek() !='\n')   	//  double line
                          	 	                buf2.append('\n');
                            }
                           } else if (peek("//")){	//  comment
                           	 // Line comments are copied with their newline, and following blank
                           	 // lines are dropped; a comment outside a rule gets one empty line
                           	 // after it.
                           	 appendTo('\n',false);
                           	skipSpaces(true);    
				if (beginOfLine)                           	
                           	buf2.append('\n');		//  double line
                           } else   if (peek("/*")){
				// A block comment gets a newline unless another comment starts right after it.
				appendTo("*/",false);
                           	if (!peek("//")&& !peek("/*"))
                           	buf2.append('\n');			//   double line
                           } else  if (peek() == '{') {	//   java python code               	
                           	// Brace blocks on following lines are joined directly after this one,
                           	// because the newline between them is dropped. The run ends with a
                           	// newline if a line break followed, otherwise with one space.
                           	appendTo('}',false);
				boolean	got = true;
				while (got && !ended){
		 	       	     	skipSpaces(false);
				     	if (peek() == '\n'){
				     		next(false);
				     		skipSpaces(false);
				     		if (peek()=='{')
				     			appendTo('}',false);		
				     		else {
			     			buf2.append('\n');
			     			got = false;
			     		}
                             } else{
				   buf2.append(SPACE);
				   got = false;
				}   //  if
				}
                            }else  if (peek() =='\\')
                              next(false);
	     } else

                            if (peek() == ' ' && beginOfLine)
				buf2.append(next(false));
                            else{      // indent continuation lines of a rule
                    // A rule line that follows a newline gets markEqual spaces plus two, placing
                    // continuation text two columns right of '='.
                    if (buf2.length()>0 && buf2.charAt(buf2.length()-1)== '\n' && !beginOfLine){
					ob = null;
					buf2.append(addSpaces());
					buf2.append(SPACE);
					buf2.append(SPACE);
					
				}
    								beginOfLine = false;
				         // Bracket groups are copied whole, so any '|' or '=' inside them gets no
				         // layout.
				         if (peek() =='('   || peek()=='[')  //  add parenthesis
				             printParenth();
				         else
				            if (peek()=='"'){
                              	             	    buf2.append(next(true));
				     		    appendTo('"',true);

                              	            } else   		
                              	              buf2.append(next(true)); //  add simple token
					     	
                                      }
                         // This peek sets ended once the input is exhausted, which stops the loop.
                         peek();
                                      
        }   //  while

  }


	/**
	 * Resets all pass state, then runs removeSpaces and doFormat; empty content is returned as is.
	 * Any exception is logged, and the original content is returned unchanged.
	 */
	public String format(String content, boolean isLineStart, String indentation, int[] positions) {
		markEqual = 0;
		ended = false;
		index = 0;
		
		clearBuf(buf1);
		clearBuf(buf2);
		clearBuf(strippedBuf);
		
		buf1.append(content);
		
		if (buf1.length()==0)
			return content;
		reader= new StringReader(buf1.toString());
		
		try {   //  remove spaces, then apply the syntax format
			strippedBuf = removeSpaces();
			reader=new StringReader(strippedBuf.toString());
			// The first pass moved index and set ended, so both are cleared before the second
			// reader is walked.
			index = 0;
			ended = false;
			while (!ended)
				doFormat();
		} catch (Exception e) {
			Log.log(this, e);
			return content;
		}
    
  		String str = buf2.toString();
  		index = 0;
		return str;
	}

	public void formatterStarts(String initialIndentation) {

}

	public void formatterStops() {		
					
            // After formatting, the editor checks pronunciations again.
            this.config.getEditor().verifyPronunciation();
	}

	/**
	 * Copies leading statements that begin with "#ABNF", "mode" or "language" through their ';',
	 * stopping at the first other text. "#ABNF" and "mode" get one empty line after them, while
	 * consecutive "language" statements stay on adjacent lines.
	 */
	private void getHeader() throws IOException {

		skipSpaces(true);
		
		while (true){
			if (peek("mode") || peek("language") || peek("#ABNF")) {
				if (peek("#ABNF")|| peek("mode") ){
					appendTo(';',false);
					
					buf2.append('\n');
					skipSpaces(true);
					buf2.append('\n');
				}
				else {
					if (peek("language")){
						appendTo(';',false);
					} 
					buf2.append('\n');
					skipSpaces(true);
					if (!peek("language"))
						    buf2.append('\n');
				}
			} else break;
			
		}
	
	
	
	}

	boolean	in(char ch,String str){

		if (str.indexOf(ch)<0)
			return false;
		else
			return true;
	}

	private boolean isNewLine(int i) {


		return false;
	}

	boolean isspace(char ch,boolean isLinespace){
		if(isLinespace)
			return in(ch," \t\n\r");
		else
			return in(ch," \t");
	}

	private boolean newLinesAtEnd(int i){
		i++;
		return true;
	}

	/**
	 * Reads one character; at end of input it sets ended and returns 0.
	 */
	char next(boolean add) throws IOException {
		
		if(reader.read(buf,0,1) > 0){
			if (add){
				index++;
			}	
			return buf[0];
		}
		else{    
			ended = true;
			return 0;   // end
		}
	}

	/**
	 * Looks one character ahead without consuming it, by marking and resetting the reader.
	 */
	char  peek() throws IOException {
		reader.mark(1);
		if(reader.read(buf,0,1) > 0){
			reader.reset();
			return buf[0];
		}
		else{
			ended = true;
			return 0;   // end
		}
	}

	boolean peek(String tag) throws IOException {
		reader.mark(bufLen);
		int chRead = reader.read(buf,0,tag.length());		
		if(chRead > 0){
			for(int ch = 0; ch < chRead; ch++)
				if (tag.charAt(ch)!= buf[ch]){
					reader.reset();
					return false;
				}	
			reader.reset();	 
			return true;			
		}
		else{
			ended = true;
			return false;   // end
		}
	}

	/**
	 * Copies from the opening '(' or '[' through the bracket that brings depth back to zero; ')'
	 * and ']' close either kind, and backslashes are dropped. Example: "(a [b] c) d" copies "(a
	 * [b] c)".
	 */
	void printParenth() throws IOException {

    Character ch = new Character('m');

		stack.push(ch);
		
		 buf2.append(next(true));
		 
		while (!stack.empty() && !ended){
		    if ('(' == peek() || '[' == peek()){
		   	 buf2.append(next(true));
			 stack.push(ch);
			} else
			if (')' == peek() || ']' == peek()){
			    	   buf2.append(next(true));
			    	   stack.pop();
			   } else  if('\\' == peek())
				    next(false);
				else
			    	   buf2.append(next(true));
	  
		}
		stack.clear();
  }

	/**
	 * Buffer form used by the first pass; unlike the buf2 form, it keeps backslashes.
	 */
	StringBuffer printParenth(StringBuffer buffer) throws IOException {

    Character ch = new Character('m');

		stack.push(ch);
		
		 buffer.append(next(true));
		while (!stack.empty() && !ended){
		    if ('(' == peek() || '[' == peek()){
		   	 buffer.append(next(true));
			 stack.push(ch);
			} else
			if (')' == peek() || ']' == peek()){
			    	   buffer.append(next(true));
			    	   stack.pop();
			   } else
			    	   buffer.append(next(true));
	  
		}
		stack.clear();
		return buffer;
  }



	/**
	 * First pass. Example: "$a   =b |  c;" becomes "$a = b\n|c;", since '=' gets one space on each
	 * side, the space before '|' is trimmed and the '|' starts a new line.
	 */
	private StringBuffer removeSpaces() throws IOException {

	  StringBuffer buffer = new StringBuffer();
          			
           while (!ended){
		  if ( peek() == '|' || peek()=='=' ||  peek()== '\n' || peek()=='(' || peek()=='[' || peek()=='\"' || (peek("//") ||peek("/*"))) {
                            if (peek()=='='){
                            	buffer = deleteSpacesAtEnd(buffer, true);
                            	buffer.append(SPACE);
				buffer.append(next(true));      //   = as is
				for (int i = 0; i< SPACES_AFTER_EQUAL; i++)
					buffer.append(SPACE);
				// Whitespace after '=', newlines included, is dropped, so a rule's body starts on
				// the '=' line.
				skipSpaces(true);
                            } else
                              if (peek()== '\n'){
                              	buffer = deleteSpacesAtEnd(buffer, true);
			      	buffer.append(next(false));
			      	// Leading spaces of the next line are dropped, and doFormat rebuilds the
			      	// indentation.
			      	skipSpaces(false);
                               } else	
                               	 if (peek()=='|'){    // each alternative goes on its own line
                               	   buffer = deleteSpacesAtEnd(buffer, true);
		           		buffer.append('\n');      		
                           		buffer.append(next(true));
                           		skipSpaces(true);
                                 } else  if (peek() =='['   || peek()=='(') 
                                         buffer =printParenth(buffer);
                                 
	
                                         else{
                                         	if (peek()=='\"'){
            				    buffer.append(next(true));   
                                           	    buffer = appendTo('"',false, buffer);
                                          } else
                                           if (peek("//"))   
                                      	     buffer = appendTo('\n',true,buffer);
                                                 else                                       	      
                                  	       if (peek("/*"))
                                      		   buffer = appendTo("*/",true, buffer);  
                                   }

                  } else
                   	buffer.append(next(true));
                  peek();
	   }  //  while 
           return buffer;
  }

	private void skipSpaces(boolean isLine) throws IOException {
		while (!ended && isspace(peek(),isLine))
			next(false);
	
	}
	/**
	 * Without consuming, tells whether str follows after only space characters within the next
	 * bufLen characters; a tab or newline before it gives false.
	 */
	boolean trailingComment(String str) throws IOException {
	     reader.mark(bufLen);
		int i , j,chRead = reader.read(buf,0,bufLen);		
		if(chRead > 0){
			for (i =0;i < chRead && buf[i] == SPACE;i++);
			if (i >= chRead){
				reader.reset();
				return false;
			}
			for(j = 0 ; i< chRead && j < str.length();j++,i++)
				if (str.charAt(j)!= buf[i]){
					reader.reset();
					return false;
				}	
			reader.reset();	 
			return true;			
		}
		else{
			ended = true;
			return false;   // end
		}
	}

}
