package com.ibm.voicetools.callflow.designer.propertypages;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.edit.ProcessingEditPart;
import com.ibm.voicetools.callflow.designer.model.Processing;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;
import com.ibm.voicetools.customcomponents.newtableviewer.GenericCellDescriptor;
import com.ibm.voicetools.customcomponents.newtableviewer.GenericTableRow;
import com.ibm.voicetools.customcomponents.newtableviewer.GenericViewerList;
import com.ibm.voicetools.customcomponents.newtableviewer.IGenericTableRow;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;

/**
 * Three-column table (name, value, tooltip/audio path) filled from one config vector of a
 * Processing model, picked by sPropertyName and sConfigVector.
 */
public class RDCViewerListGeneric extends GenericViewerList {

	protected ProcessingEditPart cEditPart = null;
	protected String sConfigVector = "";
	protected String sPropertyName = "";
	protected String sVariableName = "";
	protected String sAudioName = "";
	/**
	 * One descriptor per column (0 name, 1 value, 2 tooltip); every row this list builds shares
	 * this array.
	 */
	GenericCellDescriptor[] descriptors = new GenericCellDescriptor[]{new GenericCellDescriptor(),new GenericCellDescriptor(),new GenericCellDescriptor()};

	public RDCViewerListGeneric() {
		super();
	}

	/**
	 * The fields are set before buildList because buildList reads sPropertyName and sConfigVector
	 * to find the entries.
	 */
	public RDCViewerListGeneric(IAdaptable adaptable,String variablePattern,String propertyName,String audioName,String vectorName) {
		super();
		sVariableName = variablePattern;
		sPropertyName = propertyName;
		sAudioName = audioName;
		sConfigVector = vectorName;
		buildList(adaptable);
	}

	public void setConfigVectorName(String name) {
		sConfigVector = name;
	}

	public String getConfigVectorName() {
		return sConfigVector;
	}

	public ProcessingEditPart getEditPart() {
		return cEditPart;
	}

	public void setPropertyName(String propertyName) {
		sPropertyName = propertyName;
	}

	public String getPropertyName() {
		return sPropertyName;
	}

	public void setVariableName(String variablePattern) {
		sVariableName = variablePattern;
	}

	public String getVariableName() {
		return sVariableName;
	}

	public void setAudioName(String audioName) {
		sAudioName = audioName;
	}

	public String getAudioName() {
		return sAudioName;
	}

	// ************************************************************
	// * method to add a table row entry
	// ************************************************************

