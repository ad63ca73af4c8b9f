/*
 * Base for JFace modal dialogs that adds a title and image, a settable result object and helpers
 * that build SWT widgets laid out with GridData. The constructors only store the title and image.
 * When the framework later calls configureShell, the shell is recorded and both are applied to it,
 * and setTitle or setImage called after that also update the live shell. A caller passes a
 * starting value to open(Object), which waits until the dialog closes and then returns whatever
 * the subclass stored with setResult in the meantime. The widget helpers tag each control with an
 * Integer id through setData and can wire in the dialog itself as listener, since it is a
 * SelectionListener with empty handlers.
 */
package com.ibm.voicetools.ide.utilities;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;

public abstract class ToolsBasicDialog extends Dialog implements SelectionListener
	{

	private Shell parentShell;
	/**
	 * Shell the dialog runs in, null until configureShell has run. getShell returns this field, so
	 * getShell, showMessage and the title and image setters see no shell before the dialog opens.
	 */
	private Shell ourShell = null;
	/**
	 * Kept so that a title given before the shell exists can still be applied by configureShell;
	 * setTitle updates it too.
	 */
	private String title = null;
	private Image image = null;
	/**
	 * Read only by createButtonsForButtonBar, so setDefaultButtons must be called before the
	 * button bar is built for a change to take effect.
	 */
	private boolean createCancelButton = true;
	private boolean createOKButton = true;
	/**
	 * Value handed back by open(Object). It starts as the argument to open, and subclasses replace
	 * it with setResult before the dialog closes.
	 */
	protected Object result = null;



/********************************************************************************************************************************
 * Dialog - constructor
 ********************************************************************************************************************************/

protected ToolsBasicDialog(Shell shell)
	{

	// This form leaves title and image null, so configureShell sets neither on the shell.
	this(shell, null);

	return;
	}



/********************************************************************************************************************************
 * Dialog - constructor
 ********************************************************************************************************************************/

public ToolsBasicDialog(Shell shell, String dialogTitle)
	{

	this(shell, dialogTitle, null);

	return;
	}



/********************************************************************************************************************************
 * Dialog - constructor
 ********************************************************************************************************************************/

public ToolsBasicDialog(Shell shell, String dialogTitle, Image image)
	{

	super(shell);

	this.parentShell = shell;
	this.title = dialogTitle;
	this.image = image;


	return;
	}



/********************************************************************************************************************************
 * Configures the given shell in preparation for opening this dialog in it
 ********************************************************************************************************************************/

protected void configureShell(Shell newShell)
	{

	super.configureShell(newShell);

	// The shell must be recorded before the title and image calls, because setTitle and setImage
	// push to the shell only when ourShell is non-null.
	ourShell = newShell;

	if (title != null) setTitle(title);
	if (image != null) setImage(image);


	return;
	}



/********************************************************************************************************************************
 * Creates the OK and/or Cancel buttons of the button bar
 ********************************************************************************************************************************/

protected void createButtonsForButtonBar(Composite parent)
	{

	// OK_ID and CANCEL_ID are 0 and 1, matching Window.OK and Window.CANCEL, which
	// setOKButtonEnabled and setCancelButtonEnabled use to find these buttons.
	if (createOKButton == true) createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	// Cancel becomes the default button only when no OK button is made. With both buttons OK is
	// the default, and after setDefaultButtons(false, true) Cancel is.
	if (createCancelButton == true) createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, createOKButton == true ? false : true);


	return;
	}



/********************************************************************************************************************************
 * Creates a check box in the parent as a child of type of Button.BUTTON_CHECKBOX with the text
 ********************************************************************************************************************************/

