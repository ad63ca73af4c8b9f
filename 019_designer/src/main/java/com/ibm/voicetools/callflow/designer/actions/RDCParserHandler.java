package com.ibm.voicetools.callflow.designer.actions;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.model.Processing;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A handler class that gets fired for parsing events when 
 * the RDCParser parses an RDC.
 * 
 */
class RDCParserHandler extends DefaultHandler {
	/**
	 * The tag, subtag and block fields track the enclosing input/confirm/validate/echo element,
	 * prompt-list style element and prompt element. Together they decide where collected prompt
	 * text goes.
	 */
	protected Processing rdc = null;
	protected String block = null;
	protected String subtag = null; 
	protected String tag = null;
	protected String errorCode = null;
	protected StringBuffer prompt = null;
	protected boolean input = false;
	protected boolean output = false;
	private OutputStreamWriter out;
	private int promptCount = 0;
	private String previousTag = "";
	private String previousSubTag = "";
	
	/**
	 * RDCParserHandler constructor.
	 */
	public RDCParserHandler(Processing rdc) {
		this.rdc = rdc;
		try {
			// Output is UTF-8 over System.out. If the writer cannot be created, out stays null and
			// only the stack trace is printed.
			out = new OutputStreamWriter (System.out, "UTF8");
		} catch ( Throwable t) {
			t.printStackTrace();
		}
	}
	
	/** 
	 * Character data.
	 * 
	 * @param ch - character buffer.
	 * @param start - start of chars.
	 * @param length - number of characters returned.
	 * @exception org.xml.sax.SAXException 
	 */
	public void characters (char ch[], int start, int length) throws SAXException {
		// Text is kept only inside a prompt that sits within both a tag and a subtag. SAX may
		// deliver one text run in several calls, so the pieces are appended.
		if ( tag != null && subtag != null && block != null && block.equals("prompt") ) {
			if ( prompt == null )
				prompt = new StringBuffer();
			String temp = new String(ch, start, length);
			// Tabs become spaces so the stored prompt text holds no tab characters.
			temp = temp.replace('\t', ' ');
			prompt = prompt.append(temp);
		}
	}

