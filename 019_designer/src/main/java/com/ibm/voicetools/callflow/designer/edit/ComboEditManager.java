package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.model.Goto;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;

/**
 * A manager for making inplace edits
 */
public class ComboEditManager extends DirectEditManager {

	public ComboEditManager(GraphicalEditPart source,
							Class editorType,
							CellEditorLocator locator) {
		super(source, editorType, locator);
	}
	
	/**
	 * Marks the edit as dirty before committing it.
	 */
	protected void commit(){
		// DirectEditManager skips the command unless dirty, so this always commits, even if the
		// value is unchanged.
		setDirty(true);
		super.commit();
	}

	/**
	 * Prepopulates the cell editor with the current goto target of the model.
	 */
	protected void initCellEditor(){
		Goto theGoto = (Goto)getEditPart().getModel();
		// The popup index, or -1 when the target has no named entry. The combo editor takes an
		// Integer index.
		Integer value = LogicEditor.getActiveIdGenerator().getPopupInt(theGoto.getGoto());
		if(value.intValue() > -1){
			//This is a named goto
			getCellEditor().setValue(value);
		}else{
			//This is an illegal goto
			getCellEditor().setValue(theGoto.getGotoInt());
		}
	}
}
