package com.ibm.voicetools.voicexml.wizards.rdc;

import org.eclipse.wst.sse.ui.StructuredTextEditor;
import com.ibm.voicetools.voicexml.edit.nls.VoiceXMLResourceHandler;
import com.ibm.voicetools.ide.utilities.ToolsGotoResourceDialog;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.ui.part.EditorPart;

/**
 * This page displays the location of the default ECMAscript
 * file to be used to manage receiving the return values 
 * from the sub-dialog.  Does the developer want to use their
 * own specific ECMAscript file.
 */

public class RDCWizardThirdPage extends WizardPage {

	private final static String helpPackageName = "com.ibm.voicetools.sed.editor.doc.rdcwizardthree";

	protected static final String rdcWizardThirdPageRadioDefault = VoiceXMLResourceHandler.getString("RDCWizardThirdPageRadioDefault");
	public static final String rdcWizardThirdPageRadioCustom = VoiceXMLResourceHandler.getString("RDCWizardThirdPageRadioCustom");
	private static final String rdcWizardThirdPageButtonBrowse = VoiceXMLResourceHandler.getString("RDCWizardThirdPageButtonBrowse");
	/**
	 * This and the next constant are resource keys, not display text, and are passed on unchanged.
	 */
	private static final String rdcWizardThirdPageBrowseDialogTitle = "RDCWizardThirdPageBrowseDialogTitle";

	private static final String rdcWizardErrorECMAScriptMustBeInProject = "RDCWizardErrorECMAScriptMustBeInProject";

	private static final String rParenthesis = "(";
	private static final String lParenthesis = ")";

	/**
	 * The browse dialog offers only .es files.
	 */
	static final String fileExtensions[] = { "*.es" }; //$NON-NLS-1$

	private RDCWizard rdcWizard;

	StructuredTextEditor textEditor;

	Button defaultButton;
	Button customButton;
	Button browseButton;
	Text fileNameText;
	private IResource customEsResource;

	// True if the custom ECMAscript file is in the
	// same project as the dialog and false if it is not.
	// If the user selects an ECMAscript file found in the
	// project containing this dialog then this variable
	// gets set to true.  This is used to determine when the user
	// will be allowed to finish.
	private boolean allowFinish;

	public RDCWizardThirdPage(String name, String title, ImageDescriptor titleImage, StructuredTextEditor textEditor, RDCWizard rdcWizard) {
		super(name, title, titleImage);
		this.rdcWizard = rdcWizard;
		this.textEditor = textEditor;
		allowFinish = false;
	}

	/**
	 * Next is blocked only while "custom" is selected and no file has been chosen. The field is
	 * read-only, so only the browse dialog can fill it. This needs createControl to have run
	 * first.
	 */
	public boolean canFlipToNextPage() {
		if (((customButton.getSelection() == true) && (fileNameText.getText().compareTo("") == 0))
			|| (fileNameText.getText() == null)) {
			return false;
		}
		return true;
	}

	public IWizardPage getNextPage() {
		return rdcWizard.getFourthPage();
	}

	public IWizardPage getPreviousPage() {
		return rdcWizard.getSecondPage();
	}

	// Returns what type of callback control the user
	// selected this dialog to have.  If the user has
	// select the default then the function will return 
	// the default value.
	public String getRadioButtonSelection() {
		if (defaultButton.getSelection() == true) {
			return rdcWizardThirdPageRadioDefault;
		}
		return rdcWizardThirdPageRadioCustom;
	}
	//gets the file name of the desired custom ECMAscript 
	protected String getFileNameText() {
		return fileNameText.getText();
	}

	final void setAllowFinish(boolean b) {
		allowFinish = b;
	}

	protected boolean getAllowFinish() {
		return allowFinish;

	}

	final void setCustomEsResource(IResource sel) {
		customEsResource = sel;

	}

	public IResource getCustomEsResource() {
		return customEsResource;

	}

