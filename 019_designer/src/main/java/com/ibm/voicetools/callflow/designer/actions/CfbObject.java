/*
 * Holds one parsed record: its name and the Element children that carry its values. createObject
 * chooses a model class from the name and, for some names, from the "type" value, and keeps the
 * new part in part. addProperties then lets each element apply its values to that part and records
 * the "id" value, which Callflow.findObject later uses to link wires to parts. findValue returns
 * the first value that any element supplies.
 */
package com.ibm.voicetools.callflow.designer.actions;

import com.ibm.voicetools.callflow.designer.model.Comment;
import com.ibm.voicetools.callflow.designer.model.Confirmation;
import com.ibm.voicetools.callflow.designer.model.Decision;
import com.ibm.voicetools.callflow.designer.model.Disconnect;
import com.ibm.voicetools.callflow.designer.model.Goto;
import com.ibm.voicetools.callflow.designer.model.Link;
import com.ibm.voicetools.callflow.designer.model.LogicSubpart;
import com.ibm.voicetools.callflow.designer.model.Processing;
import com.ibm.voicetools.callflow.designer.model.Prompt;
import com.ibm.voicetools.callflow.designer.model.Start;
import com.ibm.voicetools.callflow.designer.model.Statement;
import com.ibm.voicetools.callflow.designer.model.Transfer;

import java.util.Iterator;
import java.util.Vector;

class CfbObject {

	private Vector elements;
	public String name;
	public String id;
	LogicSubpart part;

	CfbObject(String Name) {
		elements= new Vector();
		id=null;
		name= null;
		part= null;
		name= new String(Name);
	}
	
	void addElement(Element e) { elements.add(e); }
	
	LogicSubpart createObject() {
		LogicSubpart obj = null;
		// Names are compared here with case taken into account, unlike Callflow.findCfbObject,
		// which ignores case.
		if ( name.equals("start") ) {
			obj= new Start();
		} else if ( name.equals("comment") ) {
			// A comment record whose type is not "Comment" gives null, and so does any
			// unrecognised name; Callflow then skips the record.
			if (findValue("type").equals("Comment")) {
				obj= new Comment();
			} 
		} else if (name.equals("statement")) {
			String type= findValue("type");
			if (type.equals("Disconnect")) {
				obj= new Disconnect(); 
			} else if (type.equals("Processing")) {
				obj= new Processing(); 
			} else if (type.equals("Transfer")) {
				obj= new Transfer();
			} else {
			// Any other statement type, including an empty one, becomes a plain Statement.
			obj= new Statement(); }
		} else if (name.equals("prompt")) {
			if (findValue("type").equals("Confirmation")) { obj= new Confirmation(); }
			else { obj= new Prompt(); }
		} else if (name.equals("decision")) {
			obj= new Decision(); 
		} else if (name.equals("globalgrammar")) {
			obj= new Link(); 
		} else if (name.equals("goto")) {
			obj= new Goto(); 
		}
		part= obj;
		return obj;
	}

	String findValue(String name) {
		Iterator eit = elements.iterator();
   		while(eit.hasNext()) {
   			Element ele = (Element)eit.next();
   			String value = ele.findValue(name);
   			// Elements are searched in the order they were added, and the first value that is not
   			// null wins.
   			if ( value != null ) { return value; }
   		}
		// When no element has the value, an empty string is returned rather than null, so callers
		// can call equals on the result directly.
		String val= new String("");
		return val;
	}

	LogicSubpart generateObject() {
		LogicSubpart obj= createObject(); 
		return obj;
	}
	
	void addProperties(LogicSubpart obj) {
		if ( obj != null ) {
   			Iterator eit = elements.iterator();
   			while(eit.hasNext()) {
				Element ele = (Element)eit.next();
				ele.addProperties(obj);
   			}
   			// The id is recorded only after the properties are applied and only when a part
   			// exists, so a skipped record keeps a null id.
   			id = findValue("id");
		}
	}

}