	public boolean addItem(String data,String toolTipText) {

		// **************************************************
		// * make sure we have a model
		// **************************************************
		Object obj = getEditPart().getModel();

		// Needs buildList to have set the edit part already, since getEditPart() is used without a
		// check above; a missing or non-Processing model adds no row.
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof Processing) ) {
			return false;
		}

		Processing aProcessing = (Processing) obj;

		// **************************************************
		// * check the data
		// **************************************************
		if (data == null) {
			return false;
		}

		// **************************************************
		// * check we have a table row entry
		// **************************************************
		if (tableRows == null) {
			return false;
		}

		// **************************************************
		// * build the new table row.
		// **************************************************
		GenericTableRow aRow = new GenericTableRow(descriptors);

		// **************************************************
		// * add the row's name.
		// **************************************************
		int nameNum = tableRows.size() + 1;
		// The number starts after the existing rows, so pattern "Item" with 2 rows gives "Item 3",
		// and skips numbers whose audio file a row already uses.
		while (audioNameInUse(aProcessing.getId() + sAudioName + nameNum + ".au"))
			nameNum++;
		aRow.setValueAt(0,sVariableName + " " + nameNum);

		// An "Options" property, in any case, stores empty value and tooltip cells, so data is
		// checked for null but then dropped.
		if (sPropertyName.compareToIgnoreCase("Options") != 0) {
			// **************************************************
			// * add the row's value.
			// **************************************************
			aRow.setValueAt(1,data);

			// **************************************************
			// * add the row's tooltip text.
			// **************************************************
			String audioFileName =
				aProcessing.getId() + sAudioName + nameNum + ".au";

			// The audio name is id + sAudioName + row number + ".au", e.g. "P1" + "Prompt" + 3
			// gives "P1Prompt3.au", placed under the editor's audio path and kept relative to the
			// project file.
			IPath projectPath = LogicEditor.getCurrentEditor().getAudioPath(2);
			IPath aPath = projectPath.append(audioFileName);
			// Eclipse returns null here when the location is outside the workspace.
			IFile aFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(aPath);
			String fileRelativeToProjectFile = LogicEditor.getCurrentEditor().getPathRelativeToProjectFile(aFile);
			aRow.setValueAt(2,fileRelativeToProjectFile);

		} else {
			// **************************************************
			// * add the row's value.
			// **************************************************
			aRow.setValueAt(1,"");

			// **************************************************
			// * add the row's tooltip text.
			// **************************************************
			aRow.setValueAt(2,"");
		}

		// **************************************************
		// * add the row to the table.
		// **************************************************
		addTableRow(aRow);

		return true;
	}

	private boolean audioNameInUse(String audioFileName) {
		for (int i = 0; i < tableRows.size(); i++) {
			Object file = ((IGenericTableRow) tableRows.elementAt(i)).getValueAt(2);
			if (file != null && (file.equals(audioFileName) || file.toString().endsWith("/" + audioFileName) || file.toString().endsWith("\\" + audioFileName)))
				return true;
		}
		return false;
	}

	// ************************************************************
	// * here we build the table from the model.
	// ************************************************************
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
			// Takes the edit part directly, or else asks the adaptable for one.
			cEditPart = (ProcessingEditPart) obj;
		} else {
			Object objResult = obj.getAdapter(ProcessingEditPart.class);
			if (objResult == null) {return false;}
			// A non-null result of another type leaves cEditPart as it was from any earlier call.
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

		// Runs only after every model check passes, so a rejected rebuild never reaches this call.
		clearList();

		// **************************************************
		// * run through the items from the model.
		// **************************************************
		Vector entries = aProcessing.getConfigVector(sPropertyName,sConfigVector);
		Vector row = null;

		int i;
		for (i=0;i<entries.size();i++) {

			GenericTableRow aRow = null;
			row = null;
			if (entries.elementAt(i) != null) {
				row = (Vector) entries.elementAt(i);
			}

			// Null entries are skipped. In column 2 the pattern from resource "ProcessingIDRegEx"
			// is replaced with this node's id, so stored paths follow the current id.
			if (row != null) {

				// **************************************************
				// * build the table row.
				// **************************************************
				aRow = new GenericTableRow(descriptors);

				// **************************************************
				// * add the row name.
				// **************************************************
				aRow.setValueAt(0,(String) row.elementAt(0));

				// **************************************************
				// * add the row value.
				// **************************************************
				aRow.setValueAt(1,(String) row.elementAt(1));

				// **************************************************
				// * add the row tooltip text.
				// **************************************************
				aRow.setValueAt(2,((String) row.elementAt(2)).replaceAll(CallFlowResourceHandler.getString("ProcessingIDRegEx"),aProcessing.getId()));

				// **************************************************
				// * add the row to the table.
				// **************************************************
				addTableRow(aRow);
			}
		}

		// Also true when the vector has no entries.
		return true;
	}

	/**
	 * No-op here, so buildList relies on it to remove nothing.
	 */
	public void clearList() {
	}

	// ************************************************************
	// * method to move an item's table row down.
	// ************************************************************
	public boolean moveDownItem(int item) {

		// **************************************************
		// * if the item is out of range or the last line return.
		// **************************************************
		if ( (item < 0) || (item >= tableRows.size()-1) ) {
			// Valid items are 0 to size-2 so a row exists below; with 4 rows, item 3 is refused.
			return false;
		}

		// **************************************************
		// * make sure we have a table row entry
		// **************************************************
		if (tableRows == null) {
			return false;
		}

		// **************************************************
		// * we are moving the select row down.
		// **************************************************
		swapTableRows(item, item + 1);

		return true;
	}

	// ************************************************************
	// * method to move an item's table row up.
	// ************************************************************
	public boolean moveUpItem(int item) {

		// **************************************************
		// * if the item is the first line or out of range return.
		// **************************************************
		if ( (item < 1) || (item >= tableRows.size()) ) {
			// Valid items are 1 to size-1 so a row exists above; item 0 is refused.
			return false;
		}

		// **************************************************
		// * make sure we have a table row entry
		// **************************************************
		if (tableRows == null) {
			return false;
		}

		// **************************************************
		// * we are moving the select row up.
		// **************************************************
		swapTableRows(item - 1, item);

		return true;
	}

	// ************************************************************
	// * method to delete a table row.
	// ************************************************************
	public boolean removeItem(int item) {

		// **************************************************
		// * if the item is out of range return.
		// **************************************************
		if ( (item < 0) || (item >= tableRows.size()) ) {
			// Valid items are 0 to size-1.
			return false;
		}

		// **************************************************
		// * make sure we have a table row entry
		// **************************************************
		if (tableRows == null) {
			return false;
		}

		// **************************************************
		// * we are removing the selected table row.
		// **************************************************
		removeTableRow(item);

		return true;
	}
}
