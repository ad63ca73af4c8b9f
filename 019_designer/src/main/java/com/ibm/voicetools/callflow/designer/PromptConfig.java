/*
 * Runs a dialog for editing the prompts of an Editable model in a three-column table (type, value,
 * audio file), backed by a PromptConfigList and edited through PromptCellModifier. When the
 * constructor flag is set, a combo switches between the speech and DTMF lists. Each switch first
 * copies the shown rows into speechTemp or dtmfTemp, then rebuilds the list from that copy or from
 * the model. The content provider listens to the list and mirrors its changes into the viewer. On
 * OK the shown list is copied too, both copies are written back to the model, and the editor is
 * marked dirty.
 */
package com.ibm.voicetools.callflow.designer;

import com.ibm.voicetools.callflow.designer.figures.ProcessingBorder;
import com.ibm.voicetools.callflow.designer.model.Editable;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;
import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IFileEditorInput;

public class PromptConfig extends ToolsBasicDialog {

	/**
	 * Column property names; their order must match the editors array and the case numbers in
	 * PromptCellModifier (0 type, 1 value, 2 audio).
	 */
	public static final String TYPE_COLUMN  = "type";
	public static final String VAL_COLUMN   = "val";
	public static final String AUDIO        = "audio";
	public static String[] columnNames      = { TYPE_COLUMN, VAL_COLUMN, AUDIO };

	/**
	 * Display labels for the type combo cell editor. That editor works with indexes, so label i
	 * pairs with say-as code mSayAsCode[i].
	 */
	static String[] mTypes = {
		CallFlowResourceHandler.getString("PromptConfig.TypeStandard"),
		CallFlowResourceHandler.getString("PromptConfig.TypeBreak"), 
		CallFlowResourceHandler.getString("PromptConfig.TypeBoolean"), 
		CallFlowResourceHandler.getString("PromptConfig.TypeDate"), 
		CallFlowResourceHandler.getString("PromptConfig.TypeDigits"), 
		CallFlowResourceHandler.getString("PromptConfig.TypeCurrency"), 
		CallFlowResourceHandler.getString("PromptConfig.TypeNumber"), 
		CallFlowResourceHandler.getString("PromptConfig.TypePhone"), 
		CallFlowResourceHandler.getString("PromptConfig.TypeTime") };			  
	/**
	 * Say-as codes, parallel to mTypes; convertMarkup maps a code back to its index.
	 */
	public static String [] mSayAsCode = {
		"tts",
		"break",
		"boolean",
		"date",
		"digits",
		"currency",
		"number",
		"phone",
		"time" };

	Editable   model = null;	
	PromptConfigList inPropList;
    
	Table         inVarsTable;
	TableViewer   tableViewer;	
	Combo         type;
	
	/**
	 * When false, no combo is built and enableString stays "Speech", so only the speech list is
	 * ever edited.
	 */
	private boolean   enableType;
	/**
	 * Selects the list shown: "Speech" (ignoring case) means speech prompts, any other text means
	 * DTMF prompts.
	 */
	String            enableString = new String("Speech");	
	/**
	 * Snapshots of each list. Each stays null until its list has been left or OK pressed, and a
	 * null snapshot means that list is not written back to the model.
	 */
	private Vector    speechTemp   = null;
	private Vector    dtmfTemp     = null;

	public static List getColumnNames() {
	    return Arrays.asList(columnNames);
	}
		    
	public PromptConfigList getPropList() {
	    return inPropList;
	}

	public PromptConfig(Shell parent, Editable edit, boolean dbType) {
		super(parent);
		model = edit;
		enableType = dbType;
	}	
    
