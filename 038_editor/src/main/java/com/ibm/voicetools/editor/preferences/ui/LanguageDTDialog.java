/*
 * Creates or edits a LanguageDTD for a given LanguageVersion. The form is prefilled from an
 * existing DTD when one is passed in. Each change to a field runs updateStatus, which passes the
 * first error from getStatus to SelectionStatusDialog; that updates the status line and the OK
 * button's enablement. The URI field is checked only when it loses focus or after browsing,
 * because checking it opens the file. When the dialog completes, computeResult writes the field
 * values into the existing DTD or into a new user-defined one, which getDTD then returns.
 */
package com.ibm.voicetools.editor.preferences.ui;

import com.ibm.voicetools.editor.nls.VoicetoolsResourceHandler;
import com.ibm.voicetools.editor.registry.LanguageCatalog;
import com.ibm.voicetools.editor.registry.LanguageDTD;
import com.ibm.voicetools.editor.registry.LanguageVersion;

import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionStatusDialog;

public class LanguageDTDialog extends SelectionStatusDialog {

    /**
     * Negative status codes distinguish the error kinds. ERROR_NOKEY is also used for an empty
     * name and for a duplicate key.
     */
    static final private int ERROR_NOKEY = -1;
    static final private int ERROR_NOURIWEB = -2;
    static final private int ERROR_BADURI = -3;
    /**
     * One shared OK status is returned whenever every check passes.
     */
    static private IStatus OK_STATUS = new Status(IStatus.OK,
            "com.ibm.voicetools.editor", IStatus.OK, "", //$NON-NLS-1$ //$NON-NLS-2$
            null);
    /**
     * Null means the dialog creates a new DTD; otherwise that DTD is changed in place by
     * computeResult.
     */
    private LanguageDTD dtd;
    private LanguageVersion version;
    private org.eclipse.swt.widgets.Button okButton;

    private org.eclipse.swt.widgets.Text key;
    private org.eclipse.swt.widgets.Text uri;

    private org.eclipse.swt.widgets.Text web;
    private org.eclipse.swt.widgets.Text root;
    private org.eclipse.swt.widgets.Text namespace;
    private org.eclipse.swt.widgets.Text mime;
    private org.eclipse.swt.widgets.Text metaName;
    private org.eclipse.swt.widgets.Text metaContent;
    private ModifyListener fieldListener;
    private org.eclipse.swt.widgets.Text name;
    private Combo defCombo;
    private Button dtdIsDefault;

    /**
     * existingDTD must be non-null, since its version is read before the field is set.
     */
    public LanguageDTDialog(Shell parentShell, LanguageDTD existingDTD) {

        this(parentShell, existingDTD.getVersion());
        this.dtd = existingDTD;
    }

    public LanguageDTDialog(Shell parentShell, LanguageVersion languageVersion) {
        super(parentShell);

        this.version = languageVersion;

        // make the dialogs resizable
        int style = this.getShellStyle();
        // Adds SWT.RESIZE to the inherited shell style so the dialog can be resized.
        style = style | SWT.RESIZE;
        this.setShellStyle(style);

    }

    /**
     * Same as the version-only constructor, but also takes the DTD to edit.
     */
    public LanguageDTDialog(Shell parentShell, LanguageVersion languageVersion,
            LanguageDTD languageDTD) {

        super(parentShell);

        this.version = languageVersion;
        this.dtd = languageDTD;
        // make the dialogs resizable
        int style = this.getShellStyle();
        style = style | SWT.RESIZE;
        this.setShellStyle(style);
    }

