/*
 * Lets the user choose where the audio for a new file comes from: a recording, a text file, or
 * text typed into the page. createControl builds three radio buttons with their inputs, then wires
 * listeners that enable only the inputs of the chosen option, and starts with the recording option
 * selected. finish() reads the selection, checks the matching input, shows an error dialog on
 * failure, and on success publishes the result in the public static fields and marks the page
 * complete. createControl must run before finish(), because finish() reads the widgets it creates.
 */
package com.ibm.voicetools.audio.recorder;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Listener is implemented only so the file location field can register this page for Modify
 * events; handleEvent returns without acting, so typing changes no page state.
 */
public class AudioSourceWizardPage extends WizardPage implements Listener
{
  // field
	private Button radioAudioRecord;
	private Button radioAudioFromTextFile;
	private Button radioAudioFromTextField;
	private Button browseButton;
	private Text fileLocation;
	private TextViewer tv;
	/**
	 * These are static, so finish() results are shared by every instance and outlive the wizard.
	 * audioFileType is 0 for recording, 1 for text file and 2 for typed text. finish() writes only
	 * the field that belongs to the chosen type, so the other field keeps whatever an earlier run
	 * left in it.
	 */
	public static int audioFileType;
	public static File audioInputTextFile = null;
	public static String audioInputPhrase = null;


  public AudioSourceWizardPage(String pageName, IStructuredSelection selection)
  {
    super(pageName);
    // The page starts incomplete, and finish() is the only place in this class that sets it
    // complete, after validation passes.
    setPageComplete(false);

    // set up the initial labels
    setTitle( RecorderPlugin.getResourceString("AudioSourceWizardPage.title")); // audio source page title.
    setDescription(  RecorderPlugin.getResourceString("AudioSourceWizardPage.description")); //audio source page description.
    setImageDescriptor(ImageDescriptor.createFromFile( AudioSourceWizardPage.class, "images/new_wizard.gif"));//$NON-NLS-1$
  }

  /**
   * The GridData is stored as the parent's application data with setData, not as layout data;
   * createControl assigns the returned group's layout data itself.
   */
  private Composite createButtonGroup(Composite parent)
  {
    Composite buttonGroup = new Composite(parent, SWT.LEFT);
    GridLayout buttonGroupLayout = new GridLayout();
    buttonGroupLayout.numColumns = 1;
    buttonGroup.setLayout( buttonGroupLayout );
    GridData data = new GridData( GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.GRAB_HORIZONTAL );
    parent.setData( data );
    return buttonGroup;
  }

  /**
   * Seeds the browse dialog from the current field text and returns the chosen absolute path, or
   * an empty string when the dialog is cancelled or returns blank, so cancelling clears the field.
   */
  protected String changePressed()
  {
    String f = fileLocation.getText();
    String initialDirectory = ""; //$NON-NLS-1$
    File file = new File(f);
    String f2 = ""; //$NON-NLS-1$

    if (!file.exists())
    {
      // A path that does not exist is treated as relative to the platform location and joined with
      // a backslash. For example, text "a.txt" with location "/ws" gives "/ws\a.txt".
      f2 = new StringBuilder(String.valueOf(Platform.getLocation().toString())).append("\\").append(f).toString(); //$NON-NLS-1$
    }
    else
    {
      f2 = file.getPath();
    }
    File file2 = getFile(f2,  RecorderPlugin.getResourceString("AudioSourceWizardPage.browseTitle"));
    if (file2 == null)
    {
      return ""; //$NON-NLS-1$
    }
    else
    {
      return file2.getAbsolutePath();
    }
  }

