package com.ibm.voicetools.callflow.designer.model;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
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

/**
 * The standard dialog.
 */
public class BasicDialog extends Dialog implements SelectionListener {
    /**
     * Kept in addition to the parent held by Dialog so that subclasses can reach it directly.
     */
    protected Shell parentShell = null;

    /**
     * Stays null until configureShell runs. Before that, setTitle and setImage only store their
     * value.
     */
    private Shell ourShell = null;

    private String title = null;

    private Image image = null;

    /**
     * Seeded by open(Object) before the dialog is shown and read back after it closes. Subclasses
     * change it through setResult.
     */
    protected Object result = null;

    protected Button buttonOK = null;

    protected Button buttonCancel = null;

    /**
     * Constructor.
     *
     * @param Shell parentShell The parent shell.
     */
    public BasicDialog(Shell parentShell) {
        this(parentShell, null);
    }

    /**
     * Constructor.
     *
     * @param Shell parentShell The parent shell.
     * @param String title The title, may be set at a later time.
     */
    public BasicDialog(Shell parentShell, String title) {
        this(parentShell, title, null);
    }

    /**
     * Constructor.
     *
     * @param Shell parentShell The parent shell.
     * @param String title The title, may be set at a later time.
     * @param Image image The image, may be set at a later time.
     */
    public BasicDialog(Shell parentShell, String title, Image image) {
        super(parentShell);
        this.parentShell = parentShell;
        this.title = title;
        this.image = image;
    }

    /**
     * Configure the shell of this dialog 
     */
    protected void configureShell(Shell shell) {
        super.configureShell(shell);

        // Must be assigned before the setTitle and setImage calls below, or they would only store
        // the value and never reach the shell.
        ourShell = shell;

        if (title != null) {
            setTitle(title);
        }
 
        if (image != null) {
            setImage(image);
        }
    }

