package com.ibm.voicetools.conversion.vxml;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Line-based rewrite of a VXML source before the XSLT step. It fills in the DOCTYPE system id,
 * maps GBK to gb2312, adds the VXML namespace, converts inline grammars, and hides CDATA sections
 * behind comment markers that ConversionVXMLPostProcess turns back.
 */
public class ConversionVXMLPreProcess {
	
	ConversionGrammarTagProcess grammarProcess = new ConversionGrammarTagProcess(); 
	
	protected void VXMLPreProcessing(File srcFile, File tempFile, String systemIdEnc, String systemId){
	
		BufferedReader reader = null;
		BufferedWriter writer = null;
		try {
			// Multiple line comments are processed so that <?xml ...> and <vxml...> inside
			// a comment are left alone.
			// 	We read logStr(single line). If we find <!-- in a line, but no --> we know
			// we are in a comment and we build up a string until we come to the -->. 
			// Now we have multiple lines in that newString.  We process the <?xml and <vxml and send
			// depending on whether one of these is in the comment.
						
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(srcFile), systemIdEnc));
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile), systemIdEnc));		

			boolean existCDATABeg = false;
			boolean existCDATAEnd = false;
			boolean xmlDeclare = false;
			String logStr = null;
			int commentBegin=0;
			int commentEnd=0;
			
			while((logStr = reader.readLine())!=null){
				
				// preparation for DTD doctype statement if it doesn't exist
				commentBegin = 0;
				commentEnd = 0;
				
				if ( logStr.indexOf("<!--") != -1 ) { 
					if (logStr.indexOf("-->") == -1 ) { 
						// we are in a comment already; we have the beginning
						StringBuffer commentBuffer;					
						commentBuffer = new StringBuffer(logStr+ConversionConstants.NEW_LINE);
						boolean foundEnd = true;
						while (foundEnd) {
							// Reads until a line containing "-->". At end of file the text
							// collected so far is kept as it is. Only the first comment in the
							// joined text is tracked.
							logStr = reader.readLine();
							if (logStr == null) {
								logStr = "";
								foundEnd = false;
							} else if (logStr.indexOf("-->") != -1) {
								commentBuffer.append(logStr);
								foundEnd = false;
							} else {
								commentBuffer.append(logStr+ConversionConstants.NEW_LINE);
							}
						}
						logStr = commentBuffer.toString();
						commentBegin = logStr.indexOf("<!--");
						commentEnd = logStr.indexOf("-->");
					} else {
						// comment on one line 
						commentBegin = logStr.indexOf("<!--");
						commentEnd = logStr.indexOf("-->");				
					}
				}
				
				if(logStr.indexOf("<!DOCTYPE") != -1 ) {
					int dtBegin = logStr.indexOf("<!DOCTYPE");
					if ((dtBegin > commentBegin) && (dtBegin < commentEnd) ) {
						// we are in a comment; do nothing
					} else {
						xmlDeclare = true;
						
						// An empty system id ("") in the DOCTYPE gets systemId written between the
						// two quotes. A "" at index 0 is not handled.
						int doubleQuot = logStr.indexOf("\"\"");
						if(doubleQuot>0){
							StringBuffer tempaa = new StringBuffer(logStr.substring(0,doubleQuot+1));
							tempaa.append(systemId);
							tempaa.append(logStr.substring(doubleQuot+1));
							logStr= tempaa.toString();
						}
					}
				}
								
				if(logStr.indexOf("<?xml")!= -1){
					int xmlFlagIdx = logStr.indexOf("<?xml");
					if ((xmlFlagIdx > commentBegin) && (xmlFlagIdx < commentEnd) ) {
						// we are in a comment; do nothing
					} else { 
					
						StringBuffer tempaa = new StringBuffer(logStr);
						if(logStr.indexOf("GBK")!= -1){
							int index = logStr.indexOf("GBK");
							tempaa.replace(index, index+3, "gb2312");
							logStr = tempaa.toString();
						}
					
						logStr=tempaa.toString();
					}
				}
				if(logStr.indexOf("<vxml")!= -1){
					// we'd better find if ">" follows "<vxml",otherwise
					// we have to read next line and append it to logStr
					
					int vxmlFlagIdx = logStr.indexOf("<vxml");
					// A <vxml start tag split over several lines is joined, with spaces, until its
					// '>' is found.
					if (logStr.indexOf(">",vxmlFlagIdx)==-1){
						String oneLine = null;
						// if no ">",read next line
						boolean vxGTFound = false;
						while ( (!vxGTFound) && ((oneLine = reader.readLine())!=null) ) {
								logStr = logStr+" "+oneLine;
								if (logStr.indexOf(">",vxmlFlagIdx)!=-1)
									vxGTFound = true;
							}
						}
					int getRangeNumber = logStr.indexOf(">",vxmlFlagIdx);
					
					// if in a comment, do nothing
					if ((vxmlFlagIdx > commentBegin) && (vxmlFlagIdx < commentEnd) ) {

						//if we aren't in a comment...
					} else {
						// if NO doctype statement was found though
						if(!xmlDeclare){
							// A DOCTYPE is written before the vxml tag only if none appeared
							// earlier; xmlDeclare is never reset, so this happens at most once per
							// file.
							String docType = "<!DOCTYPE vxml PUBLIC \"vxml\" \"";
							writer.write(docType);
							writer.write(systemId);
							writer.write("\">");
							writer.newLine();
						}
						String vxmlNameSpace = " xmlns=\"http://www.w3.org/2001/vxml\" ";						
						if(logStr.indexOf(vxmlNameSpace.trim())==-1){					
							StringBuffer tempaa = new StringBuffer(logStr);
							// The namespace is inserted just before the tag's '>'. It is skipped
							// if the attribute text appears anywhere on the line.
							tempaa.insert(getRangeNumber, vxmlNameSpace);
							logStr = tempaa.toString();
						}
					}
				}
				// If a line has both tags, <grammar> wins. A line containing "src" anywhere is
				// left as it is.
				if((logStr.indexOf("<grammar")!= -1)||(logStr.indexOf("<dtmf")!= -1)){				
					boolean isDtmf = false;			
					String gMTagFlg = null;
					String gMTagEndFlg = null;
					if(logStr.indexOf("<grammar")!= -1){
						gMTagFlg = "<grammar";
						gMTagEndFlg = "</grammar>";
					}else if(logStr.indexOf("<dtmf")!= -1){
						gMTagFlg = "<dtmf";
						gMTagEndFlg = "</dtmf>";
						isDtmf = true;				
					}
					if((logStr.indexOf("src")==-1)){				
						StringBuffer tempaa = new StringBuffer(logStr);
						StringBuffer tempbb = null;
						String strRest = null;
						int grammarTagBegin = 0;
						if(logStr.indexOf(gMTagEndFlg)!=-1){
							grammarTagBegin = logStr.indexOf(gMTagFlg);
							// if in a comment, do nothing
							if ((grammarTagBegin > commentBegin) && (grammarTagBegin < commentEnd) ) {
							} else { 					
								int grammarGTPosition = logStr.indexOf('>',grammarTagBegin);	
								int grammarTagEnd = logStr.indexOf(gMTagEndFlg);
								String grammarCnt = logStr.substring(grammarGTPosition+1, grammarTagEnd);							
								// A null result leaves the line unchanged; otherwise the whole
								// element, from the open tag to the end tag, is replaced.
								String convertedGrammar = grammarProcess.convertGrammarTag(grammarCnt, systemIdEnc, isDtmf);						
								if(convertedGrammar != null)
									tempaa.replace(grammarTagBegin,grammarTagEnd+gMTagEndFlg.length(),convertedGrammar);
							}						
						}else{
							grammarTagBegin = tempaa.toString().indexOf(gMTagFlg);
							if ((grammarTagBegin > commentBegin) && (grammarTagBegin < commentEnd) ) {
							} else { 						
								int grammarGTPosition = tempaa.toString().indexOf('>',grammarTagBegin);
								String bufferCnt = logStr.substring(grammarGTPosition+1);
							
								tempbb = new StringBuffer(bufferCnt+ConversionConstants.NEW_LINE);
							
								boolean gramEnd = false;
								// Collects lines up to the end tag. Text after the end tag is kept
								// in strRest and appended again, and reaching end of file here
								// ends the collection.
								while(!gramEnd){										
									String oneLine = null;
									String beforeEnd = null;
									oneLine = reader.readLine();						
									if(oneLine == null){
										strRest = "";
										gramEnd = true;
									}else if(oneLine.indexOf(gMTagEndFlg)!=-1){
										int idx = oneLine.toString().indexOf(gMTagEndFlg);
									
										beforeEnd = oneLine.substring(0,idx);
										strRest = oneLine.substring(idx+gMTagEndFlg.length(),oneLine.length());					
										tempbb.append(beforeEnd); 
										gramEnd = true;
									}
									else{
										tempbb.append(oneLine+ConversionConstants.NEW_LINE);
									}
								}
							
								String secondConvertedGrammar = grammarProcess.convertGrammarTag(tempbb.toString(), systemIdEnc, isDtmf);
								// With nothing converted, the collected content and the end tag
								// are put back as they were, now on a single logical line.
								if(secondConvertedGrammar == null){				
									tempaa.replace(grammarGTPosition+1,tempaa.length(),tempbb.toString());
									tempaa.append(gMTagEndFlg);
								}else
									tempaa.replace(grammarTagBegin,tempaa.length(),secondConvertedGrammar);
								tempaa.append(strRest);						
							}
						}
						logStr = tempaa.toString();
					}
				}
				if(logStr.indexOf("<![CDATA")!= -1){
					// if in a comment, do nothing
					int cdataBegIdx = logStr.indexOf("<![CDATA");
					if ((cdataBegIdx > commentBegin) && (cdataBegIdx < commentEnd) ) {
						// we are in a comment; do nothing
					} else { 						
						StringBuffer tempaa = new StringBuffer(logStr);
						existCDATABeg = true;	
						while(logStr.indexOf("<![CDATA")!= -1){
							int index = logStr.indexOf("<![CDATA");
							// Only the '<' is replaced, so "<![CDATA[" becomes "<!--
							// TEMP_CDATA_COMMENT_BEGIN![CDATA[". The new text no longer contains
							// "<![CDATA", so the loop moves to the next occurrence.
							tempaa.replace(index,index+1,"<!-- TEMP_CDATA_COMMENT_BEGIN");
							logStr = tempaa.toString();
						}					
					}
				}
				if(logStr.indexOf("]]>")!= -1){
					// if in a comment, do nothing
					int cdataEndIdx = logStr.indexOf("]]>");
					if ((cdataEndIdx > commentBegin) && (cdataEndIdx < commentEnd) ) {
						// we are in a comment; do nothing
					} else { 						
						StringBuffer tempaa = new StringBuffer(logStr);
						existCDATAEnd = true;
						while(logStr.indexOf("]]>")!= -1){
							// Only the '>' is replaced: "]]>" becomes "]]TEMP_CDATA_COMMENT_END
							// -->".
							int index = logStr.indexOf("]]>")+2;
							tempaa.replace(index,index+1,"TEMP_CDATA_COMMENT_END -->");	
							logStr = tempaa.toString();
						}				
					}
				}
				if((existCDATABeg)&&(!existCDATAEnd)){
					if(!(logStr.indexOf("TEMP_CDATA")!= -1)){				
						// Inside an open CDATA section every '-' becomes "DASH_", for example
						// "a--b" becomes "aDASH_DASH_b", so no "--" ends up inside the temporary
						// comment. Post-processing restores them.
						if(logStr.indexOf('-')!= -1){
							StringBuffer tempaa = new StringBuffer(logStr);
							while(logStr.indexOf('-')!= -1){
								int index = logStr.indexOf('-');
								String temp = "DASH_" + logStr.substring(index+1);
								tempaa.replace(index,logStr.length(),temp);						
								logStr = tempaa.toString();
							}
						}
					}
				}
				if(existCDATAEnd){
					existCDATABeg = false;
					existCDATAEnd = false;
				}
				writer.write(logStr);
                writer.newLine();
				
			}
			reader.close();
			writer.close();
		}catch(Exception e){
			// Errors are only printed, so the XSLT step then reads whatever part of the temp file
			// was written.
			e.printStackTrace();
		}finally{
			try {
				if (writer != null)
					writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
