/*
 * A combo box cell editor that reads and writes its value as the item string rather than the
 * selected index. Text that matches no item is kept as the combo's typed text.
 */
package com.ibm.voicetools.editor.graphical.propertyviews;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;

public class StringComboBoxCellEditor extends ComboBoxCellEditor {

	/**
	 * Set while doSetValue runs, so a nested call made while the combo is being updated returns at
	 * once.
	 */
	private boolean fSettingValue = false;
	
	public StringComboBoxCellEditor() {
		super();
	}

	public StringComboBoxCellEditor(Composite parent, String[] items) {
		super(parent, items);
	}

	public StringComboBoxCellEditor(Composite parent, String[] items, int style) {
		super(parent, items, style);
	}

	public void setItems(String[] items) {
		if ( (getControl() == null) || getControl().isDisposed()){
			return;	
		}
		
		// The current string is saved before the items are replaced, then reselected below if the
		// new items still contain it.
		Object oldValue = getValue();
		
		super.setItems(items);	
		
		if ( (oldValue != null) && (getControl() instanceof CCombo)){
			//need to properly seed the value back into the combo box
			for (int i = 0; i < items.length; i++) {
				String string = items[i];
				if (string.equals(oldValue)){
					//now, force the selection to update here
					setValue(oldValue);
				}
				
			}
			
		} 
		
	}
	

	
	protected Object doGetValue() {
		Object result = super.doGetValue();
		int selectedIndex = -1;
		if (result instanceof Integer){
			selectedIndex = ((Integer)result).intValue();	
		}
		
		// A valid index maps to its item text. For index -1, the text typed into the combo is
		// returned instead.
		if (selectedIndex >= 0){
			return getItems()[selectedIndex];
		} else if (getControl() instanceof CCombo){
			return ((CCombo)getControl()).getText();
		}
		
		return null;
	}
	
	protected void doSetValue(Object value) {
		if (fSettingValue){
			return;	
		}
		
		fSettingValue = true;
		if (value instanceof Integer){
			super.doSetValue(value);
		} else {
			String val = value.toString();
			
			int selectedIndex = -1;
			// The loop runs to the end, so if an item appears twice, the last matching index is
			// the one selected.
			for (int i = 0; i < getItems().length; i++) {
				if (getItems()[i].equals(val)){
					selectedIndex = i;		
				}
			}
			
			if (selectedIndex >= 0){
				super.doSetValue(new Integer(selectedIndex));	
			} else {
				// With no matching item, the selection is cleared and the string is shown as the
				// combo's text.
				super.doSetValue(new Integer(-1));	
				if ((getControl() instanceof CCombo) && 
				    !val.equals(((CCombo)getControl()).getText())){
					((CCombo)getControl()).setText(val);	
				}				
			}
		}
		fSettingValue = false;
	}
	

}
