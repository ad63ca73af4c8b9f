/*
 * Backs the property sheet of a transfer node with an ID, the speech text, a name and a
 * phone-number item. The item is kept in mItems by index, and its localized label in items also
 * serves as its property key, so get, set and isPropertySet route by matching the key against that
 * array and hand all other keys to the superclass. descriptors is static, so initDescriptors sets
 * the list for every instance.
 */
package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.Vector;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class TransferPropertySource extends EditablePropertySource implements IPropertySource {
	/**
	 * Count of extra items; items and the descriptor list must each hold this many entries.
	 */
	public static final int itemSz = 1;  
	public static String [] items = 
	{
		CallFlowResourceHandler.getString("Properties.PhoneNumber"),
	};
	protected static IPropertyDescriptor[] descriptors;
	protected Vector mItems = new Vector(itemSz); 

public TransferPropertySource(String id, String AliasName, String speech, String b, Vector v) {
	super(id, AliasName, speech, b);	
	// Copies the first itemSz strings of v, so v must hold at least that many.
	for (int i = 0; i < itemSz; ++i) mItems.add(new String((String)v.get(i)));
}
public Object getEditableValue() {
	return this;
}
public void setItem(String s, int i) {
	mItems.set(i, new String(s)); 
}
public Vector getItems() { return mItems; }

public IPropertyDescriptor[] getPropertyDescriptors() { 
	return descriptors; 
}
public boolean isPropertySet(Object id) {
	for (int i = 0; i < itemSz; ++i) if (items[i].equals(id)) return true;
	return super.isPropertySet(id);
}
public void resetPropertyValue(Object id) {
}
public void setPropertyValue(Object id, Object value) {
	// A matching item key updates mItems, yet the call still goes on to the superclass as well.
	for (int i = 0; i < itemSz; ++i) if (items[i].equals(id)) {
		mItems.set(i, new String((String)value));
	}	
	super.setPropertyValue(id, value);
}
public Object getPropertyValue(Object id) {
	// Returns a copy, so callers cannot change the stored item.
	for (int i = 0; i < itemSz; ++i) if (items[i].equals(id)) return 
		new String((String)mItems.get(i));
	return super.getPropertyValue(id);
}
public void initDescriptors() {

	TextPropertyDescriptor nx = new TextPropertyDescriptor(ID, CallFlowResourceHandler.getString("Properties.ID")); 
	// The validator returns a message for every value, which marks any edit of the ID as invalid
	// in the cell editor.
	nx.setValidator(new ICellEditorValidator() {
		public String isValid(Object value) {
			return CallFlowResourceHandler.getString("Properties.CannotModify");
		}
	});
	descriptors = new IPropertyDescriptor[]{
		nx, 
		new TextPropertyDescriptor(ID_TEXT, CallFlowResourceHandler.getString("Properties.SpeechDefault")),		
		new TextPropertyDescriptor(ID_ALIAS, CallFlowResourceHandler.getString("Properties.Name")),
		new TextPropertyDescriptor(items[0], items[0]),
	};
}
public void initVarsIndexes() {
}
/**
 * 
 * @return java.lang.String
 */
public String toString() {
	return CallFlowResourceHandler.getString("Properties.TransferToAgent");
}
}
