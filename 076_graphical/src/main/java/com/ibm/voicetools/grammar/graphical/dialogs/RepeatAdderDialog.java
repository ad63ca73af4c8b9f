/*
 * Builds a dialog for choosing how often a selected grammar element repeats: optional, exactly N
 * times, N or more times, or from N to M times. Each choice is a radio button with its own text
 * boxes in a separate row composite, and createDialogArea registers every button and box in two
 * Hashtables under the public ID constants. initialize hands those same maps to a
 * RepeatPropertiesProcessor and reads the element's current repeat value back through it to
 * preselect a choice. okPressed then lets the processor turn the selected widgets into an edit.
 * Because initialize looks widgets up in the maps, the dialog area has to be created before it is
 * called.
 */
package com.ibm.voicetools.grammar.graphical.dialogs;

import com.ibm.voicetools.grammar.graphical.model.GrammarElement;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RepeatAdderDialog extends Dialog  {
	/**
	 * Keys into buttonsMap; RepeatPropertiesProcessor looks buttons up by the same literal
	 * strings, so changing a value here breaks its lookup.
	 */
	public static final String OPTIONAL_BUTTON_ID = "optional";
	public static final String EXACTLY_BUTTON_ID = "exactly";
	public static final String N_OR_MORE_BUTTON_ID = "n or more";
	public static final String N_TO_N_BUTTON_ID = "n to n";
	
	/**
	 * Keys into textBoxMap, which the processor also reads by the same literal strings.
	 */
	public static final String OPTIONAL_TEXT_ID = "optional text";
	public static final String EXACTLY_TEXT_ID = "exactly text";
	public static final String N_OR_MORE_TEXT_ID = "n or more text";
	public static final String N_TO_N_TEXT_ID1 = "n to n text1";	
	public static final String N_TO_N_TEXT_ID2 = "n to n text2";
	
	RepeatPropertiesProcessor processor = null;
	
	/**
	 * The range radio is kept in a field that its listener reads; the other radios are final
	 * locals captured by their own listeners.
	 */
	Button repeatNToNButton;
	/**
	 * Maps ID constant to widget, filled while the dialog area is built and handed by reference to
	 * the processor, which reads the live widgets when OK is pressed.
	 */
	Hashtable buttonsMap = new Hashtable();
	Hashtable textBoxMap = new Hashtable();
	
	public RepeatAdderDialog(Shell shell) {
		super(shell);
	}

	/**
	 * Adds a heading label and a single-column group, then the four choice rows in order; each row
	 * method fills buttonsMap and textBoxMap as a side effect.
	 */
	protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        GridData gridData;
        
        Label repeatLabel = new Label(composite, SWT.NONE);
        gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        gridData.widthHint = 310;
        gridData.heightHint = 17;
        gridData.verticalSpan = 1;
		repeatLabel.setLayoutData(gridData);
		repeatLabel.setFont(DialogResourceManager.getFont("", 10, SWT.NONE));
		repeatLabel.setText("Amount of times to repeat the selection");
		
		Group group = new Group(composite, SWT.NONE);
		gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.GRAB_VERTICAL);			
		gridData.widthHint = 304;
		gridData.heightHint = 170;
		gridData.verticalSpan = 15;
		group.setLayoutData(gridData);
		
		GridLayout gridlayout = new GridLayout();
		group.setLayout(gridlayout);
		
		createOptionalChoice(group);
		createRepeatExactlyChoice(group);
		createRepeatNorMoreChoice(group);
		createRepeatNtoNChoice(group);
        
        return composite;
    }
    
    private void createOptionalChoice(final Group group) {
    	Composite composite = new Composite(group, SWT.NONE);
    	GridData gridData = new GridData(GridData.GRAB_HORIZONTAL);
		gridData.heightHint = 31;
		gridData.widthHint = 300;
		composite.setLayoutData(gridData);
		
    	RowLayout rowLayout = new RowLayout();
    	composite.setLayout(rowLayout);
    	
    	// Each radio sits in its own composite, and SWT only makes sibling radio buttons
    	// exclusive, so the listeners clear the others through disableOtherButtons.
    	final Button optionalElementRadio = new Button(composite, SWT.RADIO);
    	buttonsMap.put(OPTIONAL_BUTTON_ID, optionalElementRadio);
    	// This choice has no text box, so the listener clears the other radios and disables every box.
    	optionalElementRadio.addSelectionListener(new SelectionAdapter(){
    		public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
    			disableOtherButtons(optionalElementRadio);
    			disableOtherTextBoxes(null);
    		}    		
    	});
    	optionalElementRadio.setText("Selection is");
    	
    	Label optionalLabel = new Label(composite, SWT.NONE);
    	optionalLabel.setFont(DialogResourceManager.getFont("", 10, SWT.BOLD));
    	optionalLabel.setText("optional");
    }
    
    private void createRepeatExactlyChoice(final Group group) {
    	Composite composite = new Composite(group, SWT.NONE);
    	GridData gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
    	gridData.heightHint = 30;
    	gridData.widthHint = 300;
    	gridData.verticalSpan = 8;
		composite.setLayoutData(gridData);
    	
    	RowLayout rowLayout = new RowLayout();
    	composite.setLayout(rowLayout);
    	
    	final Button repeatExactlyRadio = new Button(composite, SWT.RADIO);
    	buttonsMap.put(EXACTLY_BUTTON_ID, repeatExactlyRadio);
    	repeatExactlyRadio.setText("Repeat");
    	
    	Label exactlyLabel = new Label(composite, SWT.NONE);
    	exactlyLabel.setFont(DialogResourceManager.getFont("", 10, SWT.BOLD));
    	exactlyLabel.setText("exactly");
    	
    	final Text textBoxExactly = new Text(composite, SWT.BORDER);
    	textBoxMap.put(EXACTLY_TEXT_ID, textBoxExactly);
    	// Text boxes start disabled; only selecting their radio, or initDialogValues for the
    	// current type, enables them.
    	textBoxExactly.setEnabled(false);
    	RowData rowData = new RowData();
    	rowData.width = 24;
    	rowData.height = 16;
    	textBoxExactly.setLayoutData(rowData);
    	
    	
    	Label timesLabel = new Label(composite, SWT.NONE);
    	timesLabel.setText("times");
    	
    	// Clears the other radios, enables this row's box, then disables every other box.
    	repeatExactlyRadio.addSelectionListener(new SelectionAdapter(){
    		public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
    			disableOtherButtons(repeatExactlyRadio);
    			textBoxExactly.setEnabled(true);
    			disableOtherTextBoxes(textBoxExactly);
    		}
    		public void widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent e) {
    		}
    	});    	
    }
    
    private void createRepeatNorMoreChoice(final Group group) {
    	Composite composite = new Composite(group, SWT.NONE);
    	GridData gridData = new GridData();
    	gridData.heightHint = 30;
    	gridData.widthHint = 300;
		composite.setLayoutData(gridData);
    	
    	RowLayout rowLayout = new RowLayout();
    	composite.setLayout(rowLayout);
    	
    	final Button repeatOrMoreRadio = new Button(composite, SWT.RADIO);
    	buttonsMap.put(N_OR_MORE_BUTTON_ID, repeatOrMoreRadio);
    	repeatOrMoreRadio.setText("Repeat");
    	
    	// The number typed here becomes the lower bound, written with a trailing dash by the
    	// processor, e.g. "2" gives "2-".
    	final Text textBoxNorMore = new Text(composite, SWT.BORDER);
    	textBoxMap.put(N_OR_MORE_TEXT_ID, textBoxNorMore);
    	textBoxNorMore.setEnabled(false);
    	RowData rowData = new RowData();
    	rowData.width = 24;
    	rowData.height = 16;
    	textBoxNorMore.setLayoutData(rowData);
    	
    	Label orMoreLabel = new Label(composite, SWT.NONE);
    	orMoreLabel.setFont(DialogResourceManager.getFont("", 10, SWT.BOLD));
    	orMoreLabel.setText("or more ");
    	
    	Label timesLabel = new Label(composite, SWT.NONE);
    	timesLabel.setText("times");
    	
       	repeatOrMoreRadio.addSelectionListener(new SelectionAdapter(){
    		public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
    			disableOtherButtons(repeatOrMoreRadio);
    			textBoxNorMore.setEnabled(true);
    			disableOtherTextBoxes(textBoxNorMore);
    		}
    		public void widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent e) {
    		}
    	});    	
    }
    
    private void createRepeatNtoNChoice(final Group group) {
    	Composite composite = new Composite(group, SWT.NONE);
    	GridData gridData = new GridData();
    	gridData.heightHint = 29;
    	gridData.widthHint = 300;
    	gridData.verticalSpan = 8;
		composite.setLayoutData(gridData);
    	
    	RowLayout rowLayout = new RowLayout();
    	composite.setLayout(rowLayout);
    	
    	repeatNToNButton = new Button(composite, SWT.RADIO);
    	buttonsMap.put(N_TO_N_BUTTON_ID, repeatNToNButton);
    	repeatNToNButton.setText("Repeat ");
    	
    	Label fromLabel = new Label(composite, SWT.NONE);
    	fromLabel.setFont(DialogResourceManager.getFont("", 10, SWT.BOLD));
    	fromLabel.setText("from ");
    	
    	// Lower bound of the range; the processor joins it to the second box with a dash, e.g. "1"
    	// and "4" give "1-4".
    	final Text textBoxNToN_1 = new Text(composite, SWT.BORDER);
    	textBoxMap.put(N_TO_N_TEXT_ID1, textBoxNToN_1);
    	textBoxNToN_1.setEnabled(false);
    	RowData rowData = new RowData();
    	rowData.width = 29;
    	textBoxNToN_1.setLayoutData(rowData);
    	
    	Label toLabel = new Label(composite, SWT.NONE);
    	toLabel.setFont(DialogResourceManager.getFont("", 10, SWT.BOLD));
    	toLabel.setText(" to");
    	
    	final Text textBoxNToN_2 = new Text(composite, SWT.BORDER);
    	textBoxMap.put(N_TO_N_TEXT_ID2, textBoxNToN_2);
    	textBoxNToN_2.setEnabled(false);
    	rowData = new RowData();
    	rowData.width = 39;
    	textBoxNToN_2.setLayoutData(rowData);
    	
    	Label timesLabel = new Label(composite, SWT.NONE);
    	timesLabel.setText(" times");
    	
       	repeatNToNButton.addSelectionListener(new SelectionAdapter(){
    		public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
    			disableOtherButtons(repeatNToNButton);
    			textBoxNToN_1.setEnabled(true);
    			textBoxNToN_2.setEnabled(true);
       			// Both range boxes are passed so that neither of them is disabled.
       			disableOtherTextBoxes(textBoxNToN_1, textBoxNToN_2);
      		}
    		public void widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent e) {
    		}
    	});  
    }
    
    protected void createButtonsForButtonBar(Composite parent) {
    	// OK is the default button, so pressing Enter also reaches okPressed.
    	createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    	createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	protected Point getInitialSize() {
		return new Point(350, 348);
	}
	/**
	 * Clears the selection of every registered radio except the given one; the given button keeps
	 * whatever state it has, and Hashtable order does not matter since every other entry is
	 * cleared.
	 */
	private void disableOtherButtons(Button button) {
		Iterator keyIterator = buttonsMap.keySet().iterator();
		while(keyIterator.hasNext()) {
			Button currentButton = (Button)buttonsMap.get(keyIterator.next());
			if(!currentButton.equals(button)) {
				currentButton.setSelection(false);
			}
		}
	}
	
	/**
	 * A null second box means only textBox is spared; with null here too, as the optional listener
	 * passes, every box is disabled because no widget equals null.
	 */
	private void disableOtherTextBoxes(Text textBox) {
		disableOtherTextBoxes(textBox, null);
	}
	private void disableOtherTextBoxes(Text textBox01, Text textBox02) {
		Iterator keyIterator = textBoxMap.keySet().iterator();
		while(keyIterator.hasNext()) {
			Text currentTextBox = (Text)textBoxMap.get(keyIterator.next());
			if(!currentTextBox.equals(textBox01) && !currentTextBox.equals(textBox02)) {
				currentTextBox.setEnabled(false);	
			}			
		}
	}
	
	/**
	 * Wires the processor with the command stack, the edit part's model, the edit part and both
	 * widget maps, then preselects the choice from the current repeat value.
	 */
	public void initialize(CommandStack commandStack, EditPart editPart) {
		processor  = new RepeatPropertiesProcessor();
		processor.setCommandStack(commandStack);
		processor.setModel((GrammarElement)editPart.getModel());
		processor.setEditPart(editPart);
		processor.addButtons(buttonsMap);
		processor.addTextFields(textBoxMap);
		initializeDialog(processor);
	}

	/**
	 * The current value is classified by getPropTypeID; for example "2-" gives TYPE_N_OR_MORE,
	 * while an empty value or one that fits no pattern falls back to TYPE_OPT, so the optional
	 * radio is preselected.
	 */
	public void initializeDialog(RepeatPropertiesProcessor processor) {
		String propValue = processor.getCurrentPropValue();
		String propType = processor.getPropTypeID(propValue); 
		initDialogValues(propType, propValue);
	}

	// Selects the radio button matching the repeat type and fills its text boxes from the value
	private void initDialogValues(String propType, String propValue) {
		if (propType.equals(processor.TYPE_EXACTLY)) {
			Button button = (Button)buttonsMap.get(EXACTLY_BUTTON_ID);
			Text textBox = (Text)textBoxMap.get(EXACTLY_TEXT_ID);
			button.setSelection(true);
			disableOtherButtons(button);
			// For the exactly type the whole value is the count, e.g. "3" is shown as "3".
			textBox.setText(propValue);
			textBox.setEnabled(true);
			
		} else if(propType.equals(processor.TYPE_OPT)) {
			Button button = (Button)buttonsMap.get(OPTIONAL_BUTTON_ID);
			button.setSelection(true);
			disableOtherButtons(button);
		} else if(propType.equals(processor.TYPE_N_OR_MORE)) {
			Button button = (Button)buttonsMap.get(N_OR_MORE_BUTTON_ID);
			Text textBox = (Text)textBoxMap.get(N_OR_MORE_TEXT_ID);
			button.setSelection(true);
			disableOtherButtons(button);
			// An N-or-more value ends in a dash, so "2-" splits into the single token "2".
			StringTokenizer sT = new StringTokenizer(propValue, "-");
			textBox.setText(sT.nextToken());
			textBox.setEnabled(true);
		} else if(propType.equals(processor.TYPE_N_TO_N)) {
			Button button = (Button)buttonsMap.get(N_TO_N_BUTTON_ID);
			Text textBox01 = (Text)textBoxMap.get(N_TO_N_TEXT_ID1);
			Text textBox02 = (Text)textBoxMap.get(N_TO_N_TEXT_ID2);
			button.setSelection(true);
			disableOtherButtons(button);
 			// A range such as "1-4" splits into "1" for the lower box and "4" for the upper box.
 			StringTokenizer sT = new StringTokenizer(propValue, "-");
			textBox01.setText(sT.nextToken());
			textBox02.setText(sT.nextToken());
			textBox01.setEnabled(true);
			textBox02.setEnabled(true);
 		} 
	}
	
	/**
	 * processChoice reads the radio and text widgets, so it has to run before super.okPressed
	 * closes the dialog and disposes them.
	 */
	protected void okPressed() {
		processor.processChoice();
		super.okPressed();
	}
}
