/*
 * Builds a call flow from XML as a SAX handler. It turns each node tag (decision, globalgrammar,
 * prompt, statement, comment, goto, start) into a CfbObject added to a Callflow bound to the
 * editor's diagram. startElement makes that object current and attaches the attributes of
 * recognised child tags to it as Element entries, and endElement clears the current object when a
 * node tag closes. Once parsing is done, createElements has the Callflow build the diagram from
 * what was gathered, so it must be called after the parse.
 */
package com.ibm.voicetools.callflow.designer.actions;

import com.ibm.voicetools.callflow.designer.LogicEditor;

import java.io.IOException;
import java.io.OutputStreamWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class XMLParserHandler extends DefaultHandler
{
    /**
     * Collects the CfbObjects in the order their tags appear in the document.
     */
    public Callflow callflow = null;
	/**
	 * Node whose child tags are being gathered; null between node tags, so child attributes
	 * outside any node are not attached.
	 */
	private CfbObject currCfbObject = null;
	
    private OutputStreamWriter out;
    // TODO need to release, probably in endDocument()

    //
    // Constructor
    //
    public XMLParserHandler(LogicEditor editor)
    {
    	callflow = new Callflow(editor.getLogicDiagram());
        try {
            // UTF-8 writer on standard output used by emit; if creating it throws, the stack trace
            // is printed and out stays null.
            out = new OutputStreamWriter(System.out, "UTF8");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void createElements()
    {
    	// Works only on the objects startElement has already added, so it belongs after parsing
    	// ends.
    	callflow.generateCallFlow();
    }
    
    /**************************************************************************/
    /* Event handlers                                                         */
    /**************************************************************************/
    
    /**
     * endElement() - Method interface
     */
    public void endElement(String uri, String localName, String qName)
        throws SAXException
      {
    	// The same seven tags that open a CfbObject in startElement end it here; any other closing
    	// tag leaves the current node in place.
    	if (localName.equals("goto")) {
		  currCfbObject = null;
	    } else if (localName.equals("globalgrammar")) {
		  currCfbObject = null;
	    } else if (localName.equals("prompt")) {
		  currCfbObject = null;
	    } else if (localName.equals("statement")) {
		  currCfbObject = null;
	    } else if (localName.equals("comment")) {
		  currCfbObject = null;
	    } else if (localName.equals("decision")) {
		  currCfbObject = null;
	    } else if (localName.equals("start")) {
		  currCfbObject = null;
	    }
      }
    
    /**************************************************************************/
    /* Event handlers                                                         */
    /**************************************************************************/
    
    /**
     * startElement() - Method interface
     */

	public void startElement(String uri, String localName, String qName, Attributes attrs)
    throws SAXException
    {
    	// Stays null unless the tag is a node tag or a recognised child tag with attributes, so
    	// other tags' attributes are dropped.
    	Element currElement = null;

    	// Each node tag creates a new current object, replacing the previous one even if its end
    	// tag has not been seen.
    	if (localName.equals("decision") ||
    		localName.equals("globalgrammar") ||
    		localName.equals("prompt") ||
    		localName.equals("statement") ||
    		localName.equals("comment") ||
    		localName.equals("goto") ||
    		localName.equals("start")) { 
    			CfbObject cfbObject = new CfbObject(localName);
				callflow.addObject(cfbObject);
    			this.currCfbObject = cfbObject;
    			if (attrs != null)
    				currElement = new Element();
    	
    	}
    	// Recognised child tags, or any qualified name with the rdc: prefix, get an Element
    	// holding one DataPair of all their attributes.
    	if (attrs != null) {
    		if (localName.equals("notes") ||
    			localName.equals("processing") ||
    			localName.equals("condition") ||
				localName.equals("phone") ||				
    			localName.equals("grammar") ||
				localName.equals("builtin") ||
    			localName.equals("link") ||
				localName.equals("score") ||
				localName.equals("response") ||
    			localName.equals("dtmfspeech") ||
    			localName.equals("speech") ||				
				localName.equals("sprompt") ||
				localName.equals("dprompt") ||
				localName.equals("catch") ||				
				qName.startsWith("rdc:")) {
    			currElement = new Element();
    		}
	    	DataPair dp = new DataPair();
	    	for (int i=0; i < attrs.getLength(); i++) {
	    		dp.addPair(attrs.getLocalName(i),attrs.getValue(i));
	    	}
	    	if (currElement != null) {
	    		// Prefixed tags are keyed by the full qualified name, others by local name, e.g.
	    		// <rdc:date a="1"> is stored under "rdc:date" with the pair a=1.
	    		if (qName.startsWith("rdc:")) { 
	    			currElement.addPair(qName,dp);
	    		} else {
	    			currElement.addPair(localName,dp);
	    		}
	    		// A child tag seen while no node is open builds its pairs but attaches them
	    		// nowhere.
	    		if (currCfbObject != null) {   		
	    			currCfbObject.addElement(currElement);
	    		}
	    	}   	
    	}
    }

      
    /**************************************************************************/
    /* Utility methods                                                        */
    /**************************************************************************/
    
    /**
     * emit() - write to output
     */
    private void emit(String s)
        throws SAXException
    {
    	// Each string is flushed straight away; an IOException becomes a SAXException carrying the
    	// cause, which stops the parse.
    	try {
    	  out.write(s);
    	  out.flush();
    	} catch (IOException e) {
    	  throw new SAXException("I/O error", e);
    	}
    }
      
}
