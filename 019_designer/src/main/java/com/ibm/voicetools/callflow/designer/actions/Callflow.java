/*
 * Builds a LogicDiagram from parsed records. CfbObject records are added with addObject and wire
 * objects with addWire. generateCallFlow then turns each record into a model part, places it, adds
 * it to the root diagram, and only after that creates the wires. The record list, the wire list
 * and root are static, so constructing a Callflow resets them for every user, and the static
 * findObject and addWire work against the most recent instance.
 */
package com.ibm.voicetools.callflow.designer.actions;

import com.ibm.voicetools.callflow.designer.model.Editable;
import com.ibm.voicetools.callflow.designer.model.LogicDiagram;
import com.ibm.voicetools.callflow.designer.model.LogicSubpart;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.draw2d.geometry.Point;

class Callflow {

	private static Vector objects = null;
	private static Vector wires = null;
	public static LogicDiagram root=null;
	private Point pt=null;

	Callflow(LogicDiagram r) {
		objects= new Vector();
		wires= new Vector();
		root=r;
		pt = new Point(0,0);
	}
	
	void addObject(CfbObject o) { objects.add(o); }
	
	static void addWire(wireObject w) { wires.add(w); }

	void generateCallFlow() {
		CfbObject o = findCfbObject("start");
		String verstr = null;
		if ( o!=null ) {
			verstr = o.findValue("version");
			// An empty version string skips the check; for example "400" stops generation before
			// anything is added, while "500" goes ahead.
			if ( verstr.length() > 0 ) {
				Integer ver = new Integer(verstr);
				if (ver.intValue() < 500) {
					// old file version, unable to load
					return;
				}
			}
		}
		// The clrGenIds and setGenIds calls bracket the whole build of parts and wires.
		Editable.clrGenIds();
		Iterator oit = objects.iterator();
		while(oit.hasNext()) {
			CfbObject obj = (CfbObject)oit.next();
			LogicSubpart part = obj.generateObject();
			if ( part != null ) {
				obj.addProperties(part);
				Point loc = part.getLocation();
				// A part left at (20,20) is treated as having no stored location and is moved
				// along a diagonal instead. draw2d's translate changes pt in place, so the first
				// such part lands at (80,30), the second at (160,60), and so on.
				if ( loc.x == 20 && loc.y == 20) {
					// if part location is not available, root location to use 20x20, adjust
					pt = pt.translate(80,30);
					part.setLocation(pt);
				}
				root.addChild(part);
			}
		}
		Iterator wit = wires.iterator();
		while(wit.hasNext()) {
			wireObject w = (wireObject)wit.next();
			// Wires are created only after every part exists, so findObject can resolve the ids at
			// both ends.
			w.createWire();
		}
		Editable.setGenIds();
	}

	CfbObject findCfbObject(String name) {
		Iterator oit = objects.iterator();
		while(oit.hasNext()) {
			CfbObject obj = (CfbObject)oit.next();
			// The match ignores case, and the first record with a matching name wins.
			if ( obj.name.equalsIgnoreCase(name) ) {
				return obj;
			}
		}
		return null;
	}

	static LogicSubpart findObject(String id) {
		Iterator oit = objects.iterator();
		try {
			while(oit.hasNext()) {
				CfbObject obj = (CfbObject)oit.next();
				// The id must match exactly; a record whose part was never generated still has a
				// null id and is skipped. Any exception during the search gives null.
				if ( id.equals(obj.id) ) {
					return obj.part;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
		
}
