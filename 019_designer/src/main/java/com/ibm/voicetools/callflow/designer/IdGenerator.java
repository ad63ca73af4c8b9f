/*
 * Keeps a registry of elements keyed by id or alias and hands out new numeric ids for each element
 * kind. Non-Goto elements go into the sorted ids map. Goto elements go into the gotos list, so
 * that renaming or removing an entry can retarget or blank every Goto that points at it. Each
 * kind's counter lives in the count field of one prototype object per kind, created by init; until
 * init runs, getNewID returns "0" and setCounts changes nothing. getIndex gives each key a 1-based
 * position in key order, which isDup, isValid, getPopup and getPopupInt all share.
 */
package com.ibm.voicetools.callflow.designer;

import com.ibm.voicetools.callflow.designer.model.Confirmation;
import com.ibm.voicetools.callflow.designer.model.Decision;
import com.ibm.voicetools.callflow.designer.model.Disconnect;
import com.ibm.voicetools.callflow.designer.model.Editable;
import com.ibm.voicetools.callflow.designer.model.Goto;
import com.ibm.voicetools.callflow.designer.model.Processing;
import com.ibm.voicetools.callflow.designer.model.Prompt;
import com.ibm.voicetools.callflow.designer.model.Statement;
import com.ibm.voicetools.callflow.designer.model.Transfer;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

public class IdGenerator {
	
	/**
	 * Sorted by key, so getPopup and getIndex see ids in the same order; keys may carry a leading
	 * @, which lookups strip or add.
	 */
	public TreeMap ids = new TreeMap();
	/**
	 * Holds Goto elements only; remove and replace scan it rather than look them up by key.
	 */
	public Vector gotos = new Vector();
	/**
	 * One prototype per element kind, whose count field holds the highest id number seen or issued
	 * for that kind; all are null until init.
	 */
	private Confirmation confirmationObj=null;
	private Decision decisionObj=null;
	private Disconnect disconnectObj=null;
	private Goto gotoObj=null;
	private Processing processingObj=null;
	private Prompt promptObj=null;
	private Statement statementObj=null;
	private Transfer transferObj=null;
	private boolean inited = false;
	/**
	 * Counter for elements of none of the listed kinds.
	 */
	private int idCount = 0;


	public IdGenerator() {
		ids = new TreeMap();
		gotos = new Vector();
	}

	/**
	 * Raises the kind's counter to the numeric part of the element's id, so later getNewID calls
	 * issue a larger number. E.g. id S35 with a statement counter of 20 sets it to 35, and the
	 * next getNewID gives 45.
	 */
	public void setCounts(Editable anEditable) {
		 String sid = anEditable.getId();
		 
		if (!inited || sid.length() == 0)
			return;
			
			// Drops the first character and parses the rest; a non-numeric remainder throws
			// NumberFormatException.
			int numID = new Integer(sid.substring(1)).intValue() ;
			if ( (anEditable instanceof Statement) && (numID > statementObj.count)){
				statementObj.count = numID;
			}
			else
			if (anEditable instanceof  Prompt && (numID > promptObj.count)){
				promptObj.count = numID;
			}
			else
			if (anEditable instanceof  Confirmation&& (numID > confirmationObj.count)){
				confirmationObj.count = numID;
			}
			else
			if (anEditable instanceof  Decision&& (numID > decisionObj.count)){
				decisionObj.count = numID;
			}
			else
			if (anEditable instanceof  Processing&& (numID > processingObj.count)){
				processingObj.count = numID;
			}
			else
			if (anEditable instanceof  Transfer&& (numID > transferObj.count)){
					transferObj.count = numID;
			}
			else
			if (anEditable instanceof  Disconnect&& (numID > disconnectObj.count)){
					disconnectObj.count = numID;
			}
			else
			if (anEditable instanceof  Goto&& (numID > gotoObj.count)){			
					gotoObj.count = numID;
			}

	}

	/**
	 * True when id, compared without any leading @, matches an existing key, since getIndex
	 * returns ids.size()+1 when nothing matches.
	 */
	public boolean isDup(String id) {
		int i = getIndex(id);
		if (ids.size() == 0 || i > ids.size())
			return false;
			
		return true;
	}

