/*
 * Lets the user pick a subdialog or a template from a list built out of directories on disk. A
 * radio pair decides which set is listed. buttonSelectAction refills the list, and it runs once
 * when the page is built and again on each radio change. setSubdialogTemplateItems keeps only the
 * directories that hold a subfolder named after the current locale, or yields a single placeholder
 * entry when none qualify. Picking a list entry stores its name and completes the page, while each
 * refill makes the page incomplete again.
 */
package com.ibm.voicetools.editor.voicexml.wizards.rdc;

import com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * First page of the RDC wizard. Lists the subdialogs or templates available
 * for the current locale.
 */
public class RDCWizardFirstPage extends WizardPage {

	/**
	 * Filled by buttonSelectAction, and disabled while it shows only the placeholder message.
	 */
	List rdcList;

	private String listSelection;

	/**
	 * Set by setSubdialogTemplateItems: true when the last array it built holds only the
	 * empty-list message. buttonSelectAction reads it to enable or disable the list.
	 */
	private boolean lastItemsCreatedDisabled = false;

	Button templateButton;

	Button subdialogButton;

	/**
	 * Static, so every instance of this page shares it. True picks index 0 (subdialogs) in
	 * buttonSelectAction, false picks index 1 (templates).
	 */
	private static boolean isSubdialogButtonSelected;

	Button SRGSXMLGrammarButton;

	Button JSGFGrammarButton;

	/**
	 * Set to true by the SRGS XML radio and to false by the JSGF radio.
	 */
	private static boolean isSRGSXMLButtonSelected;

	private RDCWizard rdcWizard;

	public RDCWizardFirstPage(String name, String desc, ImageDescriptor image,
			RDCWizard rdcWiz) {
		super(name, desc, image);
		// The page becomes complete only when the user selects an entry in the list.
		setPageComplete(false);
		rdcWizard = rdcWiz;
	}

	/**
	 * Next is enabled only after a list pick and while the template radio is off, so with a
	 * template chosen Next stays disabled even after a pick.
	 */
	public boolean canFlipToNextPage() {

		if (isPageComplete() && !templateButton.getSelection())
			return true;
		else
			return false;
	}

	/**
	 * Adds a directory's name once for each child directory whose name equals the locale, ignoring
	 * case, then sorts the result. Example: with locale en_US, dir A holding en_US/ and dir B
	 * holding only de_DE/ gives ["A"]. A null lookup or no matches gives the one-entry placeholder
	 * array and marks the page incomplete.
	 */
	private String[] setSubdialogTemplateItems(int templateIndex) {

		Vector templateItemsVec = new Vector();
		String[] items = null;
		File templateDirs[] = null;
		int i;

		// The grammar type (always 1 from getGrammarType) is handed to RDCConstants ahead of the
		// directory lookup.
		RDCConstants.setSubdialogTemplateFile(getGrammarType());
		templateDirs = RDCConstants.getSubdialogTemplateFiles(templateIndex);

		if (templateDirs != null) {
			for (i = 0; i < templateDirs.length; i++) {
				if (!(templateDirs[i].isDirectory()))
					continue;
				// File.listFiles returns null on an I/O error, hence the null check before
				// looping.
				File[] files = templateDirs[i].listFiles();
				// a template is listed if it has a folder named after the current locale
				if (files!=null) {
					for (int j=0; j < files.length; j++) {
						if (!(files[j].isDirectory()))
							continue;
						if (files[j].getName().compareToIgnoreCase(
								RDCConstants.getLocale()) == 0) {
							templateItemsVec.addElement(templateDirs[i].getName());
						}
					}
				}
			}

			if (templateItemsVec.size() != 0) {
				items = new String[templateItemsVec.size()];
				for (i = 0; i < templateItemsVec.size(); i++) {
					items[i] = (String) templateItemsVec.elementAt(i);
				}
				// Uses natural String order, which is case-sensitive, so "Zed" sorts before
				// "alpha".
				Arrays.sort(items);
				lastItemsCreatedDisabled = false;
				return items;
			} else {
				// The no-match path and the null-lookup path produce the same placeholder and set
				// the flag the same way.
				setPageComplete(false);
				items = new String[1];
				items[0] = VoiceXMLResourceHandler
						.getString("RDCWizardListEmpty");
				lastItemsCreatedDisabled = true;
				return items;
			}
		} else {
			setPageComplete(false);
			items = new String[1];
			items[0] = VoiceXMLResourceHandler.getString("RDCWizardListEmpty");
			lastItemsCreatedDisabled = true;
			return items;
		}
	}

	final void setListSelection(String selection) {
		this.listSelection = selection;
		return;
	}

	final void setIsSubdialogButtonSelected(boolean flag) {
		this.isSubdialogButtonSelected = flag;
	}

	final void setIsSRGSXMLButtonSelected(boolean flag) {
		this.isSRGSXMLButtonSelected = flag;
	}

	private int getGrammarType() {
		int type = 1;
		return type;
	}

	public String getListSelection() {
		return listSelection;
	}

	protected boolean getIsSubdialogButtonSelected() {
		return isSubdialogButtonSelected;
	}

	/**
	 * Always returns the second page; canFlipToNextPage alone decides whether the user may get
	 * there.
	 */
	public IWizardPage getNextPage() {
		return rdcWizard.getSecondPage();
	}

	protected String getHelpCompositeResource() {
		return "com.ibm.voicetools.sed.editor.doc";
	}