	/**
	 * Ending the tag.
	 * 
	 * @param uri - The Namespace URI, or the empty string if the element has no Namespace URI or if Namespace processing is not being performed.
	 * @param localName - The local name (without prefix), or the empty string if Namespace processing is not being performed. 
	 * @param qName - The qualified name (with prefix), or the empty string if qualified names are not available. 
	 * @exception org.xml.sax.SAXException
	 */
	public void endElement (String name, String localname, String qname) throws SAXException {
		if ( localname.equals("input-params") ) {
			input = false;
		} else if ( localname.equals("output-params") ) {
			output = false;
		} else if ( localname.equals("input") || localname.equals("confirm") || localname.equals("validate") || localname.equals("echo") ) {
			// Leaving a tag element also drops any handler error code, so it cannot name a prompt
			// under the next tag.
			tag = null;
			errorCode = null;
		} else if ( localname.equals("prompt") ) {
			block = null;
			// An empty prompt adds no entry and does not advance promptCount.
			if ( prompt != null && prompt.length() > 0 ) {
				String temp = prompt.toString();
				temp = temp.replace('\t', ' ');
				String name1 = null;
				String fileName = null;
				// reset the promptCount if it is a different 
				// subtag or a different tag
				if ( previousSubTag.equals(subtag) == false || previousTag.equals(tag) == false )
					promptCount = 0;
				// Numbering restarts only when the tag or subtag changes. For example, three
				// prompts in a prompt-list under input get 1, 2 and 3, and the next help-list
				// starts again at 1.
				previousSubTag = subtag;
				previousTag = tag;
												
				if ( subtag.equals("prompt-list") ) {
					// Echo prompts get a name but an empty file name.
					if ( tag.equals("echo") ) {
						name1 = CallFlowResourceHandler.getString("RDC.Echo"); 
						name1 += ++promptCount;
						fileName = "";
					} else {
						name1 = CallFlowResourceHandler.getString("RDC.Prompt"); 
						name1 += ++promptCount;
						// The audio file name is ProcessingID, then the per-tag resource string,
						// then the counter, then ".au". The third prompt ends in "3.au". It is
						// resolved under the editor's audio folder.
						fileName = getAudioRelativePath(
								CallFlowResourceHandler.getString("ProcessingID") + 
								CallFlowResourceHandler.getString("RDC." + tag + "PromptFileName") + 
								promptCount + ".au");
					}
				} else if ( subtag.equals("help-list") ) {
					name1 = CallFlowResourceHandler.getString("RDC.Help"); 
					name1 += ++promptCount;
					fileName = getAudioRelativePath(
							CallFlowResourceHandler.getString("ProcessingID") + 
							CallFlowResourceHandler.getString("RDC." + tag + "HelpFileName") + 
							promptCount + ".au");
				} else if ( subtag.equals("noinput-list") ) {
					name1 = CallFlowResourceHandler.getString("RDC.NoInput"); 
					name1 += ++promptCount;
					fileName = getAudioRelativePath(
							CallFlowResourceHandler.getString("ProcessingID") + 
							CallFlowResourceHandler.getString("RDC." + tag + "NoInputFileName") + 
							promptCount + ".au");
				} else if ( subtag.equals("nomatch-list") ) {
					name1 = CallFlowResourceHandler.getString("RDC.NoMatch"); 
					name1 += ++promptCount;
					fileName = getAudioRelativePath(
							CallFlowResourceHandler.getString("ProcessingID") + 
							CallFlowResourceHandler.getString("RDC." + tag + "NoMatchFileName") + 
							promptCount + ".au");
				} else if ( subtag.equals("reject") ) {
					name1 = CallFlowResourceHandler.getString("RDC.Reject"); 
					name1 += ++promptCount;
					fileName = getAudioRelativePath(
							CallFlowResourceHandler.getString("ProcessingID") + 
							CallFlowResourceHandler.getString("RDC." + tag + "RejectFileName") + 
							promptCount + ".au");
				} else if ( subtag.equals("handler") ) {
					// A handler with an error code is named by that code and does not advance the
					// counter.
					if ( errorCode != null )
						name1 = errorCode;
					else {
						name1 = CallFlowResourceHandler.getString("RDC.Handler"); 
						name1 += ++promptCount;
					}
					fileName = "";
				}
				
				// The receiver gets the entry in this order: name, prompt text, file name.
				Vector vector = new Vector();
				vector.add(name1);
				vector.add(temp);
				vector.add(fileName);
				
				rdc.getConfig().addSubTagStrToConfig(subtag, vector);
			
				// Cleared so the next prompt starts with empty text.
				prompt = null;
			}
		}
	}

