/*
 * Supplies a processing node's properties to the Eclipse properties view: ID, description, name,
 * one notes entry and a processing file. The notes text lives in a one-slot vector owned by this
 * class and is keyed by its localized label. Other keys go to the EditablePropertySource
 * superclass. Reads, writes and set-checks test for the notes key first, then fall through to the
 * superclass.
 */
package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.Vector;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class ProcessingPropertySource extends EditablePropertySource implements IPropertySource {
	/**
	 * The translated notes label serves as both descriptor id and display name, so key matching
	 * compares against the localized string.
	 */
	public static String items[] = { CallFlowResourceHandler.getString("Properties.Notes") };
	public static final int itemSz = 1;
	/**
	 * Array order sets the row order in the properties view.
	 */
	protected static IPropertyDescriptor descriptors[] = {
			new TextPropertyDescriptor(ID, CallFlowResourceHandler.getString("Properties.ID")),
			new TextPropertyDescriptor(ID_TEXT, CallFlowResourceHandler.getString("Properties.ProcessDescription")),
			new TextPropertyDescriptor(ID_ALIAS, CallFlowResourceHandler.getString("Properties.Name")),
			new TextPropertyDescriptor(items[0], items[0]),
			
			
			new TextPropertyDescriptor(ID_AUDIO, CallFlowResourceHandler.getString("Properties.ProcessingFile")) };

	protected Vector mItems = new Vector(1);

	/**
	 * itemvalue must hold a String at index 0. Only that element is copied, so an empty vector
	 * throws.
	 */
	public ProcessingPropertySource(String i, String sp, String t, String b, Vector itemvalue, String pChosenFile) {
		super(i, sp, t, b, pChosenFile, null);
		for (int k = 0; k < 1; k++)
			mItems.add(new String((String) itemvalue.get(k)));
	}

	/**
	 * 
	 * @return java.lang.Object
	 */
	public Object getEditableValue() {
		return this;
	}

	/**
	 * 
	 * @return org.eclipse.ui.views.properties.IPropertyDescriptor[]
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return descriptors;
	}

	/**
	 * 
	 * @return java.lang.Object
	 * @param propName
	 *            java.lang.Object
	 */
	public Object getPropertyValue(Object propName) {
		// A notes key yields a fresh copy of the stored text.
		for (int i = 0; i < 1; i++)
			if (items[i].equals(propName))
				return new String((String) mItems.get(i));
		return super.getPropertyValue(propName);
	}

	/**
	 * 
	 * @return java.util.Vector
	 */
	public Vector getItems() {
		return mItems;
	}

	/**
	 * Index 0 is the only valid slot.
	 */
	public void setItem(String newText, int index) {
		mItems.set(index, new String(newText));
	}

	/**
	 * 
	 * @return boolean
	 * @param propName
	 *            java.lang.Object
	 */
	public boolean isPropertySet(Object propName) {
		// The notes entry is always reported as set.
		for (int i = 0; i < 1; i++)
			if (items[i].equals(propName))
				return true;
		return super.isPropertySet(propName);
	}

	/**
	 * 
	 * @param propName
	 *            java.lang.Object
	 */
	public void resetPropertyValue(Object propName) {

	}

	/**
	 * 
	 * @param propName
	 *            java.lang.Object
	 * @param value
	 *            java.lang.Object
	 */
	public void setPropertyValue(Object propName, Object value) {
		// Notes writes update the local slot and are still passed to the superclass. The value
		// must be a String.
		for (int i = 0; i < 1; i++)
			if (items[i].equals(propName)) {
				mItems.set(i, new String((String) value));
			}
		super.setPropertyValue(propName, value);
	}

	/**
	 * 
	 * @return java.lang.String
	 */
	public String toString() {
		return CallFlowResourceHandler.getString("Properties.Processing");
	}
}
