package com.ibm.voicetools.audiomanager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

/**
 * This class is the Prompt File Tuner Editor class.
 */
public class TunerEditor extends EditorPart {
	private Text pTextField;

	/**
	 * These fields are static, so all open tuners share them and the last editor created
	 * overwrites them. RetainAction reads tunerTable from here; an editor sets it back to its own
	 * table when it takes focus and when its Retain item is chosen.
	 */
	public static Table tunerTable;

	private Table table;

	/**
	 * The prompt text shown by createPartControl; null shows an empty prompt field.
	 */
	public static String pText = null;

	private IAction retainAction;

	public static TableColumn wordColumn;

	public static TableColumn phoneColumn;

	public static TableColumn timeColumn;

	public static TableColumn pitchColumn;

	public static TableColumn actionColumn;

	private Font font = null;

	/**
	 * The constructor.
	 */
	public TunerEditor() {
	}

	/**
	 * This method is called when the Editor is created.
	 * 
	 * This method is part of the UI.
	 * 
	 * @param parent -
	 *            The parent of the Composite to be created in this method
	 */
	public void createPartControl(Composite parent) {
		// Two grid columns. The label and the prompt field span both, and the table sits beside
		// the button column in the row below.
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout glayout = new GridLayout();
		glayout.numColumns = 2;
		comp.setLayout(glayout);

		// Create the first label.
		Label label1 = new Label(comp, SWT.NONE);
		GridData gd1 = new GridData();
		gd1.horizontalSpan = 2;
		label1.setLayoutData(gd1);

		// Text Field for the Prompt.
		pTextField = new Text(comp, SWT.BORDER | SWT.H_SCROLL);
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		gd.horizontalIndent = 20;
		gd.widthHint = 440;
		pTextField.setLayoutData(gd);
		pTextField.setToolTipText("Prompt text to be synthesized.");
		pTextField.setText(pText == null ? "" : pText);
		// Copies the first font data and ORs in bold, so an existing style such as italic is kept.
		// The new Font belongs to this editor and is freed in dispose.
		FontData fd = pTextField.getFont().getFontData()[0];
		fd.setStyle(fd.getStyle() | SWT.BOLD);
		this.font = new Font(pTextField.getDisplay(), fd);
		pTextField.setFont(this.font);

		table = new Table(comp, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		tunerTable = table;
		GridData hitGrid = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		hitGrid.horizontalIndent = 20;
		hitGrid.heightHint = 235;
		tunerTable.setLayoutData(hitGrid);
		tunerTable.setLinesVisible(true);
		tunerTable.setHeaderVisible(true);

		wordColumn = new TableColumn(tunerTable, SWT.CENTER);
		wordColumn.setText("Word");
		wordColumn.setWidth(85);

		phoneColumn = new TableColumn(tunerTable, SWT.CENTER);
		phoneColumn.setWidth(85);
		phoneColumn.setText("Phone");

		timeColumn = new TableColumn(tunerTable, SWT.CENTER);
		timeColumn.setWidth(75);
		timeColumn.setText("Time (ms)");

		pitchColumn = new TableColumn(tunerTable, SWT.CENTER);
		pitchColumn.setWidth(75);
		pitchColumn.setText("Pitch");

		// This is added fifth, so it is column index 4, the cell RetainAction edits. Changing the
		// column order moves that index.
		actionColumn = new TableColumn(tunerTable, SWT.CENTER);
		actionColumn.setWidth(110);
		actionColumn.setText("Action to Take");

		Menu popupMenu = new Menu(tunerTable);
		tunerTable.setMenu(popupMenu);
		MenuItem retainMenuItem = new MenuItem(popupMenu, SWT.NONE);
		// A new RetainAction is made for each selection and acts on the rows selected at that
		// moment.
		retainMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				tunerTable = table;
				retainAction = new TunerActionBarContributor.RetainAction();
				retainAction.run();
			}
		});
		retainMenuItem.setText("Retain");

		MenuItem excludeMenuItem = new MenuItem(popupMenu, SWT.NONE);
		excludeMenuItem.setText("Exclude");

		MenuItem longerMenuItem = new MenuItem(popupMenu, SWT.NONE);
		longerMenuItem.setText("Longer");

		MenuItem shorterMenuItem = new MenuItem(popupMenu, SWT.NONE);
		shorterMenuItem.setText("Shorter");

		MenuItem higherMenuItem = new MenuItem(popupMenu, SWT.NONE);
		higherMenuItem.setText("Higher");

		MenuItem lowerMenuItem = new MenuItem(popupMenu, SWT.NONE);
		lowerMenuItem.setText("Lower");

		Composite composite1 = new Composite(comp, SWT.NONE);
		composite1.setLayout(new GridLayout());
		GridData gridData1 = new GridData();
		gridData1.horizontalIndent = 20;
		composite1.setLayoutData(gridData1);

		Button synthesize = new Button(composite1, SWT.NONE);
		GridData gd2 = new GridData(GridData.GRAB_HORIZONTAL);
		synthesize.setLayoutData(gd2);
		synthesize.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getShell(), PromptViewPlugin
						.getResourceString("ProcessVoiceFiles.title"), "Snynthesize and Play selected: " + pTextField.getText()
						+ " will be played.");
			}
		});
		synthesize.setToolTipText("Synthesize the prompt text and play.");
		synthesize.setText("Synthesize and Play");

		Button startPlay = new Button(composite1, SWT.NONE);
		GridData gd3 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		startPlay.setLayoutData(gd3);
		startPlay.setToolTipText("Plays the prompt text.");
		startPlay.setText("Start Play");

		Button reset = new Button(composite1, SWT.NONE);
		GridData gd4 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		reset.setLayoutData(gd4);
		reset.setToolTipText("Resets the synthesis to the initial state.  This nullifies all Actions in the session.");
		reset.setText("Reset");

		Button undo = new Button(composite1, SWT.NONE);
		GridData gd5 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		undo.setLayoutData(gd5);
		undo.setToolTipText("undo the actions of the last re-synthesis step.");
		undo.setText("Undo");

		// TableItem.setText fills only the first column, so each of the ten rows shows "item i"
		// under Word and leaves the other cells empty.
		for (int i = 0; i < 10; i++) {
			new TableItem(tunerTable, SWT.NONE).setText("item " + i);

		}

	}

	public void setFocus() {
		tunerTable = table;
	}

	/**
	 * @see IEditorPart
	 */
	public void doSave(IProgressMonitor monitor) {
		// TODO implement save
	}

	/**
	 * @see IEditorPart
	 */
	public void doSaveAs() {
		// TODO implement save-as
	}

	/**
	 * 
	 * @param site
	 * @param input
	 * @exception PartInitException
	 * @see IEditorPart
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Site and input are set first so that getEditorInput returns this input. Only file inputs
		// rename the part.
		setSite(site);
		setInput(input);

		if (getEditorInput() instanceof IFileEditorInput) {
			setPartName(((IFileEditorInput) input).getFile().getName());
		}

	}

	/**
	 * @see IEditorPart
	 */
	public boolean isDirty() {
		// TODO implement isDirty
		return false;
	}

	/**
	 * @see IEditorPart
	 */
	public boolean isSaveAsAllowed() {
		// TODO implement isSaveAsAllowed
		return false;
	}

	/**
	 * This method is called when the Editor is disposed.
	 */
	public void dispose() {
		super.dispose();
		// An SWT font holds an OS resource and is not freed by the widget that uses it. font is
		// assigned only in createPartControl.
		this.font.dispose();
	}
}
