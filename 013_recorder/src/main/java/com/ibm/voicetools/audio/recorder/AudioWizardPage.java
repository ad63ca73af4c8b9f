package com.ibm.voicetools.audio.recorder;

import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.lexicon.LexiconManager;

import java.io.File;
import java.text.MessageFormat;

import javax.sound.sampled.AudioFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

/**
 * This class is used to create audio file resource. Not much customization going on here.
 * This is just like the regular new file wizard, except when you have a new file, and if you
 * have an extension then it is checked, and if you don't have a recognized valid extension
 * then an extension is supplied.
 *
 * The MM modifications primarily add the wav extension as a valid extension, and switch the
 * order of supplying the default extension. Non MM is .au first, mm wizard is .wav first.
 *
 */
public class AudioWizardPage extends WizardNewFileCreationPage
{

  /** save the structured selection to look for a project file context */
  private IStructuredSelection sel = null;

  /** flag to indicate if pre-validation check failed or not */
  protected boolean preValidateFailed = false;

  /** String used if pre-validation check fails */
  protected String preValidateErrorMessage;

  /**
   * Default constructor,  just like it's super, and the sel gets stored of course.
   * @param pageName java.lang.String
   * @param sel org.eclipse.jface.viewers.IStructuredSelection
   */
  public AudioWizardPage(String pageName, IStructuredSelection sel)
  {
    super(pageName, sel);
    setTitle(RecorderPlugin.getResourceString("AudioWizardPage.title")); // sound file page title.
    setDescription( RecorderPlugin.getResourceString("AudioWizardPage.description")); //audio file page description.
    setImageDescriptor(
      ImageDescriptor.createFromFile(AudioWizardPage.class, "images/new_wizard.gif"));//$NON-NLS-1$
    this.sel = sel;
  } //end public AudioWizardPage
  /**
   * Handle an event.
   */
  public void handleEvent(Event e)
  {
    // Pre-validation runs before the superclass handles the event, so validatePage sees a current
    // flag.
    if(e.type == SWT.Selection)
    {
      // run the pre-validation check
      preValidateStatus();
    }
    super.handleEvent(e);
  }

  /**
   * Perform pre-validation check based on context.
   * Fails when a pre-validation error message is set.
   */
  protected boolean preValidateStatus()
  {
    if(preValidateErrorMessage != null)
    {
      preValidateFailed = true;
    }
    else
    {
      preValidateFailed = false;
    }
    return preValidateFailed;
  }

  /**
   * Just like it's super, and then a little more. This is for modifying
   * the control created in the super (WizardNewFileCreationPage) after using it's
   * create control method. The default file name is set and a note label about
   * the audio encoding is added. Then the help context is set.
   */
  public void createControl(Composite parent)
  {
    super.createControl(parent);
    Composite composite = (Composite)getControl();
    GridData layoutData = (GridData)composite.getLayoutData();
    // Set default file extension, based on project nature.
    boolean isInMMProject = isFileInMultimodalProject();

    // The default name is only the extension. validateFileName rejects a name whose period is at
    // index 0, so the page stays invalid until a base name is typed.
    if (isInMMProject)
      setFileName(".wav"); //$NON-NLS-1$
    else
      setFileName(".au"); //$NON-NLS-1$

    // Two labels are added to the composite. Only the second gets the note text, so the first
    // stays empty above it.
    Label l = new Label(composite, SWT.NONE);
    l = new Label((Composite)super.getControl(), SWT.NONE);

    //note string added here
    String lawType = "{mu, a}"; //$NON-NLS-1$

    LexiconManager lexman = new LexiconManager();

    AudioFormat format = lexman.getAudioFormat();

    // Any encoding other than ULAW is labelled a-law.
    if (format.getEncoding() == AudioFormat.Encoding.ULAW)
      lawType = "mu-law"; //$NON-NLS-1$
    else
      lawType = "a-law"; //$NON-NLS-1$

    l.setText(RecorderPlugin.getResourceString("AudioWizardPage.aLawNote")+lawType); //2 line string // $NON-NLS-1$

    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.voicetools.audio.doc.audio_file_create");//$NON-NLS-1$

  } //end public void createControl


