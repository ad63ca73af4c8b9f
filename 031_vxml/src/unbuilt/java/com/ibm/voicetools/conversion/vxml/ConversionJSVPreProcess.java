/*
 * Rewrites a JSV page into text an XML parser can read. First, getAnyNamespaceDeclarations scans
 * the input for JSP taglib lines and, through processNameSpaces, turns them into xmlns attributes
 * held in the static otherNameSpaceDecl. The input is then streamed one character at a time, and
 * plain characters are copied through. At each '<' a whole construct (JSP block, CDATA section,
 * comment, or tag with any nested tags) is gathered, rewritten into double-quoted attributes,
 * TEMP_ marker text, XML comments or converted grammar, and written out. The BufferedReader
 * mark/reset pair lets each branch look ahead and then leave the stream just past what it
 * consumed.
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

/* 
 * Pre-processes a JSV file: it scrolls through the file, grabs the tags,
 * new lines and data, and writes them to the output stream, rewriting JSP
 * fragments, comments, CDATA sections and nested tags into placeholder forms.
 */
public class ConversionJSVPreProcess {
	/**
	 * Built from the taglib prefix/uri pairs of the file being processed, as text such as '
	 * xmlns:c="/tags"' with a leading space. Being static, it is shared by every instance and
	 * overwritten on each run, and it is spliced into each vxml start tag written.
	 */
	protected static String otherNameSpaceDecl=""; 
	/**
	 * Converts the body of an inline grammar or dtmf element when that body holds no JSP markers.
	 */
	ConversionGrammarTagProcess grammarProcess = new ConversionGrammarTagProcess();	

