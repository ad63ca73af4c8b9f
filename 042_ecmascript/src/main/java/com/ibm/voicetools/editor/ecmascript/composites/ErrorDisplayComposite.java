/*
 * Builds an SWT table with three columns (a narrow unlabeled one, a description and a line number)
 * inside an inner composite, and fills it with rows from ECMAScriptError objects. The constructor
 * runs initGUI, which calls preInitGUI before any child widget exists and postInitGUI after every
 * layout is set. Callers then append rows with addErrorList or addError and empty the table with
 * clearErrors. Rows are only appended, never sorted or merged. main and showGUI open the composite
 * on its own in a shell whose client area is 290 by 223 pixels.
 */
package com.ibm.voicetools.editor.ecmascript.composites;

import com.ibm.voicetools.editor.ecmascript.Messages;
import com.ibm.voicetools.editor.ecmascript.syntaxchecker.ECMAScriptError;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * ErrorDisplayComposite shows ECMAScript errors in a table
 */
public class ErrorDisplayComposite extends Composite {
	/**
	 * Sits between this composite and the table, so the table gets its own grid with no margins.
	 */
	private Composite mainInternalComposite;

	private Table errorTable;

	/**
	 * Column index 1, 200 pixels wide, holds each error's message.
	 */
	private TableColumn errorDescriptionTableColumn;

	/**
	 * Column index 0, 20 pixels wide with no header text. addError never writes to it, so this
	 * cell stays blank in every row.
	 */
	private TableColumn errorIconColumn;

	/**
	 * Column index 2, 36 pixels wide, filled only for errors that have a positive line number.
	 */
	private TableColumn errorLineColumn;

	/**
	 * construction of a new ErrorDisplayComposite
	 * @param parent the parent of this composite
	 * @param style SWT style
	 */
	public ErrorDisplayComposite(Composite parent, int style) {
		super(parent, style);
		// Every widget field is assigned inside initGUI, so the getters depend on this call having
		// run.
		initGUI();
	}

	/**
	 * @return errorDescriptionTableColumn
	 */
	public TableColumn getErrorDescriptionTableColumn() {
		return errorDescriptionTableColumn;
	}

	/**
	 * @return errorIconColumn
	 */
	public TableColumn getErrorIconColumn() {
		return errorIconColumn;
	}

	/**
	 * @return errorLineColumn
	 */
	public TableColumn getErrorLineColumn() {
		return errorLineColumn;
	}

	/**
	 * @return errorTable
	 */
	public Table getErrorTable() {
		return errorTable;
	}

	/**
	 * @return mainInternalComposite
	 */
	public Composite getMainInternalComposite() {
		return mainInternalComposite;
	}

	/**
	 * add an error to this composite
	 * @param newError to add
	 */
	public void addError(ECMAScriptError newError) {
		// Each call appends one row at the end. The cell indexes follow the column creation order
		// in initGUI.
		TableItem item = new TableItem(errorTable, SWT.NONE);
		item.setText(1, newError.getMessage());
		if (newError.getLineNumber() > 0)
			item.setText(2, String.valueOf(newError.getLineNumber()));

	}

	/**
	 * add a list of errors to this composite
	 * @param errorList to add
	 */
	public void addErrorList(List errorList) {
		// A null list adds nothing and leaves the existing rows as they are.
		if (errorList == null)
			return;

		Object listObject = null;
		for (int i = 0; i < errorList.size(); i++) {
			listObject = errorList.get(i);
			// Elements of any other type, and null entries, are skipped without stopping the loop.
			if (listObject instanceof ECMAScriptError) {
				addError((ECMAScriptError)listObject);
			}
		}
	}

