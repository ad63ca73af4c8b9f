/*
 * Holds an Editable model's prompt items in a Vector and tells registered listeners about
 * additions, removals and changes. initData refills the vector from the model, loading speech
 * prompts when type equals "Speech" ignoring case and DTMF prompts otherwise, so the type must be
 * set before it runs. reset(Vector) instead copies the given items without the model.
 */
package com.ibm.voicetools.callflow.designer;

import com.ibm.voicetools.callflow.designer.model.Editable;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * List of Prompt Items
 */
public class PromptConfigList {
	private	Editable	model;
	// listeners for changes made to the contents of this list
	private Set changeListeners = new HashSet();
	
	private String id = "";
	/**
	 * This default, like any value other than "Speech", loads DTMF prompts.
	 */
	private String type = "inVar";
	private Vector items = null;

	
	public PromptConfigList (Editable owner) {
		model = owner;
		initData();
	}
	
	public PromptConfigList(Editable owner, String aType, String tid) {
		model = owner;
		id = tid;
		setType(aType);
		initData();
	}

	/**
	 * Returns the live vector, so callers' changes skip listener notification.
	 */
	public Vector getTasks() {
		return items;
	}

	public void setType(String aType) {
		type = aType;
	}

	//	Allow others to get changes to this list
	public void addChangeListener(PromptConfig.PromptConfigTableContentProvider listener){
		changeListeners.add(listener);	
	}
	
	public void addTask() {
		// Variable "0" makes the label provider show mTypes[0] for a new row.
		PromptItem item = new PromptItem("0", "", "", "");
		
		items.add(items.size(), item);
		for(Iterator iter = changeListeners.iterator(); iter.hasNext();)
			((RDCIListViewer)iter.next()).addTask(item);
	}
	
	public void addTask(PromptItem item) {
		items.add(items.size(), item);
		for(Iterator iter = changeListeners.iterator(); iter.hasNext();)
			((RDCIListViewer)iter.next()).addTask(item);
	}

	/**
	 * Unlike addTask, inserting does not notify listeners.
	 */
	public void insertTask(PromptItem item, int idx) {
		items.insertElementAt(item, idx);
	}
	
	public void removeChangeListener(PromptConfig.PromptConfigTableContentProvider listener){
		changeListeners.remove(listener);	
	}
	
	public void removeTask(PromptItem item) {
		items.remove(item);
		
		for(Iterator iter = changeListeners.iterator(); iter.hasNext();)
			((RDCIListViewer)iter.next()).removeTask(item);
	}

	public void reset(String aType) {
		setType(aType);
		initData();
	}
	
	public void reset(Vector aTasks) {
		// Replaces the list wholesale, ignores type and notifies no listener.
		items = new Vector();

		for (Iterator iter = aTasks.iterator(); iter.hasNext();) {
			PromptItem promptItem = (PromptItem)iter.next();
			items.add(promptItem);
		}
	}

	public void taskChanged(PromptItem task) {
		for(Iterator iter = changeListeners.iterator(); iter.hasNext();)
			((PromptConfig.PromptConfigTableContentProvider)iter.next()).updateTask(task);
	}
	
	private void initData() {
		items = new Vector();

		if(type.equalsIgnoreCase("Speech"))
			model.addPromptsTo(items);
		else
			model.addDTMFPromptsTo(items);
	}
}