	protected Control createDialogArea(Composite parent) {
	    String x = CallFlowResourceHandler.getString("PromptConfig.Title");
	    getShell().setText(x);
		getShell().setImage(ProcessingBorder.PROC_ICON);
		Composite c = (Composite)super.createDialogArea(parent);
		Composite c1 = new Composite(c,SWT.NONE);
		c1.setLayoutData(new GridData (GridData.FILL_BOTH));
		c1.setLayout(new GridLayout(3,true));
		GridData gd1 = new GridData (GridData.FILL_BOTH);		
		gd1.horizontalSpan = 2;		
		Label lable1 = new Label(c1, SWT.NONE);
		lable1.setText(CallFlowResourceHandler.getString("PromptConfig.Label"));
		lable1.setLayoutData(gd1);		
		// The order in this handler matters. saveTemp must run while enableString still names the
		// list being left, and setInput(null) detaches the content provider from the list before
		// reset, then setInput re-attaches it.
		if (enableType) {	
			type = new Combo(c1,SWT.DROP_DOWN | SWT.READ_ONLY);
			type.setItems(new String[]{CallFlowResourceHandler.getString("PromptConfig.DropDown1"), CallFlowResourceHandler.getString("PromptConfig.DropDown2")}); 
			type.select(0);
			type.setLayoutData(new GridData (GridData.FILL_BOTH));
			type.addSelectionListener(new SelectionAdapter() { 
	        public void widgetSelected(SelectionEvent e) {
				if (inPropList != null) {
					saveTemp();
					enableString = type.getText();
                    tableViewer.setInput(null);
					resetList();
                    tableViewer.setInput(inPropList);
				}
	        }
	       });		
		}
		inVarsTable = new Table (c,SWT.BORDER | SWT.FULL_SELECTION);		
		GridData gd = new GridData (GridData.FILL_BOTH);
		// Keeps the table about 155 pixels tall inside the fill-both layout.
		gd.heightHint = 155;
		inVarsTable.setLayoutData(gd);
		inVarsTable.setHeaderVisible(true);
		inVarsTable.setLinesVisible(true);
		TableColumn column1 = new TableColumn(inVarsTable,SWT.NONE);
		column1.setResizable(true);
		column1.setWidth(125);
		column1.setText(CallFlowResourceHandler.getString("PromptConfig.Column1")); 
        TableColumn column2 = new TableColumn(inVarsTable,SWT.NONE);
		column2.setResizable(true);
		column2.setWidth(285);
		column2.setText(CallFlowResourceHandler.getString("PromptConfig.Column2")); 
        TableColumn column3 = new TableColumn(inVarsTable,SWT.NONE);
		column3.setResizable(true);
		column3.setWidth(200);
		column3.setText(CallFlowResourceHandler.getString("PromptConfig.Column3")); 					
		tableViewer = new TableViewer(inVarsTable);	
        tableViewer.setUseHashlookup(true);
        tableViewer.setColumnProperties(columnNames);
        CellEditor[] editors = new CellEditor[columnNames.length];
		// Editors are indexed like columnNames: a read-only type combo, a free-text value limited
		// to 200 characters, and a dialog-based audio editor.
		editors[0] = new ComboBoxCellEditor(inVarsTable, mTypes, SWT.DROP_DOWN | SWT.READ_ONLY);
		TextCellEditor textEditor = new TextCellEditor(inVarsTable);
		((Text) textEditor.getControl()).setTextLimit(200);
		editors[1] = textEditor;
		editors[2] = new PromptConfigDialogCellEditor(inVarsTable);		
        tableViewer.setCellEditors(editors);
        tableViewer.setCellModifier(new PromptCellModifier(this));
		tableViewer.setContentProvider(new PromptConfigTableContentProvider());
		tableViewer.setLabelProvider(new PromptConfigLabelProvider());		
		// Loads the list from the model for the current enableString, which is the speech list on
		// first open.
		inPropList = new PromptConfigList(model, enableString, model.idString());		
		tableViewer.setInput(inPropList);
		Composite c3 = new Composite(c,SWT.NONE);
		c3.setLayout(new GridLayout(5, true));	
		c3.setLayoutData(new GridData (GridData.FILL_BOTH));
		Button addButton = new Button(c3,SWT.PUSH);		
		addButton.addSelectionListener(new SelectionAdapter() { 
	        public void widgetSelected(SelectionEvent e) {
			}
		});
		addButton.addMouseListener(new MouseAdapter() { 		
			public void mouseUp(MouseEvent e) {			
				// The new row goes after the selected row, or after the last row when nothing is
				// selected. For an empty table index is -1, so the row lands at position 0.
				int index = inVarsTable.getSelectionIndex();
				if (index < 0) index = inVarsTable.getItemCount() - 1;
				String id;
				if (enableString.equalsIgnoreCase("Speech")) id = "s";
				else id = "d";
				// audio file name: <model id><s|d><number>.au, starting at the row count plus one
				// and skipping names already used by a row
				int n = inVarsTable.getItemCount() + 1;
				// For example, with model id 7, the speech list and 3 rows, the first try is
				// "7s4.au". If some row already ends in that name, it becomes "7s5.au", and so on.
				String aFileName = String.valueOf(model.getId()) + id + String.valueOf(n) + ".au";
				while (audioNameInUse(aFileName))
					aFileName = String.valueOf(model.getId()) + id + String.valueOf(++n) + ".au";
				// The file name is placed under the editor's audio path. The resulting workspace
				// file is then stored as a path relative to the project file.
				IPath audioPath = LogicEditor.getCurrentEditor().getAudioPath(2);
				audioPath = audioPath.append(aFileName);

				IFile aFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation( audioPath ) ;
				String cp = LogicEditor.getCurrentEditor().getPathRelativeToProjectFile(aFile);

				// A new row starts with type index "0" (the first mTypes entry), an empty value
				// and the generated audio path.
				PromptItem aNewPrompt = new PromptItem("0","",cp,"");
				((PromptConfigTableContentProvider)tableViewer.getContentProvider()).insertTask(aNewPrompt, index+1);
				getPropList().insertTask(aNewPrompt, index + 1);
				inVarsTable.setSelection(index + 1);
			}			
		});
		addButton.addKeyListener(new KeyAdapter() { 
			public void keyReleased(KeyEvent e) {
			}
		});	
		addButton.setLayoutData(new GridData (GridData.FILL_BOTH));
		addButton.setText(CallFlowResourceHandler.getString("PromptConfig.AddButton"));
		addButton.setToolTipText(CallFlowResourceHandler.getString("PromptConfig.AddButtonToolTip"));		
		Button removeButton = new Button(c3,SWT.PUSH);
		removeButton.addSelectionListener(new SelectionAdapter() { 
	        public void widgetSelected(SelectionEvent e) {
			}
		});
		removeButton.addMouseListener(new MouseAdapter() { 		
			public void mouseUp(MouseEvent e) {
				// Only the first selected row is removed; with no selection nothing happens.
				TableItem[] selections = inVarsTable.getSelection();
				if ((selections != null) && (selections.length > 0)) {
				    PromptItem item = (PromptItem)selections[0].getData();
					((PromptConfigTableContentProvider)tableViewer.getContentProvider()).removeTask(item);
					getPropList().removeTask(item);					
				}	
			}
		});
		removeButton.addKeyListener(new KeyAdapter() { 
			public void keyReleased(KeyEvent e) {
			}
		});		
		removeButton.setLayoutData(new GridData (GridData.FILL_BOTH));
		removeButton.setText(CallFlowResourceHandler.getString("PromptConfig.RemoveButton"));
		removeButton.setToolTipText(CallFlowResourceHandler.getString("PromptConfig.RemoveButtonToolTip"));
		Button recordButton = new Button(c3,SWT.PUSH);		
		recordButton.addSelectionListener(new SelectionAdapter() { 
	        public void widgetSelected(SelectionEvent e) {
			}
		});
		recordButton.addMouseListener(new MouseAdapter() { 		
			public void mouseUp(MouseEvent e) {
				TableItem[] selections = inVarsTable.getSelection();				
				if ((selections != null) && (selections.length > 0)) {					
				    PromptItem item = (PromptItem)selections[0].getData();
					// Recording is offered only for rows whose audio ends in ".au". The path is
					// resolved against the folder of the file open in the current editor.
					if (item.getDescription().endsWith(".au")) {

						IFileEditorInput input = (IFileEditorInput) LogicEditor.getCurrentEditor().getEditorInput();
						IPath path = input.getFile().getLocation().removeLastSegments(1);

						IFile aFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation( path.append(item.getDescription()) ) ;

						// An existing file is overwritten only after the user confirms. If the
						// location maps to no workspace file, nothing is launched. The row's value
						// is passed to the recorder as well.
						if(aFile != null && aFile.exists()){
							// Overwrite warning message. 
							if (MessageDialog.openQuestion(getShell(),
									CallFlowResourceHandler.getString("PromptConfig.QuestionTitle"),
									CallFlowResourceHandler.getString("PromptConfig.QuestionMessage")))
								new AudioDialog().launchAudio(CallFlowResourceHandler.getString("PromptConfig.RecordButtonAudioRecorder"), aFile.getLocation().toString(), item.getValue());
						}
						else if (aFile != null)
							new AudioDialog().launchAudio(CallFlowResourceHandler.getString("PromptConfig.RecordButtonAudioRecorder"), aFile.getLocation().toString(), item.getValue());
					}
				}	
			}
		});
		recordButton.addKeyListener(new KeyAdapter() { 
			public void keyReleased(KeyEvent e) {
			}
		});
		recordButton.setLayoutData(new GridData (GridData.FILL_BOTH));
		recordButton.setText(CallFlowResourceHandler.getString("PromptConfig.RecordButton"));
		recordButton.setToolTipText(CallFlowResourceHandler.getString("PromptConfig.RecordButtonToolTip"));
		return c;
	}