protected Button createCheckBox(Composite parent, int id, String text, int horizontalAlignment)
	{

	Button checkBox = new Button(parent, SWT.CHECK);

	if (text != null) checkBox.setText(text);


	// The check box does not take extra width; the caller's horizontalAlignment, such as
	// GridData.BEGINNING or GridData.END, places it within its cell.
	GridData gridData = new GridData();
	gridData.horizontalAlignment = horizontalAlignment;
	gridData.grabExcessHorizontalSpace = false;

	checkBox.setLayoutData(gridData);
	// The Integer id kept in the widget's data lets a shared listener, such as this dialog, tell
	// its widgets apart through getData.
	checkBox.setData(new Integer(id));


	return checkBox;
	}



/********************************************************************************************************************************
 * Creates a combo box
 ********************************************************************************************************************************/

protected Combo createComboBox(Composite parent, int id, String text, int textLimit, ModifyListener listener, int widthHint, int heightHint)
	{

	Combo comboBox = new Combo(parent, SWT.BORDER);

	// A limit of 0 or less leaves the combo unlimited. A non-empty text becomes the single item
	// and is selected, so null or an empty string gives an empty combo with no selection.
	if (textLimit > 0) comboBox.setTextLimit(textLimit);
	if ((text != null)  &&  (text.length() > 0))
		{
		comboBox.add(text);
		comboBox.select(0);
		}


	GridData gridData = new GridData();
	// Width and height hints apply only when positive; otherwise the combo keeps its preferred
	// size.
	if (widthHint > 0) gridData.widthHint = widthHint;
	if (heightHint > 0) gridData.heightHint = heightHint;
	gridData.horizontalAlignment = GridData.BEGINNING;
	gridData.grabExcessHorizontalSpace = true;

	comboBox.setLayoutData(gridData);
	comboBox.setData(new Integer(id));
	
	if (listener != null) comboBox.addModifyListener(listener);


	return comboBox;
	}



/********************************************************************************************************************************
 * Creates a margin-less composite with the given vertical spacing and number of columns
 ********************************************************************************************************************************/

protected Composite createComposite(Composite parent, int spacing, int numColumns)
	{

	Composite composite = new Composite(parent, SWT.NONE);

	GridLayout gridLayout = new GridLayout();
	// Zero margins let the composite sit flush inside its parent. Only vertical spacing is set, so
	// horizontal spacing stays at the GridLayout default.
	gridLayout.marginHeight = 0;
	gridLayout.marginWidth = 0;
	gridLayout.verticalSpacing = spacing;
	gridLayout.numColumns = numColumns;

	composite.setLayout(gridLayout);

	GridData gridData = new GridData();
	// The composite fills its parent cell across and takes any extra width in that row.
	gridData.horizontalAlignment = GridData.FILL;
	gridData.grabExcessHorizontalSpace = true;
	
	composite.setLayoutData(gridData);


	return composite;
	}



/********************************************************************************************************************************
 * createDialogArea
 ********************************************************************************************************************************/

protected Control createDialogArea(Composite parent)
	{

	Composite dialogArea = (Composite) super.createDialogArea(parent);
	// The layout set by the superclass is replaced with a fresh one-column layout with vertical
	// spacing 2. Its margins and horizontal spacing then take GridLayout defaults, not the values
	// the superclass chose.
	setGridLayout(dialogArea, 1, 2);

	return dialogArea;
	}



/********************************************************************************************************************************
 * Creates a group
 ********************************************************************************************************************************/

protected Group createGroup(Composite parent, String text, int numColumns, int horizontalAlignment)
	{

	// Unlike createComposite, the group keeps the default GridLayout margins and takes its
	// horizontal alignment from the caller, for example GridData.FILL to stretch across the row.
	Group group = new Group(parent, SWT.NONE);

	if (text != null) group.setText(text);

	GridLayout gridLayout = new GridLayout();
	gridLayout.numColumns = numColumns;

	group.setLayout(gridLayout);

	GridData gridData = new GridData();
	gridData.horizontalAlignment = horizontalAlignment;
	gridData.grabExcessHorizontalSpace = true;

	group.setLayoutData(gridData);


	return group;
	}



/********************************************************************************************************************************
 * Creates an empty label in the parent
 ********************************************************************************************************************************/

