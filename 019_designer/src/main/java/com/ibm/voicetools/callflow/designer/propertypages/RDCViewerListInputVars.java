/*
 * Fills a three-column table viewer with the input variables of a Processing model. The
 * constructor taking an adaptable calls buildList, which resolves a ProcessingEditPart either
 * directly or through getAdapter, keeps it for getEditPart, and then turns each non-null input
 * variable into one row. Each failed check returns false before any row is added.
 */
package com.ibm.voicetools.callflow.designer.propertypages;

import com.ibm.voicetools.callflow.designer.edit.ProcessingEditPart;
import com.ibm.voicetools.callflow.designer.model.Processing;
import com.ibm.voicetools.customcomponents.newtableviewer.GenericCellDescriptor;
import com.ibm.voicetools.customcomponents.newtableviewer.GenericTableRow;
import com.ibm.voicetools.customcomponents.newtableviewer.GenericViewerList;

import org.eclipse.core.runtime.IAdaptable;

public class RDCViewerListInputVars extends GenericViewerList {

	/**
	 * Set only by buildList and stays null until a ProcessingEditPart has been resolved.
	 */
	protected ProcessingEditPart cEditPart = null;

	public RDCViewerListInputVars() {
		super();
	}

	public RDCViewerListInputVars(IAdaptable obj) {
		super();
		buildList(obj);
	}

	public ProcessingEditPart getEditPart() {
		return cEditPart;
	}

	/**
	 * Returns true once the model is a Processing, even when it has no input variables and no rows
	 * are added.
	 */
	public boolean buildList(IAdaptable obj) {

		// **************************************************
		// * check we were passed a model
		// **************************************************
		if (obj == null) {
			return false;
		}

		// **************************************************
		// * check we were passed correct object
		// **************************************************
		if (obj instanceof ProcessingEditPart) {
			cEditPart = (ProcessingEditPart) obj;
		} else {
			Object objResult = obj.getAdapter(ProcessingEditPart.class);
			if (objResult == null) {return false;}
			// If the adapter result is some other type, cEditPart keeps whatever value an earlier
			// call left, so the null check below fails only when no edit part was ever resolved.
			if (objResult instanceof ProcessingEditPart) {
				cEditPart = (ProcessingEditPart) objResult;
			}
		}
		if (cEditPart == null) {
			return false;
		}

		// **************************************************
		// * check we have a model.
		// **************************************************
		Object objModel = cEditPart.getModel();
		if (objModel == null) {
			return false;
		}

		// **************************************************
		// * check we have a Processing model object.
		// **************************************************
		if (!(objModel instanceof Processing) ) {
			return false;
		}
		Processing aProcessing = (Processing) objModel;

		clearList();

		// **************************************************
		// * run through the model and add tabled items.
		// **************************************************
		String[] entry = (String[]) null;
		String[] row = null;

		// One descriptor per column (name, value, tooltip), and every row built in this call
		// shares the same array.
		GenericCellDescriptor[] descriptors = new GenericCellDescriptor[]{new GenericCellDescriptor(),new GenericCellDescriptor(),new GenericCellDescriptor()};

		// Null entries are skipped, so the table can end up with fewer rows than getInVarCount
		// reports.
		for (int i=0;i<aProcessing.getInVarCount();i++) {

			GenericTableRow aRow = null;
			// Each non-null entry must hold at least three strings, or the indexing below throws
			// ArrayIndexOutOfBoundsException.
			row = aProcessing.getInputVarAt(i);
			if (row != null) {

				// **************************************************
				// * build the table row.
				// **************************************************
				aRow = new GenericTableRow(descriptors);

				// **************************************************
				// * add the row name.
				// **************************************************
				aRow.setValueAt(0,row[0]);

				// **************************************************
				// * add the row value.
				// **************************************************
				aRow.setValueAt(1,row[1]);

				// **************************************************
				// * add the row tooltip text.
				// **************************************************
				aRow.setValueAt(2,row[2]);

				// **************************************************
				// * add the row to the table.
				// **************************************************
				addTableRow(aRow);
			}
		}
		return true;
	}

	public void clearList() {
	}
}