	/**
	 * Matches a description equal to the name, or ending in it after a "/" or "\" separator. So
	 * "audio/7s4.au" matches "7s4.au", but "x7s4.au" does not.
	 */
	private boolean audioNameInUse(String aFileName) {
		for (Iterator iter = inPropList.getTasks().iterator(); iter.hasNext();) {
			String desc = ((PromptItem) iter.next()).getDescription();
			if (desc != null && (desc.equals(aFileName) || desc.endsWith("/" + aFileName) || desc.endsWith("\\" + aFileName)))
				return true;
		}
		return false;
	}

	/**
	 * Replaces the model's speech prompts with the snapshot; does nothing if the speech list was
	 * never snapshotted.
	 */
	protected void saveSpeech() {
		if (speechTemp != null) {
			model.resetPrompts();
			for (Iterator iter = speechTemp.iterator(); iter.hasNext();) {
			  PromptItem element = (PromptItem) iter.next();
			  model.addPrompt(element);
			}
		}
	}

	/**
	 * Same as saveSpeech, for the DTMF prompts and dtmfTemp.
	 */
	protected void saveDTMF() {
		if (dtmfTemp != null) {
			model.resetDTMFPrompts();
			for (Iterator iter = dtmfTemp.iterator(); iter.hasNext();) {
			  PromptItem element = (PromptItem) iter.next();
			  model.addDTMFPrompt(element);
			}
		}
	}
	
