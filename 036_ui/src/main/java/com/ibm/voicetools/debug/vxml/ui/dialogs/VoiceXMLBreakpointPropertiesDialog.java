/*
 * Shows and edits the marker attributes of a VoiceXML breakpoint whose marker type is a line,
 * variable-modification or condition breakpoint. All values live in the working map fAttributes,
 * which is filled either from an existing breakpoint's marker or from a map handed in by the
 * caller. createDialogArea builds only the widgets that suit the type, seeds them from the map and
 * wires listeners that enable or disable inputs and call updateOKButtonStatus to validate.
 * okPressed copies the widget state back into the map through UpdateAttributes and, when a
 * breakpoint is attached, writes the map to its marker. Live variables come from the top stack
 * frame of the debug target's first thread, and fHasVariables decides which options may be used.
 */
package com.ibm.voicetools.debug.vxml.ui.dialogs;

import com.ibm.voicetools.debug.vxml.model.ECMAScriptVariable;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLDebugModelPlugin;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLDebugTarget;
import com.ibm.voicetools.debug.vxml.model.breakpoints.IVoiceXMLBreakpoint;
import com.ibm.voicetools.debug.vxml.ui.DebugUIMessages;
import com.ibm.voicetools.debug.vxml.ui.VXMLUIModelPlugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.help.WorkbenchHelp;

public class VoiceXMLBreakpointPropertiesDialog extends AbstractDialog
{
	/**
	 * Working copy of the marker attributes, keyed by attribute name; with the map-taking
	 * constructor this is the caller's own map, so edits show up there too.
	 */
	protected HashMap fAttributes = null;
	/**
	 * Null when the dialog was built from a type and map; UpdateBreakpointMarkerAttributes then
	 * writes nothing.
	 */
	IVoiceXMLBreakpoint bp = null;
	Label sourceFile = null;
	Label lineNumber = null;
	Button bEnabled = null;
	Button bTypeLineBP = null;
	Button bTypeVarBP = null;
	Button bTypeCondBP = null;
	/**
	 * The input widgets below are created only for the types that use them and stay null
	 * otherwise, which is why the listeners null-check them.
	 */
	Combo varName = null;
	Text condition = null;
	Button bCondOnTrue = null;
	Button bCondOnMod = null;
	/**
	 * Marker type id compared by the is*Breakpoint methods; if it is null or matches none of them,
	 * only the file name and enabled box are built.
	 */
	String sBreakpointType = null;
	/**
	 * Maps each combo entry's text to its ECMAScriptVariable, or, when no live variables exist,
	 * the stored variable name to its stored value string.
	 */
	HashMap varMap = new HashMap(5);
	VoiceXMLDebugTarget debugTarget;
	
	/**
	 * True only when the top stack frame returned at least one variable while the dialog area was
	 * built; it gates the variable radio and the break-on-new-value option.
	 */
	boolean fHasVariables = false;
	
	/**
	 * The marker type and attributes are read before setTitle, because the title is chosen from
	 * the type.
	 */
	public VoiceXMLBreakpointPropertiesDialog(Shell shell, IVoiceXMLBreakpoint bp)
	{
		super(shell);
		fAttributes = new HashMap(10);
		this.bp = bp;
		setAttributesFromBreakpoint(bp);
		setTitle();
	}

	/**
	 * The map is used as it is, not copied, and must be non-null because every getAttribute call
	 * looks keys up in it.
	 */
	public VoiceXMLBreakpointPropertiesDialog(Shell shell, String type, HashMap attributes)
	{
		super(shell);
		sBreakpointType = type;
		fAttributes = attributes;
		setTitle();
	}

    protected void setBreakpoint(IVoiceXMLBreakpoint bp)
    {
        this.bp = bp;
    }

    public IVoiceXMLBreakpoint getBreakpoint()
    {
        return bp;
    }