	/**
	 * Starting an element.
	 * 
	 * @param uri - The Namespace URI, or the empty string if the element has no Namespace URI or if Namespace processing is not being performed.
	 * @param localName - The local name (without prefix), or the empty string if Namespace processing is not being performed. 
	 * @param qName - The qualified name (with prefix), or the empty string if qualified names are not available. 
	 * @param atts - attributes.
	 * @exception org.xml.sax.SAXException
	 */
	public void startElement (String uri, String localName, String qName, Attributes atts) throws SAXException {
		// component or container name sets the RDC type
		if ( localName.equals("component") || localName.equals("container") ) {
			if ( atts != null ) {
				String name = "";
				for (int i = 0; i < atts.getLength(); i++) {
					if ( atts.getLocalName(i).equals("name") ) {
						name = atts.getValue(i);
					} else if ( atts.getLocalName(i).equals("summary") ) {
						String summary = atts.getValue(i);
					} else if ( atts.getLocalName(i).equals("path") ) {
						String path = atts.getValue(i);
					}
				}
				// The RDC type is the name attribute, or "" when no name attribute is present.
				rdc.setRDCType(name);
			}
		// start input parameters 
		} else if ( localName.equals("input-params") ) {
			input = true;
		// start output parameters
		} else if ( localName.equals("output-params") ) {
			output = true;
		// collect input-params
		} else if ( localName.equals("input") || localName.equals("confirm") 
				|| localName.equals("echo") || localName.equals("validate") ) {
			tag = new String(localName);
			// Selects the config that later prompt entries and properties are added to.
			rdc.getConfig().setCurrentConfig(tag);
		// collect prompts
		} else if ( localName.equals("prompt-list") || localName.equals("help-list") 
				|| localName.equals("noinput-list") || localName.equals("nomatch-list")
				|| localName.equals("reject") || localName.equals("handler") ) {
			subtag = new String(localName);
			if ( localName.equals("handler") )
				errorCode = null;
			if ( localName.equals("handler") && atts != null ) { 
				// The error code is taken only when the handler has exactly one attribute,
				// whatever that attribute is called.
				if ( atts.getLength() == 1 )
					errorCode = new String(atts.getValue(0));
			} 
		} else if ( localName.equals("prompt") ){
			block = new String(localName);
		// initialize properties
		} else if ( localName.equals("property") ) {
			if ( atts != null ) {
				String name = "";
				String value = "";
				int len = atts.getLength();
				for (int i = 0; i < len; i++) {
					if ( atts.getLocalName(i).equals("name") ) {
						name = atts.getValue(i);
					} else if ( atts.getLocalName(i).equals("value") ) {
						value = atts.getValue(i);
					}
				}
				rdc.getConfig().addProperty(name, value);
			}
		// initialize parameters
		} else if ( localName.equals("param") ) {
			if ( atts != null) {
				String name = "";
				String defaultValue = "";
				String required = "";
				String description = "";
				String visible = "";
				String rtexprvalue = "";
				String value = "";
				int len = atts.getLength();
				for (int i = 0; i < len; i++) {
					if ( atts.getLocalName(i).equals("name") ) {
						name = atts.getValue(i);
					} else if ( atts.getLocalName(i).equals("value") ) {
						value = atts.getValue(i);
					} else if ( atts.getLocalName(i).equals("defaultValue") ) {
						defaultValue = atts.getValue(i);
					} else if ( atts.getLocalName(i).equals("required") ) {
						required = atts.getValue(i);
					} else if ( atts.getLocalName(i).equals("description") ) {
						description = atts.getValue(i);
					} else if ( atts.getLocalName(i).equals("visible") ) {
						visible = atts.getValue(i);
					} else if ( atts.getLocalName(i).equals("rtexprvalue") ) {
						rtexprvalue = atts.getValue(i);
					}
				}
				// A param outside input-params and output-params is not added. Input wins if both
				// flags are set.
				if ( input ) {
					rdc.addInParam(name, defaultValue, required, description, visible, rtexprvalue);
				} else if ( output ) {
					rdc.addOutParam(name, description);
				}
			}
		// break element inside a prompt
		} else if ( localName.equals("break") ) {
			if ( atts != null ) {
				if ( prompt == null )
					prompt = new StringBuffer();
				// A break is kept as inline markup within the prompt text. With exactly one
				// attribute, its value is written as time whatever its name; otherwise a bare
				// break tag is written.
				prompt.append("<break ");
				int len = atts.getLength();
				if ( len == 1 ) {
					prompt.append("time=\"");
					String temp = atts.getValue(0);
					prompt.append(temp);
					prompt.append("\"");
				}
				prompt.append("/>");
			}
		}
	}
	
	/**
	 * Emit a string.
	 * @param s The string to emit.
	 * @exception SAXException If there is an error writing the string.
	 */
	private void emit (String s) throws SAXException {
		// Each string is flushed at once. I/O failures surface to the parser as SAXException.
		try {
			out.write(s);
			out.flush();
		} catch (IOException e) {
			throw new SAXException("I/O error", e);
		}
	}

	private String getAudioRelativePath(String fileName) {
	        // This needs a current editor. The returned path is relative to the project file, not
	        // absolute.
	        IPath audioPath = LogicEditor.getCurrentEditor().getAudioPath(IResource.FOLDER);   
		audioPath = audioPath.append(fileName);
		IFile audioFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(audioPath);
		return LogicEditor.getCurrentEditor().getPathRelativeToProjectFile(audioFile);
	}

}
