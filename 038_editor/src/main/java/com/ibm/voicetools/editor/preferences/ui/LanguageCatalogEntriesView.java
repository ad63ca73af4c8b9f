/*
 * Shows the language catalog as a tree with a column of action buttons for a preference page. The
 * casts in the actions follow a spec, version, DTD hierarchy: versions are added to a spec and
 * DTDs to a version. Each selection change recomputes which buttons are enabled, so only
 * user-defined objects can receive new children, be edited, be deleted or receive pastes, while
 * built-in DTDs can still be copied or made default. Each action changes the LanguageCatalog
 * objects and then calls updatePage, which refreshes the tree and recomputes the button states.
 * Copy and paste go through a single-slot clipboard that holds a clone.
 */
package com.ibm.voicetools.editor.preferences.ui;

import org.eclipse.wst.xml.core.internal.catalog.provisional.ICatalogEntry;
import com.ibm.voicetools.editor.nls.VoicetoolsResourceHandler;
import com.ibm.voicetools.editor.registry.LanguageCatalog;
import com.ibm.voicetools.editor.registry.LanguageDTD;
import com.ibm.voicetools.editor.registry.LanguageObject;
import com.ibm.voicetools.editor.registry.LanguageSpec;
import com.ibm.voicetools.editor.registry.LanguageVersion;

import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Shows the language catalog entries as a tree, with buttons to add, edit,
 * copy, paste and delete them.
 */
public class LanguageCatalogEntriesView extends Composite {
	
	/**
	 * Accepts exactly one digit, a dot and one digit: "1.0" matches, while "10.1" and "1" do not.
	 */
	private static Pattern versionPattern = Pattern.compile("\\d\\.\\d");
	
	protected Button newVersionButton;
	protected Button newDTDButton;
	protected Button editButton;
	protected Button deleteButton;
	
	protected LanguageCatalogTreeViewer treeViewer;
	Button restoreButton;
	Button copyButton;
	
	Button pasteButton;
	/**
	 * Holds the clone made by the last copy; it is cleared only after a DTD paste is confirmed.
	 */
	private LanguageObject clipBoard = null;
	
	Button defaultButton;
	
