/*
 * A read-only combo cell editor whose items are the active id generator's popup list, read once
 * when the editor is built.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.LogicEditor;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class CFBComboBoxCellEditor extends ComboBoxCellEditor {
	public CFBComboBoxCellEditor(Composite aComposite){
	 	super(aComposite, initItems(), SWT.READ_ONLY);
	}
	
	/**
	 * It is static so it can be called in the super constructor arguments, before the instance
	 * exists.
	 */
	public static String[] initItems(){
		return LogicEditor.getActiveIdGenerator().getPopup();
	}

}
