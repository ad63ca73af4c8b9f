package com.ibm.voicetools.grammar.abnf.srceditor;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/** A simple sequential document parser for finding unknown words in the ABNF
 * source editor.
 */
public class IDocParser{
	private IDocument theDoc = null;
	/**
	 * Offset of the last consumed char; -1 means nothing is read yet, so the next char is always
	 * at index + 1.
	 */
	private int index = -1;
	private char[] delimiters = null;
	private int markIndex = 0;
	private int mark=0;
	private int docLength = 0;
	public boolean done = false;
	
	/** Construct a document sequential access
	 * @param d the document to parse
	 */
    public IDocParser(IDocument d){
    	theDoc = d;
    	// The length is read once, so later edits to the document are not seen by this parser.
    	docLength = theDoc.getLength();
   	}
   	
   	/**
   	 * @return true if thre are no more chars
   	 */
   	public boolean done(){
   		return this.done;
   	}
   	
   	/** World seperation delimiters
   	 * @param charClass a char array of chars that do not go into any word
   	 */
   	public void setDelimiters(char[] charClass){
   		this.delimiters = charClass;
   	}   	
   	
   	/** mark the current position.  This makes it easier to find substrings in document
   	 * @param m number chars to mark
   	 */
   	private void mark(int m){
   		// Offset of the last char of an m-char lookahead; for example, index 4 and m 3 give 7,
   		// which covers offsets 5 to 7.
   		markIndex = index + m;
   		mark = m;
   	}
   	   	
   	/** Reads a single char from the document without moving the cursor
   	 * @return the char after the cursor
   	 */
   	public char peek()throws BadLocationException{
   		char tmp = 0;
   		if(index + 1 < docLength){
	   		tmp = theDoc.getChar(index + 1);
   		}else{
	   		// At the end this sets done and returns char 0, so callers must check done() before
	   		// using the result.
	   		done = true;
   		}
   		return tmp;
   	}
   	
   	/** Checks the text after the cursor without moving the cursor
   	 * @return true if the text after the cursor equals <code>tmp</code>
   	 */
   	public boolean peek(String tmp) throws BadLocationException{
   		boolean rc = false;
   		mark(tmp.length());
   		// Compare only when the whole lookahead fits in the document; a shorter tail never
   		// matches.
   		if(markIndex < docLength){
	   		String s = theDoc.get(index + 1, mark);
	   		if(s != null){
		   		s.trim();
		   		if(s.equals(tmp)){
			   		rc = true;
		   		}
	   		}
   		} else if(index + 1 >= docLength){
	   		done = true;
   		}
   		return rc;
   	}
   	
   	/** Fetch next char from doc and move to next place	
   	 */
   	public char next()throws BadLocationException{
   		char tmp = 0;
   		if(index + 1 < docLength){
	   		tmp = theDoc.getChar(index + 1);
	   		index++;
   		} else{
	   		done = true;
   		}
   		return tmp;
   	}
   	
   	/** Move to next place	
   	 */
   	public void next(String tmp) throws BadLocationException{
  		mark(tmp.length());
  		if(markIndex < docLength){
	   		String s = theDoc.get(index + 1, mark);
	   		if(s != null){   
	   			s.trim();   
		   		if(s.equals(tmp)){
			   		// On a match the cursor ends on the last char of tmp; on a mismatch it does
			   		// not move.
			   		index = index + mark;
		   		}
	   		}
  		}else	if( index + 1 >= docLength ){
	   		done = true;
   		}
   	}
   	
   	public boolean isWordChar(char c){
   		// setDelimiters must be called first, because in() reads the array length.
   		if(!in(c,delimiters)){
	   		return true;
   		}
   		return false;
   	}
   	
   	
   	/** Return true if <code>c</code> is in <code>x</code>char[].
   	 * @param c, char to find
   	 * @param x char[]
   	 */
   	private boolean in(char c,char[] x){
   		for(int i=0;i < x.length ;i++){
	   		if(x[i] == c){
		   		return true;
	   		}
   		}
   		return false;
   	}
   	
   	public int getIndex(){
   		return this.index;
   	}
   	
   	/** Method for getting the next word (String) from the document
   	 * @return the next word, a String with no delimiters
   	 */
   	public String getWord()throws BadLocationException{
   		String s = null;
   		StringBuffer buf = new StringBuffer();
   		// Stops before the first delimiter without consuming it, so the caller still sees that
   		// delimiter.
   		while( !done() && isWordChar(peek()) ){
	   		buf.append( next());
   		}
		// Returns null rather than an empty string when the cursor is on a delimiter or at the
		// end.
		if(  buf.length() > 0) {
			s = buf.toString();
		}
		return s;	   		
   	}
   	   	   	
   	/** Move a the cursor to the given <code>nextToken</code>
   	 * @param nextToken the string token to search for
   	 * @return a string up to but not including the <code>nextToken</code>
   	 */
   	public String skipTo(String nextToken)throws BadLocationException{
   		String s = "";
   		while( !done() && !peek(nextToken) ){
	   		char c = next();
	   		// next() sets done only when nothing was left to read, so its placeholder 0 is never
	   		// appended.
	   		if(!done()){
		   		s += c;
	   		}
   		}
   		next(nextToken);	// step past the end of the token
   		if(s.length() > 0){
	   		return s;
   		}
   		return null;
   	}
   	
   	
   	/** Move a the cursor to the given <code>nextToken</code>
   	 * @param nextToken the char token to search for
   	 * @return a string up to but not including the <code>nextToken</code>
   	 */
   	public String skipTo(char nextToken)throws BadLocationException{
   		String s = "";
   		while( !done() && !(peek() == nextToken) ){
	   		char c = next();
	   		if(!done()){
		   		s += c;
	   		}
   		}
   		// This consumes the token char itself; if the end was reached instead, it only sets done.
   		next();	// step past the end of the token
   		if(s.length() > 0){
	   		return s;
   		}
   		return null;
   	}
}
