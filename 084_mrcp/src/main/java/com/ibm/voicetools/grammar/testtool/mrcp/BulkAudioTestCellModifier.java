package com.ibm.voicetools.grammar.testtool.mrcp;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TableItem;

/**
 * Edits the file name and expected result columns of the bulk audio table. The column is found
 * from the property's position in the dialog's column names.
 */
public class BulkAudioTestCellModifier implements ICellModifier {
	private TestWithSpeechDialog testWithSpeechDialog;

	public BulkAudioTestCellModifier(TestWithSpeechDialog testWithSpeechDialog) {
		this.testWithSpeechDialog = testWithSpeechDialog;
	}

	/**
	 * Returns whether the property can be modified
	 * 
	 * @param element
	 *            the element
	 * @param property
	 *            the property
	 * @return boolean
	 */
	public boolean canModify(Object element, String property) {
		return true;
	}

	/**
	 * Returns the value for the property
	 * 
	 * @param element
	 *            the element
	 * @param property
	 *            the property
	 * @return Object
	 */
	public Object getValue(Object element, String property) {

		// Position of the property in the column names. An unknown property gives -1 and falls to
		// the default.
		int columnIndex = testWithSpeechDialog.getColumnNames().indexOf(
				property);

		Object result = null;
		BulkAudioFile bulkAudioTest = (BulkAudioFile) element;
		switch (columnIndex) {
		case 0:
			result = bulkAudioTest.getFileName();
			break;
		case 1:
			result = bulkAudioTest.getExpectedResult();
			break;
		default:
			result = "";
		}
		return result;
	}

	/**
	 * Modifies the element
	 * 
	 * @param element
	 *            the element
	 * @param property
	 *            the property
	 * @param value
	 *            the value
	 */
	public void modify(Object element, String property, Object value) {

		int columnIndex = testWithSpeechDialog.getColumnNames().indexOf(
				property);

		// JFace passes the table item here, not the model as in getValue; the item's data holds
		// the BulkAudioFile.
		TableItem item = (TableItem) element;
		BulkAudioFile s = (BulkAudioFile) item.getData();

		switch (columnIndex) {
		case 0:
			// The value must be a String; surrounding blanks are dropped before storing.
			s.setFileName(((String) value).trim());
			break;
		case 1:
			// expected result
			s.setExpectedResult(((String) value).trim());
			break;
		}

		// Sent for every edit, even for an unknown column.
		testWithSpeechDialog.getAudioFileList().fileChanged(s);
	}
}
