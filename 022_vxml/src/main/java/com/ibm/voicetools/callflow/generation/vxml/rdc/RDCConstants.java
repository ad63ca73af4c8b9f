/*
 * Constant text fragments for JSP pages generated with the RDC tag library: namespace and taglib
 * directives, stack push and pop tags, bean declarations, and a self URL. The page content type
 * directive is built from the VoiceXML JSP content type.
 */
package com.ibm.voicetools.callflow.generation.vxml.rdc;

import com.ibm.voicetools.editor.vxml.nls.VoiceXMLResourceHandler;

/**
 * RDC specific constants.
 *
 */
public class RDCConstants {

	public static final String RDC_NAMESPACE = "xmlns:rdc=\"http://jakarta.apache.org/taglibs/rdc-1.0\"";
    public static final String CORE_TAGLIB = "<%@ taglib prefix=\"c\" uri=\"http://java.sun.com/jsp/jstl/core\" %>";
    public static final String RDC_TAGLIB = "<%@ taglib prefix=\"rdc\" uri=\"http://jakarta.apache.org/taglibs/rdc-1.0\"%>";

    /**
     * The rdcStack and dialogMap expressions resolve to the beans declared by JSP_RDCSTACK and
     * JSP_DIALOGMAP, so those declarations must come first in a page.
     */
    public static final String RDC_PUSH_DIALOGMAP = "<rdc:push stack=\"${rdcStack}\" element=\"${dialogMap}\"/>";
    public static final String RDC_POP_RDCSTACK = "<rdc:pop var=\"discard\" stack=\"${rdcStack}\"/>";

    public static final String JSP_RDCSTACK = "<jsp:useBean id=\"rdcStack\" class=\"java.util.Stack\" scope=\"request\"/>";
    /**
     * With session scope, the map lasts across requests. LinkedHashMap keeps entries in insertion
     * order.
     */
    public static final String JSP_DIALOGMAP = "<jsp:useBean id=\"dialogMap\"  class=\"java.util.LinkedHashMap\" scope=\"session\"/>";

    public static final String CORE_SUBMIT = "<c:url var=\"self\" value=\"${pageContext.request.servletPath}\" />";
    
    /**
     * The spaces on both sides keep the inserted attribute apart from the text around it.
     */
    public static final String LANGUAGE_JAVA = " language=\"java\" ";
    
	/**
	 * Returns the VoiceXML JSP content type with the java language attribute
	 * inserted before the contentType attribute.
	 * @return the page content type directive text
	 */
    public static String getRDCPageContentType()
    {
    	StringBuffer buf = new StringBuffer(VoiceXMLResourceHandler.getVoiceXMLJSPContentType() );
    	// If "contentType" is absent, indexOf returns -1 and insert throws
    	// StringIndexOutOfBoundsException.
    	buf.insert( buf.indexOf("contentType"), LANGUAGE_JAVA );
    	return buf.toString();
    }

}