	/**
	 * Lays out a two-column grid with the tree on the left, the buttons on the right and a legend
	 * label below them.
	 */
	public LanguageCatalogEntriesView(Composite parent, int style) {
		super(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout(2, false);
		setLayout(layout);
		//
		treeViewer = createTreeViewer(this);
		//
		GridData data = new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_FILL);
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		treeViewer.getControl().setLayoutData(data);
		
		treeViewer.setInput("dummy");
		treeViewer.expandToLevel(2);
		treeViewer.reveal(LanguageCatalogTreeViewer.USER_SPECIFIED_ENTRIES_OBJECT);
		//
		ISelectionChangedListener selectionListener = new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Any selection change re-evaluates which buttons apply to the newly selected
				// object.
				updateWidgetEnabledState();
			}
		};
		//
		treeViewer.addSelectionChangedListener(selectionListener);
		createButtons(this);
		
		
		
		Label label = new Label(this, SWT.NONE);
		label.setText(VoicetoolsResourceHandler.getString("LanguageCatalogEntriesView.DEFAULT_COLOR_MESSAGE"));
		// The legend uses the tree's default colour and the font from getFont, so it explains the
		// entries drawn that way.
		label.setForeground(LanguageCatalogTreeViewer.defaultColor);
		label.setFont(LanguageCatalogTreeViewer.getFont(label.getDisplay(), label.getFont(), true));
		
	}

	/**
	 * Strips every leading forward or back slash, so "//\a/b" becomes "a/b"; null is returned
	 * unchanged.
	 */
	public static String removeLeadingSlash(String path) {
		if (path != null) {
			while (path.startsWith("/") || path.startsWith("\\")) {
				path = path.substring(1);
			}
			return path;
		}
		return path;
	}
	

	protected LanguageCatalogTreeViewer createTreeViewer(Composite parent) {
		return new LanguageCatalogTreeViewer(parent);
	}
	

	protected Button createButton(Composite parent, String label, String toolTip, SelectionListener selectionListener) {
		Button button = new Button(parent, SWT.NONE);
		button.setText(label);
		button.setToolTipText(toolTip);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		button.setLayoutData(data);
		button.addSelectionListener(selectionListener);
		return button;
	}


	protected void createButtons(Composite parent) {
		Composite rightSide = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = true;
		rightSide.setLayout(layout);

		GridData rightData = new GridData(GridData.FILL_VERTICAL);
		rightData.grabExcessVerticalSpace = true;
		rightSide.setLayoutData(rightData);


		// one listener dispatches on the pressed button
		SelectionAdapter selectionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if (event.widget == newVersionButton) {
					performNewVersion();
				} else
					if (event.widget == newDTDButton) {
						performNewDTD();
					} else
						if (event.widget == editButton) {
							performEdit();
						} else
							if (event.widget == deleteButton) {
								performDelete();
							} else
								if (event.widget == restoreButton) {
									restoreDefaults();
								} else
									if (event.widget == copyButton) {
										performCopy();
									} else
										if (event.widget == pasteButton) {
											performPaste();
										} else
											if (event.widget == defaultButton) {
												performSetDefault();
											}
			}
		};
		
		//
		newVersionButton = createButton(rightSide, VoicetoolsResourceHandler.getString("LanguageCatalogEntriesView.NEW_VERSION"), VoicetoolsResourceHandler.getString("LanguageCatalogEntriesView.TT_NEW_VERSION"), selectionListener);
		newDTDButton = createButton(rightSide, VoicetoolsResourceHandler.getString("LanguageCatalogEntriesView.NEW_DTD"), VoicetoolsResourceHandler.getString("LanguageCatalogEntriesView.TT_NEW_DTD"), selectionListener);
		editButton = createButton(rightSide, VoicetoolsResourceHandler.getString("LanguageCatalogEntriesView.EDIT"), VoicetoolsResourceHandler.getString("LanguageCatalogEntriesView.TT_EDIT"), selectionListener);
		deleteButton = createButton(rightSide, VoicetoolsResourceHandler.getString("LanguageCatalogEntriesView.DELETE"), VoicetoolsResourceHandler.getString("LanguageCatalogEntriesView.TT_DELETE"), selectionListener);
		//
		copyButton = createButton(rightSide, VoicetoolsResourceHandler.getString("LanguageCatalogEntriesView.COPY"), VoicetoolsResourceHandler.getString("LanguageCatalogEntriesView.TT_COPY"), selectionListener);
		pasteButton = createButton(rightSide, VoicetoolsResourceHandler.getString("LanguageCatalogEntriesView.PASTE"), VoicetoolsResourceHandler.getString("LanguageCatalogEntriesView.TT_PASTE"), selectionListener);
		defaultButton = createButton(rightSide, VoicetoolsResourceHandler.getString("LanguageCatalogEntriesView.SET_DEFAULT"), VoicetoolsResourceHandler.getString("LanguageCatalogEntriesView.TT_SET_DEFAULT"), selectionListener);
		
		restoreButton = createButton(rightSide, VoicetoolsResourceHandler.getString(VoicetoolsResourceHandler.getString("LanguageCatalogEntriesView.TT_RESTORE_DEFAULTS")),
		"Restore the default settings for all the languages", selectionListener);
		// Restore becomes the shell's default button.
		getShell().setDefaultButton(restoreButton);

		// With nothing selected every button except Restore starts disabled, since
		// updateWidgetEnabledState never touches Restore.
		updateWidgetEnabledState();
	}

	protected void performSetDefault() {
		// The cast holds because Set Default is enabled only while a LanguageDTD is selected.
		LanguageCatalog.makeDefault((LanguageDTD)getSelection());
		updatePage();
	}

	public void refresh() {
		treeViewer.refresh();
	}

	/**
	 * Asks for confirmation and restores the default language catalog.
	 */
	final void restoreDefaults() {
		String title = VoicetoolsResourceHandler.getString("LanguageCatalogEntriesView.CONFIRM");
		String confirmText = VoicetoolsResourceHandler.getString("LanguageCatalogEntriesView.RESET_ALL");
		// The catalog is reset only when the user answers yes.
		if (MessageDialog.openQuestion(getShell(), title, confirmText) == true) {
			LanguageCatalog.restoreDefaults();
			updatePage();
		}
		
	}
	
	protected void performNewVersion() {
		// The cast holds because New Version is enabled only for a user-defined LanguageSpec.
		LanguageSpec spec = (LanguageSpec)getSelection();
		String title = VoicetoolsResourceHandler.getString("LanguageCatalogEntriesView.CREATE_NEW") + spec.getName() + VoicetoolsResourceHandler.getString("LanguageCatalogEntriesView.VERSION");
		String label = VoicetoolsResourceHandler.getString("LanguageCatalogEntriesView.VERSION_NUMBER");
		InputDialog dialog = new InputDialog(getShell(), title, label, null /*initVal*/, new IInputValidator() {
					public String isValid(String input) {
						if (input != null && input.length() > 0) {
							// version numbers look like 1.0
							if (!versionPattern.matcher(input).matches()) {
								return VoicetoolsResourceHandler.getString("LanguageCatalogEntriesView.INVALID_VERSION_ERROR");
							}
						}
						return null;
					}
				});
				
		int action = dialog.open();
		if (action == Window.OK) {
			String text = dialog.getValue();
			// The new version is flagged user-defined so that DTDs can later be added to it and it
			// can be deleted. After the refresh it is selected, which updates the buttons again.
			LanguageVersion lv = new LanguageVersion(text, null);
			lv.setUserDefined(true);
			spec.addVersion(lv);
			
			//
			updatePage();
			setSelection(lv);
		}
	}

	protected void performNewDTD() {
		// The cast holds because New DTD is enabled only for a user-defined LanguageVersion.
		LanguageVersion selectedVersion = (LanguageVersion)getSelection();
		LanguageDTDialog dtDialog = new LanguageDTDialog(getShell(), selectedVersion);
		int action = dtDialog.open();
		if (action == Window.OK) {
			LanguageDTD dtd = dtDialog.getDTD();
			
			if (dtd != null) {
				// The order is: attach the DTD to the version, apply its default flag, save the
				// catalog, register it with the XML catalog, then refresh the tree and select it.
				selectedVersion.addDTD(dtd);
				if (dtd.isDefault()) {
					LanguageCatalog.makeDefault(dtd);
				}
				//
				LanguageCatalog.saveCatalog();
				
				dtd.registerWithXMLCatalog();
				//
				updatePage();
				setSelection(dtd);
			}
		}
	}
	
		
	protected void performEdit() {
		//
		LanguageDTD dtd = (LanguageDTD)getSelection();
		// The XML catalog entries are captured before the dialog runs, so the entries of the
		// edited DTD can replace them afterwards.
		ICatalogEntry[] priorEntries = dtd.getCatalogEntries();
		
		LanguageDTDialog dtDialog = new LanguageDTDialog(getShell(), dtd);
		//
		int action = dtDialog.open();
		if (action == Window.OK) {
			dtd = dtDialog.getDTD();
			// replace the prior XML catalog entries with the edited ones
			dtd.redoXMLCatalog(priorEntries,dtd);
			//
			if (dtd.isDefault()) {
				LanguageCatalog.makeDefault(dtd);
			}
			//
			LanguageCatalog.saveCatalog();
			updatePage();
		}
	}

	protected void performCopy() {
		// single slot clipboard
		clipBoard = (LanguageObject)((LanguageObject)getSelection()).clone();
	}

	protected void performPaste() {
		// Paste is enabled only when the selection is user-defined and isValidChild accepts the
		// clipboard content; that check is what the LanguageVersion cast relies on.
		LanguageVersion parent = (LanguageVersion)getSelection();
		clipBoard.setUserDefined(true);
		
		if (clipBoard instanceof LanguageDTD) {
			LanguageDTD pastee = (LanguageDTD)clipBoard;
			// the pasted copy starts out as not the default
			pastee.setDefault(false);
			pastee.setPending(true);
			//
			LanguageDTDialog editor = new LanguageDTDialog(getShell(), parent, pastee);
			int action = editor.open();
			//
			if (action == Window.OK) {
				parent.add(pastee);
				pastee.registerWithXMLCatalog();
				if (pastee.isDefault()) {
					LanguageCatalog.makeDefault(pastee);
				}
				clipBoard = null;
			}
			
		}
		// The tree is refreshed whether or not the paste was confirmed.
		updatePage();
	}
	
	protected void performDelete() {
		LanguageObject selected = (LanguageObject)getSelection();
		// Delete is enabled only for user-defined objects that are not specs.
		selected.remove();
		updatePage();
	}

	protected Object getSelection() {
		ISelection selection = treeViewer.getSelection();
		// Returns the first element of a structured selection, or null for any other selection.
		return selection instanceof IStructuredSelection ? ((IStructuredSelection)selection).getFirstElement() : null;
	}

	protected void setSelection(Object object) {
		// Passing true scrolls the tree so the selected object is visible.
		treeViewer.setSelection(new StructuredSelection(object), true);
	}

	protected void updateWidgetEnabledState() {
		boolean canDelete = false;
		boolean canAddV = false;
		boolean canMakeDefault = false;
		//
		boolean canNewDTD = false;
		boolean canEditDTD = false;
		boolean canPaste = false;
		boolean hasSelection = false;
		
		Object selection = getSelection();
		if (selection != null && selection instanceof LanguageObject) {
			//
			boolean enableUserDefined = ((LanguageObject)selection).isUserDefined();
			canAddV = enableUserDefined && selection instanceof LanguageSpec;
			canEditDTD = enableUserDefined && selection instanceof LanguageDTD;
			canNewDTD = enableUserDefined && selection instanceof LanguageVersion;
			// For example, a user-defined version enables New DTD and Delete, and also Paste when
			// the clipboard fits it, while a built-in DTD enables only Copy and Set Default.
			canDelete = enableUserDefined && ! (selection instanceof LanguageSpec);
			canMakeDefault = selection instanceof LanguageDTD;
			// paste needs a user defined target that accepts the clipboard content
			canPaste = enableUserDefined && clipBoard != null && ((LanguageObject)selection).isValidChild(clipBoard);
			// hasSelection equals canMakeDefault, so Copy and Set Default apply to every DTD,
			// whether user-defined or not.
			hasSelection = canMakeDefault;
		}
		
		//
		editButton.setEnabled(canEditDTD);
		deleteButton.setEnabled(canDelete);
		newVersionButton.setEnabled(canAddV);
		
		newDTDButton.setEnabled(canNewDTD);
		copyButton.setEnabled(hasSelection);
		pasteButton.setEnabled(canPaste);
		//
		defaultButton.setEnabled(hasSelection);

	}
	
	

/**
 * The tree is refreshed first, so the button states are computed against the current tree and its
 * selection.
 */
public void updatePage() {
	refresh();
	updateWidgetEnabledState();
}

/** 
 * Adds a selection changed listener to the tree.
 * 
 * @param listener A new ISelectionChangedListener
 */
public void addSelectionChangedListener(ISelectionChangedListener listener) {
	// The listener is added to the tree itself, so it receives the same events that drive the
	// button updates.
	treeViewer.addSelectionChangedListener(listener);
}



}