  /**
   * There's some good default code right here. OK but, a valid extension
   * must be supplied, else .au substitued if not in a Multimodal project
   * and .wav if in a Multimodal project.
   */
  public boolean finish()
  {
    boolean retval = true;

  	// A container is required first because validateFileName appends the container path. Passing
  	// true lets a missing extension be written back into the field.
  	if (getContainerFullPath() == null)
  	{
  	  MessageDialog.openError(
  	     getContainer().getShell(),
  	     RecorderPlugin.getResourceString("WizardNewAudioCreationPage.noProjectSelected"),
  	     RecorderPlugin.getResourceString("WizardNewAudioCreationPage.noProjectSelectedMsg")); //$NON-NLS-1$
  	  retval = false;
  	}
    else if (validateFileName(true)==false)
    {
      retval = false;
    }

    return retval;
  }

  /**
  * Returns the project of the first selected resource, or null if there is none.
  * @return org.eclipse.core.resources.IProject
  */
  public IProject getProject()
  {
    // A null selection also fails instanceof and returns null. The first element is used as an
    // IResource directly or through its adapter; anything else gives no project.
    if (!(sel instanceof IStructuredSelection ))
      return null;  //can't get context
    Object firstElement = sel.getFirstElement();
    IResource firstSelection = null;
    if (firstElement instanceof IResource)
      firstSelection = (IResource)firstElement;
    else if (firstElement instanceof IAdaptable)
      firstSelection = ((IAdaptable)firstElement).getAdapter(IResource.class);

    if (firstSelection==null)
      return null;

    return firstSelection.getProject();
  }

    /**
     * Checks whether the enclosing project has the multimodal nature.
     * @return boolean
     */
    public boolean isFileInMultimodalProject()
    {
        String MMNature = "com.ibm.voicetools.mmide.MultimodalNature"; //$NON-NLS-1$
        IProject proj = getProject();

        if (proj!=null)
        {
          try
          {
            // hasNature throws for a closed or missing project. That case is logged and treated as
            // not multimodal.
            return proj.hasNature(MMNature);
          }
          catch (Exception e)
          {
            Log.log(this,e);    //$NON-NLS-1$
          }
        }
        return false;
    }

  /**
  * Just like it's super except that it does some additional checking.
  * Return the name for this particular panel if it was validated, ok?
  * Use the boolean to figure it out,
  */
  protected boolean validatePage()
  {
     // Pre-validation is checked first, so its message wins over any other page error.
     if(preValidateStatus())
     {
       setErrorMessage(preValidateErrorMessage);
       return false;
     }

     String originalFileName = getFileName();
     boolean result = super.validatePage();

     if (result ==true)
     {
       // Validate file name
       result =
         validateFileName(false);
     }
    //I'm not so sure if if its a reall'y good idea to do this all the time
    if (originalFileName.equals("")) //$NON-NLS-1$
      result=false;

     return result;
  }

