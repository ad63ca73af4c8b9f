/*
 * Builds a preference page that lists language catalog entries above a read-only details box, and
 * shows the detail text of whichever entry is selected. The entries view must be created before
 * the details view, because the details view attaches its selection listener to that view.
 * Pressing OK saves the catalog through LanguageCatalog, and Cancel asks LanguageCatalog to reload
 * the user catalog.
 */
package com.ibm.voicetools.editor.preferences.ui;

import org.eclipse.wst.sse.ui.internal.preferences.ui.AbstractPreferencePage;
import com.ibm.voicetools.editor.nls.VoicetoolsResourceHandler;
import com.ibm.voicetools.editor.registry.LanguageCatalog;
import com.ibm.voicetools.editor.registry.LanguageObject;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.help.WorkbenchHelp;

public class LanguageCatalogPreferencePage extends AbstractPreferencePage {

    /**
     * Set by createCatalogEntriesView and still null before it runs, so createCatalogDetailsView
     * depends on that call coming first.
     */
    private LanguageCatalogEntriesView entriesView;

    /**
     * Creates the contents of this preference page.
     */
    protected Control createContents(Composite parent) {

        // Removes the Restore Defaults and Apply buttons, so performOk and performCancel are the
        // only points where the catalog is saved or reloaded.
        noDefaultAndApplyButton();

        Composite container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        GridData gd = new GridData(GridData.FILL_BOTH);
        container.setLayoutData(gd);

        WorkbenchHelp.setHelp(container, "com.ibm.sse.editor.xml.webx0060"); //$NON-NLS-1$
        // The order of these two calls matters: the details view registers a listener on
        // entriesView and would fail if entriesView were still null.
        createCatalogEntriesView(container);
        createCatalogDetailsView(container);

        return container;
    }

    /**
     * Creates the read-only details view
     */
    private void createCatalogDetailsView(Composite container) {
        Display display = container.getDisplay();
        // Uses the list background so the read-only text matches the entries list. System colors
        // must not be disposed, so none is freed here.
        final Color backgroundColor = display
                .getSystemColor(SWT.COLOR_LIST_BACKGROUND);

        Group group = this.createGroup(container, 1);
        group.setText(VoicetoolsResourceHandler.getString("_UI_GROUP_DETAILS")); //$NON-NLS-1$

        final Text detailsText = new Text(group, SWT.BORDER | SWT.MULTI
                | SWT.V_SCROLL | SWT.H_SCROLL);
        GridData gd = new GridData(GridData.FILL_BOTH);
        // Gives a preferred height of 75 pixels, and FILL_BOTH lets the box grow past it.
        gd.heightHint = 75;
        detailsText.setLayoutData(gd);
        detailsText.setEditable(false);
        detailsText.setBackground(backgroundColor);

        ISelectionChangedListener li = new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                ISelection selection = event.getSelection();

                Object selectedElement = null;
                // A selection that is not structured leaves selectedElement null and falls through
                // to the placeholder text.
                if (selection instanceof IStructuredSelection)
                    selectedElement = ((IStructuredSelection) selection)
                            .getFirstElement();

                // An empty selection, or any element that is not a LanguageObject, shows the
                // resource string "LanguageCatalogPreferencePage.1" instead of detail text.
                if (selectedElement instanceof LanguageObject) {
                    LanguageObject le = (LanguageObject) selectedElement;
                    detailsText.setText(le.getDetailText().toString());
                }
                else
                    detailsText
                            .setText(VoicetoolsResourceHandler
                                    .getString("LanguageCatalogPreferencePage.1")); //$NON-NLS-1$
            }
        };
        // The listener fires on every selection change in the entries view, so the details box
        // always follows the current selection.
        entriesView.addSelectionChangedListener(li);
    }

    private void createCatalogEntriesView(Composite container) {
        Group group = new Group(container, SWT.NONE);
        GridLayout gl = new GridLayout();
        group.setLayout(gl);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        group.setLayoutData(gd);

        group.setText(VoicetoolsResourceHandler
                .getString("LanguageCatalogPreferencePage.2")); //$NON-NLS-1$
        // The group gets the page's own help context, while the outer container keeps the separate
        // id set in createContents.
        WorkbenchHelp.setHelp(group, getHelpContextId());

        entriesView = new LanguageCatalogEntriesView(group, SWT.NONE);
        GridData gd1 = new GridData(GridData.FILL_BOTH);
        gd1.grabExcessHorizontalSpace = true;
        gd1.grabExcessVerticalSpace = true;
        entriesView.setLayoutData(gd1);

    }

    protected String getHelpContextId() {
        return "com.ibm.voicetools.sed.editor.doc.vxml_files_pref";
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.DialogPage#performOk()
     */
    public boolean performOk() {
        // Writes the catalog state and always accepts, so the page closes even though nothing here
        // checks whether the save succeeded.
        LanguageCatalog.saveCatalog();
        return true;
    }

    public boolean performCancel() {
        // Reloads the user catalog from LanguageCatalog and always lets the page close.
        LanguageCatalog.reloadUserCatalog();
        return true;
    }
}
