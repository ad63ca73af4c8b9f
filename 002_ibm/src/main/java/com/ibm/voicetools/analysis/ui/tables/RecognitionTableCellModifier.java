package com.ibm.voicetools.analysis.ui.tables;

import com.ibm.voicetools.analysis.database.MrcpDAOFactory;
import com.ibm.voicetools.analysis.editors.WTAEditorData;
import com.ibm.voicetools.analysis.model.recognition.RecognitionComplete;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TableItem;

/**
 * A class that extends The ICellModifier interface that allows modify the transcription column and the InGrammar accuracy column
 * on a Recognitions Tableviewer object.
 */
public class RecognitionTableCellModifier implements ICellModifier {

	protected WTAEditorData editorData	= null;
	protected RecognitionTable table    = null;
	
	/**
	 * Construct and populate the Cell Modifier
	 * @param editorData - master editor data controller
	 * @param table - the RecognitionTable
	 */
	public RecognitionTableCellModifier(WTAEditorData editorData, RecognitionTable table) {
		super();
		this.editorData = editorData;
		this.table = table;
	}

	/**
	 * setup the cells that can be modified
	 * @param element - can be modified
	 * @param property - can be modified
	 */
	public boolean canModify(Object element, String property) {
		// Checkbox, input, transcription, in grammar and accuracy columns are editable
		if (property.equals(RecognitionTable.columnNames[0]))
			return true;
		// Columns 6, 7, 27 and 28 are input, transcription, in-grammar and accuracy, matching
		// modify below.
		if (property.equals(RecognitionTable.columnNames[6])) 
			return true;
		if (property.equals(RecognitionTable.columnNames[7])) 
			return true;
		if (property.equals(RecognitionTable.columnNames[27])) 
			return true;
		if (property.equals(RecognitionTable.columnNames[28])) 
			return true;
		return false;
	}

	/**
	 * Get the value of the object
	 * @param element - the object
	 * @param property - the property of the object
	 * @return Object - the transcription, or a default Boolean/Integer value
	 */
	public Object getValue(Object element, String property) {
		// Assumes every element is a RecognitionComplete.
		RecognitionComplete recoComplete = (RecognitionComplete)element;
		if (property.equals(RecognitionTable.columnNames[0])) // checkbox
			return new Boolean(false);
		if (property.equals(RecognitionTable.columnNames[7])) //transcription
			return recoComplete.getRecognition().getTranscription();
		// Combo columns always start at index 0, which both option lists show as blank.
		return new Integer(0);
	}

	/**
	 * Modify the object
	 * @param element - the representation of the object that is being edited.
	 * @param property - the property being modified
	 */
	public void modify(Object element, String property, Object value) {
		// Edits arrive as the TableItem of the row, not the model element.
		if (element instanceof TableItem) {
			// checkbox and input columns are not changed
			if (property.equals(RecognitionTable.columnNames[0])) {
				return;
			} else if (property.equals(RecognitionTable.columnNames[6])) {
				return;
			} else if (property.equals(RecognitionTable.columnNames[7])) {
				// transcription
				TableItem item = (TableItem) element;
				// The row's record is fetched again by the text of column 1 (session) and column 5
				// (turn); non-numeric turn text throws NumberFormatException.
				RecognitionComplete recoComplete = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getRecognitionComplete(item.getText(1), new Integer(item.getText(5)));
				String newText = (String)value;
				// An unchanged transcription saves nothing and keeps the in-grammar and accuracy
				// marks.
				if (newText.equals(recoComplete.getRecognition().getTranscription()))
					return;
				item.setText(7, newText);
				recoComplete.getRecognition().setTranscription(newText);
				MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).saveTranscription(recoComplete);
				// A new transcription resets in-grammar and accuracy to 0, the blank option, in
				// both the row and the store.
				item.setText(27, "");
				item.setText(28, "");
				recoComplete.getRecognition().setInGrammar(0);
				recoComplete.getRecognition().setAccuracy(0);
				MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).saveInGrammar(recoComplete);
				MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).saveAccuracy(recoComplete);
			} else if (property.equals(RecognitionTable.columnNames[27]) && (value instanceof Integer)) {
				// ingrammar
				TableItem item = (TableItem) element;
				RecognitionComplete recoComplete = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getRecognitionComplete(item.getText(1), new Integer(item.getText(5)));
				Integer newValue = (Integer)value;
				if (newValue.intValue() == recoComplete.getRecognition().getInGrammar())
					return;
				String[] options = new String[]{"", "Yes", "No"};
				// An out-of-range index leaves the cell text as is, but the value is still stored.
				if (newValue.intValue() < options.length && newValue.intValue() > -1)
					item.setText(27,options[newValue.intValue()]);
				
				recoComplete.getRecognition().setInGrammar(newValue);
				MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).saveInGrammar(recoComplete);
			} else if (property.equals(RecognitionTable.columnNames[28]) && (value instanceof Integer)) {
				// accuracy
				TableItem item = (TableItem) element;
				RecognitionComplete recoComplete = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getRecognitionComplete(item.getText(1), new Integer(item.getText(5)));
				Integer newValue = (Integer)value;
				if (newValue.intValue() == recoComplete.getRecognition().getAccuracy())
					return;
				// Index order must match the accuracy list in RecognitionTableLabelProvider, or
				// saved values will display under other names.
				String[] options = new String[]{"","FA-In","Fa-Out", "FR", "CR", "CA"};
				if (newValue.intValue() < options.length && newValue.intValue() > -1)
					item.setText(28,options[newValue.intValue()]);
				
				recoComplete.getRecognition().setAccuracy(newValue);
				MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).saveAccuracy(recoComplete);
			}
		} else
			System.out.println("Not a table item");
	}
}