  /**
   * Check the content of the file name field.
   * Return true if the file name is a valid audio file name.
   * See if there's an extension, see if there's an acceptable extension, and see the file exists.
   * @param doSet if true, a missing extension is appended to the file name field
   **/
  public boolean validateFileName(boolean doSet)
  {
    boolean returnValue = true;
    String ultimateFilenameToValidate = getFileName();

    String fileName = ultimateFilenameToValidate;
    IWorkspace workspace = ResourcesPlugin.getWorkspace();
    // The workspace root location plus the container path gives the folder used for the existence
    // test, so getContainerFullPath must not be null here. finish() checks that before calling.
    IPath newPath = workspace.getRoot().getLocation().append(getContainerFullPath());
    File testFile = new File(newPath.toOSString(), fileName);

    // Bail if file name contains invalid chars
    if (foundIllegalCharacters(fileName))
    {
      // Checking continues after an illegal character. Any later error message replaces the one
      // just set, but the result stays false.
      returnValue = false;
    }

    // Successive validation tests
    String newFileName = null;
    // The extension runs from the last period, including the dot, and is compared ignoring case.
    // "hello.WAV" passes and "hello.txt" fails. In a multimodal project "hello.au" fails with the
    // not-supported message. ".wav" has its period at index 0, so it fails for having no base
    // name.
    int lastPeriodDex = fileName.lastIndexOf(".");
    if (lastPeriodDex>=0)
    {
      String extension = fileName.substring(lastPeriodDex);
      if (!extension.equalsIgnoreCase(".au") && //$NON-NLS-1$
          !extension.equalsIgnoreCase(".vox") && //$NON-NLS-1$
          !extension.equalsIgnoreCase(".alw") && //$NON-NLS-1$
          !extension.equalsIgnoreCase(".ulw") && //$NON-NLS-1$
          !extension.equalsIgnoreCase(".wav")) //$NON-NLS-1$
      {
        if (isFileInMultimodalProject()) {
          setErrorMessage(RecorderPlugin.getResourceString("WizardNewAudioCreationPage.MMInvalidFileNameMsg"));  //$NON-NLS-1$
        } else {
          setErrorMessage(RecorderPlugin.getResourceString("WizardNewAudioCreationPage.invalidFileNameMsg"));  //$NON-NLS-1$
        }
        returnValue = false;
      }
      else if (!extension.equalsIgnoreCase(".wav") && //$NON-NLS-1$
               !isFileInMultimodalProject())
      {
        // .au and .vox are fine in non MM projects
      }
      else
      {
        // .wav are fine in all projects -- but .au and .vox are
        // valid in non multimodal projects only
        if (isFileInMultimodalProject())
        {
          if (extension.equalsIgnoreCase(".au") || //$NON-NLS-1$
              extension.equalsIgnoreCase(".vox") || //$NON-NLS-1$
              extension.equalsIgnoreCase(".alw") || //$NON-NLS-1$
              extension.equalsIgnoreCase(".ulw")) //$NON-NLS-1$
          {
            setErrorMessage(RecorderPlugin.getResourceString("WizardNewAudioCreationPage.MMauNotSupported"));  //$NON-NLS-1$
            returnValue=false;
          }
        }
      }
      if (returnValue == true && lastPeriodDex == 0)
      {
        if (isFileInMultimodalProject()) {
          setErrorMessage(RecorderPlugin.getResourceString("WizardNewAudioCreationPage.MMInvalidFileNameMsg"));  //$NON-NLS-1$
        } else {
          setErrorMessage(RecorderPlugin.getResourceString("WizardNewAudioCreationPage.invalidFileNameMsg"));  //$NON-NLS-1$
        }
        returnValue = false;
      }
    }
    else
    {
      // With no period, the default extension is added before the existence test. In a multimodal
      // project "hello" becomes "hello.wav", otherwise "hello.au". The field itself changes only
      // when doSet is true.
      if (isFileInMultimodalProject())
      {
        // add .wav extension to the tested path, and to the field if doSet
        testFile = new File(newPath.toOSString(), getFileName() + ".wav"); //$NON-NLS-1$
        if (doSet) {
          setFileName(fileName+".wav");  //$NON-NLS-1$
        }
      }
      else
      {      
        // add .au extension to the tested path, and to the field if doSet
        testFile = new File(newPath.toOSString(), getFileName() + ".au");  //$NON-NLS-1$
        if (doSet) {
          setFileName(fileName+".au");  //$NON-NLS-1$
        }
      }
    }

    // Off to the side checks
    if (returnValue==true && testFile.exists() )
    {
      setErrorMessage(RecorderPlugin.getResourceString("WizardNewAudioCreationPage.fileExistsMessage"));  //$NON-NLS-1$
      returnValue=false;
    }

    return returnValue;
  }

  /**
   * Custom method to check for illegal characters in the file name. Such as ones
   * which are a hassle on windows and unix. Windows does excluded
   * PLUS the following characters -- BE SURE TO UPDATE THIS LIST!!!
   * ! # % ' @ [ ] ` { }~
  **/
  private boolean foundIllegalCharacters(String fileName)
  {
    boolean returnValue = false;
    char culprit =  ' ';
    // Every character is scanned, so the message names the last offending one. "a!b#.wav" reports
    // '#'.
    for (int i=0;i<fileName.length();i++)
    {
      char c = fileName.charAt(i);
      switch (c)
      {
 	    case '!':
 	    case '#':
 	    case '%':
 	    case '\'':
 	    case '@':
 	    case '[':
 	    case ']':
 	    case '`':
 	    case '{':
 	    case '}':
 	    case '~':
 	       returnValue = true;
 	       culprit = c;
 	       break;
      }
    }
    if (returnValue==true)
      setErrorMessage(MessageFormat.format( //$NON-NLS-1$
        RecorderPlugin.getResourceString("WizardNewAudioCreationPage.invalidFileNameMsg2"),  //$NON-NLS-1$
        new String[]{Character.toString(culprit), fileName}));
    return returnValue;
  }

  /**
   * Returns the localized label for the file name field.
   * @return java.lang.String
   */
  protected String getNewFileLabel()
  {
      return RecorderPlugin.getResourceString("WizardNewAudioCreationPage.audioFileNameLabel"); //$NON-NLS-1$
  }
}