	/**
	 * Reads inputFile in inputFileEnc and writes outputFile in the same encoding. When hasVxmlTag
	 * is true the output is wrapped in a generated XML declaration, DOCTYPE and vxml element. Any
	 * exception is printed and ends the run, keeping whatever was written so far.
	 */
	protected void JSVPreProcessing(File inputFile, File outputFile,  String inputFileEnc, boolean hasVxmlTag) {
		BufferedReader in = null;
		BufferedWriter out = null;
		try {	
			boolean inADoctype=false;	
			int data1 ; //1st character input
			int data2 ; //2nd character input
			int data3 ; //3rd character input
			StringBuffer TagAndContent;
			
			// Must run before the loop, since the vxml start tags written later read
			// otherNameSpaceDecl; it opens the file separately, so the file is read twice.
			getAnyNamespaceDeclarations(inputFile, inputFileEnc);
			 
			in = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile),inputFileEnc));					
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), inputFileEnc));		
				
			if (hasVxmlTag) {
				out.write("<?xml version=\"1.0\" encoding=\"" + inputFileEnc + "\"?>\n");
				
				out.write("<!DOCTYPE vxml PUBLIC \"vxml\" \"\">\n");
 
				// The default VoiceXML namespace is added only when no taglib declaration already
				// supplies that exact xmlns attribute, so the root never gets it twice.
				if (otherNameSpaceDecl.indexOf(" xmlns=\"http://www.w3.org/2001/vxml\" ".trim()) == -1  ) {
 					out.write("<vxml xmlns:jsp=\"http://java.sun.com/JSP/Page\"" + otherNameSpaceDecl + " xmlns=\"http://www.w3.org/2001/vxml\" " + ">\n");
				} else {
					out.write("<vxml xmlns:jsp=\"http://java.sun.com/JSP/Page\"" + otherNameSpaceDecl + ">\n");
				}				
			}															
			
			while (true) {
				
					data1 = in.read() ;
					if (data1 == -1) {
						break;
					} else {
						// These flags are reset for every character read, so each construct
						// starting at a '<' is classified on its own. upDown returns to 0 when the
						// '>' matching the opening '<' is found.
						int numOpenTags = 0;
						int upDown = 0;
						boolean hasNestedTag = false;
						boolean inXmlTag = false;
						boolean jspRemake = false;
						boolean inCommentContent = false;
						
						// reading two char ahead to check if the input is a doctype
						//	or a comment or a jsp jsp if then or a jsp directive or a jsp
						//	comment or a cdata(the last item is not included)
						in.mark(2);
						data2 = in.read();
						data3 = in.read();					
					
						if (data1 == '<') {
							numOpenTags++;
							upDown--;
							TagAndContent = new StringBuffer();
							// Each '-' becomes DASH_ because the block is later wrapped in an XML
							// comment, where '--' is not allowed; "<% a--; %>" is gathered as "<%
							// aDASH_DASH_; %>".
							if (data2 == '%') {	//	JSP
								boolean noEnd=false;
								TagAndContent.append((char) data1);
								TagAndContent.append((char)data2);
								// Going back to just after '<' and skipping one puts the reader
								// after the '%', which was already appended.
								in.reset();
								in.skip(1);
								while (noEnd==false){
									data1 = in.read();									
									in.mark(1);
									data2 = in.read();										
									if (data1 == '-')
										TagAndContent.append("DASH_");
									else
										TagAndContent.append((char)data1);

									in.reset();	
									if ((data1 =='%' && data2 == '>') || data1== -1)
										noEnd = true;					
								}
								TagAndContent.append('>');
								// Resets to just before the final '>' and skips it, then marks
								// there so the reset at the end of the outer loop keeps this
								// position.
								in.reset();
								in.skip(1);	
								in.mark(0);	
							} else if (data2 == '!'  && data3 =='[') {	// CDATA tag inside a vxml tag
								boolean noEnd=false;
								TagAndContent.append((char) data1);							
								in.reset();
								while (noEnd==false){
									data1 = in.read();									
									in.mark(1);
									data2 = in.read();									
																		
									if (data1 == '-')
										TagAndContent.append("DASH_");
									else
										TagAndContent.append((char)data1);
									
									in.reset();	
									if ((data1 ==']' && data2 == '>') || data1== -1)
										noEnd = true;																		
								}
								TagAndContent.append('>');
								in.reset();
								in.skip(1);	
								in.mark(0);
							
							} else if (data2 == '!'  && data3 =='-') {//inside a comment
								inCommentContent = true;
								
								TagAndContent.append((char) data1);
								
								//		process the comment within the vxml tag
								in.reset();
								boolean end=false;
								while (end==false){
									data1 = in.read();
									in.mark(2);
									data2 = in.read();
									data3 = in.read();
									
									// The opening '<!--' lands here too, because the scan
									// restarted right after '<'; its two dashes are copied as is
									// and skipped.
									if (data1 == '!' && data2 == '-' && data3 == '-'){//	<!--	Beginning of a comment
										TagAndContent.append((char)data1);
										TagAndContent.append((char)data2);	
										TagAndContent.append((char)data3);		
										in.reset();
										in.skip(2);
										in.mark(0);	
									} else if (data1 == '-' && data2 == '-' && data3 == '>'){
										TagAndContent.append((char)data1);
										TagAndContent.append((char)data2);	
										TagAndContent.append((char)data3);		
										in.reset();
										in.skip(2);
										in.mark(0);				
										end = true;
									}	else if (data1 == -1){
										// At end of input the comment is left unterminated and the
										// loop stops.
										in.reset();
										end = true;
									}	else if (data1 == '-'){//	-	add in a DASH_
										TagAndContent.append("DASH_");
										in.reset();										
									}	else {													
										TagAndContent.append((char)data1);					
										in.reset();
									}
									// Returns to the mark taken in this pass: just after data1 or,
									// after a skip, just past the three matched characters.
									in.reset();
								}
							} else if (data2 != '%'){ // not JSP
								boolean end=false;
								inXmlTag = true;
								
								TagAndContent.append((char)data1);	
								in.reset();

								while (end==false){
									
									data1 = in.read();
									in.mark(1);
									data2 = in.read();									
									TagAndContent.append((char)data1);
									in.reset();
									
									if (data1 == '<'){
										hasNestedTag=true;
										numOpenTags++;
										upDown--;
									} else if (data1 =='>'){
										upDown=upDown + 1;
										numOpenTags--;
									}																																					

									if ((data1 == '/' && data2 == '>'&& upDown==0)|| (data1 == '>'&& upDown==0))
										// XML tag ended
										end=true;
									else if (data1 == -1) //end of file
										end = true;
								}
								// When the scan stopped at end of input, a closing '>' is
								// supplied.
								if (data1!='>')
									TagAndContent.append( '>');								
								in.reset();
								in.mark(0);
							}
							
							String xmlDoc = TagAndContent.toString();							
							
							//	special for JSV file that has a DOCTYPE definition
							if (xmlDoc.indexOf("<!DOCTYPE") !=-1 && inCommentContent == false){
								inADoctype=true;
							}
																					
							//	does it contain the '
							if( xmlDoc.indexOf('\'') != -1 && inXmlTag && inCommentContent == false){
								boolean doItAgain=true;
								boolean noQuoteAfterEQ = false;
								int searchFrom = 0;
								while (doItAgain) {
									boolean replaceQuotes = true;
									boolean Nbreak = false;
									char tmpChar = '\0';
									
									//	find the = if it exists though...
									int equalsLoc = xmlDoc.indexOf('=', searchFrom);																
									if (equalsLoc == -1)
										break;
									int spot = equalsLoc;
									
									// the character right after the = has to be a quote
									while(!Nbreak){
										spot++;
										tmpChar = xmlDoc.charAt(spot);
										if (tmpChar != '\'' && tmpChar != '"'){
											noQuoteAfterEQ = true;
											searchFrom++;
											break; // break from the loop and find the next equal
										}	
										Nbreak = true;
										noQuoteAfterEQ = false;
									}
									if (!noQuoteAfterEQ){
										
										// record where is the next char equal to the opening quote
										int locationOfQuote =  xmlDoc.indexOf(tmpChar, spot + 1);
										
										//	skip over values whose = is preceded by a %
										if (xmlDoc.charAt(equalsLoc - 1) == '%'){
											int percCheck =  xmlDoc.indexOf('%', equalsLoc);
											replaceQuotes = false;
										}
										
										if (tmpChar != '"' && replaceQuotes){
									
											// Replacing the one-character opening quote with 24
											// characters shifts later text by 23, hence the +23
											// for the closing quote; a='x' becomes
											// a="TEMP_SINGLE_QUOTE_BEGINxTEMP_SINGLE_QUOTE_END".
											StringBuffer tmpBuff=  new StringBuffer(xmlDoc);										
											tmpBuff.replace(spot, spot +1 , "\"TEMP_SINGLE_QUOTE_BEGIN");
											tmpBuff.replace(locationOfQuote + 23, locationOfQuote + 24, "TEMP_SINGLE_QUOTE_END\"");
											xmlDoc = tmpBuff.toString();
											
											//	double quotes inside the single quoted value get replaced too
											if (xmlDoc.substring(spot + 24, locationOfQuote + 23).indexOf('"') != -1 ){
												boolean replaceDoubleQuotes = true;
												while (replaceDoubleQuotes){
													int front = xmlDoc.indexOf('"',spot + 1);
													int back = xmlDoc.indexOf('"', front + 1 );
													tmpBuff.replace(front, front + 1 , "TEMP_DOUBLE_QUOTE");
													tmpBuff.replace(back + 16, back + 17, "TEMP_DOUBLE_QUOTE");	
													xmlDoc = tmpBuff.toString();													
													replaceDoubleQuotes = false;
												}
											}
											// Resumes where the end marker starts, past the
											// rewritten value, so its quotes are not examined
											// again.
											searchFrom = locationOfQuote + 23	;	
											continue;
										}
										// A double-quoted or skipped value resumes the search just
										// past its closing quote.
										searchFrom = locationOfQuote + 1	;	
									}				
								}
							}
							
							//			does it contain the grammar tag
							if (( xmlDoc.indexOf("<grammar") != -1 || (xmlDoc.indexOf("<dtmf") ) != -1) 
									&& (xmlDoc.indexOf("src" ) == -1) && inCommentContent == false ) {
								
									StringBuffer currentData2 = new StringBuffer();
									StringBuffer currentData1 = new StringBuffer(xmlDoc);
									String grammerBuffer = null;
									boolean isDtmf = false;
									boolean endOfGrammar = false;
									
									String closeType = null;			
									
									if( xmlDoc.indexOf("<grammar") != -1 ){
										closeType = "</grammar>";
									}else if( xmlDoc.indexOf("<dtmf") != -1 ){	
										closeType = "</dtmf>";
										isDtmf = true;
									}
									
									StringBuffer haveWeReachEnd;
									
									// Each pass reads one character and peeks five more, so the
									// six-character window can be compared with '</gram' or
									// '</dtmf'. The reset at the bottom puts the five back.
									while (endOfGrammar==false){
										int grammarChar = in.read();
										in.mark(5);
										
										int ahead1 = in.read();	
										int ahead2 = in.read();
										int ahead3 = in.read();	
										int ahead4 = in.read();
										int ahead5 = in.read();
										haveWeReachEnd = new StringBuffer();
										haveWeReachEnd.append((char)grammarChar);
										haveWeReachEnd.append((char)ahead1);
										haveWeReachEnd.append((char)ahead2);
										haveWeReachEnd.append((char)ahead3);
										haveWeReachEnd.append((char)ahead4);
										haveWeReachEnd.append((char)ahead5);
										
										String Gstr = haveWeReachEnd.toString();
										
										if( grammarChar == -1)
											endOfGrammar = true;
										
										// currentData1 keeps start tag, body and closing tag to be
										// written as is, while currentData2 holds only the body
										// for conversion. A body containing '<%' or '%>' is not
										// converted; jspRemake later turns its JSP markers into
										// comments.
										if (Gstr.startsWith("</gram") || Gstr.startsWith("</dtmf")) {
											currentData1.append(closeType);
											if (currentData2.toString().indexOf("<%") == -1 && currentData2.toString().indexOf("%>") == -1){
												grammerBuffer = grammarProcess.convertGrammarTag(currentData2.toString(), inputFileEnc, isDtmf); 
											} else{
												//	grammar contains JSP, handled later
												jspRemake = true;
											}
											endOfGrammar = true;
											in.reset();
											// The '<' of the closing tag was already consumed, so
											// skipping the rest of its length lands just past it,
											// e.g. 9 characters for '</grammar>'.
											in.skip(closeType.length() - 1);
											in.mark(0);	
										} else {
											currentData1.append((char) grammarChar);
											currentData2.append((char) grammarChar);
										} 
										in.reset();
									}
									// A converted body replaces the whole element, start and close
									// tags included.
									if (grammerBuffer == null) {
										xmlDoc = currentData1.toString();
									} else {
										xmlDoc = grammerBuffer;
									}
							}	//	end of if contains grammar
							// The first matching case wins: comments, XML declarations, vxml start
							// and end tags, grammars with JSP, nested tags, JSP blocks, CDATA, and
							// otherwise the text unchanged.
							if( inCommentContent){	
								out.write(xmlDoc);
							}
							//					does it contain the <?xml> definition. If so get rid of GBK encoding
							else if( xmlDoc.indexOf("<?xml" ) != -1 ){	
								
								// Only the first 'GBK' in the declaration is replaced with
								// 'gb2312'.
								if(xmlDoc.indexOf("GBK") != -1){
									StringBuffer tmpBuff=  new StringBuffer(xmlDoc);
									int indexOfGBK = xmlDoc.indexOf("GBK");
									int indexAfterIndexGBK = indexOfGBK + 3;					
									tmpBuff.replace(indexOfGBK, indexAfterIndexGBK , "gb2312");
									xmlDoc = tmpBuff.toString();
								}
								
								out.write(xmlDoc);
							}
							//					does it contain the <vxml> definition
							else if ( xmlDoc.indexOf("<vxml " )!= -1 && hasNestedTag==false) {
								
								StringBuffer xmlBuff=  new StringBuffer(xmlDoc);

								// Namespace declarations are inserted just before the tag's final
								// '>'. The default VoiceXML namespace is added only if neither the
								// tag nor the taglib declarations already carry it.
								if (xmlDoc.indexOf(" xmlns=\"http://www.w3.org/2001/vxml\" ".trim()) == -1 && otherNameSpaceDecl.indexOf(" xmlns=\"http://www.w3.org/2001/vxml\" ".trim()) == -1  ){
									int vxmlLastTag = xmlDoc.length() -1; // subtracting off for the length of the last > 
									xmlBuff.insert(vxmlLastTag, " xmlns:jsp=\"http://java.sun.com/JSP/Page\"" + otherNameSpaceDecl + " xmlns=\"http://www.w3.org/2001/vxml\" " );									
								} else {
									int vxmlLastTag = xmlDoc.length() -1;
									xmlBuff.insert(vxmlLastTag, " xmlns:jsp=\"http://java.sun.com/JSP/Page\"" + otherNameSpaceDecl );
								}
																
								xmlDoc = xmlBuff.toString();
								
								// A DOCTYPE is written before the root unless the input already
								// had one.
								if (inADoctype == false)
									out.write("<!DOCTYPE vxml PUBLIC \"vxml\" \"\">\n");
								out.write(xmlDoc);
							} else if ( xmlDoc.indexOf("</vxml>") != -1 && hasNestedTag==false) {
								out.write(xmlDoc);
							}								
							else if (jspRemake) { //make a JSP friendly one 	
								StringBuffer xmlBuff=  new StringBuffer(xmlDoc);
								boolean noJspBegin = true;
								boolean noJspEnd = true;
								int jspBeginIndex = 0;
								int jspEndIndex = 0;
								
								while (noJspBegin){
									jspBeginIndex =  xmlBuff.toString().indexOf("<%");
									if (jspBeginIndex ==-1){
										noJspBegin=false;									
										break;
									}
									xmlBuff.replace(jspBeginIndex, jspBeginIndex + 2, "<!-- TEMP_JSP_BEGIN" );							
								}
								
								while (noJspEnd){
									jspEndIndex =  xmlBuff.toString().indexOf("%>");
									if (jspEndIndex ==-1){
										noJspEnd=false;									
										break;
									}
									xmlBuff.replace(jspEndIndex, jspEndIndex+2, "TEMP_JSP_END -->" );							
								}							
								
								xmlDoc = xmlBuff.toString();
									
								out.write(xmlDoc);							
							} else if(hasNestedTag){ //	nested tags
								boolean noBegin = true;
								boolean noEnd = true;
								boolean inQuote=false;
								boolean isBeginWith=false;													
								int nextCase = 10;
								String comment = null;
								
								//	remove the tag
								String nestedTags = xmlDoc.substring(1, xmlDoc.length()-1);
								
								// Only the first JSP comment is cut out. Its trimmed text is
								// written after the tag inside a VXML_CONVERSION comment.
								if (nestedTags.indexOf("<%--") != -1){
									int startComment = nestedTags.indexOf("<%--");
									int endComment = (nestedTags.indexOf("--%>") + 4);
									//	save just the comment part
									comment = nestedTags.substring(startComment + 4, endComment - 4).trim();//	remove the <%-- ... --%>
									//	then remove from the String
									String front =nestedTags.substring(0,startComment);
									String end =nestedTags.substring(endComment, nestedTags.length());
									nestedTags =  new StringBuffer().append(front).append(end).toString();
								}							
								
								StringBuffer xmlBuff=  new StringBuffer(nestedTags);
								
								while (noBegin) { // switch all open tags for later use
									int startTagPos = 0;
									String prevData = xmlBuff.toString();
									
									// Each pass replaces the first remaining '<', so the loop ends
									// once none is left.
									startTagPos =   prevData.indexOf('<');									
									if (startTagPos ==-1){
										noBegin=false;									
										break;
									}
									if (startTagPos !=-1) {					
										isBeginWith=false;
										int secondVal=startTagPos;
										int openQuoteLoc = 0;			
										int amaterCounter =0;								
										boolean noRightQuote=false;
										// count the quotes following the tag
										while (noRightQuote == false){										
											openQuoteLoc=   prevData.indexOf('"', secondVal);										 
											
											if (openQuoteLoc!= -1 ){											
												secondVal = openQuoteLoc + 1;											
												amaterCounter++;
											}
											else if  (openQuoteLoc== -1){								
												if (amaterCounter % 2 ==0)
													isBeginWith = true;
												noRightQuote=true;
											}									
										}		
										xmlBuff.deleteCharAt(startTagPos);
										if (isBeginWith){
											xmlBuff.insert(startTagPos, new StringBuffer().append("TEMP_MULTI_TAG_WITH_QUOTE_BEGIN").append(nextCase).append("=").toString() );											
											inQuote=true;
											nextCase++;
										}else{
											xmlBuff.insert(startTagPos, "TEMP_MULTI_TAG_BEGIN" );
										}
									}									
								}
								while (noEnd) { //next switch all close tags									
									int endTagPos = 0;
									String prevData = xmlBuff.toString();
									endTagPos =   prevData.indexOf('>');									
									if (endTagPos ==-1){
										noEnd=false;									
										break;
									}								
									if (endTagPos !=-1) {			
										int secondVal=endTagPos;
										int locofChar = 0;
										int amaterCounter = 0;
										isBeginWith=false;
										boolean noRightQuote = false;
										// The same even/odd quote count picks
										// TEMP_MULTI_TAG_WITH_QUOTE_END or TEMP_MULTI_TAG_END for
										// each '>'.
										while (noRightQuote == false){											
											if (secondVal<prevData.length()){											
												locofChar =   prevData.indexOf('"', secondVal);										 
											}
											else														
												locofChar=-1;												
											if (locofChar!= -1){								
												secondVal = locofChar + 1;
												amaterCounter++;
											}	else if  (locofChar== -1){									
												if (amaterCounter % 2 == 0)
													isBeginWith = true;	
												noRightQuote=true;
											}																
										}
										xmlBuff.deleteCharAt(endTagPos);

										if (isBeginWith){
											xmlBuff.insert(endTagPos, "TEMP_MULTI_TAG_WITH_QUOTE_END" );
											inQuote=true;
										}else{
											xmlBuff.insert(endTagPos, "TEMP_MULTI_TAG_END" );
										}									
									}
								}
								// add the path quote path
								if( inQuote){									
									int data =0;
									int quotesSeen = 0;
									boolean noAddBegin = true;
									boolean noAddEnd=true;					
									String prevData = xmlBuff.toString();
									
									while(noAddBegin){//	need to find the TEMP_MULTI_TAG_WITH_QUOTE_BEGIN 10 and itterates
										quotesSeen = prevData.indexOf("WITH_QUOTE_BEGIN", data);
										
										if( quotesSeen ==-1 ){										
											noAddBegin = false;
											data = 0;
											break;
										}
										else if( quotesSeen !=-1 ){
											// The offset is 19 because "WITH_QUOTE_BEGIN" is 16
											// characters, plus a two-digit counter, plus '='. It
											// points just after the '='.
											if( prevData.charAt(quotesSeen + 19) != '"'){
												xmlBuff.insert(quotesSeen + 19, '"');
												data = quotesSeen + 5;
												prevData = xmlBuff.toString();
											}	
										}
									}
									prevData = xmlBuff.toString();									
									while(noAddEnd){							
										if( data < prevData.length() )// keeps data from going past the max length
											quotesSeen = prevData.indexOf("QUOTE_END", data);
										
										if( quotesSeen ==-1 ){										
											noAddEnd = false;
											data = 0;
											break;
										}
										else if( quotesSeen !=-1){
											// 'QUOTE_END' is 9 characters long, so a quote is
											// inserted right after it unless one is already there;
											// at the very end of the text one is appended. This
											// also matches the end of TEMP_SINGLE_QUOTE_END, which
											// already carries its quote.
											if ( quotesSeen + 9 >= prevData.length() || prevData.charAt(quotesSeen + 9) !='"'){	
												xmlBuff.insert(quotesSeen + 9, '"');
												prevData = xmlBuff.toString();
											}
											data = quotesSeen + 5;
										}
									}								
								}									
								// add the <> back on
								xmlBuff.insert(0, '<');									
								xmlBuff.append('>');
								nestedTags =xmlBuff.toString();							
								//					check to see if we have a <vxml
								if ( nestedTags.indexOf("<vxml " )!= -1){
									StringBuffer xmlBuff2=  new StringBuffer(nestedTags);
									int vxmlLastTag = nestedTags.length() -1;
									xmlBuff2.insert(vxmlLastTag, " xmlns:jsp=\"http://java.sun.com/JSP/Page\"" + otherNameSpaceDecl);																			
									out.write(xmlBuff2.toString());
								} else
									out.write(nestedTags);
								
								if (comment!=null){
									out.write(new StringBuffer().append("\n\n<!-- VXML_CONVERSION_BEGIN: ").append( Messages.getString("Conversion.comment")  ).toString());								
									out.write(comment);
									out.write("\nVXML_CONVERSION_END -->\n\n");
								}
							}
							else if (xmlDoc.indexOf("<%") != -1 && hasNestedTag==false){ //	make it a comment and handle it later
								int openComment = 0;
								int closeCommnet = xmlDoc.length() - 4;
								int openComment2 = 0;
								int closeCommnet2 = xmlDoc.length() - 1;
								
								if (xmlDoc.indexOf("<%--") != -1){
									xmlDoc = xmlDoc.substring(openComment + 4, closeCommnet);
									out.write(new StringBuffer().append("<!-- TEMP_JSP_COMMENT_BEGIN").append(xmlDoc).append("TEMP_JSP_COMMENT_END -->").toString());
								} else {
									xmlDoc = xmlDoc.substring(openComment2 + 2, closeCommnet2 - 1);																							
									out.write(new StringBuffer().append("<!-- TEMP_JSP_BEGIN").append(xmlDoc).append("TEMP_JSP_END -->").toString());
								}								
								
								//				reset to before the < mark
								in.reset();
							}
							else if( xmlDoc.indexOf("<![") != -1 ){
								// Drops only the leading '<' and trailing '>', so the rest of the
								// CDATA syntax stays inside the comment markers.
								xmlDoc = xmlDoc.substring(1, xmlDoc.length()-1);
								StringBuffer xmlBuff =  new StringBuffer(new StringBuffer().append("<!-- TEMP_CDATA_COMMENT_BEGIN").append(xmlDoc).append("TEMP_CDATA_COMMENT_END -->").toString());
								
								xmlDoc = xmlBuff.toString();								
								out.write(xmlDoc);								
								in.reset();
							} else {
								out.write(xmlDoc);
							}

						} // end of checks on the reserved string here
						else {	// Non XML tags within the XML tags are recorded here.
							// Any other character is copied through unchanged.
							out.write(data1);		
						}
						//					end of non xml<> items
					}
					data1 = 0;
					data2 = 0;
					data3 = 0;
					// For a plain character this returns to just after it, undoing the lookahead;
					// after a construct it stays at the mark placed past that construct.
					in.reset();
			}//	end of the while at the top (step 1)
			
			// Closes the generated root opened before the loop.
			if (hasVxmlTag) {
				out.write("\n</vxml>");
			}
			
			// Closing again in finally has no effect, since closing an already closed
			// BufferedReader or BufferedWriter does nothing.
			in.close();
			out.close();
			
			
		} catch ( Exception e){
			e.printStackTrace();
		} finally {
			try { if (in != null) in.close(); } catch (Exception ex) {}
			try { if (out != null) out.close(); } catch (Exception ex) {}
		}
	}	

	/**
	 * Lines holding 'taglib', 'prefix' and 'uri' are taken as taglib directives. The field is
	 * cleared first so declarations from a file processed earlier, by any instance, do not carry
	 * over.
	 */
	private void getAnyNamespaceDeclarations(File inputFile, String inputFileEnc) {
		try{
			
			BufferedReader fr = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile), inputFileEnc));		
			Vector nameSpaceDeclarationVector = new Vector();		
			String nsd = null;		
			
			while((nsd = fr.readLine())!= null ){			
				if ( nsd.indexOf("taglib") !=-1 && nsd.indexOf("prefix") !=-1 && nsd.indexOf("uri") !=-1) {							
					nameSpaceDeclarationVector.add(nsd);				
				}			
			}
			fr.close();
			otherNameSpaceDecl = "";
			if (!(nameSpaceDeclarationVector.isEmpty())) 
				processNameSpaces(nameSpaceDeclarationVector);
		}catch (Exception ex){
			ex.printStackTrace();			
		}		
	}

	/**
	 * For each line, the quoted values after 'prefix' and 'uri' are read by skipping the word,
	 * dropping one character (the '='), and taking the text between the next quote character and
	 * its match. <%@ taglib uri="/tags" prefix="c" %> adds ' xmlns:c="/tags"', and declarations
	 * are appended in line order.
	 */
	private void processNameSpaces(Vector nameSpaceDeclarationVector) {
		try{
			
			String conjunction = "xmlns:";
			String equals=null;
			String end=null;
			String value = null;
			otherNameSpaceDecl ="";
			
			for (int nsdv=0; nsdv < nameSpaceDeclarationVector.size(); nsdv++){
			
				String curVal = nameSpaceDeclarationVector.elementAt(nsdv).toString();
				
				if (curVal.indexOf("prefix") != -1){
					String tmpCurVal = curVal.substring(curVal.indexOf("prefix") + "prefix".length(), curVal.length()).trim();						
					tmpCurVal = tmpCurVal.substring(1, tmpCurVal.length()).trim();
					char curType = tmpCurVal.charAt(0);
					int secondValToGet = tmpCurVal.indexOf(curType) + 1;						
					equals = tmpCurVal.substring(secondValToGet , tmpCurVal.indexOf(curType, secondValToGet)).trim().trim();
				}
				
				if (curVal.indexOf("uri") != -1){
					String tmpCurVal = curVal.substring(curVal.indexOf("uri") + "uri".length(), curVal.length()).trim();						
					tmpCurVal = tmpCurVal.substring(1, tmpCurVal.length()).trim();
					char curType = tmpCurVal.charAt(0);
					int secondValToGet = tmpCurVal.indexOf(curType) + 1;	
					end = tmpCurVal.substring(secondValToGet , tmpCurVal.indexOf(curType, secondValToGet)).trim().trim();
				}								
				
				otherNameSpaceDecl =  new StringBuffer().append(otherNameSpaceDecl).append(" ").append(conjunction).append(equals).append("=\"").append(end).append("\"").toString();
				
			}			
		}catch(Exception ex){
			ex.printStackTrace();
			
		}
	}
		
	/**
	 * Returns the declarations last set by getAnyNamespaceDeclarations on any instance, since the
	 * field is static.
	 */
	protected String getOtherNameSpaceDecl() {
		return otherNameSpaceDecl;
	}

}
