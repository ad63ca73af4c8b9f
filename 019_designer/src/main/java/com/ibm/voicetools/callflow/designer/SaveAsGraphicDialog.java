/*
 * Shows a save-as dialog where the user picks a workspace folder, a base file name and a .jpg or
 * .bmp type, and it hands back the combined workspace path. Callers may set an original file or
 * name before opening, and createContents uses it to fill the name group and then validates. Every
 * edit in the name group reruns validatePage, which enables OK only when the group's values are
 * valid and the name has no dot after its first character. On OK the chosen extension is appended
 * and an existing file triggers an overwrite question.
 */
package com.ibm.voicetools.callflow.designer;

import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.ui.internal.ide.IDEInternalWorkbenchImages;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.internal.ide.misc.ResourceAndContainerGroup;

public class SaveAsGraphicDialog extends TitleAreaDialog {
    private Combo box = null;
    private IFile originalFile = null;
    /**
     * Set only in okPressed, just before closing, so it stays null after a cancel.
     */
    private IPath result;
    private Button okButton;
    private Button cancelButton;
    /**
     * Created in createContents and owned by this dialog, so close disposes it.
     */
    private Image dlgTitleImage = null;
    private ResourceAndContainerGroup resourceGroup;
    private String originalName = null;

    public SaveAsGraphicDialog(Shell parentShell) {
        super(parentShell);
    }

    /**
     * In initializeControls this wins over setOriginalName, and it must be called before the
     * dialog contents are built to take effect.
     */
    public void setOriginalFile(IFile file) {
        this.originalFile = file;
    }

    public void setOriginalName(String name) {
        this.originalName = name;
    }

    public IPath getResult() {
        return this.result;
    }

    public boolean close() {
        if (this.dlgTitleImage != null) {
            this.dlgTitleImage.dispose();
        }
        return super.close();
    }

    protected void setDialogComplete(boolean isComplete) {
        this.okButton.setEnabled(isComplete);
    }

    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(IDEWorkbenchMessages.SaveAsDialog_text);
        WorkbenchHelp.setHelp(shell, "org.eclipse.ui.save_as_dialog_context");
    }

    protected void createButtonsForButtonBar(Composite parent) {
        // With these ids, okPressed and cancelPressed handle the buttons.
        this.okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        this.cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /**
     * Order matters here: super.createContents builds the dialog area and button bar, so
     * resourceGroup and okButton exist before initializeControls, validatePage and setFocus use
     * them.
     */
    protected Control createContents(Composite parent) {
        Control control = super.createContents(parent);
        initializeControls();
        validatePage();
        this.resourceGroup.setFocus();
        setTitle(IDEWorkbenchMessages.SaveAsDialog_title);
        this.dlgTitleImage = IDEInternalWorkbenchImages.getImageDescriptor("IMG_DLGBAN_SAVEAS_DLG").createImage();
        setTitleImage(this.dlgTitleImage);
        setMessage(IDEWorkbenchMessages.SaveAsDialog_message);
        return control;
    }

    protected Control createDialogArea(Composite parent) {
        Composite dialogComposite = (Composite) super.createDialogArea(parent);
        Composite composite = new Composite(dialogComposite, SWT.NONE);
        GridLayout groupLayout = new GridLayout();
        groupLayout.marginHeight = convertVerticalDLUsToPixels(7);
        groupLayout.marginWidth = convertHorizontalDLUsToPixels(7);
        groupLayout.verticalSpacing = convertVerticalDLUsToPixels(4);
        groupLayout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
        composite.setLayout(groupLayout);
        GridData data = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(data);
        composite.setFont(dialogComposite.getFont());
        // Every change reported by the resource group revalidates the page and turns the OK button
        // on or off to match.
        Listener listener = new Listener() {
            public void handleEvent(Event event) {
                SaveAsGraphicDialog.this.setDialogComplete(SaveAsGraphicDialog.this.validatePage());
            }
        };
        this.resourceGroup = new ResourceAndContainerGroup(composite, listener, IDEWorkbenchMessages.SaveAsDialog_fileLabel, IDEWorkbenchMessages.SaveAsDialog_file);
        // Existing names are allowed here because the overwrite check happens in okPressed,
        // against the name with its extension added.
        this.resourceGroup.setAllowExistingResources(true);
        createMyContents(composite);
        return dialogComposite;
    }

    protected void createMyContents(Composite parent) {
        Font font = parent.getFont();
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginWidth = 0;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        composite.setFont(font);
        Label typeLabel = new Label(composite, SWT.LEFT);
        typeLabel.setText(CallFlowResourceHandler.getString("SaveAs.Type"));
        typeLabel.setFont(font);
        // The combo is read-only, so the selection is always one of the two
        // entries added here.
        this.box = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        this.box.add(".jpg");
        this.box.add(".bmp");
        GridData nData = new GridData(GridData.FILL_HORIZONTAL);
        this.box.setLayoutData(nData);
        this.box.setFont(font);
        this.box.select(0);
    }

    protected void okPressed() {
        IPath saveAsPath = this.resourceGroup.getContainerFullPath().append(this.resourceGroup.getResource());
        // Index 0 is ".jpg" and the only other entry is ".bmp". For example, folder /proj/img with
        // name flow becomes /proj/img/flow.jpg.
        IPath saveWithExtPath = saveAsPath.addFileExtension(this.box.getSelectionIndex() == 0 ? "jpg" : "bmp");
        if (ResourcesPlugin.getWorkspace().getRoot().getFile(saveWithExtPath).exists()) {
            // open returns the index of the pressed button, with Yes as the default. 0 goes on to
            // save, 1 returns, and any other result also cancels this dialog.
            MessageDialog dialog = new MessageDialog(getShell(), IDEWorkbenchMessages.Question, null, NLS.bind(IDEWorkbenchMessages.SaveAsDialog_overwriteQuestion, new Object[]{saveWithExtPath.toOSString()}), MessageDialog.QUESTION, new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL}, 0);
            switch (dialog.open()) {
                case 0:
                    break;
                case 1:
                    // "No" keeps the dialog open so another name can be chosen
                    return;
                default:
                    cancelPressed();
                    return;
            }
        }
        this.result = saveWithExtPath;
        close();
    }

    /**
     * Fills in the folder and name from the original file, or only the name from originalName, and
     * if neither was set the group keeps its own defaults.
     */
    private void initializeControls() {
        if (this.originalFile != null) {
            this.resourceGroup.setContainerFullPath(this.originalFile.getParent().getFullPath());
            this.resourceGroup.setResource(this.originalFile.getName());
        } else if (this.originalName != null) {
            this.resourceGroup.setResource(this.originalName);
        }
        setDialogComplete(validatePage());
    }

    /**
     * Clears the previous error first, so a message shows only while a rule fails.
     */
    private boolean validatePage() {
        setErrorMessage(null);
        if (!this.resourceGroup.areAllValuesValid()) {
            // An empty name still fails, but no error is shown, so a fresh empty dialog is not
            // flagged.
            if (!this.resourceGroup.getResource().equals("")) {
                setErrorMessage(this.resourceGroup.getProblemMessage());
            }
            return false;
        } else if (this.resourceGroup.getResource().indexOf(".") > 0) {
            // The message is the entered name, a space, then the localized error text.
            setErrorMessage(new StringBuffer(String.valueOf(this.resourceGroup.getResource())).append(" ").append(CallFlowResourceHandler.getString("SaveAs.FileNameErr")).toString());
            return false;
        } else {
            return true;
        }
    }
}