	/**
	 * Initializes the GUI.
	 */
	public void initGUI() {
		try {
			// Runs first, so this composite's own layout data is set before its children are
			// created.
			preInitGUI();
			
			mainInternalComposite = new Composite(this, SWT.NONE);
			errorTable = new Table(mainInternalComposite, SWT.NONE);
			errorIconColumn = new TableColumn(errorTable, SWT.NONE);
			errorDescriptionTableColumn = new TableColumn(errorTable, SWT.NONE);
			// The order in which the columns are created fixes the indexes 0, 1 and 2 that
			// addError writes to.
			errorLineColumn = new TableColumn(errorTable, SWT.NONE);

			this.setSize(new org.eclipse.swt.graphics.Point(290, 223));
			// Both the inner composite and the table fill and grab all spare space, so the table
			// grows and shrinks with this composite.
			GridData mainInternalComposite1LData = new GridData();
			mainInternalComposite1LData
					.verticalAlignment = GridData.FILL;
			mainInternalComposite1LData
					.horizontalAlignment = GridData.FILL;
			mainInternalComposite1LData.widthHint = SWT.DEFAULT;
			mainInternalComposite1LData.heightHint = SWT.DEFAULT;
			mainInternalComposite1LData.horizontalIndent = 0;
			mainInternalComposite1LData.horizontalSpan = 1;
			mainInternalComposite1LData.verticalSpan = 1;
			mainInternalComposite1LData.grabExcessHorizontalSpace = true;
			mainInternalComposite1LData.grabExcessVerticalSpace = true;
			mainInternalComposite.setLayoutData(mainInternalComposite1LData);
			GridData errorTableLData = new GridData();
			errorTableLData.verticalAlignment = GridData.FILL;
			errorTableLData
					.horizontalAlignment = GridData.FILL;
			errorTableLData.widthHint = SWT.DEFAULT;
			errorTableLData.heightHint = SWT.DEFAULT;
			errorTableLData.horizontalIndent = 0;
			errorTableLData.horizontalSpan = 1;
			errorTableLData.verticalSpan = 1;
			errorTableLData.grabExcessHorizontalSpace = true;
			errorTableLData.grabExcessVerticalSpace = true;
			errorTable.setLayoutData(errorTableLData);
			errorTable.setHeaderVisible(true);
			errorTable.setLinesVisible(true);
			errorIconColumn.setWidth(20);
			errorDescriptionTableColumn.setText(Messages
					.getString("ErrorDisplayComposite.Column1Label")); //$NON-NLS-1$
			errorDescriptionTableColumn.setWidth(200);
			errorLineColumn.setText(Messages
					.getString("ErrorDisplayComposite.Column2Label")); //$NON-NLS-1$
			errorLineColumn.setWidth(36);
			// The layout is attached before its fields are changed. GridLayout reads these fields
			// when layout() runs, so the assignments below still take effect.
			GridLayout mainInternalCompositeLayout = new GridLayout(1, true);
			mainInternalComposite.setLayout(mainInternalCompositeLayout);
			mainInternalCompositeLayout.marginWidth = 0;
			mainInternalCompositeLayout.marginHeight = 0;
			mainInternalCompositeLayout.numColumns = 1;
			mainInternalCompositeLayout.makeColumnsEqualWidth = true;
			mainInternalCompositeLayout.horizontalSpacing = 2;
			mainInternalCompositeLayout.verticalSpacing = 2;
			mainInternalComposite.layout();
			// This composite keeps a 5-pixel margin around the inner composite, which has no
			// margin of its own.
			GridLayout myCompositeLayout = new GridLayout(1, true);
			this.setLayout(myCompositeLayout);
			myCompositeLayout.marginWidth = 5;
			myCompositeLayout.marginHeight = 5;
			myCompositeLayout.numColumns = 1;
			myCompositeLayout.makeColumnsEqualWidth = true;
			myCompositeLayout.horizontalSpacing = 5;
			myCompositeLayout.verticalSpacing = 5;
			this.layout();

			postInitGUI();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Auto-generated main method to display this composite class inside a new
	 * Shell.
	 */
	public static void main(String[] args) {
		showGUI();
	}

	/**
	 * Override to add custom behavior to the initGUI method.
	 */
	public void postInitGUI() {
	}

	/**
	 * Override to add custom behavior to the initGUI method.
	 */
	public void preInitGUI() {
		// GridData is set only when the parent uses a GridLayout, because that is the layout that
		// reads it. Under the FillLayout in showGUI, or with a parent that has no layout yet, no
		// layout data is set.
		if (getParent().getLayout() instanceof GridLayout) {
			GridData layoutData = new GridData();
			layoutData.verticalAlignment = GridData.FILL;
			layoutData.horizontalAlignment = GridData.FILL;
			layoutData.widthHint = SWT.DEFAULT;
			layoutData.heightHint = SWT.DEFAULT;
			layoutData.horizontalIndent = 0;
			layoutData.horizontalSpan = 1;
			layoutData.verticalSpan = 1;
			layoutData.grabExcessHorizontalSpace = true;
			layoutData.grabExcessVerticalSpace = true;
			setLayoutData(layoutData);
		}
	}

	/**
	 * Auto-generated method to display this composite class inside a new Shell.
	 */
	public static void showGUI() {
		try {
			Display display = Display.getDefault();
			Shell shell = new Shell(display);
			shell.setLayout(new FillLayout());
			new ErrorDisplayComposite(shell, SWT.NONE);
			// computeTrim turns the wanted 290 by 223 client area into the outer shell size,
			// including the trim.
			org.eclipse.swt.graphics.Rectangle shellBounds = shell
					.computeTrim(0, 0, 290, 223);
			shell.setSize(shellBounds.width, shellBounds.height);
			shell.open();
			// Standard SWT event loop: it dispatches events until the shell is disposed and sleeps
			// whenever the queue is empty.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearErrors() {
		// Removes every row but keeps the columns and their headers, so addError can be used again
		// afterwards.
		errorTable.removeAll();
	}
}
