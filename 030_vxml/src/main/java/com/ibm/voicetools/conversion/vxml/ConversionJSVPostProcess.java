/*
 * Turns the placeholder markers from ConversionConstants back into text, one line at a time,
 * reading a post-processed file and writing the result to a target file in the same encoding. The
 * markers restored are dashes, quotes, multi tags, JSP scriptlets and comments, CDATA delimiters
 * and message-keyed comments. The steps run in a fixed order on each line, and each step sees the
 * output of the step before it. One flag is carried from line to line: whether a vxml start tag
 * has been seen yet. It decides whether restored JSP end markers get an extra line break.
 */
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
 * This class post processes the incoming String from JSV. Please view the
 * method level comments for more information
 * 
 */
public class ConversionJSVPostProcess {

/**
 * JSV post processing does the post processing of the JSV generated output.
 *
 * The temporary tags and comment blocks in the JSV output are turned back into
 * the original content (dashes, quotes, multi tags, jsp, CDATA sections and
 * verbose comments) and the result is written to the incoming file.
 * If vxmlWrapper is true, the lines holding the vxml tags, the XML declaration
 * and the DOCTYPE are dropped.
 *                                                                                                      
 */
    protected void JSVPostProcessing(File postFile, File incomingFile,
            String encoding, boolean vxmlWrapper, String addedNameSpace) throws IOException {
        // Declared outside the try so the finally block can close whichever of the two streams was
        // opened.
        BufferedReader incomingFileReader = null;
        BufferedWriter writer = null;
        try {
            incomingFileReader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(postFile),
                            encoding));
            
