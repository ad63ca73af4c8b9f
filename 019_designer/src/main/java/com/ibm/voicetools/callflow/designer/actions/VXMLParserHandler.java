/*
 * Copies the markup of each VoiceXML form whose first attribute is id, keyed by that id in the
 * sorted ids map. The start of such a form sets write. While write is set, start and end tags are
 * rebuilt into objectBuffer, and text is collected and flushed ahead of the next tag. At the
 * form's end tag the buffer is stored under the id, then cleared. Example: form id="main"
 * containing block with text Hi yields main mapped to <form id="main"><block>Hi</block></form>.
 */
package com.ibm.voicetools.callflow.designer.actions;

import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class VXMLParserHandler extends DefaultHandler {
	public TreeMap ids = null;
	private String objectId = null;
	private StringBuffer objectBuffer = null;
	private StringBuffer textBuffer = null;
	private boolean write = false;

	public VXMLParserHandler() {
		ids = new TreeMap();
	}

	public void characters (char ch[], int start, int length) throws SAXException {
		if ( write ) 
		{
			String chars = new String (ch, start, length);
			if ( textBuffer == null ) {
				textBuffer = new StringBuffer(chars);
			} else {
				textBuffer.append(chars);
			}
		}
	}

	public void endElement (String name, String localname, String qname) throws SAXException {
		if ( write ) {
			echoText();
			String loc = localname;
			// With namespace processing off the local name can be empty, so the qualified name is
			// used.
			if ( "".equals(loc) )
				loc = qname;
			emit("</"+loc+">");
		}
		if ( localname.equals("form") ) {
			write = false;
			if ( objectId != null && objectBuffer != null ) {
				ids.put(objectId, objectBuffer.toString());
				objectBuffer = null;
				objectId = null;
			}
		}
	}

	public void startElement (String name, String localname, String qname, Attributes atts) throws SAXException {
		if ( localname.equals("form") && atts != null && atts.getLength() > 0 ) {
			// Only the first attribute is tested; a form whose id comes later is not captured.
			if ( atts.getLocalName(0).equals("id") ) {
				write = true;
				if ( atts.getLocalName(0).equals("id") ) {
					objectId =  new String(atts.getValue(0));
				}
			}
		}
		if ( write )
		{
			if ( objectBuffer == null )
				objectBuffer = new StringBuffer();
			echoText();
			String loc = localname;
			if ( "".equals(loc) )
				loc = qname;
			emit("<"+loc);
			if (atts != null) {
				for (int i = 0; i < atts.getLength(); i++) {
					String name1 = atts.getLocalName(i);
					if ("".equals(name1))
						name1 = atts.getQName(i);
					emit(" ");
					emit(name1 + "=\"" + atts.getValue(i)+"\"");
				}
			}
			emit(">");
		}
	}

	// Emit the text buffer.
	private void echoText() throws SAXException {
		if ( write == false )
			return;
		if ( textBuffer == null )
			return;
		// Flushing before every tag keeps text in document order between the tags around it.
		emit(""+textBuffer);
		textBuffer = null;
	}
	private void emit (String s) throws SAXException{
		// Nothing is kept until a buffer exists; startElement creates it before its first emit.
		if ( objectBuffer != null )
			objectBuffer.append(s);
	}

	/**
	 * Output a new line.
	 */
	private void nl() throws SAXException{
		if ( write ) 
		{
			emit(System.getProperty("line.separator"));
		}
	}
}
