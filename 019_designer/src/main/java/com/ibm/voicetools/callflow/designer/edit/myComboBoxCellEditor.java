package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.LogicEditor;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.widgets.Composite;

public class myComboBoxCellEditor extends ComboBoxCellEditor {
public static String[] items = null;
public myComboBoxCellEditor(Composite parent) {
	// The combo items are taken from the id generator's popup list when each editor is built.
	// Later editors therefore see the current list.
	super(parent, initItems());
}
public static String[] initItems() {
 return LogicEditor.getIdGenerator().getPopup();
}
/**
 * Fires an <code>applyEditorValue</code> property change event.
 * <p>
 * Allows subclasses to fire their own apply events..
 * </p>
 */
protected void fireApplyEditorValue() {
	super.fireApplyEditorValue();
}
}