protected Label createLabel(Composite parent)
	{

	// Gets no layout data, so it takes one grid cell at its default size; createSpacer relies on
	// this to skip a cell.
	return new Label(parent, SWT.NONE);
	}



/********************************************************************************************************************************
 * Creates a label in the parent with the text, aligned to the beginning
 ********************************************************************************************************************************/

protected Label createLabel(Composite parent, String text)
	{

	return createLabel(parent, text, GridData.BEGINNING);
	}



/********************************************************************************************************************************
 * Creates a label in the parent with the text and the given horizontal layout
 ********************************************************************************************************************************/

protected Label createLabel(Composite parent, String text, int horizontalAlignment)
	{

	Label label = new Label(parent, SWT.NONE);
	if (text != null) label.setText(text);

	GridData gridData = new GridData();
	gridData.horizontalAlignment = horizontalAlignment;
	// The label's column does not grab spare width, so a widget in the same row that does grab it,
	// such as a text field, receives the remaining space.
	gridData.grabExcessHorizontalSpace = false;

	label.setLayoutData(gridData);


	return label;
	}



/********************************************************************************************************************************
 * Creates a "push" button in the given parent with the given text and horizontal alignment
 ********************************************************************************************************************************/

protected Button createPushButton(Composite parent, int id, String text, SelectionListener listener, int horizontalAlignment)
	{

	Button button = new Button(parent, SWT.PUSH);
	if (text != null) button.setText(text);

	GridData gridData = new GridData();
	gridData.horizontalAlignment = horizontalAlignment;
	gridData.grabExcessHorizontalSpace = false;

	button.setLayoutData(gridData);
	// As with the other helpers, the id in the data identifies the button when the same listener
	// serves several widgets.
	button.setData(new Integer(id));

	if (listener != null) button.addSelectionListener(listener);


	return button;
	}



/********************************************************************************************************************************
 * Creates a radio button in the parent as a child of type Button.RADIO with the text
 ********************************************************************************************************************************/

protected Button createRadioButton(Composite parent, int id, String text, SelectionListener listener)
	{

	Button button = new Button(parent, SWT.RADIO);
	if (text != null) button.setText(text);

	// Radio buttons in the same parent act as one exclusive group in SWT, so each set of choices
	// needs its own parent. Only vertical centering is given as layout data.
	if (listener != null) button.addSelectionListener(listener);


	GridData gridData = new GridData();
	gridData.verticalAlignment = GridData.CENTER;

	button.setLayoutData(gridData);
	button.setData(new Integer(id));


	return button;
	}



/********************************************************************************************************************************
 * Creates a slider; negative or zero values leave the corresponding slider default unchanged
 ********************************************************************************************************************************/

public Slider createSlider(Composite parent, boolean isVertical, int minimum, int maximum, int increment, int pageIncrement, int thumbSize, int selection, SelectionListener listener, int widthHint)
	{

	// Minimum, maximum and selection accept 0 and skip only negative values, while increment, page
	// increment and thumb need a value above 0. The order matters because SWT ignores a minimum
	// that is not below the current maximum, which is 100 for a new slider, so the maximum is set
	// first: minimum 150 with maximum 300 then gives that range.
	Slider slider = new Slider(parent, isVertical == true ? SWT.VERTICAL : SWT.HORIZONTAL);

	if (maximum >= 0) slider.setMaximum(maximum);
	if (minimum >= 0) slider.setMinimum(minimum);
	if (increment > 0) slider.setIncrement(increment);
	if (pageIncrement > 0) slider.setPageIncrement(pageIncrement);
	if (thumbSize > 0) slider.setThumb(thumbSize);

	// The listener is attached before the selection is set. A positive widthHint is the only
	// layout data; with 0 or less the slider gets none and keeps its preferred size.
	if (listener != null) slider.addSelectionListener(listener);

	if (selection >= 0) slider.setSelection(selection);
	if (widthHint > 0)
		{
		GridData gridData = new GridData();
		gridData.widthHint = widthHint;

		slider.setLayoutData(gridData);
		}


	return slider;
	}