	/**
	 * Copies the item references into a new Vector, so later list resets do not change the
	 * snapshot, though the PromptItem objects are shared.
	 */
	protected void saveSpeechTemp() {
		speechTemp = new Vector();
		for (Iterator iter = inPropList.getTasks().iterator(); iter.hasNext();) {
	      PromptItem element = (PromptItem) iter.next();
	      speechTemp.add(element);
		}
	}
	
	protected void saveDTMFTemp() {
		dtmfTemp = new Vector();
		for (Iterator iter = inPropList.getTasks().iterator(); iter.hasNext();) {
	      PromptItem element = (PromptItem) iter.next();
	      dtmfTemp.add(element);
		}
	}
	
	/**
	 * Snapshots into whichever list enableString currently names.
	 */
	protected void saveTemp() {
		if (enableString.equalsIgnoreCase("Speech")) saveSpeechTemp();
		else saveDTMFTemp();
	}
	
	/**
	 * Restores the list from its snapshot if one exists; otherwise it rebuilds it from the model
	 * for enableString.
	 */
	protected void resetList() {
		if (enableString.equalsIgnoreCase("Speech")) {
			if (speechTemp != null) inPropList.reset(speechTemp);
			else inPropList.reset(enableString);
		} else {
			if (dtmfTemp != null) inPropList.reset(dtmfTemp);
			else inPropList.reset(enableString);
		}
	}


    /**
     * saveTemp runs first so the shown list is always captured. The other list is written only if
     * it was visited before.
     */
    protected void okPressed() {
		saveTemp();
		saveSpeech();
		saveDTMF();
		LogicEditor.getCurrentEditor().setDirty();
		super.okPressed();
	}

