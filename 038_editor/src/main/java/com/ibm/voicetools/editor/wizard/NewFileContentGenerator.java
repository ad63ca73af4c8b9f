package com.ibm.voicetools.editor.wizard;

import com.ibm.voicetools.editor.nls.VoicetoolsResourceHandler;
import com.ibm.voicetools.editor.registry.LanguageDTD;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Generates new file content for a new file
 *
 */
public class NewFileContentGenerator {
    protected static final String INDENT = "   ";
    
    /**The type of file this generator can generate.*/
    private LanguageDTD dtd;

	/**
	 * The dtd can be replaced later through setDTD. Every writer reads the current value.
	 */
	public NewFileContentGenerator(LanguageDTD dtd) {
		this.dtd = dtd;
	}

	/**
	 * @return Returns the dtd.
	 */
	public LanguageDTD getDTD() {
		return dtd;
	}

	/**
	 * Returns the mime type
	 * @return String
	 */
	protected String getMimeType() {
		return getDTD().getMimeType();
	}
	
    /**
     * Helper method to indent.
     */
    protected void indent(PrintWriter writer) {
        writer.print(INDENT);
    }
    
    /**Writes the root element, its attributes and its initial content.*/
    public void writeRootElement(PrintWriter writer,boolean isJSP) {
        // Attributes go between "<root" and ">", so each attribute writer begins with its own
        // leading space. Order: version, xmlns, xml:lang, then subclass attributes.
        writer.print("<");
        writer.print(dtd.getRootElement());
        writeVersionAttribute(writer);
        writeNamespaceAttribute(writer);
        writeLanguageAttribute(writer);
        addAdditionalAttributes(writer);
        writer.println(">");
        
        // The JSP page directive goes inside the root element, directly after its start tag.
        if(isJSP) {
        	writeJSPPageDirective(writer);
        }
        
        //if there is a meta tag write it out.
        writeMetaTag(writer);
        
        //write the user comment
        writeComment(writer);
        
        // The root element is closed right after the comment, so a new file holds only the
        // optional directive, the meta tag and the comment.
        writeClosingTag(writer);
    }
    
    protected void writeNamespaceAttribute(PrintWriter writer) {
        String namespace = dtd.getNamespace();
        if (namespace != null && namespace.length() > 0) {
            writer.print(" xmlns=\"");
            writer.print(namespace);
            writer.print("\"");
        }
    }

    protected void writeVersionAttribute(PrintWriter writer) {
        writer.print(" ");
        writer.print("version=\"");
        // Always written, so the dtd must have a non-null version.
        writer.print(dtd.getVersion().getName());
        writer.print("\"");
    }
    
    protected void writeLanguageAttribute(PrintWriter writer) {
        String xmllang = getXmlLang();
        if (xmllang != null && xmllang.length() > 0) {
            writer.print(" ");
            writer.print("xml:lang=\"");
            writer.print(xmllang);
            writer.print("\"");
        }
    }

    /**
     * Does nothing here. An override must print a leading space before each attribute it adds.
     */
    protected void addAdditionalAttributes(PrintWriter writer) {
        // sub class extension point
    }
    
    /**Method for writing the DOC Type Document Type Declaration in the new file*/
    public void writeDocType(PrintWriter writer) {
        writer.print("<!DOCTYPE ");
        writer.print(dtd.getRootElement());
        writer.print(" ");
        String key = dtd.getKey();
        writer.print("PUBLIC "); //$NON-NLS-1$
        writer.print("\""); //$NON-NLS-1$
        writer.print(key);
        writer.print("\""); //$NON-NLS-1$
        writer.print(" ");
        writer.print("\""); 
        String dtdPath = dtd.getWebUrl();
        //If the web url is defined use it.
        if(dtdPath != null && dtdPath.length() > 0)
        	writer.print(dtdPath);
        else {
        	//else use a relative path.
        	String uri = dtd.getUri();
        	// Keeps only the text after the last '/', e.g. "dtd/vxml.dtd" becomes "vxml.dtd". With
        	// no '/', lastIndexOf gives -1, so the whole uri is kept.
        	dtdPath = uri.substring(uri.lastIndexOf('/') + 1);
        	writer.print(dtdPath);
        }
        writer.println("\">");
        writer.println();
    }
    
    protected void writeClosingTag(PrintWriter writer) {
        writer.print("</");
        writer.print(dtd.getRootElement());
        writer.println(">");
    }
    
    /**Write comment to the new file*/
    public void writeComment(PrintWriter writer) {
        indent(writer);
        // Indented once and followed by two blank lines.
        writer.println(VoicetoolsResourceHandler.getString("NewFileWizards.UserMessage"));
        writer.println();
        writer.println();
    }
    
    public void writeMetaTag(PrintWriter writer) {
		String metaTagName = dtd.getMetaName();
		String metaTagURL = dtd.getMetaContent();
		
		//if the meta tag name or content is null or empty return
		if(metaTagName == null || metaTagURL == null || 
		  (metaTagName != null && metaTagName.length() <= 0) ||
		  (metaTagURL != null && metaTagURL.length() <= 0))
		  	return;

        indent(writer);
        writer.print("<meta name=\"");
        writer.print(metaTagName);
        writer.print("\" content=\"");
        writer.print(metaTagURL);
        writer.println("\"/>");
	}
	
    public void writeJSPPageDirective(PrintWriter writer) {
    	// The same encoding is used for both charset and pageEncoding.
    	String encoding = VoicetoolsResourceHandler.getEncoding();
       	writer.print("<%@ ");
        writer.print("page" );
        writer.print(" ");
        writer.print("contentType=\"");
        writer.print(dtd.getMimeType());
        writer.print("; ");
        writer.print("charset=" + encoding);
        writer.print("\"");
        writer.print(" ");
        writer.print("pageEncoding=" + "\"" + encoding + "\"");
        writer.println(" %>");
 
    }
    
    /**Write an XML Header to the file*/
    public void writeXMLHeader(PrintWriter writer) {
        writer.print("<?xml version=\"1.0\" encoding =\"");
    	writer.print(getXMLEncoding());
    	writer.println("\"?>");
    }
    
    /**
     * @return the current encoding of the plugin
     */
    public String getXMLEncoding() {
            String encoding = VoiceToolkitPlugin.getDefault().getCurrentEncoding();
            return encoding;	
    }
    
    /**
     * @return the current locale with '_' replaced by '-'
     */
    public static String getXmlLang() {
        // Converts the locale to the hyphen form used by xml:lang, e.g. "en_US" becomes "en-US".
        return VoiceToolkitPlugin.getDefault().getCurrentLocale().replace('_', '-');
    }
    
    /**
     * @param selectedDTD the new dtd
     */
    public void setDTD(LanguageDTD selectedDTD) {
        this.dtd = selectedDTD;
    }
    
    /**
     * @return new content
     */
    public String getNewFileContent() {
        return getNewFileContent(false);
    }
        
    /**
     * Output order is XML declaration, DOCTYPE, then root element. The declaration must be first,
     * since XML allows it only at the very start of a document.
     */
    public String getNewFileContent(boolean isJSP) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);
        writeXMLHeader(writer);
        writeDocType(writer);
        writeRootElement(writer,isJSP);
        // Flush so that all text printed through the PrintWriter reaches the StringWriter before
        // it is read.
        writer.flush();
        return stringWriter.toString();
    }
}