/********************************************************************************************************************************
 * Creates a spacer label for use in setting up spacing between other widgets
 ********************************************************************************************************************************/

protected Label createSpacer(Composite parent)
	{

	return createLabel(parent);
	}



/********************************************************************************************************************************
 * createTextField method
 ********************************************************************************************************************************/

protected Text createTextField(Composite parent, int id, String text, int textLimit, ModifyListener listener, int widthHint)
	{

	Text textField = new Text(parent, SWT.BORDER);

	// Any non-zero limit and width hint are applied, unlike createComboBox, which needs them above
	// 0. A null text leaves the field blank.
	if (textLimit != 0) textField.setTextLimit(textLimit);
	if (text != null) textField.setText(text);

	GridData gridData = new GridData();
	if (widthHint != 0) gridData.widthHint = widthHint;
	gridData.horizontalAlignment = GridData.BEGINNING;
	gridData.grabExcessHorizontalSpace = true;

	textField.setLayoutData(gridData);
	textField.setData(new Integer(id));
	
	if (listener != null) textField.addModifyListener(listener);


	return textField;
	}



/********************************************************************************************************************************
 * Creates a "push" button with the widthHint of the button set to the given size
 ********************************************************************************************************************************/

protected Button createWidePushButton(Composite parent, int id, String text, SelectionListener listener, int horizontalAlignment, int widthHint)
	{

	Button button = new Button(parent, SWT.PUSH);
	if (text != null) button.setText(text);


	GridData gridData = new GridData();
	// A positive widthHint sets the width, for example 100 so that a row of buttons match; 0 or
	// less leaves each button at its preferred width.
	if (widthHint > 0) gridData.widthHint = widthHint;
	gridData.horizontalAlignment = horizontalAlignment;

	button.setLayoutData(gridData);
	button.setData(new Integer(id));

	if (listener != null) button.addSelectionListener(listener);


	return button;
	}



/********************************************************************************************************************************
 * Doubles every & in the label so that it is shown literally instead of being taken as a mnemonic marker
 ********************************************************************************************************************************/

public String fixLabel(String label)
	{

	// A null label is returned unchanged.
	if (label != null)
		{
		int ampIdx;

		// Each pass inserts a second & before the one found and resumes two places on, past both,
		// so inserted characters are never matched again. "A&B" becomes "A&&B" after one pass, and
		// "A&&B" becomes "A&&&&B" after two.
		for (ampIdx = label.indexOf('&');  ampIdx != -1;  ampIdx = label.indexOf('&', ampIdx + 2))
			{
			label = new StringBuffer().append(label.substring(0, ampIdx)).append('&').append(label.substring(ampIdx)).toString();
			}

		}

	return label;
	}



/********************************************************************************************************************************
 * getResult
 ********************************************************************************************************************************/

protected Object getResult()
	{
	
	return result;
	}



/********************************************************************************************************************************
 * getShell
 ********************************************************************************************************************************/

public Shell getShell()
	{

	// Returns the recorded shell rather than asking the framework, so it is null before
	// configureShell has run.
	return ourShell;
	}



/********************************************************************************************************************************
 * Opens the dialog box
 ********************************************************************************************************************************/

public Object open(Object initialResult)
	{

	// The result is set before super.open so that the dialog contents can read it while they are
	// built. Dialog blocks on open by default, so getResult runs after the dialog closes, and the
	// Window return code is not passed on.
	setResult(initialResult);

	super.open();

	return getResult();
	}



/********************************************************************************************************************************
 * setButtonEnabled
 ********************************************************************************************************************************/

protected void setButtonEnabled(int buttonId, boolean enabled)
	{

	// getButton gives null when the button bar is not built yet or when that button was turned off
	// through setDefaultButtons, and the call then does nothing.
	Button button = getButton(buttonId);

	if (button != null) button.setEnabled(enabled);


	return;
	}



/********************************************************************************************************************************
 * setCancelButtonEnabled
 ********************************************************************************************************************************/