            // Opening a FileOutputStream truncates incomingFile, so its old contents are gone as
            // soon as this line runs, even if processing later fails.
            writer = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(incomingFile),
                            encoding));

            String tempBuffer;
            // Starts false and turns true at the first line holding "<vxml", whether that line is
            // dropped or kept. It stays true for the rest of the file, so only JSP end markers
            // before that point get an extra "\n".
            boolean checkvxml = false;
            while ((tempBuffer = incomingFileReader.readLine()) != null) {
                /*
                 * Change the temp dash to a dash
                 */
                if (tempBuffer.indexOf(ConversionConstants.TEMP_DASH) != -1) {
                    // Each pass searches again from the start of the line. The loop ends because
                    // the replacement "-" cannot contain the marker, so "aDASH_bDASH_c" becomes
                    // "a-b-c" after two passes. lim is computed before the -1 check, but it is
                    // never used when the break is taken.
                    int temppos = -1;
                    StringBuffer temp = new StringBuffer(tempBuffer);

                    while (true) {
                        temppos = (temp.toString())
                                .indexOf(ConversionConstants.TEMP_DASH);
                        int lim = temppos
                                + (ConversionConstants.TEMP_DASH).length();
                        if (temppos == -1)
                            break;
                        if (temppos != -1)
                            temp.replace(temppos, lim, "-");
                    }
                    tempBuffer = temp.toString();
                }
                
                /*
                 * Replace all occurances of TEMP_DOUBLE_QUOTE by double quotes
                 * and the temp single quote markers by single quotes
                 */
                if (tempBuffer.indexOf(ConversionConstants.TEMP_DOUBLE_QUOTE) != -1
                        || tempBuffer.indexOf(ConversionConstants.TEMP_SINGLE_QUOTE_END) != -1) {
                    // This block is entered only when the line holds a double quote marker or a
                    // single quote end marker. A line with only a single quote begin marker is
                    // left as it is. Double quote markers are restored first.
                    int doublequote = -1;
                    StringBuffer temp = new StringBuffer(tempBuffer);

                    while (true) {
                        doublequote = (temp.toString())
                                .indexOf(ConversionConstants.TEMP_DOUBLE_QUOTE);
                        int lim = doublequote
                                + (ConversionConstants.TEMP_DOUBLE_QUOTE)
                                        .length();
                        if (doublequote == -1)
                            break;
                        if (doublequote != -1)
                            temp.replace(doublequote, lim, "\"");
                    }

                    // The begin marker carries a leading double quote character and the end marker
                    // a trailing one, so the quotes around the value are consumed too. For
                    // example, "\"TEMP_SINGLE_QUOTE_BEGINabcTEMP_SINGLE_QUOTE_END\"" becomes
                    // "'abc'".
                    while (true) {
                        doublequote = (temp.toString())
                                .indexOf(ConversionConstants.TEMP_SINGLE_QUOTE_BEGIN);
                        int lim = doublequote
                                + (ConversionConstants.TEMP_SINGLE_QUOTE_BEGIN)
                                        .length();
                        if (doublequote == -1)
                            break;
                        if (doublequote != -1)
                            temp.replace(doublequote, lim, "'");
                    }

                    while (true) {
                        doublequote = (temp.toString())
                                .indexOf(ConversionConstants.TEMP_SINGLE_QUOTE_END);
                        int lim = doublequote
                                + (ConversionConstants.TEMP_SINGLE_QUOTE_END)
                                        .length();
                        if (doublequote == -1)
                            break;
                        if (doublequote != -1)
                            temp.replace(doublequote, lim, "'");
                    }
                    tempBuffer = temp.toString();
                }
                
                /*
                 * Skip the vxml tags, xml declaration and doctype when the
                 * vxml wrapper was added
                 */
                if (((tempBuffer.indexOf("<vxml") != -1)
                        || (tempBuffer.indexOf("</vxml>") != -1)
                        || (tempBuffer.indexOf("<?xml") != -1)
                        || (tempBuffer.indexOf("<!DOCTYPE") != -1))
                        && (vxmlWrapper)) {
                    // The continue skips every later step and the write, so these lines are
                    // dropped from the output entirely. A dropped "<vxml" line still sets
                    // checkvxml.
                    if (tempBuffer.indexOf("<vxml") != -1) {
                        checkvxml = true;
                    }
                    continue;
                }
                /*
                 * Remove the extra jsp:namespace for c taglib
                 */
                if (tempBuffer.indexOf("<vxml") != -1) {
                    // Reached only when vxmlWrapper is false, since with the wrapper every "<vxml"
                    // line was dropped above. Only the first occurrence of the JSP namespace
                    // declaration is removed.
                    StringBuffer buff = new StringBuffer(tempBuffer);
                    if (tempBuffer.indexOf(ConversionConstants.JSP_NAMESPACE_DECL) != -1) {
                        int beg = tempBuffer
                                .indexOf(ConversionConstants.JSP_NAMESPACE_DECL);
                        int end = beg
                                + ConversionConstants.JSP_NAMESPACE_DECL
                                        .length();
                        buff.delete(beg, end);
                    }
                    
                    /*
                     * Remove the added namespace.
                     */
                    if (!addedNameSpace.equals("") && buff.toString().indexOf(addedNameSpace)!= -1)
                    {
                        // addedNameSpace must not be null, or the equals call above throws. An
                        // empty value disables this step, and only the first match on the line is
                        // removed.
                        int beg = buff.toString().indexOf(addedNameSpace);
                        int end = beg + addedNameSpace.length();
                        buff.delete(beg,end);
                    }
                    
                    // The literal "\n" puts a line break before the kept vxml tag, ahead of the
                    // platform separator added at write time.
                    tempBuffer = "\n" + buff.toString();
                }

                /*
                 * Change any multi temps back to taglib
                 */
                if (tempBuffer.indexOf("TEMP_MULTI") != -1) {
                    int multi = -1;
                    StringBuffer temp = new StringBuffer(tempBuffer);
                    
                    /*
                     * For multitags with quote attribute
                     */
                    
                    while (true) {
                        // The end index reaches 4 characters past the begin marker, so those 4
                        // characters are replaced along with it. If the line ends sooner,
                        // StringBuffer.replace clamps the end to the length.
                        multi = (temp.toString())
                                .indexOf(ConversionConstants.TEMP_MULTI_TAG_WITH_QUOTE_BEGIN);
                        int lim = multi
                                + (ConversionConstants.TEMP_MULTI_TAG_WITH_QUOTE_BEGIN)
                                        .length() + 4;
                        if (multi == -1)
                            break;
                        if (multi != -1)
                            temp.replace(multi, lim, "<");
                    }
                    while (true) {
                        multi = (temp.toString())
                                .indexOf(ConversionConstants.TEMP_MULTI_TAG_WITH_QUOTE_END);
                        // Here one extra character after the end marker is consumed along with it.
                        // For example, "TEMP_MULTI_TAG_WITH_QUOTE_ENDx" becomes ">".
                        int lim = multi
                                + (ConversionConstants.TEMP_MULTI_TAG_WITH_QUOTE_END)
                                        .length()+1;
                        if (multi == -1)
                            break;
                        if (multi != -1)
                            temp.replace(multi, lim, ">");
                    }
                    
                    /*
                     * For multitags without quote attribute
                     */
                    
                    
                    while (true) {
                        // Markers without quotes are restored with no extra characters consumed.
                        // For example, "TEMP_MULTI_TAG_BEGINaTEMP_MULTI_TAG_END" becomes "<a>".
                        multi = (temp.toString())
                                .indexOf(ConversionConstants.TEMP_MULTI_TAG_BEGIN);
                        int lim = multi
                                + (ConversionConstants.TEMP_MULTI_TAG_BEGIN)
                                        .length();
                        if (multi == -1)
                            break;
                        if (multi != -1)
                            temp.replace(multi, lim, "<");
                    }

                    

                    while (true) {
                        multi = (temp.toString())
                                .indexOf(ConversionConstants.TEMP_MULTI_TAG_END);
                        int lim = multi
                                + (ConversionConstants.TEMP_MULTI_TAG_END)
                                        .length();
                        if (multi == -1)
                            break;
                        if (multi != -1)
                            temp.replace(multi, lim, ">");
                    }
                    
                    tempBuffer = temp.toString();
                }
                
                
                
                            
                /*
                 * Change any jsp temps back to jsp
                 */

                if (tempBuffer.indexOf("TEMP_JSP") != -1) {
                    int start = -1;
                    StringBuffer temp = new StringBuffer(tempBuffer);
                    
                    // Only the first JSP comment on a line is converted. The end marker must
                    // be on the same line, or replace gets -1 and throws.
                    if (tempBuffer.indexOf(ConversionConstants.TEMP_JSP_COMMENT_BEGIN) != -1)
                    {
                    	int jspstartbegin = tempBuffer.indexOf(ConversionConstants.TEMP_JSP_COMMENT_BEGIN);
                    	
                    	temp.replace(jspstartbegin,jspstartbegin + (ConversionConstants.TEMP_JSP_COMMENT_BEGIN).length(),"<%--");
                    	int jspstartend = temp.toString().indexOf(ConversionConstants.TEMP_JSP_COMMENT_END);
                    	// The closing marker becomes "--%>", followed by a literal "\n" only while
                    	// no vxml start tag has been seen. Such a line then ends with two line
                    	// breaks once the separator is written.
                    	temp.replace(jspstartend,jspstartend + (ConversionConstants.TEMP_JSP_COMMENT_END).length(),(checkvxml)?"--%>":"--%>\n");
                    }

                    // The begin marker, including its leading "<!-- ", is replaced by "<%". Every
                    // occurrence on the line is replaced, unlike the comment markers above.
                    while (true) {
                        start = (temp.toString())
                                .indexOf(ConversionConstants.TEMP_JSP_BEGIN);
                        int lim = start
                                + (ConversionConstants.TEMP_JSP_BEGIN).length();
                        if (start == -1)
                            break;
                        if (start != -1)
                            temp.replace(start, lim, "<%");
                    }

                    // As with JSP comments, "%>" gets a trailing "\n" only before the vxml start
                    // tag, so JSP code ahead of the document element ends on its own line.
                    while (true) {
                        start = (temp.toString())
                                .indexOf(ConversionConstants.TEMP_JSP_END);
                        int lim = start
                                + (ConversionConstants.TEMP_JSP_END).length();
                        if (start == -1)
                            break;
                        if (start != -1)
                            temp.replace(start, lim, (checkvxml)?"%>":"%>\n");
                    }
                    tempBuffer = temp.toString();
                }
                
                /*
                 * Change any CDATA temps back to CDATA section
                 */

                if (tempBuffer.indexOf("TEMP_CDATA") != -1) {
                    int beginWith = -1;
                    int endWith = -1;
                    StringBuffer temp = new StringBuffer(tempBuffer);
                    
                    // Each marker pair, comment delimiters included, is reduced to a single angle
                    // bracket. For example, "<!--
                    // TEMP_CDATA_COMMENT_BEGINabcTEMP_CDATA_COMMENT_END -->" becomes "<abc>".
                    while (true) {
                        beginWith = (temp.toString())
                                .indexOf(ConversionConstants.TEMP_CDATA_COMMENT_BEGIN);
                        int lim = beginWith
                                + (ConversionConstants.TEMP_CDATA_COMMENT_BEGIN).length();
                        if (beginWith == -1)
                            break;
                        if (beginWith != -1)
                            temp.replace(beginWith, lim, "<");
                    }

                    while (true) {
                        endWith = (temp.toString())
                                .indexOf(ConversionConstants.TEMP_CDATA_COMMENT_END);
                        int lim = endWith
                                + (ConversionConstants.TEMP_CDATA_COMMENT_END).length();
                        if (endWith == -1)
                            break;
                        if (endWith != -1)
                            temp.replace(endWith, lim, ">");
                    }
                    
                    /*
                     * Take care of DASHES insidde CDATA section
                     */
                    int dashSearch = -1;
                    while (true) {
                        dashSearch = (temp.toString())
                                .indexOf(ConversionConstants.TEMP_DASH);
                        int lim = dashSearch
                                + (ConversionConstants.TEMP_DASH).length();
                        if (dashSearch == -1)
                            break;
                        if (dashSearch != -1)
                            temp.replace(dashSearch, lim, "-");
                    }
                    
                    
                    tempBuffer = temp.toString();
                }

                /*
                 * Is this any of the temp verbose comments
                 */

                if ((tempBuffer.indexOf(ConversionConstants.VXML_COMMENT) != -1)) {
                    // The key is the text between the first '%' on the line and the next '%'. If
                    // the line has a '%' before the marker, the key starts there instead. With no
                    // second '%', indexOf returns -1 and substring throws.
                    int begindex = tempBuffer.indexOf('%');
                    int nextindex = begindex + 1;
                    String subString = tempBuffer.substring(nextindex,tempBuffer.indexOf('%',nextindex));
                    // The whole line is replaced, so any other text on it is dropped. For example,
                    // "%VXMLCOMMENT_X%" turns into "<!--", the text Messages.getString returns for
                    // "VXMLCOMMENT_X", and "-->".
                    tempBuffer = ConversionConstants.COMMENT_BEGIN+Messages.getString(subString)+ConversionConstants.COMMENT_END;
                }

                /*
                 * Is it still the starting vxml tag
                 */
                if (tempBuffer.indexOf("<vxml") != -1) {
                    // This covers the kept vxml tag when vxmlWrapper is false. The JSP step has
                    // already run for this line, so only the lines after it lose the extra "\n".
                    checkvxml = true;
                }
                
                /*
                 * Write out the line
                 */
                writer.write(tempBuffer + ConversionConstants.NEW_LINE);
            }

            // Closing the writer flushes its buffer. The finally block closes both if an
            // exception occurs earlier.
            incomingFileReader.close();
            writer.close();

        } catch (Exception e) {
            // The caller reports the failure, as incomingFile may hold partial output.
            e.printStackTrace();
            // The try throws only IOException or unchecked exceptions, so rethrowing the caught
            // Exception still fits the declared throws clause. The finally block runs before the
            // exception leaves the method.
            throw e;
        } finally {
            // Each close has its own try, so a failure closing the reader does not stop the writer
            // from being closed and flushed. Errors here are only printed, so they never replace
            // an exception already being thrown.
            try {
                if (incomingFileReader != null)
                    incomingFileReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (writer != null)
                    writer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

} // end of ConversionJSVPostProcess class