    /**
     * Returns the index as a string, for example "DATE" gives "3"; returns null for an unknown
     * code.
     */
    public static String convertMarkup(String markup) {
	for (int i = 0; i < mSayAsCode.length; i++) 
	    if (markup.equalsIgnoreCase(mSayAsCode[i]))
		return (new String(new Integer(i).toString()));
	return (null);
    }
        
    /**
     * Connects the table cells to PromptItem fields and tells the dialog's list about every edit.
     */
    public class PromptCellModifier implements ICellModifier {
        private PromptConfig dialog;
        private String[] columnNames;

        public PromptCellModifier(PromptConfig dialog) {
            this.dialog = dialog;
        }
        
        /** 
         * Returns the value for the cell-location.
         *   item.getVariable()    for column "Type"
         *   item.getValue()       for column "Value"
         *   item.getDescription() for column "Audio"
         */
        public Object getValue(Object element, String property) {        
            // An unknown property gives -1 and falls to the default case.
            int column = PromptConfig.getColumnNames().indexOf(property);

            PromptItem item = (PromptItem) element;
            Object result = null;
    	
            switch (column) {
            case 0: //Type
                // The type is kept as a string holding the combo index; the combo editor needs it
                // as an Integer, so it must be a decimal number.
                result = new Integer(item.getVariable());
                break;
            case 1: //Value
                result = item.getValue();
                break;
            case 2: //Audio
                result = item.getDescription();
                break;
            default:
                result = "";
            }
            return result;
        }

        /**
         * Every column, including unknown ones, is editable.
         */
        public boolean canModify(Object element, String property) {
        	int column = PromptConfig.getColumnNames().indexOf(property);
        	
        	switch (column) {
        	case 0: //Type
        		return true;
        	case 1: //Value
			    return true;
        	case 2: //Audio
	            return true;
	        default:
				return true;
        	}
        }

        public void modify(Object element, String property, Object value) {
        	int column = PromptConfig.getColumnNames().indexOf(property);
        	
        	// JFace passes the TableItem here rather than the element; its data holds the
        	// PromptItem.
        	TableItem item = (TableItem) element;
        	PromptItem editProp = (PromptItem) item.getData();
        	        	
        	switch (column) {
        	case 0: //Type
        		// Stores the chosen combo index back as a string, matching what getValue parses.
        		editProp.setVariable(((Integer) value).toString());
				break;
        	case 1: //Value
			    editProp.setValue(((String) value).trim());
			    break;
        	case 2: //Audio
        		// The audio editor may return an IFile, stored as a path relative to the project
        		// file, or typed text, which is trimmed. Any other value clears the description to
        		// null.
        		String audioLoc = null;
        		if(value instanceof IFile){
        			IFile aFile = (IFile) value;
        			audioLoc = LogicEditor.getCurrentEditor().getPathRelativeToProjectFile(aFile);
        		} 
        		else if (value instanceof String)
        			audioLoc = ((String) value).trim();
        		editProp.setDescription(audioLoc);
	            break;
	        default:
				break;
        	}

        	//call modified task on the edited element PromptItem
        	dialog.getPropList().taskChanged(editProp);
        }
    }
	
	/**
	 * Feeds the viewer from inPropList and, as a change listener on the list, forwards insert,
	 * add, remove and update calls to the viewer.
	 */
	class PromptConfigTableContentProvider implements IStructuredContentProvider, RDCIListViewer {
		public void dispose() {
            inPropList.removeChangeListener(this);
		}
						
		/**
		 * Ignores inputElement and always reads the current inPropList field.
		 */
		public Object[] getElements(Object inputElement) {
			return inPropList.getTasks().toArray();
		}
						
		/**
		 * Moves the listener from the old input to the new one, which is what makes setInput(null)
		 * in the combo handler detach it.
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if (newInput != null) 
				((PromptConfigList) newInput).addChangeListener(this);
			if (oldInput != null)
				((PromptConfigList) oldInput).removeChangeListener(this);
		}
		
		public void updateTask(RDCInitItem item) {
			tableViewer.update(item, null);
		}
		
		public void insertTask(RDCInitItem item, int index) {
			tableViewer.insert(item, index);
		}
							
		public void addTask(RDCInitItem item) {
			tableViewer.add(item);
		}
							
		public void removeTask(RDCInitItem item) {
			tableViewer.remove(item);
		}
	}
}
