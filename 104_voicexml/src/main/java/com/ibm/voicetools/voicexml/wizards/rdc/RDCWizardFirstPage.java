/*
 * A first wizard page that lets the user pick a component type, subdialog or template, with radio
 * buttons and then choose one component from a sorted list of folder names found on disk. Each
 * type change refills the list through RDCConstants and marks the page incomplete until a list
 * item is clicked. A missing or empty folder shows one disabled placeholder line instead. Next is
 * offered only when an item is chosen and the template option is not selected, and it always leads
 * to the wizard's second page. The radio flags are static, so they are shared by every instance of
 * the page.
 */
package com.ibm.voicetools.voicexml.wizards.rdc;

import com.ibm.voicetools.voicexml.edit.nls.VoiceXMLResourceHandler;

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

public class RDCWizardFirstPage extends WizardPage {

  /**
   * Filled by buttonSelectAction; RDCWizardDialog later reads the chosen entry through
   * getListSelection.
   */
  List rdcList;

  /**
   * Null until the user clicks an item; a type change clears the list but keeps this old value.
   */
  private String listSelection;

  /**
   * True while the list holds only the placeholder line, which tells buttonSelectAction to disable
   * the list.
   */
  private boolean lastItemsCreatedDisabled = false;

  Button templateButton;

  Button subdialogButton;

  private static boolean isSubdialogButtonSelected;

  Button SRGSXMLGrammarButton;

  Button JSGFGrammarButton;

  private static boolean isSRGSXMLButtonSelected;

  private RDCWizard rdcWizard;

  public RDCWizardFirstPage(String pageName, String title,
      ImageDescriptor titleImage, RDCWizard wizard) {
    super(pageName, title, titleImage);
    // The page starts incomplete; only a click on an enabled list item completes it.
    setPageComplete(false);
    rdcWizard = wizard;
  }

  /**
   * Even with an item chosen, selecting the template option blocks Next.
   */
  public boolean canFlipToNextPage() {
    return isPageComplete() && !templateButton.getSelection();
  }

  /**
   * Keeps only the subdirectory names and sorts them; for entries "b", "a" and "readme.txt" where
   * only the first two are folders, the list shows ["a", "b"].
   */
  private String[] setSubdialogTemplateItems(int fileType) {
    Vector directories = new Vector();
    
    // Resets the shared RDCConstants state to this page's grammar type before listing, so the
    // cached folders match it.
    RDCConstants.setSubdialogTemplateFile(getGrammarType());

    File[] subDialogTemplateFiles =
        RDCConstants.getSubdialogTemplateFiles(fileType);
    
    if (subDialogTemplateFiles != null) {
      for (int i = 0; i < subDialogTemplateFiles.length; ++i) {
        if (subDialogTemplateFiles[i].isDirectory()) {
          directories.addElement(subDialogTemplateFiles[i].getName());
        }
      }

      if (directories.size() != 0) {
        String dirs[] = new String[directories.size()];
        for (int i = 0; i < directories.size(); ++i) {
          dirs[i] = (String) directories.elementAt(i);
        }

        Arrays.sort(dirs);
        lastItemsCreatedDisabled = false;
        return dirs;
      }
    }
    // No folders found: the page stays incomplete and the list shows one localized placeholder
    // line.
    setPageComplete(false);
    String lastItems[] = new String[1];
    lastItems[0] = VoiceXMLResourceHandler
        .getString("RDCWizardListEmpty"); //$NON-NLS-1$
    lastItemsCreatedDisabled = true;
    return lastItems;
  }

  final void setListSelection(String buttonSelected) {
    listSelection = buttonSelected;
  }

  final void setIsSubdialogButtonSelected(boolean isSelected) {
    isSubdialogButtonSelected = isSelected;
  }

  final void setIsSRGSXMLButtonSelected(boolean isSRGSXMLSelected) {
    isSRGSXMLButtonSelected = isSRGSXMLSelected;
  }

  // The grammar type is fixed to SRGS XML
  private int getGrammarType() {
    return RDCConstants.RDC_SRGS_XML;
  }

  public String getListSelection() {
    return listSelection;
  }

  protected boolean getIsSubdialogButtonSelected() {
    return isSubdialogButtonSelected;
  }

  /**
   * The target is fixed; RDCWizardDialog decides whether that page is rebuilt for the current
   * selection.
   */
  public IWizardPage getNextPage() {
    return rdcWizard.getSecondPage();
  }

  protected String getHelpCompositeResource() {
    return "com.ibm.voicetools.sed.editor.doc"; //$NON-NLS-1$
  }

