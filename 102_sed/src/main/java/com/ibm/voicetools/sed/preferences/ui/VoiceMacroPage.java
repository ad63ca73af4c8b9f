/*
 * Edits, in place, the macro elements of a preference manager's document: a list of macro names
 * beside detail fields for one macro at a time. The field fCurrent ties the fields to the element
 * they show. show sets it and fills the fields, and store copies the fields back into it.
 * Selecting a macro, adding one and pressing OK each call store first, so typed edits are kept.
 * List row i matches the i-th element from getMacros, which macroAt and store rely on. Nothing
 * reaches disk until performOk calls the manager's save.
 */
package com.ibm.voicetools.sed.preferences.ui;

import com.ibm.sed.preferences.MacroHelper;
import com.ibm.sed.preferences.PreferenceManager;
import com.ibm.voicetools.sed.edit.nls.VoiceResourceHandler;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Macro preference page of a voice editor: the "macro" elements (name, context, enabled, text with
 * "<|c>" marking the cursor) of the page's macro manager, which content assist offers. The list
 * picks a macro; its name, context, enabled state and text are edited below it; New adds a macro and
 * Remove deletes the chosen one. OK writes the document out.
 */
public abstract class VoiceMacroPage extends PreferencePage implements IWorkbenchPreferencePage {

	private List fMacroList;
	private Text fName;
	private Text fContext;
	private Button fEnabled;
	private Text fText;
	/**
	 * The macro element the detail fields show, or null when none is shown; store writes only into
	 * it and removeMacro deletes it.
	 */
	private Element fCurrent;

	/**
	 * Each method asks for the manager anew, so edits made through one call reach disk only if
	 * save is called on the same manager.
	 */
	protected abstract PreferenceManager getMacroManager();

	/**
	 * Help context ids for the list, name field, text field, New button and Remove button, in that
	 * order, as createContents assigns them.
	 */
	protected abstract String editorUniqueHelpxmlp2000();

	protected abstract String editorUniqueHelpxmlp2010();

	protected abstract String editorUniqueHelpxmlp2020();

	protected abstract String editorUniqueHelpxmlp2030();

	protected abstract String editorUniqueHelpxmlp2040();