protected void setCancelButtonEnabled(boolean enabled)
	{

	setButtonEnabled(Window.CANCEL, enabled);


	return;
	}



/********************************************************************************************************************************
 * Defaults for whether a Cancel or an OK button should appear on this dialog
 ********************************************************************************************************************************/

protected void setDefaultButtons(boolean ok, boolean cancel)
	{

	createOKButton = ok;
	createCancelButton = cancel;


	return;
	}



/********************************************************************************************************************************
 * Sets up the gridlayout for the given dialog area composite
 ********************************************************************************************************************************/

protected void setGridLayout(Composite dialogArea, int numColumns, int v_spacing)
	{

	GridLayout gridLayout = new GridLayout();
	// Margins and horizontal spacing stay at GridLayout defaults; only vertical spacing and the
	// column count come from the caller.
	gridLayout.verticalSpacing = v_spacing;
	gridLayout.numColumns = numColumns;

	dialogArea.setLayout(gridLayout);


	return;
	}



/********************************************************************************************************************************
 * Sets the dialog's image
 ********************************************************************************************************************************/

protected void setImage(Image image)
	{

	// The image is kept so configureShell can apply it when the shell is created; if a shell
	// already exists it is updated at once.
	if (image != this.image) this.image = image;

	if (ourShell != null) ourShell.setImage(image);


	return;
	}



/********************************************************************************************************************************
 * setOKButtonEnabled
 ********************************************************************************************************************************/

protected void setOKButtonEnabled(boolean enabled)
	{

	setButtonEnabled(Window.OK, enabled);


	return;
	}



/********************************************************************************************************************************
 * setResult
 ********************************************************************************************************************************/

protected void setResult(Object object)
	{

	result = object;


	return;
	}



/********************************************************************************************************************************
 * setTitle
 ********************************************************************************************************************************/

protected void setTitle(String windowTitle)
	{

	// The title is stored for configureShell whether or not a shell exists yet.
	if (windowTitle != title) title = windowTitle;

	if (ourShell != null)
		{
		// Shell.setText rejects null, so a null title shows as empty text.
		if (windowTitle != null)
			ourShell.setText(windowTitle);
		else
			ourShell.setText("");
		}


	return;
	}



/********************************************************************************************************************************
 * showMessage
 ********************************************************************************************************************************/

protected void showMessage(String message)
	{

	// Falls back to the dialog's current title. The shorter overloads end with an information icon
	// when no style is given.
	showMessage(message, title);


	return;
	}



/********************************************************************************************************************************
 * showMessage
 ********************************************************************************************************************************/

protected void showMessage(String message, int style)
	{

	showMessage(message, title, style);


	return;
	}



/********************************************************************************************************************************
 * showMessage
 ********************************************************************************************************************************/

protected void showMessage(String message, String dialogTitle)
	{

	showMessage(message, dialogTitle, SWT.ICON_INFORMATION);


	return;
	}



/********************************************************************************************************************************
 * showMessage
 ********************************************************************************************************************************/

protected void showMessage(String message, String dialogTitle, int style)
	{

	if (message != null)
		{
		// SWT.OK is always added to the caller's style, so the box always has an OK button.
		// PRIMARY_MODAL blocks only its parent shell, and a null message shows nothing.
		MessageBox dialog = new MessageBox(getShell(), SWT.OK | style | SWT.PRIMARY_MODAL);

		if (dialogTitle != null) dialog.setText(dialogTitle);
		dialog.setMessage(message);

		dialog.open();
		}


	return;
	}



/********************************************************************************************************************************
 * SelectionListener
 ********************************************************************************************************************************/

public void widgetDefaultSelected(SelectionEvent e)
	{

	// Because the class implements SelectionListener, a subclass can pass this dialog to the
	// create helpers. Both handlers do nothing until they are overridden.
	return;
	}



/********************************************************************************************************************************
 * SelectionListener
 ********************************************************************************************************************************/

public void widgetSelected(SelectionEvent e)
	{

	return;
	}



}