  protected void createLeftCompositeOptGroup(Composite c) {
    Group status = createGroup(c, VoiceXMLResourceHandler
        .getString("RDCWizardFirstPageComponentTypeGroup"));

    subdialogButton = createRadioButton(status,
        VoiceXMLResourceHandler
            .getString("RDCWizardFirstPageComponentTypeGroupOptionSubdialog"));
    // The subdialog option starts selected, and setting its flag to match means the first list
    // fill shows subdialogs.
    subdialogButton.setSelection(true);
    setIsSubdialogButtonSelected(true);

    subdialogButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // A radio group sends events to both the button being deselected and the one being
        // selected; only the selected one refreshes the list, so each switch refills it once.
        if (((Button) e.widget).getSelection()) {
          setIsSubdialogButtonSelected(true);
          buttonSelectAction();
        } else {
          setIsSubdialogButtonSelected(false);
        }
      }
    });

    templateButton = createRadioButton(status,
        VoiceXMLResourceHandler
            .getString("RDCWizardFirstPageComponentTypeGroupOptionTemplate")); //$NON-NLS-1$
    templateButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        if (((Button) e.widget).getSelection()) {
          setIsSubdialogButtonSelected(false);
          buttonSelectAction();
        } else {
          setIsSubdialogButtonSelected(true);
        }
      }
    });

  }

  protected void createLeftCompositeGrammarGroup(Composite c) {
    Group status = createGroup(c, VoiceXMLResourceHandler
        .getString("RDCWizardFirstPageGrammarTypeGroup"));

    // Follows the component-type pattern: SRGS XML starts selected, and only the newly selected
    // button refreshes the list.
    SRGSXMLGrammarButton = createRadioButton(status,
        VoiceXMLResourceHandler
            .getString("RDCWizardFirstPageGrammarTypeGroupSRGSXMLForm"));
    SRGSXMLGrammarButton.setSelection(true);
    setIsSRGSXMLButtonSelected(true);

    SRGSXMLGrammarButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        if (((Button) e.widget).getSelection()) {
          setIsSRGSXMLButtonSelected(true);
          buttonSelectAction();
        } else {
          setIsSRGSXMLButtonSelected(false);

        }
      }
    });

    JSGFGrammarButton = createRadioButton(status,
        VoiceXMLResourceHandler
            .getString("RDCWizardFirstPageGrammarTypeGroupJSGFForm")); //$NON-NLS-1$
    JSGFGrammarButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        if (((Button) e.widget).getSelection()) {
          setIsSRGSXMLButtonSelected(false);
          buttonSelectAction();
        } else {
          setIsSRGSXMLButtonSelected(true);
        }
      }
    });

  }

  /**
   * A single-column area holding the component type group.
   */
  protected void createLeftComposite(Composite parent) {

    Composite left = new Composite(parent, 128);

    GridLayout leftLayout = new GridLayout();
    leftLayout.numColumns = 1;
    left.setLayout(leftLayout);

    GridData data = new GridData(GridData.FILL_HORIZONTAL
        | GridData.VERTICAL_ALIGN_BEGINNING);
    left.setLayoutData(data);

    createLeftCompositeOptGroup(left);

  } // createLeftComposite
  
  /**
   * Filling the list right away reads the subdialog flag, so createControl must build the left
   * side first.
   */
  protected void createRightComposite(Composite parent) {

    rdcList = createList(parent);

    buttonSelectAction();

    rdcList.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // The disabled placeholder list is ignored; a single-selection list yields exactly one
        // selected item here.
        if (((List) e.widget).isEnabled()) {
          setListSelection(((List) e.widget).getSelection()[0]);
          setPageComplete(true);
        }
      }
    });
  }

  public void createControl(Composite parent) {

    //  Set up the outcome of this page (composite)
    Composite composite = new Composite(parent, SWT.NULL);

    //  Set up the context sensative help for this page
    WorkbenchHelp.setHelp(composite, getHelpCompositeResource());

    GridLayout layout = new GridLayout();
    // Three columns: the option groups, a spacer label and the list.
    layout.numColumns = 3;
    composite.setLayout(layout);

    createLeftComposite(composite);
    Label separator = new Label(composite, SWT.NULL);

    // force a minimum width for the spacer
    GridData sepLayout = new GridData();
    sepLayout.widthHint = 20;
    separator.setLayoutData(sepLayout);

    createRightComposite(composite);

    setControl(composite);
  }

  /**
   * Maps the type flag to RDC_SUBDIALOG (0) or RDC_TEMPLATE (1). Because the list is replaced, the
   * page is marked incomplete until a new item is clicked.
   */
  public void buttonSelectAction() {
    int selection;
    if (getIsSubdialogButtonSelected() == true) {
      selection = 0;
    } else {
      selection = 1;
    }

    String[] items = setSubdialogTemplateItems(selection);
    rdcList.setItems(items);

    if (lastItemsCreatedDisabled == true) {
      rdcList.setEnabled(false);
    } else {
      rdcList.setEnabled(true);
    }

    setPageComplete(false);
  }

  protected String getToolTipGroupText() {
    return VoiceXMLResourceHandler.getString("RDCWizardFirstPageGroupToolTip");//$NON-NLS-1$
  }

  private Group createGroup(Composite parent, String text) {

    Group group = new Group(parent, SWT.NULL);
    GridLayout layout = new GridLayout();
    layout.numColumns = 1;
    group.setLayout(layout);

    group.setText(text);
    group.setToolTipText(getToolTipGroupText());

    GridData data = new GridData(GridData.FILL_HORIZONTAL
        | GridData.VERTICAL_ALIGN_BEGINNING);
    group.setLayoutData(data);
    return group;
  }

  private Button createRadioButton(Composite parent, String text) {
    Button button = new Button(parent, SWT.RADIO | SWT.LEFT);
    button.setText(text);
    return button;
  }

  protected String getToolTipListText() {
    return VoiceXMLResourceHandler.getString("RDCWizardFirstPageListToolTip"); //$NON-NLS-1$
  }

  private List createList(Composite parent) {

    GridData data = new GridData();
    data.heightHint = 168;
    data.widthHint = 125;

    List list = new List(parent, SWT.SINGLE | SWT.H_SCROLL
        | SWT.V_SCROLL | SWT.BORDER);
    list.setLayoutData(data);
    list.setToolTipText(getToolTipListText());

    return list;
  }
}