	 /**
	  * Steps the kind's counter by 10 and returns it as a string, so each kind independently gets
	  * 10, 20, 30 and so on.
	  */
	 public String getNewID(Editable anEditable) {
		 if (!inited)
		 	return Integer.toString(0);
		 int rc=0;
		 if (anEditable instanceof Statement){
		 	statementObj.count += 10;
		 	rc=statementObj.count;
		 }
		 else
			if (anEditable instanceof  Prompt){
		 	promptObj.count += 10;
		 	rc=promptObj.count;
		 }
		 else
			if (anEditable instanceof  Confirmation){
		 	confirmationObj.count += 10;
		 	rc=confirmationObj.count;
		 }
		else
			if (anEditable instanceof  Decision){
		 	decisionObj.count += 10;
		 	rc=decisionObj.count;
		 }
		else
			if (anEditable instanceof  Processing){
		 	processingObj.count += 10;
		 	rc=processingObj.count;
		 }
		else
			if (anEditable instanceof  Transfer){
		 	transferObj.count += 10;
		 	rc=transferObj.count;
		 }
		else
			if (anEditable instanceof  Disconnect){
		 	disconnectObj.count += 10;
		 	rc=disconnectObj.count;
		 }
		else
			if (anEditable instanceof  Goto){
		 	gotoObj.count += 10;
		 	rc=gotoObj.count;
		 }
		 else{
			 idCount += 10;
			 rc=idCount;
		 }
				
		 return new String(Integer.toString(rc));				
	 }

	/**
	 * Returns the keys in map order with any leading @ removed, preceded by an empty entry at slot
	 * 0, so each key's array slot equals its getIndex value.
	 */
	public String[] getPopup() {
		int i = 1;
		String[] values = new String[ids.size() + 1];
		values[0] = new String("");

		for (Iterator it = ids.keySet().iterator(); it.hasNext();) {
			Object anObject = it.next();
			values[i] = new String(anObject.toString());
			// remove the @ if it's there...
			if (values[i].startsWith("@"))
				values[i] = values[i].substring(1);
			i++;
		}
		return values;
	}

	/**
	 * Maps an id to its slot in the getPopup array; an empty or unknown id gives 0, the blank
	 * entry.
	 */
	public Integer getPopupInt(String id) {
		if (id.length() == 0)
			return new Integer(0);
		int i = getIndex(id);
		if (i > ids.size())
			i = 0;
		return new Integer(i);
	}

	/**
	 * Rejects the "???" marker set on orphaned Gotos and any non-empty id not in the map; an empty
	 * id is accepted since it maps to slot 0.
	 */
	public boolean isValid(String id) {
		if (id.equalsIgnoreCase("???"))
			return false;
		int i = id.length() == 0 ? 0 : getIndex(id);
		if (i  > ids.size())
			return false;
		return true;
	}

	/**
	 * Registers an element under its alias key if it has one, otherwise under its id; on a
	 * duplicate the alias is cleared and false returned. getRDCList reads processingObj, so init
	 * must have run before this is called.
	 */
	public boolean add(Object anObject) {
		Editable anEditable = (Editable) anObject;
		 String alias= anEditable.getAliasKey();
		 String sid = alias.length() > 0 ? alias : anEditable.getId();
		if (isDup(sid.startsWith("@") ? sid.substring(1) : sid)) {
			anEditable.clrAlias();
			return false;
		} else {
			// Gotos are kept only in the list, so get cannot find them by id.
			if (anObject instanceof Goto)
				gotos.add(anObject);
			else
				ids.put(sid, anObject);
			setCounts(anEditable);
			getRDCList();
			return true;
		}
	}

	/**
	 * Tries the id as given, then with a leading @, so keys stored in either form are found.
	 */
	public Object get(String id) {
        Object anObject = ids.get(id);
        if (anObject == null) {
            String searchOn = new StringBuffer("@")
                                           .append(id)
                                           .toString();
			anObject = ids.get(searchOn);
		}
		return anObject;
	}
	


