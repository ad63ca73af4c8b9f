package com.ibm.voicetools.sed.wizards.newfile;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.help.WorkbenchHelp;

public class VoiceFileCreationPage
	extends WizardNewFileCreationPage {
	/**
	 * The three-argument constructor leaves this at 0, which equals VOICEXML_MODE.
	 */
	protected int operationCode = 0;
	private IWorkbench workbench;
	private Button isFragmentCheckBox = null;
	/**
	 * This is static, so the last check box state is shared by every page and preselected the next
	 * time the page is built.
	 */
	static boolean fragmentCheckBoxValue = false;
	private static String WEBNATURE = "com.ibm.etools.j2ee.WebNature";
	private static String WEBCONTENT = "Web Content";

	public VoiceFileCreationPage(String pageName, IWorkbench workbench, IStructuredSelection selection) {
		super(pageName, selection);
		this.workbench = workbench;
	}

	/**
	 * Constructor that also takes an operation code.
	 */

	public VoiceFileCreationPage(String pageName, IWorkbench workbench, IStructuredSelection selection, int anOperationCode) {
		super(pageName, selection);
		this.workbench = workbench;
		setOperationCode(anOperationCode);
	}

	/**
	 * Creates the controls for the page.
	 */
	public void createControl(Composite parent) {
		super.createControl(parent);
		Composite myComposite = (Composite) getControl();
		GridData gData = (GridData) myComposite.getLayoutData();
		// The name field starts as the default extension alone, for example .vxml. Until a base
		// name is typed in front of it, the leading-period rule reports the enter-file-name
		// message.
		setFileName(editorUniqueGetFileExtensions(getOperationCode()));
		// add in as subclasses desire.
		editorUnqiueAddFragementComposite(getOperationCode(), myComposite);
		// Adds an empty label after the fragment composite, where it takes up a grid cell.
		Label spaceLabel = new Label(myComposite, SWT.NONE);
		/**
		 * Bind help context to the dialog.
		 */
		WorkbenchHelp.setHelp(
			myComposite,
			editorUniqueGetHelpPlugin() + editorUniqueGetHelpExtensions(getOperationCode()));
		/**
		 * Some classes need to preValidate JUST the selection so the resource
		 * picker, button, etc can be selected and appropriately enabled.
		 */
		preValidateStatus();
	}

	protected boolean preValidateFailed = false;
	protected String preValidateErrorMessage;

	/**
	 * Handle any events in this wizard.
	 */
	public void handleEvent(Event anEvent) {
		// Pre-validation runs before super.handleEvent so the page validation triggered there
		// reads the updated preValidateFailed flag.
		if (anEvent.type == SWT.Selection) {
			/**
			 * PreValidate on any selction event. The goal is; is the selection
			 * for this wizard good so the resource picker, finish button, etc.
			 * can be selected/enabld as designed.
			 */
			preValidateStatus();
		}
		super.handleEvent(anEvent);
	}

	/**
	 * Validates the page, including the pre-validation result and the file name.
	 */
	protected boolean validatePage() {
		boolean result = super.validatePage();
		// A failed pre-validation overrides whatever the superclass decided, and its message
		// replaces the superclass message.
		if (preValidateFailed) {
			setErrorMessage(preValidateErrorMessage);
			return false;
		}
		// The file name is checked only when the superclass accepted the page, so its errors are
		// not hidden.
		if (result) {
			String errorMessage = validateFileName();
			if (errorMessage != null) {
				setErrorMessage(errorMessage);
				result = false;
			}
		}
		return result;
	}

	/**
	 * PreValidate anything thats based only on the selection.
	 */
	private boolean preValidateStatus() {
		// Pre-validation runs only for operation codes where a subclass asks for it. Otherwise
		// nothing is checked and the flag keeps its value.
		if (editorUniqueIsPreValidateNeeded(getOperationCode()) == false) {
			return true;
		}
		preValidateErrorMessage = preValidateProjectRoot();
		if (preValidateErrorMessage != null) {
			preValidateFailed = true;
		} else {
			preValidateFailed = false;
		}
		return preValidateFailed;
	}

	/**
	 * Get as precise as possable. Are we at least on file name at all.
	 */
	public String validateFileName() {
		//	Get the base name then check the extension.
		String currentFileName = getFileName();
		if (currentFileName != null) {
			String textSoFar = null;
			// The extension keeps its dot and comes from the last period, so a.b.vxml yields
			// .vxml. A name with no period passes.
			int dotDex = currentFileName.lastIndexOf(".");
			// With the dot at index 0, the substring is the whole name, so any name starting with
			// a period gets the enter-file-name message.
			if (dotDex == 0) {
				// A leading period is the same as having no text. Thats ok if it is
				// the only thing.
				textSoFar = currentFileName.substring(dotDex);
				if (textSoFar.compareTo(currentFileName) == 0) {
					return editorUniqueGetEnterFileNameMessage();
				}
				else
					return null;
			} else if (dotDex > 0)
				return validateFileExtension(currentFileName.substring(dotDex));
		}
		return null;
	}

	/**
	 * Check to see if the extension we are looking at is ok.
	 */
	public String validateFileExtension(String suppliedExtensionName) {
		if (suppliedExtensionName != null) {
			boolean matched = false;
			int numberOfFileExtensions = editorUniqueGetFileExtensionsQuantity(getOperationCode());
			for (int extensionsCounter = 0;
				extensionsCounter < numberOfFileExtensions;
				extensionsCounter++) {
				// Extensions are compared ignoring case, so .VXML matches .vxml.
				if (suppliedExtensionName.equalsIgnoreCase(editorUniqueGetFileExtensions(getOperationCode(), extensionsCounter))) {
					matched = true;
					break;
				}
			}
			if (!matched)
				return editorUniqueGetFileExtensionMessage() + editorUniqueGetFileExtensions(getOperationCode());
			return null;
		}
		return null;
	}

	/**
	 * Checks that the selected container belongs to a web project and
	 * lies under its Web Content folder.
	 */
	public String preValidateProjectRoot() {
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		IPath myContainerFullPath = null;
		if (getContainerFullPath() == null) {
			myContainerFullPath = new Path("");
		} else {
			myContainerFullPath = getContainerFullPath();
		}
		for (int loop = 0; loop < projects.length; loop++) {
			if (projects[loop].getFullPath().isPrefixOf(myContainerFullPath)) {
				IProject matchedProject = projects[loop];
				String newFilePathName = null;
				try {
					if (!matchedProject.hasNature(WEBNATURE))
						return editorUniqueGetCreationPageNotDynamicWebContent();
					// Keeps only the second path segment. For example, /MyProj/Web Content/voice
					// becomes /MyProj/Web Content and then Web Content.
					newFilePathName = myContainerFullPath.uptoSegment(2).removeFirstSegments(1).toString();
					// This is a prefix test, so a folder whose name starts with Web Content also
					// passes.
					if (!newFilePathName.regionMatches(0, WEBCONTENT, 0, WEBCONTENT.length()))
						return editorUniqueGetCreationPageMustBeWebContent();
				} catch (CoreException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		return null;
	}

	/**
	 * If finish is selected, do one last check to ensure the base
	 * name of the file is valid and has a vaild extension. If no extension
	 * append the default extension to the file name.
	 */
	public boolean finish() {
		String currentFileName = getFileName();
		String desiredFileExtensionName = null;
		int indexOfDot = currentFileName.lastIndexOf(".");
		// Finish rejects any name that begins with a period, including a bare extension.
		if (indexOfDot == 0) {
			MessageDialog.openError(getContainer().getShell(), editorUniqueGetCreationWizardInvalidFile(), editorUniqueGetCreationWizardInvalidFileNameMissing());
			return false;
		}
		if (indexOfDot > 0)
			desiredFileExtensionName = currentFileName.substring(indexOfDot);
		// With no extension, the default one is appended, so main with a .vxml default becomes
		// main.vxml.
		if (desiredFileExtensionName == null) {
			setFileName(currentFileName + editorUniqueGetFileExtensions(getOperationCode()));
		}
		else {
			String errorMessage = validateFileExtension(desiredFileExtensionName);
			if (errorMessage != null) {
				MessageDialog.openError(getContainer().getShell(), editorUniqueGetCreationWizardInvalidFile(), errorMessage);
				return false;
			}
		}
		return true;
	}

	public IFile createNewFile() {
		IFile newFile = super.createNewFile();
		// When the superclass created no file, nothing is appended.
		if (newFile == null)
			return newFile;
		String content = editorUniqueGetFileContents();
		try {
			// Contents are appended after whatever the superclass wrote. The force flag is true
			// and no local history is kept.
			newFile.appendContents(new ByteArrayInputStream(content.getBytes(editorUniqueGetEncoding())), true, false, null);
		} catch (CoreException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return newFile;
	}

	protected String getNewFileLabel() {
		return new String(editorUniqueGetFileTypes(getOperationCode()) + " " + editorUniqueGetCreationPageFileName());
	}

	/**
	 * Builds the composite holding the "create as fragment" check box and its label.
	 */
	protected Composite createFragmentButtonComposite(Composite parent) {
		Composite fragmentComposite = new Composite(parent, SWT.LEFT);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		fragmentComposite.setLayout(layout);
		fragmentComposite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING));
		isFragmentCheckBox = new Button(fragmentComposite, SWT.CHECK);
		isFragmentCheckBox.setSelection(fragmentCheckBoxValue);
		isFragmentCheckBox.setToolTipText(editorUniqueGetCreationPageCreateFragmentToolTip());
		Label fragmentLabel = new Label(fragmentComposite, SWT.LEFT);
		fragmentLabel.setText(editorUniqueGetCreationPageCreateAsFragment());
		fragmentLabel.setToolTipText(editorUniqueGetCreationPageCreateFragmentToolTip());
		return fragmentComposite;
	}

	public boolean getIsFragmentDesired() {
		// When no fragment check box was built, this returns false and leaves the remembered state
		// unchanged.
		if (isFragmentCheckBox == null)
			return false;
		fragmentCheckBoxValue = isFragmentCheckBox.getSelection();
		return fragmentCheckBoxValue;
	}

	protected String editorUniqueGetEncoding() {
		return "";
	}

	public static int VOICEXML_MODE = 0;
	public static int VOICEXML_JSP_MODE = VOICEXML_MODE + 1;
	private final static String[] FILE_TYPE ={ "", "" };
	private final static String[][] FILE_EXTENSIONS ={ { ".vxml", ".jsv" }, {
			".jsv", ".jsvf" } };
	private final static String[] HELP_EXTENSIONS ={ ".vxml_create",
			".vxml_create" };

	protected void setOperationCode(int anOperationCode) {
		operationCode = anOperationCode;
	}

	protected int getOperationCode() {
		return operationCode;
	}

	protected int editorUniqueGetFileExtensionsQuantity(int anOperationCode) {
		return 1;
	}

	protected String editorUniqueGetFileExtensions(int anOperationCode, int dex) {
		return "";
	}

	protected String editorUniqueGetFileExtensions(int anOperationCode) {
		return "";
	}

	protected String editorUniqueGetFileTypes(int anOperationCode) {
		return "";
	}

	/**
	 * Returns the help context suffix for the operation code.
	 */
	protected String editorUniqueGetHelpExtensions(int anOperationCode) {
		return "";
	}

	protected String editorUniqueGetHelpPlugin() {
		return "";
	}

	/**
	 * Hook for subclasses to add a fragment composite to the page.
	 */
	protected void editorUnqiueAddFragementComposite(int anOperationCode, Composite myComposite) {
		return;
	}

	protected boolean editorUniqueIsPreValidateNeeded(int anOperationCode) {
		return false;
	}

	protected String editorUniqueGetFileContents() {
		return "";
	}

	protected String editorUniqueGetFullFileContents(int anOperationCode) {
		return "";
	}

	protected String editorUniqueGetFragmentFileContents() {
		return "";
	}

	protected String editorUniqueGetEnterFileNameMessage() {
		return "";
	}

	protected String editorUniqueGetFileExtensionMessage() {
		return "";
	}

	protected String editorUniqueGetCreationPageMustBeWebContent() {
		return "";
	}

	protected String editorUniqueGetCreationPageNotDynamicWebContent() {
		return "";
	}

	protected String editorUniqueGetCreationWizardInvalidFile() {
		return "";
	}

	protected String editorUniqueGetCreationWizardInvalidFileNameMissing() {
		return "";
	}

	protected String editorUniqueGetCreationPageFileName() {
		return "";
	}

	protected String editorUniqueGetCreationPageCreateFragmentToolTip() {
		return "";
	}

	protected String editorUniqueGetCreationPageCreateAsFragment() {
		return "";
	}
}