	public void init(IWorkbench workbench) {
	}

	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setLayout(new GridLayout(2, false));
		fMacroList = new List(composite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		GridData listData = new GridData(GridData.FILL_BOTH);
		listData.heightHint = 120;
		// Spans two rows so the New and Remove buttons stack in the second column beside the list.
		listData.verticalSpan = 2;
		fMacroList.setLayoutData(listData);
		fMacroList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// By the time this runs the selection has already moved, but fCurrent is still the
				// old macro. The fields are stored before show replaces fCurrent; in the other
				// order, show would overwrite the fields first and the edits would be lost.
				store();
				show(macroAt(fMacroList.getSelectionIndex()));
			}
		});
		Button add = new Button(composite, SWT.PUSH);
		add.setText(VoiceResourceHandler.getString("VoiceMacroPage.New")); //$NON-NLS-1$
		add.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
		add.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addMacro();
			}
		});
		Button remove = new Button(composite, SWT.PUSH);
		remove.setText(VoiceResourceHandler.getString("VoiceMacroPage.Remove")); //$NON-NLS-1$
		remove.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
		remove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeMacro();
			}
		});
		fName = field(composite, "VoiceMacroPage.Name"); //$NON-NLS-1$
		fContext = field(composite, "VoiceMacroPage.Context"); //$NON-NLS-1$
		fEnabled = new Button(composite, SWT.CHECK);
		fEnabled.setText(VoiceResourceHandler.getString("VoiceMacroPage.Enabled")); //$NON-NLS-1$
		fEnabled.setLayoutData(span());
		new Label(composite, SWT.NONE).setText(VoiceResourceHandler.getString("VoiceMacroPage.Text")); //$NON-NLS-1$
		new Label(composite, SWT.NONE);
		fText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		GridData textData = span();
		textData.heightHint = 80;
		fText.setLayoutData(textData);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(fMacroList, editorUniqueHelpxmlp2000());
		PlatformUI.getWorkbench().getHelpSystem().setHelp(fName, editorUniqueHelpxmlp2010());
		PlatformUI.getWorkbench().getHelpSystem().setHelp(fText, editorUniqueHelpxmlp2020());
		PlatformUI.getWorkbench().getHelpSystem().setHelp(add, editorUniqueHelpxmlp2030());
		PlatformUI.getWorkbench().getHelpSystem().setHelp(remove, editorUniqueHelpxmlp2040());
		// Runs last because show writes into fName, fContext, fEnabled and fText, which must exist
		// by then.
		fill();
		return composite;
	}

	private GridData span() {
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		return data;
	}

	/**
	 * A label plus an empty filler fill one two-column row, then the text box spans the whole next
	 * row.
	 */
	private Text field(Composite composite, String labelKey) {
		new Label(composite, SWT.NONE).setText(VoiceResourceHandler.getString(labelKey));
		new Label(composite, SWT.NONE);
		Text text = new Text(composite, SWT.BORDER | SWT.SINGLE);
		text.setLayoutData(span());
		return text;
	}

	/** The macro elements of the manager's document, in order. */
	protected java.util.List getMacros() {
		java.util.List macros = new java.util.ArrayList();
		Element root = getMacroManager().getRootElement();
		NodeList children = root == null ? null : root.getChildNodes();
		for (int i = 0; children != null && i < children.getLength(); i++) {
			// Only direct children named macro count, so text, comments and other elements do not
			// shift the indexes the list relies on.
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE && "macro".equals(children.item(i).getNodeName())) //$NON-NLS-1$
				macros.add(children.item(i));
		}
		return macros;
	}

	private Element macroAt(int index) {
		java.util.List macros = getMacros();
		// An index out of range, including -1 for no selection, gives null, which show turns into
		// empty fields.
		return index >= 0 && index < macros.size() ? (Element) macros.get(index) : null;
	}

	private void fill() {
		fMacroList.removeAll();
		java.util.List macros = getMacros();
		for (int i = 0; i < macros.size(); i++)
			fMacroList.add(((Element) macros.get(i)).getAttribute("name")); //$NON-NLS-1$
		fCurrent = null;
		if (!macros.isEmpty()) {
			fMacroList.select(0);
			show((Element) macros.get(0));
		} else {
			show(null);
		}
	}

	private void show(Element macro) {
		fCurrent = macro;
		MacroHelper helper = new MacroHelper();
		fName.setText(macro == null ? "" : macro.getAttribute("name")); //$NON-NLS-1$ //$NON-NLS-2$
		fContext.setText(macro == null ? "" : macro.getAttribute("context")); //$NON-NLS-1$ //$NON-NLS-2$
		// With no macro the box is cleared; otherwise MacroHelper decides from the element.
		fEnabled.setSelection(macro != null && helper.isEnabled(macro));
		fText.setText(macro == null ? "" : textOf(macro)); //$NON-NLS-1$
	}

	/**
	 * Joins the text and CDATA children in order, ignoring child elements: a text child "a" and a
	 * CDATA child "b<|c>" give "ab<|c>".
	 */
	private static String textOf(Element macro) {
		StringBuffer text = new StringBuffer();
		NodeList children = macro.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.CDATA_SECTION_NODE || children.item(i).getNodeType() == Node.TEXT_NODE)
				text.append(children.item(i).getNodeValue());
		}
		return text.toString();
	}

	/** Writes the fields into the macro they show. */
	private void store() {
		if (fCurrent == null)
			return;
		fCurrent.setAttribute("name", fName.getText()); //$NON-NLS-1$
		fCurrent.setAttribute("context", fContext.getText()); //$NON-NLS-1$
		fCurrent.setAttribute("enabled", String.valueOf(fEnabled.getSelection())); //$NON-NLS-1$
		// All children are removed, so text spread over several nodes becomes one CDATA section
		// holding the field's text.
		while (fCurrent.getFirstChild() != null)
			fCurrent.removeChild(fCurrent.getFirstChild());
		CDATASection text = fCurrent.getOwnerDocument().createCDATASection(fText.getText());
		fCurrent.appendChild(text);
		// The row is found by the element's place in the document rather than by the current
		// selection, which may already point at another macro.
		int index = getMacros().indexOf(fCurrent);
		if (index >= 0 && index < fMacroList.getItemCount())
			fMacroList.setItem(index, fName.getText());
	}

	private void addMacro() {
		store();
		Element root = getMacroManager().getRootElement();
		Element macro = root.getOwnerDocument().createElement("macro"); //$NON-NLS-1$
		macro.setAttribute("name", VoiceResourceHandler.getString("VoiceMacroPage.NewMacroName")); //$NON-NLS-1$ //$NON-NLS-2$
		macro.setAttribute("context", "tag"); //$NON-NLS-1$ //$NON-NLS-2$
		// Starts with an empty CDATA child, the same shape that store writes.
		macro.appendChild(root.getOwnerDocument().createCDATASection("")); //$NON-NLS-1$
		// The element goes last under the root and its name goes last in the list, so row and
		// element indexes stay aligned, and the last row is the one selected.
		root.appendChild(macro);
		fMacroList.add(macro.getAttribute("name")); //$NON-NLS-1$
		fMacroList.select(fMacroList.getItemCount() - 1);
		show(macro);
	}

	private void removeMacro() {
		if (fCurrent == null)
			return;
		// Deletes without storing the fields first. fill then rebuilds the list and shows the
		// first remaining macro, or empty fields.
		fCurrent.getParentNode().removeChild(fCurrent);
		fCurrent = null;
		fill();
	}

	public boolean performOk() {
		// Stores the shown fields first so the latest edits are in the document that save writes.
		store();
		getMacroManager().save();
		return true;
	}

	protected void performDefaults() {
		Element root = getMacroManager().getRootElement();
		Document defaults = getMacroManager().createDefaultPreferences();
		// The root's children are replaced while the root itself is kept. importNode deep-copies
		// each default child, because DOM refuses nodes that belong to another document.
		while (root.getFirstChild() != null)
			root.removeChild(root.getFirstChild());
		Element defaultRoot = defaults.getDocumentElement();
		// A default document with no root element leaves the macro list empty.
		for (Node child = defaultRoot == null ? null : defaultRoot.getFirstChild(); child != null; child = child.getNextSibling())
			root.appendChild(root.getOwnerDocument().importNode(child, true));
		fill();
		super.performDefaults();
	}
}