	protected void createLeftCompositeOptGroup(Composite parent) {
		Group optGroup = createGroup(parent, VoiceXMLResourceHandler
				.getString("RDCWizardFirstPageComponentTypeGroup"));

        subdialogButton = createRadioButton(optGroup, VoiceXMLResourceHandler
				.getString("RDCWizardFirstPageComponentTypeGroupOptionSubdialog"));
		subdialogButton.setSelection(true);
		// Matches the default radio state, so the first refill from createRightComposite lists
		// subdialogs.
		isSubdialogButtonSelected = true;
		subdialogButton.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				// SWT sends widgetSelected to the radio being turned off as well, so this check
				// lets only the newly selected button act.
				if (subdialogButton.getSelection()) {
					isSubdialogButtonSelected = true;
					buttonSelectAction();
				}
			}
		});

	    templateButton = createRadioButton(optGroup, VoiceXMLResourceHandler
				.getString("RDCWizardFirstPageComponentTypeGroupOptionTemplate"));
		templateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				if (templateButton.getSelection()) {
					isSubdialogButtonSelected = false;
					buttonSelectAction();
				}
			}
		});
	}

	protected void createLeftCompositeGrammarGroup(Composite parent) {

		Group grammarGroup = createGroup(parent, VoiceXMLResourceHandler
				.getString("RDCWizardFirstPageGrammarTypeGroup"));

		SRGSXMLGrammarButton = createRadioButton(grammarGroup,
				VoiceXMLResourceHandler
						.getString("RDCWizardFirstPageGrammarTypeGroupSRGSXMLForm"));
		SRGSXMLGrammarButton.setSelection(true);
		isSRGSXMLButtonSelected = true;
		SRGSXMLGrammarButton.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				if (SRGSXMLGrammarButton.getSelection()) {
					setIsSRGSXMLButtonSelected(true);
					buttonSelectAction();
				}
			}
		});

		JSGFGrammarButton = createRadioButton(grammarGroup,
				VoiceXMLResourceHandler
						.getString("RDCWizardFirstPageGrammarTypeGroupJSGFForm"));
		JSGFGrammarButton.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				if (JSGFGrammarButton.getSelection()) {
					setIsSRGSXMLButtonSelected(false);
					buttonSelectAction();
				}
			}
		});

	}

	/**
	 * Only the component-type group is added to this left column.
	 */
	protected void createLeftComposite(Composite parent) {

		Composite leftComposite = new Composite(parent, 128);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		leftComposite.setLayout(layout);
		leftComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));

		createLeftCompositeOptGroup(leftComposite);

	}

	protected void createRightComposite(Composite parent) {

		rdcList = createList(parent);
		// rdcList must exist before this call, because buttonSelectAction calls setItems on it.
		buttonSelectAction();

		rdcList.addSelectionListener(new SelectionAdapter() {

			public void widgetDefaultSelected(SelectionEvent e) {
				return;
			}

			public void widgetSelected(SelectionEvent e) {
				// The list is SWT.SINGLE, so element 0 is the one chosen entry.
				String selection = ((List) e.getSource()).getSelection()[0];
				setListSelection(selection);
				setPageComplete(true);
			}
		});
	}

	/**
	 * The grid has three columns, filled in creation order: left options, a 20-pixel spacer label,
	 * then the list. Changing the creation order moves the widgets.
	 */
	public void createControl(Composite parent) {

		Composite page = new Composite(parent, SWT.NONE);
		WorkbenchHelp.setHelp(page, getHelpCompositeResource());

		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		page.setLayout(layout);

		createLeftComposite(page);

		// This is to keep a margin between two groups
		Label label = new Label(page, SWT.NONE);
		GridData gd = new GridData();
		gd.widthHint = 20;
		label.setLayoutData(gd);

		createRightComposite(page);

		setControl(page);
		return;
	}

	/**
	 * Rebuilds the list from whichever radio is on. The old selection no longer applies after the
	 * refill, so the page is reset to incomplete.
	 */
	public void buttonSelectAction() {

		String[] items = null;

		// index 0 lists the subdialogs, index 1 the templates
		if (getIsSubdialogButtonSelected()) {
			items = setSubdialogTemplateItems(0);
		} else {
			items = setSubdialogTemplateItems(1);
		}
		rdcList.setItems(items);
		if (lastItemsCreatedDisabled)
			rdcList.setEnabled(false);
		else
			rdcList.setEnabled(true);
		setPageComplete(false);
	}

	protected String getToolTipGroupText() {
		return VoiceXMLResourceHandler
				.getString("RDCWizardFirstPageGroupToolTip");
	}

	private Group createGroup(Composite parent, String text) {

		Group group = new Group(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		group.setLayout(layout);

		group.setText(text);
		group.setToolTipText(getToolTipGroupText());
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));

		return group;
	}

	private Button createRadioButton(Composite parent, String text) {
		Button result;

		result = new Button(parent, SWT.LEFT | SWT.RADIO);
		result.setText(text);

		return result;
	}

	protected String getToolTipListText() {
		return VoiceXMLResourceHandler.getString("RDCWizardFirstPageListToolTip");
	}

	/**
	 * Single-selection list with both scroll bars and a size hint of 125 by 168 pixels.
	 */
	private List createList(Composite parent) {

		List result;
		GridData gd;

		gd = new GridData();
		gd.heightHint = 168;
		gd.widthHint = 125;

		result = new List(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.SINGLE);

		result.setLayoutData(gd);
		result.setToolTipText(getToolTipListText());
		return result;
	}
}