	/**
	 * Creates the prototype counters once; repeat calls keep the existing counts.
	 */
	public void init() {
		if (!inited){
			statementObj = new Statement();
	   		promptObj=new Prompt();
	   		confirmationObj=new Confirmation();
	   		decisionObj=new Decision();
	   		processingObj=new Processing();
	   		transferObj=new Transfer();
	  		disconnectObj=new Disconnect();
	  		gotoObj=new Goto();
			inited = true;
		}
	}

		/**
		* testing
		*/
		public void printKeys() {
			for (Iterator it = ids.keySet().iterator(); it.hasNext();) {
				Object anObject = it.next();
				String sid = anObject.toString();
				System.out.println(sid);
			}
			System.out.println("");
		}

	/**
	 * Empties both collections and zeroes every counter; the prototypes are only touched if init
	 * has already created them.
	 */
	public void reinitialize() {
		ids = new TreeMap();
		gotos = new Vector();
		idCount = 0;
		if(statementObj!=null){
			statementObj.count=0;
			promptObj.count=0;
			confirmationObj.count=0;
			decisionObj.count=0;
			processingObj.count=0;
			transferObj.count=0;
			disconnectObj.count=0;
			gotoObj.count=0;
		}
	}


	/**
	 * Removes the key, then sets each Goto that targeted it (compared without @) to "???", which
	 * isValid reports as invalid. The map removal only takes effect if id is the exact stored key.
	 */
	public void remove(String id) {
		ids.remove(id);
		boolean dbg = false;
		if (dbg)
			System.out.println("Removing:");
		 String searchOn = id.startsWith("@") ? id.substring(1) : id;
		for (Iterator it = gotos.iterator(); it.hasNext();) {
			Goto anObject = (Goto) it.next();
            if (dbg)
              System.out.println(anObject.getGoto().toString());
            
			if (anObject.getGoto().equals(searchOn)){
				anObject.setGoto("???");
				if (dbg)
					System.out.println("Setting Goto");
			}
		}
		if (dbg)
			System.out.println("");
	}

	/**
	 * Rekeys an entry from id to item and retargets matching Gotos to the new name without its @;
	 * returns false and changes nothing if item already exists.
	 */
	public boolean replace(String id, String item) {
		 String id1 = item.startsWith("@") ? item.substring(1) : item;
		if (isDup(id1))
			return false;
		
		// If id is not a key, remove returns null and item is stored with a null value.
		Object obj = ids.remove(id);
		ids.put(item, obj);
		String old = id.startsWith("@") ? id.substring(1) : id;
		boolean dbg = false;
		if (dbg)
			System.out.println(new StringBuffer("Replacing: ").append(old)
                                                              .toString());

		for (Iterator it = gotos.iterator(); it.hasNext();) {
			Goto anObject = (Goto) it.next();
			if (dbg)
				System.out.println(anObject.getGoto());
			if (anObject.getGoto().equals(old)) {
				anObject.setGoto(item.startsWith("@") ? item.substring(1)
					                                    : item);
				if (dbg)
					System.out.println("Setting Goto");
			}
		}
		if (dbg)
			System.out.println("");
		return true;
	}

	protected int getIndex(String id) {
		int i = 1;
		for (Iterator it = ids.keySet().iterator(); it.hasNext();) {
			Object anObject = it.next();
			String sid = new String(anObject.toString());
			if (sid.startsWith("@"))
				sid = sid.substring(1);				
			if (id.equals(sid))
				break;
			i++;
		}	
		
		return i;		
		 
	}
	
/**
* Collects the processing items that are RDCs
*/
	public Vector getRDCList() { 
		// Returns null while the Processing counter is still zero; otherwise returns the
		// Processing entries in ids whose isRDC flag is set, in key order.
		if (processingObj.count == 0)
			return null;
		// The counter value only sets the vector's initial capacity.
		Vector theList = new Vector(processingObj.count);
		for (Iterator it = ids.keySet().iterator(); it.hasNext();) {
			Object anObject = it.next();
			String sid = anObject.toString();
			Editable eb = (Editable) ids.get(sid);
			if (eb instanceof Processing && ((Processing) eb).isRDC)
				theList.add(eb);
		}
		for (Iterator it = theList.iterator(); it.hasNext();) {
			Editable eb = (Editable) it.next();
		}
		return theList;
		
	}
	
	
}