  /**
   * Every widget is created before setListeners and initializeFields run, because both of them
   * touch fileLocation, browseButton and tv.
   */
  public void createControl(Composite parent)
  {
    Composite composite = new Composite(parent, SWT.NULL);
    composite.setLayout(new GridLayout());
    GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
    composite.setLayoutData(data);
    // create enclosing control
    tabForward(composite);
    tabForward(composite);
    // create combined buttons
    Composite buttonGroup = createButtonGroup(composite);
    data = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
    buttonGroup.setLayoutData(data);

    radioAudioRecord = new Button(buttonGroup, SWT.RADIO);
    radioAudioRecord.setText( RecorderPlugin.getResourceString("AudioSourceWizardPage.audioRecord")); // audio source from audio record.
    // Each pair of empty filler labels adds vertical space between radio options in the one-column
    // group.
    tabForward(buttonGroup);
    tabForward(buttonGroup);
    radioAudioFromTextFile = new Button(buttonGroup, SWT.RADIO);
    radioAudioFromTextFile.setText( RecorderPlugin.getResourceString("AudioSourceWizardPage.audioFromTextFile")); // audio source from text file.
    // This two-column row holds the path field and the Browse button side by side.
    Composite fileLocationGroup = createComposite(buttonGroup, 2);
    data = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
    fileLocationGroup.setLayoutData(data);
    fileLocation = createTextField(fileLocationGroup);
    browseButton = new Button(fileLocationGroup, SWT.PUSH);
    browseButton.setText( RecorderPlugin.getResourceString("AudioPreferencePage.browseButton")); //Browse

    tabForward(buttonGroup);
    tabForward(buttonGroup);

    radioAudioFromTextField = new Button(buttonGroup, SWT.RADIO);
    radioAudioFromTextField.setText( RecorderPlugin.getResourceString("AudioSourceWizardPage.audioFromTextField")); // audio source from text area
    Composite textGroup = createComposite(buttonGroup,2);
    data = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
    textGroup.setLayoutData(data);

    tv = new TextViewer(textGroup, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    // Tripling "\n\n\n" gives nine newlines. These blank lines are part of the document, and
    // finish() trims them away, so untouched text counts as empty.
    String initString = "\n\n\n";
    initString = initString+initString+initString;
	Document document = new Document(initString);
	tv.setDocument(document);
	data = new GridData( GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
	tv.getControl().setLayoutData(data);


    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.voicetools.audio.doc.audio_file_create");//$NON-NLS-1$

    // Runs after all widgets exist. The initial enabled state comes from initializeFields, because
    // the selection listeners fire only on user clicks.
    setListeners();
    initializeFields();
    setControl(composite);
  }

  private Text createTextField(Composite parent)
  {
    Text result = new Text(parent, SWT.SINGLE | SWT.BORDER);
    // Each Modify event goes to handleEvent, which does nothing.
    result.addListener(SWT.Modify, this);

    GridData data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.grabExcessHorizontalSpace = true;
    data.verticalAlignment = GridData.CENTER;
    data.grabExcessVerticalSpace = false;

    result.setLayoutData(data);
    return result;
  }
  /**
   * Adds an empty label that takes up one grid cell and is used only for spacing.
   */
  private void tabForward(Composite parent)
  {
    Label filler = new Label(parent, SWT.LEFT );
    GridData gd = new GridData();
    gd = new GridData();
    gd.horizontalAlignment = GridData.BEGINNING;
    gd.grabExcessHorizontalSpace = false;
    gd.verticalAlignment = GridData.CENTER;
    gd.grabExcessVerticalSpace = false;
    filler.setLayoutData( gd );
  }
  /**
   * 
   * @param parent
   * @param columns
   * @return the created composite, with these settings:
   * numColumns = the passed in columns number 
   * layout verticalSpacing 2
   * layout verticalAlignment FILL
   * layout horizontalAlignment FILL
   */
  private Composite createComposite(Composite parent, int columns)
  {
    Composite composite = new Composite(parent, SWT.NULL);

    GridLayout layout = new GridLayout();
    layout.numColumns = columns;
    layout.verticalSpacing = 2;
    composite.setLayout(layout);

    GridData data = new GridData();
    data.verticalAlignment = GridData.FILL;
    data.horizontalAlignment = GridData.FILL;
    composite.setLayoutData(data);
    return composite;
  }

  private void setListeners()
  {

    // Each radio listener enables only the inputs that belong to its own option, so the disabled
    // inputs of other options cannot be edited.
    radioAudioRecord.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
    	  fileLocation.setEnabled(false); 
    	  browseButton.setEnabled(false); 
    	  tv.getControl().setEnabled(false); 
      }
    });
    radioAudioFromTextFile.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
    	  fileLocation.setEnabled(true); 
    	  browseButton.setEnabled(true); 
    	  tv.getControl().setEnabled(false); 
      }
    });

    radioAudioFromTextField.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
    	  fileLocation.setEnabled(false); 
    	  browseButton.setEnabled(false); 
    	  tv.getControl().setEnabled(true); 
      }
    });

    browseButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        // Overwrites the field with the dialog result; a cancelled dialog leaves it empty.
        fileLocation.setText(changePressed());
      }
    });
  }

  private void initializeFields()
  {
	  // Recording is the default choice, so all three inputs start disabled, the same state the
	  // recording listener sets.
	  radioAudioRecord.setSelection(true);
	  fileLocation.setEnabled(false); 
	  browseButton.setEnabled(false); 
	  tv.getControl().setEnabled(false); 
  }

  /* (non-Javadoc)
   * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
   */
  public void handleEvent(Event event) {
	  
	  return;
  }
  
  /**
   * Returns false and leaves the page incomplete when the chosen input is missing or invalid. The
   * first selected radio button, checked in order record, text file, typed text, decides
   * audioFileType.
   */
  public boolean finish()
  {
	  // determine the type of audio input
	  if (radioAudioRecord.getSelection())
	  {
		  audioFileType = 0;
	  }
	  else if (radioAudioFromTextFile.getSelection())
	  {
		  audioFileType = 1;
		  // The path is trimmed first, so an input of "  notes.txt " is checked as "notes.txt".
		  String s = fileLocation.getText().trim(); //$NON-NLS-1$
		  if ((s == null) || s.equals("")) //$NON-NLS-1$
		  {
			  MessageDialog.openError(getContainer().getShell(), 
					  RecorderPlugin.getResourceString("SWTAudioRecorder.errorTitle"), 
					  RecorderPlugin.getResourceString("AudioSourceWizardPage.fileMissing")); //$NON-NLS-1$
			  return false;
		  }
		  
		  // The static field is assigned before the existence check, so a path that fails the
		  // check still stays in audioInputTextFile. A relative path resolves against the JVM
		  // working directory.
		  audioInputTextFile = new File(s);
		  if (!audioInputTextFile.exists())
		  {
			  MessageDialog.openError(getContainer().getShell(), 
					  RecorderPlugin.getResourceString("SWTAudioRecorder.errorTitle"), 
					  RecorderPlugin.getResourceString("AudioSourceWizardPage.fileNotFound")); //$NON-NLS-1$
			  return false;
		  }
	  }
	  else
	  {
		  audioFileType = 2;
		  // Only trimmed text is stored, so leading and trailing blank lines are dropped from the
		  // phrase.
		  String s = tv.getDocument().get().trim();
		  if ((s == null) || s.equals("")) //$NON-NLS-1$
		  {
			  MessageDialog.openError(getContainer().getShell(), 
					  RecorderPlugin.getResourceString("SWTAudioRecorder.errorTitle"),
					  RecorderPlugin.getResourceString("AudioSourceWizardPage.phraseMissing"));
			  return false;
		  }
		  else
			  audioInputPhrase = s;
	  }
	  
	  // Reached only when the chosen option passed its checks.
	  setPageComplete(true);
	  return true;
  }
  
  /**
   * Returns null when the dialog is cancelled or yields only whitespace; otherwise returns a File
   * for the trimmed path. The "*.*" filter lists all files.
   */
  private File getFile(String name, String title)
  {
    FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
    dialog.setText(title);
    if (name != null)
      dialog.setFileName(name);
    String[] filterExtensions = {"*.*"};//$NON-NLS-1$
    dialog.setFilterExtensions(filterExtensions);
    String result = dialog.open();
    if (result != null) {
      result = result.trim();
      if (result.length() > 0)
        return new File(result);
    }
    return null;
  }
  
}