    // Overrides the superclass method 
    protected void createButtonsForButtonBar(Composite parent) {
    // OK is created as the default button, so Enter selects it. Both references stay null until
    // the button bar exists, which is why the enable setters check for null.
    buttonOK = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    buttonCancel = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /**
     * Creates a check box.
     */
    protected Button createCheckBox(Composite parent, int id, String text, int align) {
    // The id is stored as the widget's data so one shared listener can tell controls apart. align
    // takes a GridData alignment constant.
    Button checkBox = new Button(parent, SWT.CHECK);

    if (text != null) {
        checkBox.setText(text);
    }

    GridData gridData = new GridData();
    gridData.horizontalAlignment = align;
    gridData.grabExcessHorizontalSpace = false;
    checkBox.setLayoutData(gridData);

    checkBox.setData(new Integer(id));
    return checkBox;
    }

    /**
     * Creates a combo box.
     */
    protected Combo createComboBox(Composite parent, int id, String text, int limit, ModifyListener listener, int width, int height) {
    Combo comboBox = new Combo(parent, SWT.BORDER);
    // A limit of zero or less keeps the default text limit. A non-empty text becomes the only item
    // and is selected.
    if (limit > 0) {
        comboBox.setTextLimit(limit);
    }
    if (text != null && text.length() > 0) {
        comboBox.add(text);
        comboBox.select(0);
    }

    GridData gridData = new GridData();

    // A width or height of zero or less leaves that size hint at its default.
    if (width > 0) {
        gridData.widthHint = width;
    }

    if (height > 0) {
        gridData.heightHint = height;
    }

    gridData.horizontalAlignment = GridData.BEGINNING;
    gridData.grabExcessHorizontalSpace = true;
    comboBox.setLayoutData(gridData);

    comboBox.setData(new Integer(id));

    if (listener != null) {
        comboBox.addModifyListener(listener);
    }

    return comboBox;
    }

    /**
     * Creates a composite.
     */
    protected Composite createComposite(Composite parent, int verticalSpacing, int numColumns) {
    Composite composite = new Composite(parent, SWT.NULL);

    GridLayout gridLayout = new GridLayout();
    // Zero margins let a nested composite line up with the columns of its parent.
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    gridLayout.verticalSpacing = verticalSpacing;
    gridLayout.numColumns = numColumns;
    composite.setLayout(gridLayout);

    GridData gridData = new GridData();
    gridData.horizontalAlignment = GridData.FILL;
    gridData.grabExcessHorizontalSpace = true;
    composite.setLayoutData(gridData);

    return composite;
    }

    /**
     * Creates the contents of the "dialog pane".
     */
    protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite)super.createDialogArea(parent);
    // Gives one column and 2 pixels of vertical spacing. setGridLayout takes columns before
    // spacing, the reverse of createComposite.
    setGridLayout(composite, 1, 2);
    return composite;
    }

    /**
     * Creates a group.
     */
    protected Group createGroup(Composite parent, String text, int numColumns, int align) {
    Group group = new Group(parent, SWT.NULL);

    if (text != null) {
        group.setText(text);
    }

    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = numColumns;
    group.setLayout(gridLayout);

    GridData gridData = new GridData();
    gridData.horizontalAlignment = align;
    gridData.grabExcessHorizontalSpace = true;
    group.setLayoutData(gridData);

    return group;
    }

    /**
     * Creates a label.
     */
    protected Label createLabel(Composite parent) {
    // No layout data is set, so the label takes default grid placement. createSpacer relies on
    // this.
    Label label = new Label(parent, SWT.NULL);
    return label;
    }

    /**
     * Creates a label.
     *
     * Mnemonic metacharacter is ampersand.
     */
    protected Label createLabel(Composite parent, String text) {
    return createLabel(parent, text, GridData.BEGINNING);
    }

    /**
     * Creates a label.
     *
     * Mnemonic metacharacter is ampersand.
     */
    protected Label createLabel(Composite parent, String text, int align) {
    Label label = new Label(parent, SWT.NULL);

    if (text != null) {
        label.setText(text);
    }

    GridData gridData = new GridData();
    gridData.horizontalAlignment = align;
    gridData.grabExcessHorizontalSpace = false;
    label.setLayoutData(gridData);

    return label;
    }

    /**
     * Creates a pushbutton.
     *
     * Mnemonic metacharacter is ampersand.
     */
    protected Button createPushButton(Composite parent, int id, String text, SelectionListener listener, int align) {
    Button button = new Button(parent, SWT.PUSH);

    if (text != null) {
        button.setText(text);
    }

    GridData gridData = new GridData();
    gridData.horizontalAlignment = align;
    gridData.grabExcessHorizontalSpace = true;
    button.setLayoutData(gridData);

    button.setData(new Integer(id));

    if (listener != null) {
        button.addSelectionListener(listener);
    }

    return button;
    }

    /**
     * Creates a radio (option) button.
     */
    protected Button createRadioButton(Composite parent, int id, String text, SelectionListener listener) {
    Button radioButton = new Button(parent, SWT.RADIO);

    if (text != null) {
        radioButton.setText(text);
    }

    if (listener != null) {
        radioButton.addSelectionListener(listener);
    }

    GridData gridData = new GridData();
    gridData.verticalAlignment = GridData.CENTER;
    radioButton.setLayoutData(gridData);

    radioButton.setData(new Integer(id));
   
    return radioButton;
    }

    /**
     * Creates a slider.
     */
    public Slider createSlider(Composite parent, boolean vertical, int minimum, int maximum, int increment, int pageIncrement, int thumb, int selection, SelectionListener listener, int width) {
    Slider slider = null;

    if (vertical) {
        slider = new Slider(parent, SWT.VERTICAL);
    } else {
        slider = new Slider(parent, SWT.HORIZONTAL);
    }

    // A negative argument leaves that slider setting at its default. Zero is accepted for minimum,
    // maximum and selection, but increment, page increment and thumb must be positive to be
    // applied.
    if (maximum >= 0) {
        slider.setMaximum(maximum);
    }
    if (minimum >= 0) {
        slider.setMinimum(minimum);
    }

    if (increment > 0) {
        slider.setIncrement(increment);
    }

    if (pageIncrement > 0) {
        slider.setPageIncrement(pageIncrement);
    }

    if (thumb > 0) {
        slider.setThumb(thumb);
    }

    if (listener != null) {
        slider.addSelectionListener(listener);
    }

    if (selection >= 0) {
        slider.setSelection(selection);
    }

    // Layout data is set only when a positive width is given. Otherwise the slider has none.
    if (width > 0) {
        GridData gridData = new GridData();
        gridData.widthHint = width;
        slider.setLayoutData(gridData);
    }

    return slider;
    }

    /**
     * Creates a spacer label.
     */
    protected Label createSpacer(Composite parent) {
    return createLabel(parent);
    }

    /**
     * Creates a text field.
     */
    protected Text createTextField(Composite parent, int id, String text, int style, ModifyListener listener, int width) {
    Text textField = new Text(parent, SWT.BORDER);
    
    // The style argument is applied as the text limit. Zero keeps the default.
    if (style != 0) {
        textField.setTextLimit(style);
    }
    
    if (text != null) {
        textField.setText(text);
    }
    
    GridData gridData = new GridData();
    // Any non-zero width is applied here, negative values included, unlike the positive-only
    // checks in the other creators.
    if (width != 0) {
        gridData.widthHint = width;
    }
    gridData.horizontalAlignment = GridData.BEGINNING;
    gridData.grabExcessHorizontalSpace = true;
    textField.setLayoutData(gridData);
    
    textField.setData(new Integer(id));
    
    if (listener != null) {
        textField.addModifyListener(listener);
    }

    return textField;
    }

    /**
     * Creates a wide pushbutton.
     */
    protected Button createWidePushButton(Composite parent, int id, String text, SelectionListener listener, int align, int width) {
    Button button = new Button(parent, SWT.PUSH);

    if (text != null) {
        button.setText(text);
    }

    GridData gridData = new GridData();

    if (width > 0) {
        gridData.widthHint = width;
    }

    // Unlike createPushButton, this button does not grab extra horizontal space, so the width hint
    // decides its size.
    gridData.horizontalAlignment = align;

    button.setLayoutData(gridData);

    button.setData(new Integer(id));

    if (listener != null) {
        button.addSelectionListener(listener);
    }

    return button;
    }

    /**
     * Doubles every ampersand so it is shown literally instead of as a mnemonic.
     */
    public String fixLabel(String str) {
    // Each ampersand is doubled so it displays literally. For example, "R&D" finds '&' at 1 and
    // becomes "R&&D". The next search starts at 3, past both ampersands, so the doubled pair is
    // not scanned again. Null is returned unchanged.
    if (str != null) {
        int index = str.indexOf('&');
        while (index != -1) {
        StringBuffer buff = new StringBuffer();
        buff.append(str.substring(0,index));
        buff.append('&');
        buff.append(str.substring(index));
        str = buff.toString();

        index = str.indexOf('&',index+2);
        }
    }
    return str;
    }

    /**
     * Returns the result.
     */
    protected Object getResult() {
    return result;
    }

    /**
     * Returns the shell in which this dialog is created.
     *
     * @return org.eclipse.swt.widgets.Shell the shell in which this dialog 
     *    is created
     */
    public Shell getShell() {
        // Returns the shell recorded in configureShell, so it is null before the dialog is
        // created.
        return ourShell;
    }

    /** 
     * Opens this dialog to prompt the user for input.
     *
     * @return Object The result.
     */
    public Object open(Object result) {
        // The result must be set before super.open(), which shows the dialog. Whether OK or Cancel
        // closed the dialog is not passed on; the caller gets whatever result holds afterwards.
        setResult(result);
        super.open();
        return getResult();
    }

    /** 
     * Sets the enabled state of the cancel button.
     *
     * @param enabled <code>true</code> to enable, <code>false</code> to
     *    disable.
     */
    protected void setCancelButtonEnabled(boolean enabled) {
    if (buttonCancel != null) {
        buttonCancel.setEnabled(enabled);
    }
    }

    /**
     * Sets a grid layout for this composite.
     */
    protected void setGridLayout(Composite composite, int numColumns, int verticalSpacing) {
    GridLayout grid = new GridLayout();
    grid.verticalSpacing = verticalSpacing;
    grid.numColumns = numColumns;
    composite.setLayout(grid);
    }

    /**
     * Sets an image for this dialog.
     */
    protected void setImage(Image i) {
        // Stored so that configureShell can apply it if the shell does not exist yet.
        if (i != image) {
            image = i;
        }

        if (ourShell != null) {
        ourShell.setImage(i);
    }
    }

    /** 
     * Sets the enabled state of the ok button.
     *
     * @param enabled <code>true</code> to enable, <code>false</code> to
     *    disable.
     */
    protected void setOKButtonEnabled(boolean enabled) {
    if (buttonOK != null) {
        buttonOK.setEnabled(enabled);
    }
    }

    /**
     * Sets the result.
     */
    protected void setResult(Object object) {
    result = object;
    }

    /**
     * Sets a title for this dialog.
     */
    protected void setTitle(String t) {
    if (t != title) {
        title = t;
    }

    if (ourShell != null) {
        // Null is shown as an empty title, because SWT's Shell.setText rejects null.
        if (t != null) {
        ourShell.setText(t);
        } else {
        ourShell.setText("");
        }                        
    }
    }

    /**
     * Called when the default button is selected. Does nothing by default.
     */
    public void widgetDefaultSelected(SelectionEvent evt) {
    }

    /**
     * Called when a button is pushed or return pressed. Does nothing by default.
     */
    public void widgetSelected(SelectionEvent evt) {
    }

    /**
     * Shows the given message.
     */
    public void showMessage(String message) {
    // Uses the dialog's own title as the message box title.
    showMessage(message, title);
    }

    /**
     * Shows the given message.
     */
    public void showMessage(String message, int style) {
    showMessage(message, title, style);
    }

    /**
     * Shows the given message.
     */
    public void showMessage(String message, String title) {
    showMessage(message, title, SWT.ICON_INFORMATION);
    }

    /**
     * Shows the given message.
     */
    public void showMessage(String m, String t, int style) {
    // A null message shows nothing. An OK button is always added to the given style.
    if (m != null) {
        MessageBox messageBox = new MessageBox(getShell(), SWT.OK | style | SWT.PRIMARY_MODAL);
        if (t != null) {
        messageBox.setText(t);
        }
        messageBox.setMessage(m);
        messageBox.open();
    }
    }
}