    /**
     * The group fills and takes extra width only, so the two groups stack at their natural
     * heights.
     */
    protected Group createGroup(Composite parent, int columns) {

        Group group = new Group(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = columns;
        group.setLayout(layout);
        GridData data = new GridData(GridData.FILL);
        data.horizontalIndent = 0;

        data.verticalAlignment = GridData.FILL;
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;

        group.setLayoutData(data);
        return group;
    }

    /**
     * @see org.eclipse.ui.dialogs.SelectionStatusDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected org.eclipse.swt.widgets.Control createDialogArea(
            Composite parent) {
        // Places the status line above the buttons so validation messages appear just below the
        // form.
        setStatusLineAboveButtons(true);
        Composite composite = (Composite) super.createDialogArea(parent);

        // create top section
        Group group = createGroup(composite, 4);

        // create title depending on whether the dtd is new
        String title = (dtd == null) ? VoicetoolsResourceHandler.getString("LanguageDTDialog.TITLE1") //$NON-NLS-1$
                : VoicetoolsResourceHandler.getString("LanguageDTDialog.TITLE2"); //$NON-NLS-1$
        // append language and version
        title += this.version.getLanguage().getName()
                + VoicetoolsResourceHandler.getString("LanguageDTDialog.VERSION_PREFIX") //$NON-NLS-1$
                + this.version.getName();
        // The title is TITLE1 for a new DTD or TITLE2 for an existing one, followed by the
        // language name, VERSION_PREFIX and the version name. version must be non-null.
        getShell().setText(title);

        group.setText(VoicetoolsResourceHandler.getString("LanguageDTDialog.DTD_GROUP")); //$NON-NLS-1$
        // A label plus a field spanning 3 columns fills one row of the 4-column grid.
        this.name = createLabelAndField(group,
                VoicetoolsResourceHandler.getString("LanguageDTDialog.NAME"), //$NON-NLS-1$
                VoicetoolsResourceHandler.getString("LanguageDTDialog.TT_NAME"), 3, //$NON-NLS-1$
                dtd != null ? dtd.getName() : null, true);

        this.key = createLabelAndField(group, VoicetoolsResourceHandler.getString("LanguageDTDialog.KEY"), //$NON-NLS-1$
                VoicetoolsResourceHandler.getString("LanguageDTDialog.TT_KEY"), //$NON-NLS-1$
                3, dtd != null ? dtd.getKey() : null, true);

        // The URI gets no modify listener (addModify is false), because checking a file URI opens
        // the file; it is checked on focus loss instead. Its label, 2 columns and the browse
        // button fill the row.
        this.uri = createLabelAndField(group, VoicetoolsResourceHandler.getString("LanguageDTDialog.URI"), //$NON-NLS-1$
                VoicetoolsResourceHandler.getString("LanguageDTDialog.TT_URI"), 2, //$NON-NLS-1$
                dtd != null ? dtd.getUri() : null, false);

        ((GridData) uri.getLayoutData()).widthHint = 300;
        // Re-checks the form when the URI field loses focus, which is the only typing-driven check
        // this field gets.
        uri.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                updateStatus();
            }
        });
        // add the uri browsing button
        createURIBrowseButton(group);

        this.web = createLabelAndField(group, VoicetoolsResourceHandler.getString("LanguageDTDialog.WEBADDRESS"), //$NON-NLS-1$
                VoicetoolsResourceHandler.getString("LanguageDTDialog.TT_WEBADDRESS"), 3, //$NON-NLS-1$
                dtd != null ? dtd.getWebUrl() : null, true);
        // The checkbox spans 2 columns, starting a new row after the web address row.
        createDefaultCheckbox(group);

        // create specifics
        group = createGroup(composite, 4);
        group.setText(VoicetoolsResourceHandler.getString("LanguageDTDialog.CONTENT_GROUP")); //$NON-NLS-1$

        // The root and MIME pairs each use a label plus 1 column, so together they fill one
        // 4-column row.
        this.root = createLabelAndField(group, VoicetoolsResourceHandler.getString("LanguageDTDialog.ROOT"), //$NON-NLS-1$
                VoicetoolsResourceHandler.getString("LanguageDTDialog.TT_ROOT"), 1, //$NON-NLS-1$
                dtd != null ? dtd.getRootElement() : null, true);

        this.mime = createLabelAndField(group, VoicetoolsResourceHandler.getString("LanguageDTDialog.MIME"), //$NON-NLS-1$
                VoicetoolsResourceHandler.getString("LanguageDTDialog.TT_MIME"), 1, //$NON-NLS-1$
                dtd != null ? dtd.getMimeType() : null, true);

        this.namespace = createLabelAndField(group,
                VoicetoolsResourceHandler.getString("LanguageDTDialog.NAMESPACE"), //$NON-NLS-1$
                VoicetoolsResourceHandler.getString("LanguageDTDialog.TT_NAMESPACE"), 3, //$NON-NLS-1$
                dtd != null ? dtd.getNamespace() : null,
                true);

        this.metaName = createLabelAndField(group, VoicetoolsResourceHandler.getString("LanguageDTDialog.META_NAME"), //$NON-NLS-1$
                VoicetoolsResourceHandler.getString("LanguageDTDialog.TT_META_NAME"), 1, //$NON-NLS-1$
                dtd != null ? dtd.getMetaName() : null, true);

        this.metaContent = createLabelAndField(group,
                VoicetoolsResourceHandler.getString("LanguageDTDialog.META_CONTENT"), //$NON-NLS-1$
                VoicetoolsResourceHandler.getString("LanguageDTDialog.TT_META_CONTENT"), 1, //$NON-NLS-1$
                dtd != null ? dtd.getMetaContent() : null,
                true);

        // Checks the form at once, so a new DTD starts out showing the empty-name error.
        updateStatus();
        return composite;
    }

    private void createURIBrowseButton(Composite group) {
        Button button = new Button(group, SWT.PUSH);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        button.setLayoutData(data);
        button.setText(VoicetoolsResourceHandler.getString("LanguageDTDialog.BROWSE")); //$NON-NLS-1$
        button.setToolTipText(VoicetoolsResourceHandler.getString("LanguageDTDialog.TT_BROWSE")); //$NON-NLS-1$
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                browseForCustomDTD();
            }
        });

    }

    private void createDefaultCheckbox(Group group) {
        dtdIsDefault = new Button(group, SWT.CHECK);
        dtdIsDefault.setText(VoicetoolsResourceHandler.getString("LanguageDTDialog.defaultbutton_label")); //$NON-NLS-1$
        dtdIsDefault.setToolTipText(VoicetoolsResourceHandler.getString("LanguageDTDialog.defaultbutton_tooltip")); //$NON-NLS-1$
        // The checkbox starts checked only when an edited DTD is already the default; for a new
        // DTD it stays unchecked.
        if (dtd != null)
            dtdIsDefault.setSelection(dtd.isDefault());
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.grabExcessHorizontalSpace = true;
        data.horizontalSpan = 2;
        dtdIsDefault.setLayoutData(data);
    }

    /**
     * Checks the fields for errors and returns the resulting status.
     */
    private IStatus getStatus() {
        // test for empty name
        if (this.name.getText().length() == 0)
            return new Status(IStatus.ERROR,
                    "com.ibm.voicetools.editor", ERROR_NOKEY, //$NON-NLS-1$
                    VoicetoolsResourceHandler.getString("LanguageDTDialog.ERROR_EMPTY_NAME"), null); //$NON-NLS-1$

        // test for empty key
        if (this.key.getText().length() == 0)
            return new Status(IStatus.ERROR,
                    "com.ibm.voicetools.editor", ERROR_NOKEY, //$NON-NLS-1$
                    VoicetoolsResourceHandler.getString("LanguageDTDialog.ERROR_EMPTY_KEY"), null); //$NON-NLS-1$

        // test that key is not in use by another entry
        LanguageDTD dtd2 = LanguageCatalog
                .findLanguageDTDWithKey(this.key.getText());
        // The comparison is by identity, so an edited DTD keeping its own key passes, while a
        // different DTD already using that key fails.
        if (dtd2 != null && dtd2 != dtd) { // key exists and is not the same
                                           // DTD
            return new Status(IStatus.ERROR,
                    "com.ibm.voicetools.editor", ERROR_NOKEY, //$NON-NLS-1$
                    VoicetoolsResourceHandler.getString("LanguageDTDialog.ERROR_KEY_EXISTS"), null); //$NON-NLS-1$
        }

        // test for either URI or WEB
        if (this.uri.getText().length() == 0 && this.web.getText().length() == 0)
            return new Status(IStatus.ERROR,
                    "com.ibm.voicetools.editor", ERROR_NOURIWEB, //$NON-NLS-1$
                    VoicetoolsResourceHandler.getString("LanguageDTDialog.ERROR_NOURI_OR_WEB"), null); //$NON-NLS-1$

        // if there is a URI, validate it
        if (uri.getText().length() > 0) {
            // isValidURI returns null when the URI is valid and a message otherwise; that message
            // becomes the status text.
            String errorURI = isValidURI(this.uri.getText());
            if (errorURI != null) {
                return new Status(IStatus.ERROR,
                        "com.ibm.voicetools.editor", ERROR_BADURI, //$NON-NLS-1$
                        errorURI, null); 
            }
        }

        // all is well, return OK
        return OK_STATUS;
    }

    protected org.eclipse.swt.widgets.Text createLabelAndField(
            Composite parent, String label, String tt, int hspan, String value,
            boolean addModify) {
        org.eclipse.swt.widgets.Label name = new Label(parent, SWT.NONE);
        name.setText(label);
        name.setToolTipText(tt);

        org.eclipse.swt.widgets.Text addressField = new Text(parent,
                SWT.SINGLE | SWT.BORDER);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = hspan;
        data.grabExcessHorizontalSpace = true;
        addressField.setLayoutData(data);
        addressField.setData("name", label); //$NON-NLS-1$
        if (value != null)
            addressField.setText(value);
        addressField.setToolTipText(tt);
        // Only the URI field passes false here; every other field re-checks the form on each
        // change.
        if (addModify)
            addressField.addModifyListener(getFieldListener());
        return addressField;
    }

    private ModifyListener getFieldListener() {
        // One listener is created lazily and shared by all the fields that use it.
        if (this.fieldListener == null)
            this.fieldListener = new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    updateStatus();
                }
            };
        return this.fieldListener;
    }

    public LanguageDTD getDTD() {
        return dtd;
    }

    /**
     * Called when the dialog completes. Name, root, namespace, meta fields, MIME type and the
     * default flag are copied to the DTD in both the new and the edited case.
     */
    protected void computeResult() {

        String nameField = this.name.getText();
        String keyField = this.key.getText();
        String uriField = this.uri.getText();
        String webField = this.web.getText();

        // update the dtd with the contents of all the info
        if (dtd == null) {
            // A new DTD is built from key, URI and web address and marked user-defined. For an
            // existing DTD those three values are set one by one instead.
            dtd = new LanguageDTD(keyField, uriField, webField);
            // mark user entries
            dtd.setUserDefined(true);
        }
        else {
            dtd.setKey(keyField);
            dtd.setUri(uriField);

            dtd.setWebUrl(webField);

        }
        dtd.setName(nameField);
        dtd.setRootElement(this.root.getText());
        dtd.setNamespace(this.namespace.getText());
        dtd.setMetaName(this.metaName.getText());
        dtd.setMetaContent(this.metaContent.getText());
        dtd.setMimeType(this.mime.getText());
        dtd.setDefault(this.dtdIsDefault.getSelection());

    }

    protected void browseForCustomDTD() {
        FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
        fileDialog.setFilterExtensions(new String[] { "*.dtd" }); //$NON-NLS-1$
        // open returns null when the user cancels, which leaves the field unchanged.
        String selectedFile = fileDialog.open();
        if (selectedFile != null) {
            String uri = "file:///" + selectedFile; //$NON-NLS-1$
            uri = uri.replace('\\', '/');
            this.uri.setText(uri);
            // Needed because the URI field has no modify listener, so setText alone would not
            // re-check the form.
            updateStatus();
        }
    }

    final void updateStatus() {
        updateStatus(getStatus());
    }

    protected String isValidURI(String value) {
        String result = null;
        // Null or empty input returns null, meaning no error; getStatus only calls this when the
        // URI is not empty.
        if (value != null && value.length() > 0) {
            // Only URIs starting with "file:" are opened. Any other scheme, such as http:, gets
            // the DTDError message.
            if (value.startsWith("file:")) { //$NON-NLS-1$
                // check to see if the file exists
                try {
                    // A malformed URL or a failure while closing the stream lands in the outer
                    // catch as DTDError, while a failure to open the stream returns
                    // DTDNotFoundError.
                    URL url = new URL(value);
                    InputStream inputStream = null;
                    try {
                        inputStream = url.openStream();
                    }
                    catch (Throwable t) {
                        return VoicetoolsResourceHandler
                               .getString("LanguageDTDialog.DTDNotFoundError"); //$NON-NLS-1$
                    }
                    finally {
                        if (inputStream != null)
                            inputStream.close();
                    }

                }
                catch (Exception e) {
                    return VoicetoolsResourceHandler
                            .getString("LanguageDTDialog.DTDError"); //$NON-NLS-1$
                }
            }
            else {
                // only file URIs are accepted
                return VoicetoolsResourceHandler
						.getString("LanguageDTDialog.DTDError"); //$NON-NLS-1$
            }
        }
        // Reached only when the value was null, empty, or a file URI whose stream opened and
        // closed without error.
        return result;
    }

}
