package com.ibm.voicetools.grammar.abnf.ide;

import com.ibm.voicetools.grammar.abnf.srceditor.ABNFSEFPlugin;

import java.text.MessageFormat;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

/**
 * Wizard page for creating a new ABNF grammar file. Validates the file name
 * and its extension (.gram, .abnf or .gra).
 */

public class WizardNewABNFGrammarFileCreationPage extends
    WizardNewFileCreationPage {

    public static final String GRAMMAR_ABNF_CREATE = "com.ibm.voicetools.grammar.doc.grammar_abnf_create";
    
    private IWorkbench workbench;
        
    /**
     * Entries keep their leading dot; validatePage strips it before comparing. The default
     * extension is the first entry, ".gram".
     */
    public String [] filterExtensions = {".gram", ".abnf", ".gra"};
	public String defaultFileExtension = filterExtensions[0];	

    
    /**
     * Refreshes the pre-validation state on selection events before the
     * default handling.
     */
    public void handleEvent(Event event) {
        // Refreshes the pre-validation flag before the superclass handles the event, which may
        // validate the page.
        if (event.type == SWT.Selection) {
            preValidateStatus();
        }
        super.handleEvent(event);
    }

    protected boolean preValidateFailed = false;

    protected String preValidateErrorMessage; // null means preValidation ok

    /**
     * Failure is derived only from whether preValidateErrorMessage is non-null.
     */
    protected boolean preValidateStatus() {
        preValidateFailed = (preValidateErrorMessage != null);
        return preValidateFailed;
    }

    /**
     * Returns the name of a member of the current container that matches the
     * given file name ignoring case, or null if there is none.
     */
    protected String existsFileAnyCase(String fileName) {
        // Returns null when no container is set, the name is empty, the path is not a container,
        // or listing its members throws.
        if (getContainerFullPath() != null && !getContainerFullPath().isEmpty()
            && fileName.compareTo("") != 0) //$NON-NLS-1$
        {
            IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
            IResource rsrc = root.findMember(getContainerFullPath());
            if (rsrc instanceof IContainer) {
                IContainer container = (IContainer) rsrc;
                try {
                    IResource[] members = container.members();

                    // Both sides are upper-cased, so "Main.gram" matches an existing "main.GRAM".
                    // The workspace spelling is returned.
                    String upperCaseFileName = fileName.toUpperCase();
                    for (int nFile = 0; nFile < members.length; nFile++) {
                        if (members[nFile].getName().toUpperCase()
                            .equals(upperCaseFileName))
                            return members[nFile].getName();
                    }
                }
                catch (CoreException e) {
                }
            }
            else
            // Not a container
            {
                return null;
            }
        }
        return null;
    }

    protected boolean validatePage()
    {
        // A pre-validation error takes priority over every other check.
        if (preValidateStatus())
		{
			setErrorMessage( preValidateErrorMessage );
			return false;
		}
	
		String s = getFileName();
		// A leading dot is refused. createControl preselects ".gram", so the page starts
		// incomplete until a base name is typed.
		if( s== null || s.length() == 0 || s.startsWith(".") )
		{
			setErrorMessage( ABNFSEFPlugin.getResourceString("NewABNFFileCreationWizard.invalidFileName") );
			return false;
		}

		// Give default file extension if none specified
		String strExt = new Path(s).getFileExtension();
		if( strExt != null )
		{
			boolean bFound = false;
			// Compared without the dot and ignoring case, so "a.GRAM" is accepted and "a.txt" is
			// refused.
			for( int i = 0; i < filterExtensions.length; i++ )
			{
				//  Skip "."
				String fileExt = filterExtensions[i].substring(1);
				// Validate file extension
				if( fileExt.equalsIgnoreCase(strExt) )
				{
					bFound = true;
					break;
				}
			}
			
			if( !bFound )
			{
				setErrorMessage( ABNFSEFPlugin.getResourceString("NewABNFFileCreationWizard.invalidFileExtension") );
				return false;
			}				
		}
		//Default extension
		else
		{
			// "main" becomes "main.gram" for the checks that follow. An exact path match is looked
			// for only on this branch.
			s = s + defaultFileExtension;
			
			//Duplicate file
			if (getContainerFullPath() != null && !getContainerFullPath().isEmpty() && getFileName().compareTo("")  != 0)
			{
				Path path = new Path(getContainerFullPath().toString() + '/' + s);

				IResource file = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
				if(file != null)
				{
					setErrorMessage( ABNFSEFPlugin.getResourceString("NewABNFFileCreationWizard.duplicateFileName"));	//$NON-NLS-1$
					return false;
				}
			}
		}
		
		// Applies to every name and catches existing files that differ only by case.
		String res = existsFileAnyCase(s);
		if (res != null)
		{
			String fullFileName = getContainerFullPath().toString() + '/' + s; 
			setErrorMessage( ABNFSEFPlugin.getResourceString("NewABNFFileCreationWizard.duplicateFileName") + " " + fullFileName);	//$NON-NLS-1$
			return false;
		}

		// Checked on the name including any appended default extension.
		if( foundIllegalCharacters( s ) )
		{
			return false;
		}

    	// The superclass performs the remaining container and resource checks.
    	return super.validatePage();
    }
    
    
    /**
     * Creates a new file creation wizard page. If the initial resource selection contains
     * exactly one container resource then it will be used as the default container resource.
     *
     * @param pageName the name of the page
     * @param wb the current workbench
     * @param selection the current resource selection
     * @see #setContainerFullPath(IPath)
     */
    public WizardNewABNFGrammarFileCreationPage(
        String pageName,
        IWorkbench wb,
        IStructuredSelection selection)
    {
        super(pageName, selection);
        this.workbench = wb;        
    }
	
    /**
     * Creates the controls for this wizard page.
     *
     * @param parent the parent control
     */
    public void createControl(Composite parent) {
    	super.createControl(parent);
    	Composite composite = (Composite) getControl();
    	GridData data = (GridData) composite.getLayoutData();
    	
    	//  Always .gram is shown
    	final String defname = new String( ".gram" );
    	// The extension is preselected, so the user only types the base name.
    	setFileName( defname );
    	
    	Label l = new Label(composite, SWT.NONE);
    	
    	//  F1 Help
        PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, GRAMMAR_ABNF_CREATE);

    	setPageComplete( validatePage() );
    }

    /**
     * Returns the current file name as entered by the user, or its anticipated
     * initial value.
     *
     * @return java.lang.String fileName
     * @see #setFileName(String)
     */
    public String filename() {
    	String rname = null;
        String fileName = getFileName();
        return fileName;
    }

    /** 
     * Checks the file extension of the entered name; appends ".gram" when no
     * extension was given.
     */
    public boolean finish() {
        String filename = this.getFileName();
        String fileExtension = null;

        // Uses the last dot, so "a.b.gram" is judged by ".gram". Index 0 means the only dot is the
        // first character, as in ".gram".
        int index = filename.lastIndexOf(".");
        if (index == 0) {
            MessageDialog
                .openError(
                    this.getContainer().getShell(),
                    ABNFSEFPlugin.getResourceString("NewABNFFileCreationWizard.title"), //$NON-NLS-1$
                    ABNFSEFPlugin
                        .getResourceString("NewABNFFileCreationWizard.invalidFileName")); //$NON-NLS-1$
            return false;
        }
        else if (index > 0) {
            fileExtension = filename.substring(index);
            // This check keeps the dot and ignores case, unlike validatePage, which strips it.
            if (fileExtension != null
                && (fileExtension.equalsIgnoreCase(".gram") //$NON-NLS-1$
                    || fileExtension.equalsIgnoreCase(".gra") || fileExtension.equalsIgnoreCase(".abnf"))) //$NON-NLS-1$
            {
                return true;
            }
            else {
                MessageDialog
                    .openError(
                        this.getContainer().getShell(),
                        ABNFSEFPlugin
                            .getResourceString("NewABNFFileCreationWizard.title"), //$NON-NLS-1$
                        ABNFSEFPlugin
                            .getResourceString("NewABNFFileCreationWizard.invalidFileName")); //$NON-NLS-1$
                return false;
            }
        }
        else {
            // With no dot, ".gram" is appended. The result then depends on the page's completion
            // state.
            this.setFileName(filename + ".gram"); //$NON-NLS-1$
            return this.isPageComplete();
        }
    }

    /**
     * Scans the whole name. The message reports the last illegal character found, so "a#b!.gram"
     * reports '!'.
     */
    private boolean foundIllegalCharacters(String name) {
        char illegalCharacter = ' ';
        boolean isIllegalCharacter = false;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            switch (c) {
                case '!' :
                case '#' :
                case '%' :
                case '\'' :
                case '@' :
                case '[' :
                case ']' :
                case '`' :
                case '{' :
                case '}' :
                case '~' :
                    isIllegalCharacter = true;
                    illegalCharacter = c;
                    break;
            }
        }
        if (isIllegalCharacter) {
            setErrorMessage(MessageFormat.format(ABNFSEFPlugin
                .getResourceString("NewABNFFileCreationWizard.invalidFileName2"), //$NON-NLS-1$
            new Object[] { Character.toString(illegalCharacter), name }));
        }
        return isIllegalCharacter;
    }    

	/* (non-Javadoc)
	 * @see org.eclipse.ui.dialogs.WizardNewFileCreationPage#createNewFile()
	 */
	public IFile createNewFile() {
		return super.createNewFile();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.dialogs.WizardNewFileCreationPage#getNewFileLabel()
	 */
	protected String getNewFileLabel() {		
		return ABNFSEFPlugin.getResourceString("NewABNFFileCreationWizard.filenamelabel");
	}

    protected boolean checkFinsihStatus()
    {
        return true;
    }
		
}