	public void createControl(Composite parent) {

		Composite container = new Composite(parent, SWT.NONE);
		WorkbenchHelp.setHelp(container, helpPackageName);

		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.verticalSpacing = 15;
		container.setLayout(layout);

		Label label;

		defaultButton = new Button(container, SWT.RADIO | SWT.LEFT);
		defaultButton.setText(rdcWizardThirdPageRadioDefault);
		// "Default" starts selected, so the custom file controls below start disabled to match.
		defaultButton.setSelection(true);

		// add a selection listener: if default is picked
		// disable the custom file controls
		defaultButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if (defaultButton.getSelection() == true) {
					fileNameText.setEnabled(false);
					browseButton.setEnabled(false);
					// setPageComplete makes the wizard re-query its buttons, which re-runs
					// canFlipToNextPage.
					setPageComplete(true);
				}
			}

			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});

		label = new Label(container, SWT.NONE);
		// This shows the default file's name in brackets, e.g. "(x.es)".
		label.setText(rParenthesis + rdcWizard.getEsFile().getName() + lParenthesis);
		GridData labelData = new GridData();
		labelData.widthHint = 200;
		label.setLayoutData(labelData);

		// An empty third-column cell ends the first row, so the custom radio starts a new row with
		// its text and Browse button.
		label = new Label(container, SWT.NONE);

		GridData labelData3 = new GridData();
		labelData3.widthHint = 3;
		label.setLayoutData(labelData3);

		customButton = new Button(container, SWT.RADIO | SWT.LEFT);
		customButton.setText(rdcWizardThirdPageRadioCustom);

		// add a selection listener: if custom is picked
		// enable the custom file controls
		customButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if (customButton.getSelection() == true) {
					fileNameText.setEnabled(true);
					browseButton.setEnabled(true);
					setPageComplete(true);
				}
			}

			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});

		fileNameText = new Text(container, SWT.BORDER);
		fileNameText.setToolTipText(fileNameText.getText());
		fileNameText.setEnabled(false);
		// The field is not editable, so a path can only come from the browse dialog.
		fileNameText.setEditable(false);
		GridData textData = new GridData();
		textData.widthHint = 190;
		fileNameText.setLayoutData(textData);

		browseButton = new Button(container, SWT.PUSH | SWT.LEFT);
		browseButton.setText(rdcWizardThirdPageButtonBrowse);
		browseButton.setEnabled(false); // false by default

		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Shell shell = new Shell(Display.getDefault());
				// The project is the one holding the edited file. The cast assumes the editor
				// input is a file.
				IProject project = (((IFileEditorInput) ((EditorPart) textEditor).getEditorInput()).getFile()).getProject();
				ToolsGotoResourceDialog dialog = new ToolsGotoResourceDialog(shell, fileExtensions, rdcWizardThirdPageBrowseDialogTitle, project);
				dialog.allowFileCreation(false);
				dialog.open();
				// On cancel, the previous resource and path stay as they were.
				if (dialog.getReturnCode() == Window.OK) {
					setCustomEsResource(dialog.getSelection());
					fileNameText.setText(dialog.getSelection().getFullPath().toOSString());
					fileNameText.setToolTipText(dialog.getSelection().getFullPath().toOSString());
					// The first segment of a full path is the project name, e.g.
					// /Proj/scripts/a.es gives "Proj". A file from another project is still stored
					// and shown, but finishing is refused.
					if (project.getName().compareTo((dialog.getSelection()).getFullPath().segment(0)) != 0) {
						VoiceXMLResourceHandler.displayErrorDialog("RDCWizardErrorTitle", rdcWizardErrorECMAScriptMustBeInProject);
						setAllowFinish(false);
					} else {
						setAllowFinish(true);
					}
				}
				shell.dispose();
				setPageComplete(true);
			}

			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});

		// pack sizes the container to its preferred size, since there is no scrolled parent here.
		container.pack();

		setControl(container);
	}
}
