/*
 * SWT panel with a wrapped instruction label above a three-column table. The column headers are
 * read from the RDC.CountColumn, RDC.ValueColumn and RDC.AudioColumn keys. A narrow column of
 * buttons sits to the right of the table: add, delete, record, move up and move down. The
 * constructor builds everything through initGUI, which runs the preInitGUI and postInitGUI hooks
 * around widget creation. The getters expose the widgets so that callers can fill the table and
 * attach listeners, since none are attached here. main and showGUI open the panel on its own in a
 * shell.
 */
package com.ibm.voicetools.callflow.designer.composites;

import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class RDCGenericVarsTableRecord extends Composite {
	/**
	 * All widget fields are assigned only in initGUI; if it throws partway, the later ones stay
	 * null because the exception is swallowed there.
	 */
	private Button btnAddNew;
	private Button btnDelete;
	private Button btnMoveDown;
	private Button btnMoveUp;
	private Button btnRecord;
	private Label spaceLabel1;
	private Label spaceLabel2;
	private Composite cMainComposite;
	private Composite compositeRight;
	private Composite compositeRightBottom;
	private Table tableVariables;
	private TableColumn column1VariableName;
	private TableColumn column2VariableValue;
	private TableColumn column3VariableAudio;
	private Label txtInstructions;

	public RDCGenericVarsTableRecord(Composite parent, int style) {
		super(parent, style);
		initGUI();
	}

	/**
	 * @return the btnAddNew
	 */
	public Button getBtnAddNew() {
		return btnAddNew;
	}

	/**
	 * @return the btnDelete
	 */
	public Button getBtnDelete() {
		return btnDelete;
	}

	/**
	 * @return the btnMoveDown
	 */
	public Button getBtnMoveDown() {
		return btnMoveDown;
	}

	/**
	 * @return the btnMoveUp
	 */
	public Button getBtnMoveUp() {
		return btnMoveUp;
	}

	/**
	 * @return the btnRecord
	 */
	public Button getBtnRecord() {
		return btnRecord;
	}

	/**
	 * @return the column1VariableName
	 */
	public TableColumn getColumn1VariableName() {
		return column1VariableName;
	}

	/**
	 * @return the column2VariableValue
	 */
	public TableColumn getColumn2VariableValue() {
		return column2VariableValue;
	}

	/**
	 * @return the column3VariableAudio
	 */
	public TableColumn getColumn3VariableAudio() {
		return column3VariableAudio;
	}

	/**
	 * Returns three non-null header texts in table column order (count, value, audio), with null
	 * replaced by an empty string; it needs initGUI to have created the columns.
	 */
	public String[] getColumnNames(){
		String columnName1 = column1VariableName.getText();
		if(columnName1 == null){
			columnName1 = "";
		}
		String columnName2 = column2VariableValue.getText();
		if(columnName2 == null){
			columnName2 = "";
		}
		String columnName3 = column3VariableAudio.getText();
		if(columnName3 == null){
			columnName3 = "";
		}
		return new String[]{columnName1, columnName2, columnName3};
	}
	/**
	 * @return the compositeRight
	 */
	public Composite getCompositeRight() {
		return compositeRight;
	}
	
	/**
	 * GridLayout places children in creation order, so this order fixes the layout: label above
	 * main composite, table left of the button column, and buttons stacked add, delete, spacer,
	 * record, spacer, up, down.
	 */
	public void initGUI() {
		// Any exception during building is printed and swallowed, so the panel can be left half
		// built.
		try {
			preInitGUI();

			txtInstructions = new Label(this, SWT.LEFT | SWT.WRAP | SWT.H_SCROLL);
			
			cMainComposite = new Composite(this, SWT.NONE);
			
			tableVariables = new Table(cMainComposite, SWT.FULL_SELECTION | SWT.BORDER);
			
			column1VariableName = new TableColumn(tableVariables, SWT.NONE);
			
			column2VariableValue = new TableColumn(tableVariables, SWT.NONE);
			
			column3VariableAudio = new TableColumn(tableVariables, SWT.NONE);
			
			compositeRight = new Composite(cMainComposite, SWT.NONE);
			
			btnAddNew = new Button(compositeRight, SWT.PUSH | SWT.CENTER);
			
			btnDelete = new Button(compositeRight, SWT.PUSH | SWT.CENTER);
			
			spaceLabel1 = new Label(compositeRight, SWT.NONE);
			
			btnRecord = new Button(compositeRight, SWT.PUSH | SWT.CENTER);
			
			spaceLabel2 = new Label(compositeRight, SWT.NONE);
			
			btnMoveUp = new Button(compositeRight, SWT.ARROW | SWT.CENTER);
			
			btnMoveDown = new Button(compositeRight, SWT.ARROW | SWT.CENTER);

			{
				// The main composite and the table both fill and grab spare space in both
				// directions, so the table grows with the page.
				org.eclipse.swt.layout.GridData cMainCompositeLData = new org.eclipse.swt.layout.GridData();
				cMainCompositeLData.verticalAlignment = GridData.FILL;
				cMainCompositeLData.horizontalAlignment = GridData.FILL;
				cMainCompositeLData.grabExcessHorizontalSpace = true;
				cMainCompositeLData.grabExcessVerticalSpace = true;
				cMainComposite.setLayoutData(cMainCompositeLData);
				
				org.eclipse.swt.layout.GridData tableVariablesLData = new org.eclipse.swt.layout.GridData();
				tableVariablesLData.verticalAlignment = GridData.FILL;
				tableVariablesLData.horizontalAlignment = GridData.FILL;
				tableVariablesLData.grabExcessHorizontalSpace = true;
				tableVariablesLData.grabExcessVerticalSpace = true;
				tableVariables.setLayoutData(tableVariablesLData);
				
				tableVariables.setHeaderVisible(true);
				tableVariables.setLinesVisible(true);
				
				column1VariableName.setText(CallFlowResourceHandler.getString("RDC.CountColumn")); // TODO - define constant
				// Each of the three columns starts 150 pixels wide.
				column1VariableName.setWidth(150);
				
				column2VariableValue.setText(CallFlowResourceHandler.getString("RDC.ValueColumn")); // TODO - define constant
				column2VariableValue.setWidth(150);
				
				column3VariableAudio.setText(CallFlowResourceHandler.getString("RDC.AudioColumn")); // TODO - define constant
				column3VariableAudio.setWidth(150);
				
				org.eclipse.swt.layout.GridData compositeRightLData = new org.eclipse.swt.layout.GridData();
				compositeRightLData.verticalAlignment = GridData.FILL;
				compositeRightLData.horizontalAlignment = GridData.FILL;
				// A width hint of 100 keeps the button column narrow while the table takes the
				// remaining width.
				compositeRightLData.widthHint = 100;
				compositeRight.setLayoutData(compositeRightLData);
				
				org.eclipse.swt.layout.GridData btnAddNewLData = new org.eclipse.swt.layout.GridData();
				btnAddNewLData.verticalAlignment = org.eclipse.swt.layout.GridData.FILL;
				btnAddNewLData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
				btnAddNew.setLayoutData(btnAddNewLData);
				btnAddNew.setText(CallFlowResourceHandler.getString("RDC.AddButton")); // TODO - define constant
				
				org.eclipse.swt.layout.GridData btnDeleteLData = new org.eclipse.swt.layout.GridData();
				btnDeleteLData.verticalAlignment = GridData.FILL;
				btnDeleteLData.horizontalAlignment = GridData.FILL;
				btnDelete.setLayoutData(btnDeleteLData);
				btnDelete.setText(CallFlowResourceHandler.getString("RDC.DeleteButton")); // TODO - define constant
				
				org.eclipse.swt.layout.GridData spaceLabel1LData = new org.eclipse.swt.layout.GridData();
				spaceLabel1LData.verticalAlignment = GridData.FILL;
				spaceLabel1LData.horizontalAlignment = GridData.FILL;
				// The hidden spacer spans 3 rows of the one-column button grid and still takes
				// space, because only visibility is set, so Record sits lower than Delete.
				spaceLabel1LData.verticalSpan = 3;
				spaceLabel1.setLayoutData(spaceLabel1LData);
				spaceLabel1.setVisible(false);
				
				org.eclipse.swt.layout.GridData btnRecordLData = new org.eclipse.swt.layout.GridData();
				btnRecordLData.verticalAlignment = GridData.FILL;
				btnRecordLData.horizontalAlignment = GridData.FILL;
				btnRecord.setLayoutData(btnRecordLData);
				btnRecord.setText(CallFlowResourceHandler.getString("RDC.RecordButton")); // TODO - define constant
				
				org.eclipse.swt.layout.GridData spaceLabel2LData = new org.eclipse.swt.layout.GridData();
				spaceLabel2LData.verticalAlignment = GridData.FILL;
				spaceLabel2LData.horizontalAlignment = GridData.FILL;
				// The second spacer spans 8 rows, putting a larger gap between Record and the
				// arrow buttons.
				spaceLabel2LData.verticalSpan = 8;
				spaceLabel2.setLayoutData(spaceLabel2LData);
				spaceLabel2.setVisible(false);
				
				org.eclipse.swt.layout.GridData btnMoveUpLData = new org.eclipse.swt.layout.GridData();
				btnMoveUp.setLayoutData(btnMoveUpLData);
				btnMoveUp.setToolTipText(CallFlowResourceHandler.getString("RDC.MoveUpButtonToolTip")); // TODO - define constant
				// These buttons use the SWT.ARROW style, so setAlignment picks the arrow direction
				// rather than the text alignment.
				btnMoveUp.setAlignment(SWT.UP);
				
				org.eclipse.swt.layout.GridData btnMoveDownLData = new org.eclipse.swt.layout.GridData();
				btnMoveDown.setLayoutData(btnMoveDownLData);
				btnMoveDown.setToolTipText(CallFlowResourceHandler.getString("RDC.MoveDownButtonToolTip")); // TODO - define constant
				btnMoveDown.setAlignment(SWT.DOWN);
				
				// Layouts are set after all layout data: one equal-width column for the buttons,
				// two columns in the main composite for the table and buttons, and one outer
				// column for the label above them.
				org.eclipse.swt.layout.GridLayout lComposRightLayout = new org.eclipse.swt.layout.GridLayout(1, true);
				compositeRight.setLayout(lComposRightLayout);
				compositeRight.layout();
				
				org.eclipse.swt.layout.GridLayout lCompMiddleLayout = new org.eclipse.swt.layout.GridLayout(2, false);
				cMainComposite.setLayout(lCompMiddleLayout);
				cMainComposite.layout();
				
				this.setLayout(new GridLayout(1, false));
				this.layout();

			}

			addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent evt) {

				}
			});
			
			// Hook that runs after all widgets exist, whereas preInitGUI runs before any child is
			// created; both are empty here.
			postInitGUI();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	* Auto-generated main method to display this 
	* org.eclipse.swt.widgets.Composite inside a new Shell.
	*/
	public static void main(String[] args) {	

		showGUI();
	
	}
	
	public void postInitGUI() {
	}

	public void preInitGUI() {
	}
	
	/**
	* Auto-generated method to display this 
	* org.eclipse.swt.widgets.Composite inside a new Shell.
	*/
	public static void showGUI() {
		try {
			// Opens the panel in a shell on the default display, blocking until the shell is
			// closed.
			Display display = Display.getDefault();
			Shell shell = new Shell(display);
					
			new RDCGenericVarsTableRecord(shell, SWT.NULL);
			
			shell.setLayout(new FillLayout());
			// computeTrim turns the 462 by 337 client area into the outer window size, including
			// borders and title bar.
			Rectangle shellBounds = shell.computeTrim(0, 0, 462, 337);
			shell.setSize(shellBounds.width, shellBounds.height);
			
			shell.open();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @return the cMainComposite
	 */
	public Composite getCompositeMiddle() {
		return cMainComposite;
	}

	/**
	 * @return the tableVariables
	 */
	public Table getTableVariables() {
		return tableVariables;
	}

	/**
	 * @return the txtInstructions
	 */
	public Label getTxtInstructions() {
		return txtInstructions;
	}
}