	/**
	 * Tests the types in the order line, condition, variable, and falls back to the
	 * unknown-breakpoint title.
	 */
	protected void setTitle()
	{
		if (isLineBreakpoint())
		{
			setTitle(DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.lineBreakpoint.title"));
		}
		else if (isConditionBreakpoint())
		{
			setTitle(DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.condBreakpoint.title"));
		}
		else if (isVariableBreakpoint())
		{
			setTitle(DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.varBreakpoint.title"));
		}
		else
		{
			setTitle(DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.unkBreakpoint.title"));
		}
	}
	
	/**
	 * Widgets go into a two-column grid of label and value; controls with a span of 2 take a whole
	 * row, and empty labels spanning both columns act as spacers.
	 */
	protected Control createDialogArea(Composite parent)
	{
		WorkbenchHelp.setHelp(parent, "debug_main");
		
		debugTarget = VoiceXMLDebugModelPlugin.getDefault().getDebugTarget();
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 250;
		composite.setLayoutData(data);
	
		Composite fields = new Composite(composite,SWT.NONE);
		GridLayout layout2 = new GridLayout();
		layout2.numColumns = 2;
		fields.setLayout(layout2);
		fields.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// source file name
		Label lbl = new Label(fields,SWT.NONE);
		lbl.setText(DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.file.label"));
		sourceFile = new Label(fields,SWT.NONE);
		String srcFileName = (String)getAttribute("com.ibm.voicetools.debug.vxml.model.attrib.sourceName", new String(""));
		// strip path info
		srcFileName = srcFileName.substring((srcFileName.lastIndexOf('/') + 1));
		// display
		sourceFile.setText(srcFileName);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = 1;
		sourceFile.setLayoutData(gd);
		
		// line number
		if (isLineBreakpoint())
		{
			lbl = new Label(fields,SWT.NONE);
			lbl.setText(DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.lineNumber.label"));
			lineNumber = new Label(fields,SWT.NONE);
			// toString lets the label show either the stored line number or the fallback text when
			// the attribute is missing.
			lineNumber.setText( getAttribute(IMarker.LINE_NUMBER, DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.line.label.unknown")).toString() );
			gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			lineNumber.setLayoutData(gd);
		}
				
		// break enabled
		bEnabled = new Button(fields,SWT.CHECK);
		bEnabled.setText(DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.enabled.label"));
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = 2;
		bEnabled.setLayoutData(gd);

		lbl = new Label(fields,SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = 2;
		lbl.setLayoutData(gd);
			
		// line breakpoint type
		if (isLineBreakpoint())
		{
			bTypeLineBP = new Button(fields,SWT.RADIO);
			bTypeLineBP.setText(DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.unconditional.label"));
			gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			gd.horizontalSpan = 2;
			bTypeLineBP.setLayoutData(gd);
			// Choosing the unconditional break disables every variable and condition input, then
			// revalidates.
			bTypeLineBP.addSelectionListener(
				new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						if (varName != null){varName.setEnabled(false);}
						if (condition != null){condition.setEnabled(false);}
						if (bCondOnTrue != null){bCondOnTrue.setEnabled(false);}
						if (bCondOnMod != null){bCondOnMod.setEnabled(false);}
						updateOKButtonStatus();
					}
				}
			);

			lbl = new Label(fields,SWT.NONE);
			gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			gd.horizontalSpan = 2;
			lbl.setLayoutData(gd);
	
			bTypeVarBP = new Button(fields,SWT.RADIO);
			bTypeVarBP.setText(DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.varModBP.label"));
			gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			gd.horizontalSpan = 2;
			bTypeVarBP.setLayoutData(gd);
			bTypeVarBP.addSelectionListener(
				new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						// The variable combo is enabled only if live variables exist; the
						// condition inputs are turned off.
						if (varName != null){varName.setEnabled(fHasVariables);}
						if (condition != null){condition.setEnabled(false);}
						if (bCondOnTrue != null){bCondOnTrue.setEnabled(false);}
						if (bCondOnMod != null){bCondOnMod.setEnabled(false);}
						updateOKButtonStatus();
					}
				}
			);
		}
	
		// variable breakpoint description
		if (isVariableBreakpoint())
		{
			lbl = new Label(fields,SWT.NONE);
			lbl.setText(DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.varModDesc.label"));
			gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			gd.horizontalSpan = 2;
			lbl.setLayoutData(gd);
		}
		
		// variable name
		IVariable[] vars = null;
		try
		{
			// Any failure along this chain, such as no target, no thread or no frame, is swallowed
			// and leaves vars null, so fHasVariables stays false.
			vars = VoiceXMLDebugModelPlugin.getDefault().getDebugTarget().getThreads()[0].getTopStackFrame().getVariables();
		} 
		catch(Exception e) {}
		
		if ((vars != null) && (vars.length > 0))
			fHasVariables = true;		
		
		if (isLineBreakpoint() || isVariableBreakpoint())
		{
			lbl = new Label(fields,SWT.NONE);
			lbl.setText(DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.variable.label"));
			gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			gd.horizontalIndent = 10;
			lbl.setLayoutData(gd);
			// add list of available variables to variable combo box
			varName = new Combo(fields,SWT.READ_ONLY);
			// Both values may be null; strVarValue is used only when the stored name is added
			// without live variables.
			String strVarName = (String)getAttribute("com.ibm.voicetools.debug.vxml.model.attrib.varName", null);
			String strVarValue = (String)getAttribute("com.ibm.voicetools.debug.vxml.model.attrib.varValue", null);
			// Index into the combo, defaulting to the first entry; it matches the loop index
			// because every variable is added in order.
			int selectedIndex = 0;
			try
			{
				// If vars is null, reading its length throws and the empty catch below leaves the
				// combo without live entries.
				for(int i=0; i<vars.length; i++)
				{
					String referenceTypeName = vars[i].getReferenceTypeName();
					String variableName = vars[i].getName();
					// An entry reads as the type in parentheses before the name, for example
					// "(Object)x"; matching against the stored name uses the plain name only.
					String combinedName = "(" + referenceTypeName + ")" + variableName;
					
					varName.add(combinedName);
					varMap.put(combinedName, 
						(ECMAScriptVariable)vars[i]);
					// select the variable that was selected
					
					if (variableName.equals(strVarName))
						selectedIndex = i;
				}	
			}
			catch (Exception e) { }
			
			// Without live variables the previously stored variable is still listed, mapped to its
			// stored value string rather than a variable object.
			if ((strVarName != null) && (strVarName.length() > 0))
			{
				if (!fHasVariables)
				{
					varName.add(strVarName);
					varMap.put(strVarName, strVarValue);
				}
			}
			
			// On an empty combo SWT ignores the out-of-range index, so nothing is selected.
			varName.select(selectedIndex);
			
			gd = new GridData(GridData.FILL_HORIZONTAL);
			varName.setLayoutData(gd);
			
			lbl = new Label(fields,SWT.NONE);
			gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			gd.horizontalSpan = 2;
			lbl.setLayoutData(gd);
			
		}			

		// conditional breakpoint option for 'line' breakpoints
		if (isLineBreakpoint())
		{
			bTypeCondBP = new Button(fields,SWT.RADIO);
			bTypeCondBP.setText(DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.conditionalBP.label"));
			gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			gd.horizontalSpan = 2;
			bTypeCondBP.setLayoutData(gd);
			bTypeCondBP.addSelectionListener(
				new SelectionAdapter()
				{
					// Choosing the conditional break enables the condition text and break-on-TRUE;
					// break-on-new-value is enabled only if live variables exist.
					public void widgetSelected(SelectionEvent e)
					{
						if (condition != null){condition.setEnabled(true);}
						if (bCondOnTrue != null){bCondOnTrue.setEnabled(true);}
						if (bCondOnMod != null){bCondOnMod.setEnabled(fHasVariables);}
						if (varName != null){varName.setEnabled(false);}
						updateOKButtonStatus();
					}
				}
			);
		}

		// conditional breakpoint description
		if (isConditionBreakpoint())
		{
			lbl = new Label(fields,SWT.NONE);
			lbl.setText(DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.conditionDesc.label"));
			gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			gd.horizontalSpan = 2;
			lbl.setLayoutData(gd);
		}		

		// condition entry box
		if (isLineBreakpoint() || isConditionBreakpoint())
		{
			lbl = new Label(fields,SWT.NONE);
			lbl.setText(DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.condition.label"));
			gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			gd.horizontalIndent = 10;
			lbl.setLayoutData(gd);
			condition = new Text(fields,SWT.BORDER | SWT.SINGLE);
			condition.setText((String)getAttribute("com.ibm.voicetools.debug.vxml.model.attrib.condition",new String("")));
			gd = new GridData(GridData.FILL_HORIZONTAL);
			condition.setLayoutData(gd);
			// Without live variables any edit forces break-on-TRUE, since validation rejects
			// break-on-new-value in that state.
			condition.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) 
				{
					if (!fHasVariables)
					{
						bCondOnTrue.setSelection(true);
						bCondOnMod.setSelection(false);
					}
					updateOKButtonStatus();
				}
			});

			// The evaluation radios sit in their own composite under the grid, so SWT treats them
			// as a separate radio group from the breakpoint-type radios.
			Composite condOptions = new Composite(composite,SWT.NONE);
			GridLayout condLayout = new GridLayout();
			condLayout.numColumns = 1;
			condOptions.setLayout(condLayout);

			// condition evaluation options
			bCondOnTrue = new Button(condOptions,SWT.RADIO);
			bCondOnTrue.setText(DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.breakOnTRUE.label"));
			gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			gd.horizontalIndent = 10;
			bCondOnTrue.setLayoutData(gd);
			bCondOnTrue.addSelectionListener(
					new SelectionAdapter()
					{
						public void widgetSelected(SelectionEvent e)
						{
							updateOKButtonStatus();
						}
					}
				);
			
			bCondOnMod = new Button(condOptions,SWT.RADIO);
			bCondOnMod.setText(DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.breakOnNewValue.label"));
			gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			gd.horizontalIndent = 10;
			bCondOnMod.setLayoutData(gd);
			bCondOnMod.addSelectionListener(
					new SelectionAdapter() 
					{
						public void widgetSelected(SelectionEvent e) 
						{
							updateOKButtonStatus();
						}
					});
			
			lbl = new Label(condOptions,SWT.NONE);
			gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			gd.horizontalSpan = 1;
			lbl.setLayoutData(gd);
			
		}

		// setup initial values for input fields
		bEnabled.setSelection( (Boolean)getAttribute(IBreakpoint.ENABLED, new Boolean(true)) );

		// evaluation type: 1 = break when TRUE, 0 = break on new value
		if (isLineBreakpoint() || isConditionBreakpoint())
		{
			// Both radios read the same evalType: 1 selects break-on-TRUE and 0 selects
			// break-on-new-value; any other stored number leaves both unselected, and a missing
			// value counts as 1.
			bCondOnTrue.setSelection( ((Integer)getAttribute("com.ibm.voicetools.debug.vxml.model.attrib.evalType", new Integer(1))).intValue() == 1 );
			bCondOnMod.setSelection( ((Integer)getAttribute("com.ibm.voicetools.debug.vxml.model.attrib.evalType", new Integer(1))).intValue() == 0 );
		}

		// The variable-modification flag wins over the condition flag, so a marker with both set
		// to true opens with the variable radio chosen.
		if (isLineBreakpoint())
		{
			if ( ((Boolean)getAttribute("com.ibm.voicetools.debug.vxml.model.attrib.varModConditionEnabled", new Boolean(false))).booleanValue() )
			{
				bTypeLineBP.setSelection(false);
				bTypeCondBP.setSelection(false);
				bTypeVarBP.setSelection(true);
				
				// These enable states can be overridden just below when no live variables exist.
				varName.setEnabled(true);
				condition.setEnabled(false);
				bCondOnTrue.setEnabled(false);
				bCondOnMod.setEnabled(false);
			}
			else if ( ((Boolean)getAttribute("com.ibm.voicetools.debug.vxml.model.attrib.conditionEnabled", new Boolean(false))).booleanValue() )
			{
				bTypeLineBP.setSelection(false);
				bTypeCondBP.setSelection(true);
				bTypeVarBP.setSelection(false);
	
				varName.setEnabled(false);
				condition.setEnabled(true);
				bCondOnTrue.setEnabled(true);
				bCondOnMod.setEnabled(true);
			}
			else
			{
				bTypeLineBP.setSelection(true);
				bTypeCondBP.setSelection(false);
				bTypeVarBP.setSelection(false);

				varName.setEnabled(false);
				condition.setEnabled(false);
				bCondOnTrue.setEnabled(false);
				bCondOnMod.setEnabled(false);
			}
		}
		
		// Without live variables, a line breakpoint may choose variable mode only if a stored name
		// was listed in the combo; the combo and break-on-new-value are always disabled in this
		// state.
		if ( !fHasVariables )
		{
			if ( isLineBreakpoint() )
			{
				if ( varName.getItemCount() > 0 )
				{
					bTypeVarBP.setEnabled( true );
				} else {
					bTypeVarBP.setEnabled( false );
				}
				bCondOnMod.setEnabled( false );
				varName.setEnabled( false );
			}
			if ( isConditionBreakpoint() )
			{
				bCondOnMod.setEnabled( false );
			}
			if ( isVariableBreakpoint() )
			{
				varName.setEnabled( false );
			}
		}		
		// Validates once so the initial status matches the seeded values.
		updateOKButtonStatus();
		return composite;
	}

	/**
	 * A disabled breakpoint always passes; otherwise the variable check runs before the condition
	 * check and the first failure posts its error and returns. Since && binds tighter than ||,
	 * each test reads as radio selected or dialog of that type.
	 */
	protected void updateOKButtonStatus()
	{
		if (bEnabled.getSelection())
		{
			if ( (bTypeVarBP != null) && bTypeVarBP.getSelection() || isVariableBreakpoint() )
			{
				String variable = varName.getText();
				// Variable mode needs live variables and a non-blank combo entry.
				if ( !fHasVariables || variable == null || variable.trim().length() == 0 )
				{
					Status status = new Status
						(
							IStatus.ERROR, 
							VXMLUIModelPlugin.getUniqueIdentifier(),
							0,
							DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.errorMsg.invalidVarName"),
							null
						);
					updateStatus(status);
					return;			
				}
			}					 
			if ( (bTypeCondBP != null) && bTypeCondBP.getSelection() || isConditionBreakpoint() )
			{
				String conditionText = condition.getText();
				// Condition mode fails when the evaluation radios were never built, when
				// break-on-new-value is chosen without live variables, or when the condition is
				// blank.
				if ( bCondOnMod == null || (bCondOnMod.getSelection() && !fHasVariables) || conditionText == null || conditionText.trim().length() == 0 )
				{
					Status status = new Status
						(
							IStatus.ERROR, 
							VXMLUIModelPlugin.getUniqueIdentifier(),
							0,
							DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.errorMsg.invalidCondition"),
							null
						);
					updateStatus(status);
					return;
				}
			}
		}
		
		// Reached when nothing failed; the OK status carries a single space as its message.
		Status status = new Status
		(
			IStatus.OK, 
			VXMLUIModelPlugin.getUniqueIdentifier(),
			0,
			" ",
			null
		);
		updateStatus(status);
	}

	/**
	 * A non-null status from UpdateAttributes posts the error and returns before the marker is
	 * written or super.okPressed runs.
	 */
	protected void okPressed()
	{
		Status status;
		
		// update breakpoint attributes
		if ( (status = UpdateAttributes()) != null )
		{
			updateStatus(status);
			return;
		}

		// modify breakpoint marker attributes based on input
		UpdateBreakpointMarkerAttributes();

		super.okPressed();
	}

	/**
	 * The whole working map is written to the marker at once; a CoreException is only logged, so
	 * okPressed still goes on.
	 */
	protected void UpdateBreakpointMarkerAttributes()
	{
		// if breakpoint is null then do nothing
		if (bp == null)
			return;
				
		try
		{
			// Update the attributes and persist to the breakpoint
			bp.getMarker().setAttributes(fAttributes);
			
			// Break-on-new-value breakpoints are marked not persisted.
			if ( (bCondOnMod != null) && bCondOnMod.getSelection() )
			{
				bp.setPersisted(false);
			}
			// reset the breakpoint 'expired' state
			bp.setExpired(false);
		} 
		catch (CoreException e)
		{
			VXMLUIModelPlugin.log(e);
		}
	}
	
	// Updates the breakpoint's settings with what the user set from the
	// Breakpoint Properties Dialog.
	protected Status UpdateAttributes()
	{	
		// disable/enable breakpoint on user selection
		fAttributes.put(IBreakpoint.ENABLED, new Boolean(bEnabled.getSelection()));
		
		// if its a variable modification breakpoint type
		boolean isVarModBP = false;
		// Returns null on success or an error status; attributes put before a failure stay in the
		// map. The line-breakpoint radio choice is stored as varModConditionEnabled.
		if (isLineBreakpoint())
		{
			isVarModBP = bTypeVarBP.getSelection();
			fAttributes.put("com.ibm.voicetools.debug.vxml.model.attrib.varModConditionEnabled", new Boolean(isVarModBP));
		}
		else if (isVariableBreakpoint())
		{
			isVarModBP = true;
		}
		
		if (isVarModBP)
		{
			// Without live variables the stored varName and varValue are left as they were.
			if (fHasVariables)
			{
				String strSelection = varName.getText();
				// With live variables varMap holds only variable objects; if the combo text is not
				// a key, var is null and getName throws into the catch, which returns the
				// variable-not-found error.
				ECMAScriptVariable var = (ECMAScriptVariable)varMap.get(strSelection);
				try {
					fAttributes.put("com.ibm.voicetools.debug.vxml.model.attrib.varName", var.getName());
					fAttributes.put("com.ibm.voicetools.debug.vxml.model.attrib.varValue", var.toString());
				} catch (Exception e) {
					return new Status
					(
							IStatus.ERROR, 
							VXMLUIModelPlugin.getUniqueIdentifier(),
							0,
							DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.errorMsg.variableNotFound"),
							null
					);
				}
			}
		}
		
		// if it's a conditional type of breakpoint then
		// store the condition and initialize the evaluation result.
		boolean isCondBP = false;
		// A line breakpoint stores its radio choice, a condition breakpoint always stores true,
		// and a variable breakpoint leaves conditionEnabled untouched.
		if (isLineBreakpoint())
		{
			isCondBP = bTypeCondBP.getSelection();
			fAttributes.put("com.ibm.voicetools.debug.vxml.model.attrib.conditionEnabled", new Boolean(isCondBP));
		}
		else
		{
			if (isConditionBreakpoint())
			{
				isCondBP = true;
				fAttributes.put("com.ibm.voicetools.debug.vxml.model.attrib.conditionEnabled", new Boolean(isCondBP));
			}
		}
		
		if (isCondBP)
		{
			// evaluation condition
			String condText = condition.getText();
			fAttributes.put("com.ibm.voicetools.debug.vxml.model.attrib.condition", condText);
			
			// Break-on-TRUE stores evalType 1; otherwise evalType 0 is stored and the condition is
			// evaluated now against the debug target, and that result is kept as evalResult.
			if (bCondOnTrue.getSelection())
			{
				fAttributes.put("com.ibm.voicetools.debug.vxml.model.attrib.evalType", new Integer(1));
			}
			else
			{
				fAttributes.put("com.ibm.voicetools.debug.vxml.model.attrib.evalType", new Integer(0));
	
				// initialize evaluation result data at breakpoint creation time
				String evalResult = VoiceXMLDebugModelPlugin.getDefault().getDebugTarget().eval(condText);
				// A null result means the target could not evaluate the condition, so the error
				// keeps the dialog open.
				if (evalResult == null)
				{
					return new Status(
						IStatus.ERROR, 
						VXMLUIModelPlugin.getUniqueIdentifier(),
						0,
						DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.errorMsg.unableToEvaluate"),
						null
						);
				}
				else
					fAttributes.put("com.ibm.voicetools.debug.vxml.model.attrib.evalResult", evalResult);
			}
		}
		
		return null;
	}
	/**
	 * The null test is on the parameter but the reads go through the bp field, which the
	 * constructor sets to the same object first.
	 */
	protected void setAttributesFromBreakpoint(IVoiceXMLBreakpoint breakpoint)
	{
		// nothing to read without a breakpoint
		if (breakpoint == null)
			return;
		
		try
		{
			sBreakpointType = bp.getMarker().getType();
			// Marker attributes are copied into the working map; on a CoreException the type may
			// stay null, which leads to the unknown-breakpoint title.
			fAttributes.putAll(bp.getMarker().getAttributes());
		} 
		catch (CoreException e)
		{
			VXMLUIModelPlugin.log(e);
		}
	}
	/**
	 * Set the attribute on the breakpoint.  If null is passed as
	 * the value, the call is ignored.
	 */
	public void setAttribute(String key, Object value)
	{
		// if value is null, ignore
		if ( value == null )
			return;
			
		fAttributes.put(key, value);
	}

	/**
	 * Return the value of the given key.  Return the defaultIfNull value if
	 * the attribute is not found.
	 * @param key name of the desired attribute
	 * @param defaultIfNull value to return if not found
	 * @return Object 
	 */	
	private Object getAttribute(String key, Object defaultIfNull)
	{
		// A key mapped to null is treated like a missing key and also yields the default.
		Object val = fAttributes.get(key);
		if ( val != null )
			return val;
		
		return defaultIfNull;
	}

	private boolean isLineBreakpoint()
	{
		// Exact match on the marker type id; the three ids differ, so at most one of these tests
		// is true.
		return ((sBreakpointType != null) && sBreakpointType.equals("com.ibm.voicetools.debug.vxml.model.VoiceXMLLineBreakpointMarker"));
	}

	private boolean isVariableBreakpoint()
	{
		return ((sBreakpointType != null) && sBreakpointType.equals("com.ibm.voicetools.debug.vxml.model.VoiceXMLVarModBreakpointMarker"));
	}

	private boolean isConditionBreakpoint()
	{
		return ((sBreakpointType != null) && sBreakpointType.equals("com.ibm.voicetools.debug.vxml.model.VoiceXMLConditionBreakpointMarker"));
	}

	/**
	 * Returns the working map itself, so after OK it holds the edited values.
	 */
	public Map getAttributes()
	{
		return fAttributes;
	}
}
