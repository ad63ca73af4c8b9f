/*
 * SWT property-page panel with a wrapped description label above a three-column table of input
 * variables. Its headers come from the RDC.VariableColumn, RDC.ValueColumn and
 * RDC.DescriptionColumn keys. The constructor calls initGUI, which creates the widgets between the
 * preInitGUI and postInitGUI hooks and lays them out. The fields are protected so subclasses can
 * reach them, and the getters let callers fill the table and attach their own listeners.
 */
package com.ibm.voicetools.callflow.designer.composites;

import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class RDCInputVarsPropertyPageComposite extends Composite {

	/**
	 * Set only inside initGUI; a failure there leaves any fields not yet created null, because the
	 * exception is printed and swallowed.
	 */
	protected Composite cMainComposite;
	protected Table tblInputVariables;
	protected TableColumn column1VariableName;
	protected TableColumn column2Value;
	protected TableColumn column3Description;
	protected Label txtDescription;

	/**
	 * @return the cMainComposite
	 */
	public Composite getCMainComposite() {
		return cMainComposite;
	}

	/**
	 * @return the column1VariableName
	 */
	public TableColumn getColumn1VariableName() {
		return column1VariableName;
	}

	/**
	 * @return the column2Value
	 */
	public TableColumn getColumn2Value() {
		return column2Value;
	}

	/**
	 * @return the column3Description
	 */
	public TableColumn getColumn3Description() {
		return column3Description;
	}

	/**
	 * Returns three non-null header texts in column order (variable, value, description), with
	 * null replaced by an empty string; it needs the columns from initGUI to exist.
	 */
	public String[] getColumnNames(){
		String columnName1 = column1VariableName.getText();
		if(columnName1 == null){
			columnName1 = "";
		}
		String columnName2 = column2Value.getText();
		if(columnName2 == null){
			columnName2 = "";
		}
		String columnName3 = column3Description.getText();
		if(columnName3 == null){
			columnName3 = "";
		}
		return new String[]{columnName1, columnName2, columnName3};
	}
	
	public RDCInputVarsPropertyPageComposite(org.eclipse.swt.widgets.Composite parent, int style){
		super(parent, style);
		initGUI();
	}

	/**
	 * @return the tblInputVariables
	 */
	public Table getTblInputVariables() {
		return tblInputVariables;
	}

	/**
	 * @return the txtDescription
	 */
	public Label getTxtDescription() {
		return txtDescription;
	}

	/**
	 * Widgets are created before any text or layout data is applied, and creation order fixes grid
	 * order: the label first, then the main composite holding the table.
	 */
	public void initGUI() {
		try {
			preInitGUI();
			
			txtDescription = new Label(this, SWT.LEFT | SWT.WRAP | SWT.H_SCROLL);
			
			cMainComposite = new Composite(this, SWT.NONE);
			
			tblInputVariables = new Table(cMainComposite, SWT.FULL_SELECTION | SWT.BORDER);
			
			column1VariableName = new TableColumn(tblInputVariables, SWT.NONE);
			
			column2Value = new TableColumn(tblInputVariables, SWT.NONE);
			
			column3Description = new TableColumn(tblInputVariables, SWT.NONE);
			
			{
				/*
				 * INITIALIZE AND LAYOUT TOP PANEL ELEMENTS
				 */

				txtDescription.setText(CallFlowResourceHandler.getString("RDC.InputVarsText"));

				/*
				 * INITIALIZE AND LAYOUT MIDDLE PANEL ELEMENTS
				 */
				
				org.eclipse.swt.layout.GridData cMainCompositeLData = new org.eclipse.swt.layout.GridData();
				cMainCompositeLData.verticalAlignment = GridData.FILL;
				cMainCompositeLData.horizontalAlignment = GridData.FILL;
				cMainCompositeLData.grabExcessHorizontalSpace = true;
				cMainCompositeLData.grabExcessVerticalSpace = true;
				cMainComposite.setLayoutData(cMainCompositeLData);
				
				org.eclipse.swt.layout.GridData tblInputVariablesLData = new org.eclipse.swt.layout.GridData();
				tblInputVariablesLData.verticalAlignment = GridData.FILL;
				tblInputVariablesLData.horizontalAlignment = GridData.FILL;
				tblInputVariablesLData.grabExcessHorizontalSpace = true;
				tblInputVariablesLData.grabExcessVerticalSpace = true;
				tblInputVariables.setLayoutData(tblInputVariablesLData);
				
				tblInputVariables.setHeaderVisible(true);
				tblInputVariables.setLinesVisible(true);
				
				column1VariableName.setText(CallFlowResourceHandler.getString("RDC.VariableColumn")); // TODO - define constant
				column1VariableName.setWidth(150);
				
				column2Value.setText(CallFlowResourceHandler.getString("RDC.ValueColumn")); // TODO - define constant
				column2Value.setWidth(150);
				
				column3Description.setText(CallFlowResourceHandler.getString("RDC.DescriptionColumn")); // TODO - define constant
				// The description column starts at 260 pixels, wider than the 150 of the other
				// two.
				column3Description.setWidth(260);
				
				
				// The layout is changed after being set on the composite; since it is the same
				// object, the change takes effect at the layout call below.
				GridLayout layout = new org.eclipse.swt.layout.GridLayout(1, true);
				cMainComposite.setLayout(layout);
				layout.makeColumnsEqualWidth = false;
				cMainComposite.layout();
				
				// The outer single-column grid puts the label row above the table, and only the
				// main composite grabs the spare space.
				this.setLayout(new GridLayout(1, true));
				this.layout();

			}

			this.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent evt) {

				}
			});
			
			// Subclasses can override this hook to adjust widgets once they all exist; preInitGUI
			// runs before any are created.
			postInitGUI();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public void postInitGUI() {
	}

	public void preInitGUI() {
	}
	
}
